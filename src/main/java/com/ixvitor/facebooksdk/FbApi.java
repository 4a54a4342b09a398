/*
 * Sends analytics events to Facebook App Events from static state set up by init. init must be
 * called with an Activity before any event method, since each method builds the shared logger
 * lazily from the stored context. After a five-second delay on a background thread, init
 * initializes the SDK on the main thread and runs three retention checks. Each check keeps
 * timestamps and sent-once flags in its own shared preferences file and compares them by calendar
 * day through differentDays. flurrySwitch(false) turns every event method into a no-op.
 */
package com.ixvitor.facebooksdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.Calendar;
import java.util.Date;

public class FbApi {

	/**
	 * Stays null until init runs, and is used both for the logger and for each preferences file.
	 */
	private static Context mContext = null;
	/**
	 * Checked at the start of every event method; the delayed setup still initializes the SDK
	 * while this is false, but its three checks do nothing.
	 */
	private static Boolean isSendFacebook = true;
	/**
	 * Created on first use and reused by every event method.
	 */
	private static AppEventsLogger logger = null;
	/**
	 * Written only by isloginThreeTimes; the other methods use local variables of the same name.
	 */
	private static boolean isSendDay = false;

	public static void flurrySwitch(boolean mIsSendFacebook) {

		isSendFacebook = mIsSendFacebook;
	}

