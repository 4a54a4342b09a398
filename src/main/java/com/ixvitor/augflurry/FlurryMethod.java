package com.ixvitor.augflurry;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ixvitor.augflurry.biz.FlurryBiz;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Static facade over FlurryBiz: callers set the switch and context once, then each event method
 * builds a string map and forwards it, so all state here is shared process-wide.
 */
public class FlurryMethod {
    /**
     * Set only by flurryInit; event methods pass it on, so before init it is null and
     * gameFirstStart hands null to isFirstGameStart.
     */
    private static Context mContext = null;
    /**
     * Boxed flag defaulting to false, so every event method is a silent no-op until
     * flurrySwitch(true) is called; it does not gate the session calls.
     */
    private static Boolean isSendFlurry = false;
    /**
     * Gates only the session forwarding below; nothing in this class sets it, so a caller must set
     * it to true after flurryInit for sessions to reach FlurryAgent.
     */
    public static boolean isInitFlurry = false;

    /**
     * Read on each event call, so turning it off stops reporting at once without undoing init.
     */
    public static void flurrySwitch(boolean mIsSendFlurry) {
        isSendFlurry = mIsSendFlurry;
    }

    /**
     * Forwards to FlurryAgent only when isInitFlurry is true; otherwise the call is dropped
     * without any log.
     */
    public static void onStartSession(Context context) {
        if (isInitFlurry) {
            FlurryAgent.onStartSession(context);
        }
    }

    public static void onEndSession(Context context) {
        if (isInitFlurry) {
            FlurryAgent.onEndSession(context);
        }
    }

    public static void flurryInit(final Context context) {
        try {
            mContext = context;

            // The manifest must carry a meta-data bundle for the application, since getString is
            // called on metaData directly; a bundle without this key yields null, which is then
            // passed to build.
            String flurryApiKey = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("flurryApiKey");

            // Logs only whether the key was found, never the key itself.
            Log.i("FlurryHelper", "flurryApiKey:" + (flurryApiKey != null ? "set" : "null"));

            // Builds the agent with verbose logging and a listener that only logs session starts;
            // this sets neither isInitFlurry nor isSendFlurry.
            new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .withListener(new FlurryAgentListener() {
                        @Override
                        public void onSessionStarted() {
                            Log.i("FlurryHelper", "onSessionStarted");
                        }
                    })
                    .build(context, flurryApiKey);
        } catch (PackageManager.NameNotFoundException e) {
            // Only the package lookup failure is caught here, and in that case the agent is not
            // built.
            e.printStackTrace();
        }
    }

