/*
 * Tests FbApi against the Facebook SDK under Robolectric by turning on the SDK's debug APP_EVENTS
 * logging and parsing each "Created app event" line it logs. setUp turns the switch on, writes
 * FbApi's private static mContext and logger by reflection and initialises the SDK directly, so
 * only the init test waits for FbApi's delayed start. The retention tests rewind the timestamps
 * FbApi keeps in SharedPreferences between calls to simulate later days, then check which events
 * were created. differentDays is checked on fixed dates across month ends, year ends and leap
 * years.
 */
package com.ixvitor.facebooksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FbApiTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // createdEvents reads the FacebookSDK.AppEvents log tag, which depends on debug mode and
        // the APP_EVENTS logging behavior set here.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        FbApi.flurrySwitch(true);
        // FbApi keeps its context and logger in static fields that only init() sets, and init()
        // waits 5 s: apart from the init test, the tests hand this test's context in directly.
        setStatic("mContext", context);
        // Clears whatever logger an earlier test left in the static field.
        setStatic("logger", null);
        FacebookSdk.sdkInitialize(context);
    }

    private static void setStatic(String name, Object value) throws Exception {
        // getDeclaredField reaches private fields, setAccessible allows writing them, and the null
        // target works because the fields are static.
        Field field = FbApi.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The app events that the Facebook SDK created, as "name {params}" with the SDK's own keys left out. */
    private static List<String> createdEvents() throws Exception {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
            String prefix = "Created app event '";
            if (item.msg.startsWith(prefix)) {
                // The message is the prefix, the event's JSON, then a closing quote, so the
                // substring drops the prefix and the last character.
                JSONObject event = new JSONObject(item.msg.substring(prefix.length(), item.msg.length() - 1));
                List<String> params = new ArrayList<>();
                for (java.util.Iterator<String> keys = event.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!key.startsWith("_")) {
                        params.add(key + "=" + event.getString(key));
                    }
                }
                // Sorting makes the order independent of the JSON key order.
                Collections.sort(params);
                // With no parameters the list prints as "[]", as in "gp_user []".
                events.add(event.getString("_eventName") + " " + params);
            }
        }
        return events;
    }

    private static long daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        // Adding negative days rolls back across months and years and keeps the current time of
        // day.
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        return calendar.getTimeInMillis();
    }

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void initStartsTheSdkAndTheRetentionChecksAfterFiveSeconds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FbApi.init(activity);
        // Polls for up to 15 s; each turn runs the tasks posted to the main looper, and the loop
        // stops once facebook_login_time has been stored.
        long deadline = System.currentTimeMillis() + 15000;
        while (!prefs("facebook_file").contains("facebook_login_time") && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(FacebookSdk.isInitialized());
        assertEquals("1234567890", FacebookSdk.getApplicationId());
        // The first line logged under AppEventsLogger must mention activateApp.
        assertTrue(ShadowLog.getLogsForTag("com.facebook.appevents.AppEventsLogger").get(0).msg.contains("activateApp"));
        assertTrue(prefs("facebook_file").contains("facebook_login_time"));
        assertTrue(prefs("user_login_files").contains("user_first_login_time"));
        assertTrue(prefs("user_logincontinue_files").contains("user_last_logincontinue_time"));
    }

    @Test
    public void eventsAreLoggedWithTheirParametersWhileSwitchedOn() throws Exception {
        FbApi.clickVideoButton("home");
        FbApi.gpUser();
        FbApi.clickVideoAd("end", "video", "unit1");
        FbApi.clickFullAd("pause", "full", "unit2");
        FbApi.doCharge(3, "0.99", "shop");
        FbApi.chargeSuccess(3, "0.99", "shop");
        // After the switch goes off, the last two calls create nothing, so the list ends at six
        // events.
        FbApi.flurrySwitch(false);
        FbApi.gpUser();
        FbApi.doCharge(4, "1.99", "shop");

        assertEquals(Arrays.asList(
                "click_log [position=home, type=click_video_button]",
                "gp_user []",
                "click_log [ad_name=unit1, ad_type=video, position=end, type=click_video_ad]",
                "click_log [ad_name=unit2, ad_type=full, position=pause, type=click_full_ad]",
                "charge_log [charge_point=3, charge_price=0.99, position=shop, type=do_charge]",
                "charge_log [charge_point=3, charge_price=0.99, position=shop, type=charge_success]"),
                createdEvents());
    }

    @Test
    public void activeUserSendsEachDayOnceAndDay7Plus() throws Exception {
        FbApi.activeUser();
        // The first call only stores the time; it creates no event.
        assertTrue(prefs("facebook_file").contains("facebook_login_time"));

        // The stored time is set back between calls; a gap of 1 day gives day2, 6 days gives day7
        // and 30 days gives day7+, while the repeat calls on the same day create nothing.
        prefs("facebook_file").edit().putLong("facebook_login_time", daysAgo(1)).commit();
        FbApi.activeUser();
        FbApi.activeUser();
        prefs("facebook_file").edit().putLong("facebook_login_time", daysAgo(6)).commit();
        FbApi.activeUser();
        prefs("facebook_file").edit().putLong("facebook_login_time", daysAgo(30)).commit();
        FbApi.activeUser();
        FbApi.activeUser();

        assertEquals(Arrays.asList("active_user [type=day2]", "active_user [type=day7]", "active_user [type=day7+]"),
                createdEvents());
    }

    @Test
    public void loginTimesCountsOneLoginADayInTheFirstWeek() throws Exception {
        FbApi.loginTimes();
        // The first call stores the first login time and creates no event.
        assertTrue(prefs("user_login_files").contains("user_first_login_time"));

        // First login 3 days ago and last login yesterday gives login_1day; the second call the
        // same day gives nothing; setting last login to yesterday again gives login_2day.
        prefs("user_login_files").edit().putLong("user_first_login_time", daysAgo(3))
                .putLong("user_last_login_time", daysAgo(1)).commit();
        FbApi.loginTimes();
        FbApi.loginTimes();
        prefs("user_login_files").edit().putLong("user_last_login_time", daysAgo(1)).commit();
        FbApi.loginTimes();
        // With the first login 7 days ago, a login the next day creates no event.
        prefs("user_login_files").edit().putLong("user_first_login_time", daysAgo(7))
                .putLong("user_last_login_time", daysAgo(1)).commit();
        FbApi.loginTimes();

        assertEquals(Arrays.asList("login_log [type=login_1day]", "login_log [type=login_2day]"), createdEvents());
    }

    @Test
    public void loginThreeDaysInARowIsSentAndAGapStartsAgain() throws Exception {
        SharedPreferences spf = prefs("user_logincontinue_files");
        FbApi.isloginThreeTimes();
        assertTrue(spf.contains("user_last_logincontinue_time"));

        // A login one day after the last raises the counter to 1.
        spf.edit().putLong("user_last_logincontinue_time", daysAgo(1)).commit();
        FbApi.isloginThreeTimes();
        assertEquals(1, spf.getInt("logincontinue_day_key", 0));
        // A 3-day gap resets the counter to 0, moves the last time to today and creates no event.
        spf.edit().putLong("user_last_logincontinue_time", daysAgo(3)).commit();
        FbApi.isloginThreeTimes();
        assertEquals(0, spf.getInt("logincontinue_day_key", -1));
        assertEquals(0, FbApi.differentDays(new Date(spf.getLong("user_last_logincontinue_time", 0)), new Date()));
        assertEquals(Collections.emptyList(), createdEvents());

        // After that reset, two more logins on consecutive days create the 3-day event.
        spf.edit().putLong("user_last_logincontinue_time", daysAgo(1)).commit();
        FbApi.isloginThreeTimes();
        spf.edit().putLong("user_last_logincontinue_time", daysAgo(1)).commit();
        FbApi.isloginThreeTimes();
        assertEquals(Arrays.asList("logincontinue_log [type=logincontinue_3day]"), createdEvents());
    }

    @Test
    public void differentDaysCountsCalendarDaysAcrossYears() {
        // 23:00 to 00:00 the next day counts as one, so calendar days are counted, not 24-hour
        // periods.
        assertEquals(1, FbApi.differentDays(day(2021, 3, 5, 23), day(2021, 3, 6, 0)));
        // One day across a year boundary.
        assertEquals(1, FbApi.differentDays(day(2019, 12, 31, 23), day(2020, 1, 1, 1)));
        // 2020 is a leap year, so the year from it has 366 days.
        assertEquals(366, FbApi.differentDays(day(2020, 1, 1, 12), day(2021, 1, 1, 12)));
        // The span covers 2000, a leap year as a multiple of 400: 365 + 366 + 365.
        assertEquals(365 + 366 + 365, FbApi.differentDays(day(1999, 3, 1, 12), day(2002, 3, 1, 12)));
        // 2100 is a century not divisible by 400, so not a leap year: 365 days.
        assertEquals(365, FbApi.differentDays(day(2100, 1, 1, 12), day(2101, 1, 1, 12)));
    }

    private static Date day(int year, int month, int day, int hour) {
        // GregorianCalendar months count from zero, hence month - 1.
        return new GregorianCalendar(year, month - 1, day, hour, 0).getTime();
    }
}