	public static void init(Context context) {
		mContext = context;

		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new Thread() {
					public void run() {
						try {
							// The delay runs off the main thread so the UI is not blocked; the
							// message then moves the work back to the main looper.
							sleep(5000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(10001);
					};
				}.start();

			}

		});

	}

	/**
	 * Bound to the main looper, so handleMessage runs on the main thread whichever thread sends
	 * the message.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10001:

				// SDK setup and activation come before the checks that log events; each check
				// reads and updates only its own preferences file, so they do not affect one
				// another.
				FacebookSdk.sdkInitialize(mContext.getApplicationContext());
				AppEventsLogger.activateApp(mContext.getApplicationContext());
				activeUser();
				loginTimes();
				isloginThreeTimes();
				break;
			}
		};
	};

	/**
	 * 点击视频键触发的事件
	 */
	public static void clickVideoButton(String position) {
		if (isSendFacebook) {
			Log.e("Logger", "click_video_button --> position=" + position);

			if (null == logger) {
				logger = AppEventsLogger.newLogger(mContext);
			}
			Bundle params = new Bundle();
			params.putString("position", position);
			// All click events share the event name click_log and are told apart by the type
			// parameter.
			params.putString("type", "click_video_button");
			logger.logEvent("click_log", params);

		}
	}

	public static void gpUser() {
		if (isSendFacebook) {
			Log.e("Logger", "gpUser");

			if (null == logger) {
				logger = AppEventsLogger.newLogger(mContext);
			}
			logger.logEvent("gp_user");

		}
	}

	/**
	 * 点击视频广告
	 */
	public static void clickVideoAd(String position, String adType,
			String adName) {
		if (isSendFacebook) {
			Log.e("Logger", "click_video_ad --> position=" + position
					+ ",adType=" + adType + ",adName=" + adName);

			if (null == logger) {
				logger = AppEventsLogger.newLogger(mContext);
			}
			Bundle params = new Bundle();
			params.putString("ad_type", adType);
			params.putString("ad_name", adName);
			params.putString("position", position);
			params.putString("type", "click_video_ad");
			logger.logEvent("click_log", params);

		}
	}

	/**
	 * 点击全屏广告
	 */
	public static void clickFullAd(String position, String adType, String adName) {
		if (isSendFacebook) {
			Log.e("Logger", "click_full_ad --> position=" + position
					+ ",adType=" + adType + ",adName=" + adName);

			if (null == logger) {
				logger = AppEventsLogger.newLogger(mContext);
			}
			Bundle params = new Bundle();
			params.putString("ad_type", adType);
			params.putString("ad_name", adName);
			params.putString("position", position);
			params.putString("type", "click_full_ad");
			logger.logEvent("click_log", params);

		}
	}

	/**
	 * 发起计费
	 */
	public static void doCharge(int chargePoint, String price, String position) {
		if (isSendFacebook) {
			Log.e("Logger", "do_charge --> doChargechargePoint=" + chargePoint
					+ ",price=" + price + ",position=" + position);

			if (null == logger) {
				logger = AppEventsLogger.newLogger(mContext);
			}
			Bundle params = new Bundle();
			// The charge point is sent as text, like every other parameter here.
			params.putString("charge_point", String.valueOf(chargePoint));
			params.putString("charge_price", price);
			params.putString("position", position);
			params.putString("type", "do_charge");
			logger.logEvent("charge_log", params);

		}
	}

	/**
	 * 计费成功
	 */
	public static void chargeSuccess(int chargePoint, String price,
			String position) {
		if (isSendFacebook) {
			Log.e("Logger", "charge_success --> chargePoint=" + chargePoint
					+ ",price=" + price + ",position=" + position);

			if (null == logger) {
				logger = AppEventsLogger.newLogger(mContext);
			}
			Bundle params = new Bundle();
			params.putString("charge_point", String.valueOf(chargePoint));
			params.putString("charge_price", price);
			params.putString("position", position);
			params.putString("type", "charge_success");
			logger.logEvent("charge_log", params);

		}
	}

	/**
	 * 用户登录
	 */
	public static void loginTimes() {

		if (isSendFacebook) {

			Log.e("Logger", "loginTimes");

			if (null == logger) {
				logger = AppEventsLogger.newLogger(mContext);
			}

			SharedPreferences spf = mContext.getSharedPreferences(
					"user_login_files", Context.MODE_PRIVATE);
			long firstLoginTime = spf.getLong("user_first_login_time", 0);
			long time = System.currentTimeMillis();

			// 0 means the first run ever: both timestamps are set and no event is sent that day.
			if (firstLoginTime == 0) {

				spf.edit().putLong("user_first_login_time", time).commit();
				spf.edit().putLong("user_last_login_time", time).commit();
			} else {
				// 判断登录时间是否在7天内
				long firstDay = spf.getLong("user_first_login_time", 0);

				int login_days = differentDays(new Date(firstDay), new Date());

				// Only calendar days 1 to 6 after the first run count; same-day runs and runs from
				// the seventh day on send nothing and no longer update the last login time.
				if (login_days > 0 && login_days <= 6) {

					// 判断用户今天是否登录过：

					long lastTime = spf.getLong("user_last_login_time", 0);
					// 老用户退出再登录
					if (differentDays(new Date(lastTime), new Date()) > 0) {
						String key;
						// days counts distinct calendar days with a run inside the window, not
						// days since the first run: a first run on day 0 followed by runs on days
						// 1 and 4 sends login_1day and then login_2day.
						int days = spf.getInt("login_day_key", 0);
						spf.edit()
								.putLong("user_last_login_time",
										System.currentTimeMillis()).commit();
						days++;
						spf.edit().putInt("login_day_key", days).commit();
						key = "login_" + days + "day";

						// The per-key flag lets each login_Nday event go out at most once.
						boolean isSendDay = spf.getBoolean(key, false);
						if (isSendDay == false) {

							Bundle params = new Bundle();

							params.putString("type", key);
							logger.logEvent("login_log", params);
							spf.edit().putBoolean(key, true).commit();

						}

					}
				}

			}

		}
	}

	/**
	 * 连续3天登陆
	 */
	public static void isloginThreeTimes() {

		if (isSendFacebook) {

			Log.e("Logger", "loginThreeTimes");

			if (null == logger) {
				logger = AppEventsLogger.newLogger(mContext);
			}

			SharedPreferences spf = mContext.getSharedPreferences(
					"user_logincontinue_files", Context.MODE_PRIVATE);
			long lastLoginTime = spf.getLong("user_last_logincontinue_time", 0);
			long time = System.currentTimeMillis();

			// The first run only records the time, and that day counts as day one of the streak.
			if (lastLoginTime == 0) {
				Log.i("Logger", "1天");

				spf.edit().putLong("user_last_logincontinue_time", time)
						.commit();

			} else {
				long lastTime = spf.getLong("user_last_logincontinue_time", 0);
				// 用户连续3天登录
				if (differentDays(new Date(lastTime), new Date()) == 1) {

					String key;
					// A run on the next calendar day extends the streak: runs on days A, A+1 and
					// A+2 raise the counter to 1 and then 2, and at 2 logincontinue_3day is sent
					// once and sendsuc is set.
					int days = spf.getInt("logincontinue_day_key", 0);
					spf.edit()
							.putLong("user_last_logincontinue_time",
									System.currentTimeMillis()).commit();
					days++;
					spf.edit().putInt("logincontinue_day_key", days).commit();
					// Logs days + 1 because the first day of the streak is not counted in the
					// counter.
					Log.i("Logger", (days + 1) + "天");
					if (days == 2) {
						key = "logincontinue_" + (days + 1) + "day";

						isSendDay = spf.getBoolean(key, false);
						if (isSendDay == false) {

							Bundle params = new Bundle();

							params.putString("type", key);
							logger.logEvent("logincontinue_log", params);
							spf.edit().putBoolean(key, true).commit();
							spf.edit().putBoolean("sendsuc", true).commit();
						}
					}

				} else {
					// A gap of two or more calendar days restarts the streak from today, but only
					// until the three-day event has been sent; once sendsuc is set, gaps reset
					// nothing. A second run on the same day changes nothing.
					if (differentDays(new Date(lastTime), new Date()) != 0) {
						boolean isSendDay = spf.getBoolean("sendsuc", false);
						if (isSendDay == false) {

							Log.i("Logger", "1天");

							spf.edit().putInt("logincontinue_day_key", 0)
									.commit();
							spf.edit()
									.putLong("user_last_logincontinue_time",
											System.currentTimeMillis()).commit();

						}

					}

				}

			}

		}

	}

	/**
	 * 用户激活
	 */
	public static void activeUser() {
		if (isSendFacebook) {
			Log.e("Logger", "activeUser");

			if (null == logger) {
				logger = AppEventsLogger.newLogger(mContext);
			}

			SharedPreferences spf = mContext.getSharedPreferences(
					"facebook_file", Context.MODE_PRIVATE);
			long loginTime = spf.getLong("facebook_login_time", 0);

			// The first run stores the activation time; later runs count calendar days from it.
			if (loginTime == 0) {

				spf.edit()
						.putLong("facebook_login_time",
								System.currentTimeMillis()).commit();

			} else {
				Bundle params = new Bundle();
				String key;
				int days = differentDays(new Date(loginTime), new Date());

				// Days 1 to 6 map to keys day2 to day7, with the activation day as day1, so a run
				// two calendar days after activation sends day3; runs on the activation day send
				// nothing.
				if (days > 0 && days <= 6) {
					key = "day" + (days + 1);

					boolean isSendDay = spf.getBoolean(key, false);
					if (isSendDay == false) {

						params.putString("type", key);
						logger.logEvent("active_user", params);
						spf.edit().putBoolean(key, true).commit();
					}

				} else if (days > 6) {
					// Any run from the seventh day after activation on sends day7+ once.
					boolean isSendDay = spf.getBoolean("day7+", false);
					if (isSendDay == false) {

						params.putString("type", "day7+");
						logger.logEvent("active_user", params);
						spf.edit().putBoolean("day7+", true).commit();
					}

				}

			}

		}
	}

	/**
	 * Counts calendar-day boundaries in the default time zone and ignores the time of day, so
	 * 23:00 and 01:00 the next morning differ by 1. A date2 earlier in the same year gives a
	 * negative result.
	 */
	public static int differentDays(Date date1, Date date2) {

		Calendar cal1 = Calendar.getInstance();

		cal1.setTime(date1);

		Calendar cal2 = Calendar.getInstance();

		cal2.setTime(date2);

		int day1 = cal1.get(Calendar.DAY_OF_YEAR);

		int day2 = cal2.get(Calendar.DAY_OF_YEAR);

		int year1 = cal1.get(Calendar.YEAR);

		int year2 = cal2.get(Calendar.YEAR);

		if (year1 != year2) // 不同年份

		{

			int timeDistance = 0;

			// Adds the length of every year from year1 up to but not including year2, using the
			// Gregorian leap rule.
			for (int i = year1; i < year2; i++)

			{

				if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) {

					timeDistance += 366;

				}

				else


				{


					timeDistance += 365;


				}


			}


			// From day 365 of a non-leap year to day 1 of the next year this gives 1 - 365 + 365 =
			// 1.
			return day2 - day1 + timeDistance;


		}


		else {


			return day2 - day1;


		}


	}


}