    /**
     * Values become strings in a fresh map, and a null chargePrice or place is stored as a null
     * value since HashMap accepts nulls. Example: doCharge(3, "0.99", "shop") sends do_charge with
     * charge_point="3", charge_price="0.99", position="shop".
     */
    public static void doCharge(int point, String chargePrice, String place) {
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("charge_point", String.valueOf(point));
            articleParams.put("charge_price", chargePrice);
            articleParams.put("position", place);
            // Goes through the map overload of sendEvent, which logs the event as timed; mContext
            // is passed but that overload does not use it.
            FlurryBiz.getInstance().sendEvent(mContext, "do_charge", articleParams);
        }
    }

    public static void chargeSuccess(int point, String chargePrice, String place) {
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("charge_point", String.valueOf(point));
            articleParams.put("charge_price", chargePrice);
            articleParams.put("position", place);
            FlurryBiz.getInstance().sendEvent(mContext, "charge_success", articleParams);
        }
    }

    /**
     * Level events share the game_type and game_level keys; quitGameLevels and endGameLevels
     * differ from this only in event id.
     */
    public static void startGameLevels(int levelType, int levelNum) {
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("game_type", String.valueOf(levelType));
            articleParams.put("game_level", String.valueOf(levelNum));
            FlurryBiz.getInstance().sendEvent(mContext, "start_game_levels", articleParams);
        }
    }

    public static void quitGameLevels(int levelType, int levelNum) {
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("game_type", String.valueOf(levelType));
            articleParams.put("game_level", String.valueOf(levelNum));
            FlurryBiz.getInstance().sendEvent(mContext, "quit_game_levels", articleParams);
        }
    }

    public static void endGameLevels(int levelType, int levelNum) {
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("game_type", String.valueOf(levelType));
            articleParams.put("game_level", String.valueOf(levelNum));
            FlurryBiz.getInstance().sendEvent(mContext, "end_game_levels", articleParams);
        }
    }

    /**
     * consumeGoods and buyGoods send identical key sets under different event ids; amount is the
     * decimal form of itemAmount, so 5 becomes "5".
     */
    public static void consumeGoods(String itemName, int itemAmount, String place) {
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("goods_name", itemName);
            articleParams.put("amount", String.valueOf(itemAmount));
            articleParams.put("position", place);
            FlurryBiz.getInstance().sendEvent(mContext, "consume_goods", articleParams);
        }
    }

    public static void buyGoods(String itemName, int itemAmount, String place) {
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("goods_name", itemName);
            articleParams.put("amount", String.valueOf(itemAmount));
            articleParams.put("position", place);
            FlurryBiz.getInstance().sendEvent(mContext, "buy_goods", articleParams);
        }
    }

    /**
     * Ad events are keyed by position, ad_type and ad_name; errorAd below omits position.
     */
    public static void showAd(String place, String adType, String adName) {
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("position", place);
            articleParams.put("ad_type", adType);
            articleParams.put("ad_name", adName);
            FlurryBiz.getInstance().sendEvent(mContext, "show_ad", articleParams);
        }
    }

    public static void clickAd(String place, String adType, String adName) {
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("position", place);
            articleParams.put("ad_type", adType);
            articleParams.put("ad_name", adName);
            FlurryBiz.getInstance().sendEvent(mContext, "click_ad", articleParams);
        }
    }

    public static void errorAd(String adType, String adName) {
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("ad_type", adType);
            articleParams.put("ad_name", adName);
            FlurryBiz.getInstance().sendEvent(mContext, "error_ad", articleParams);
        }
    }

    /**
     * Uses the parameterless sendEvent, so unlike the map-based events this one is not logged as
     * timed.
     */
    public static void gameStart() {
        if (isSendFlurry) {
            FlurryBiz.getInstance().sendEvent("game_start");
        }
    }

    public static void homePage() {
        if (isSendFlurry) {
            FlurryBiz.getInstance().sendEvent("home_page");
        }
    }

    /**
     * Numeric fields are sent as decimal strings: status 1 and adTime 2500 give ad_status="1" and
     * ad_loading_time="2500".
     */
    public static void adLoadingTime(String adType, String adName, int status, long adTime) {
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("ad_type", adType);
            articleParams.put("ad_name", adName);
            articleParams.put("ad_status", String.valueOf(status));
            articleParams.put("ad_loading_time", String.valueOf(adTime));
            FlurryBiz.getInstance().sendEvent(mContext, "ad_loading_time", articleParams);
        }
    }

    /**
     * Short-circuit order matters: with the switch off, isFirstGameStart is not called, so the
     * stored version record is not updated and a later call with the switch on can still report
     * the first start.
     */
    public static void gameFirstStart() {
        if (isSendFlurry && FlurryBiz.getInstance().isFirstGameStart(mContext)) {
            FlurryBiz.getInstance().sendEvent("game_first_start");
        }
    }

    public static void videoSuccess(String position, String adType, String adName) {
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("position", position);
            articleParams.put("ad_type", adType);
            articleParams.put("ad_name", adName);
            FlurryBiz.getInstance().sendEvent(mContext, "video_success", articleParams);
        }
    }

    /**
     * Sends an empty map rather than using the no-argument overload, so this event is logged as
     * timed with no parameters; roleChange does the same.
     */
    public static void gameRelive() {
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            FlurryBiz.getInstance().sendEvent(mContext, "game_relive", articleParams);
        }
    }

    public static void roleChange() {
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            FlurryBiz.getInstance().sendEvent(mContext, "role_change", articleParams);
        }
    }

    /**
     * Overload of startGameLevels that adds user_name under the same start_game_levels event id.
     */
    public static void startGameLevels(int type, int level, String user) {
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("game_type", String.valueOf(type));
            articleParams.put("game_level", String.valueOf(level));
            articleParams.put("user_name", user);
            FlurryBiz.getInstance().sendEvent(mContext, "start_game_levels", articleParams);
        }
    }

    /**
     * Reuses the game_type and game_level keys for size and wave, so these values land in the same
     * fields as the level events; challenge_time carries time as a decimal string.
     */
    public static void playLevelTime(int size,int wave,int time) {
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("game_type", String.valueOf(size));
            articleParams.put("game_level", String.valueOf(wave));
            articleParams.put("challenge_time", String.valueOf(time));
            FlurryBiz.getInstance().sendEvent(mContext, "play_level_time", articleParams);
        }
    }
}
