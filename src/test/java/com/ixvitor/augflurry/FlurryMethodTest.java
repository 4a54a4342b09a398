/*
 * Tests FlurryMethod under Robolectric by replacing FlurryAgent's session and logEvent methods,
 * and its Builder's build, with shadows that add a readable string to a shared list, then checking
 * that list. setUp clears the list, the captured key and the isInitFlurry flag, then runs
 * flurryInit and turns the switch on, so each test starts initialised, unflagged and switched on.
 * The tests cover the key given to build, sessions held back until isInitFlurry is set, the exact
 * name and parameters each helper sends, the off switch, and the first-start record that
 * RecordUtil keeps per version.
 */
package com.ixvitor.augflurry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.ixvitor.augflurry.util.RecordUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Robolectric applies shadows only to instrumented classes, so the Flurry package has to be listed
 * here for the shadows to replace its methods.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FlurryMethodTest.ShadowFlurryAgent.class, FlurryMethodTest.ShadowBuilder.class},
        instrumentedPackages = "com.flurry.android")
public class FlurryMethodTest {
    /** Records what reaches Flurry, which logs no event itself under Robolectric. */
    @Implements(FlurryAgent.class)
    public static class ShadowFlurryAgent {
        /**
         * Static, so it outlives each test; setUp clears it, and it keeps the order in which calls
         * reached Flurry.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void onStartSession(Context context) {
            calls.add("start session");
        }

        @Implementation
        protected static void onEndSession(Context context) {
            calls.add("end session");
        }

        @Implementation
        protected static FlurryEventRecordStatus logEvent(String eventId) {
            calls.add(eventId);
            return FlurryEventRecordStatus.kFlurryEventRecorded;
        }

        @Implementation
        protected static FlurryEventRecordStatus logEvent(String eventId, Map<String, String> params, boolean timed) {
            // Copying into a TreeMap sorts the keys, so the expected strings do not depend on the
            // order of the map FlurryMethod builds; for example, doCharge(3, "0.99", "shop") gives
            // "do_charge {charge_point=3, charge_price=0.99, position=shop} timed".
            calls.add(eventId + " " + new TreeMap<>(params) + (timed ? " timed" : ""));
            return FlurryEventRecordStatus.kFlurryEventRecorded;
        }
    }

    @Implements(FlurryAgent.Builder.class)
    public static class ShadowBuilder {
        /**
         * The last key passed to build; static, so setUp resets it to null.
         */
        static String apiKey;

        @Implementation
        protected void build(Context context, String key) {
            apiKey = key;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowFlurryAgent.calls.clear();
        ShadowBuilder.apiKey = null;
        // Static state on FlurryMethod carries across tests, and the session test needs it false
        // at its start.
        FlurryMethod.isInitFlurry = false;
        FlurryMethod.flurryInit(context);
        FlurryMethod.flurrySwitch(true);
    }

    @Test
    public void initReadsTheManifestKeyAndSessionsWaitForIsInitFlurry() {
        assertEquals("FLURRY_API_KEY", ShadowBuilder.apiKey);

        FlurryMethod.onStartSession(context);
        FlurryMethod.onEndSession(context);
        // With isInitFlurry still false, neither session call reaches Flurry.
        assertTrue(ShadowFlurryAgent.calls.isEmpty());

        // Setting the flag by hand is what lets the same two calls through.
        FlurryMethod.isInitFlurry = true;
        FlurryMethod.onStartSession(context);
        FlurryMethod.onEndSession(context);
        assertEquals(Arrays.asList("start session", "end session"), ShadowFlurryAgent.calls);
    }

    @Test
    public void everyEventReachesFlurryWithItsParameters() {
        FlurryMethod.doCharge(3, "0.99", "shop");
        // A null position is still sent, as the value null, shown as position=null.
        FlurryMethod.chargeSuccess(3, "0.99", null);
        FlurryMethod.startGameLevels(1, 2);
        FlurryMethod.startGameLevels(1, 2, "ann");
        FlurryMethod.quitGameLevels(1, 3);
        FlurryMethod.endGameLevels(2, 4);
        FlurryMethod.consumeGoods("gem", 5, "level");
        FlurryMethod.buyGoods("coin", 6, "shop");
        FlurryMethod.showAd("home", "video", "unit1");
        FlurryMethod.clickAd("home", "banner", "unit2");
        FlurryMethod.errorAd("full", "unit3");
        // gameStart and homePage use the one-argument logEvent, so their entries have no map and
        // no " timed"; gameRelive and roleChange use the map form with an empty map.
        FlurryMethod.gameStart();
        FlurryMethod.homePage();
        // The long load time reaches Flurry as the text "850".
        FlurryMethod.adLoadingTime("video", "unit1", 1, 850L);
        FlurryMethod.videoSuccess("end", "video", "unit1");
        FlurryMethod.gameRelive();
        FlurryMethod.roleChange();
        FlurryMethod.playLevelTime(7, 8, 90);

        assertEquals(Arrays.asList(
                "do_charge {charge_point=3, charge_price=0.99, position=shop} timed",
                "charge_success {charge_point=3, charge_price=0.99, position=null} timed",
                "start_game_levels {game_level=2, game_type=1} timed",
                "start_game_levels {game_level=2, game_type=1, user_name=ann} timed",
                "quit_game_levels {game_level=3, game_type=1} timed",
                "end_game_levels {game_level=4, game_type=2} timed",
                "consume_goods {amount=5, goods_name=gem, position=level} timed",
                "buy_goods {amount=6, goods_name=coin, position=shop} timed",
                "show_ad {ad_name=unit1, ad_type=video, position=home} timed",
                "click_ad {ad_name=unit2, ad_type=banner, position=home} timed",
                "error_ad {ad_name=unit3, ad_type=full} timed",
                "game_start",
                "home_page",
                "ad_loading_time {ad_loading_time=850, ad_name=unit1, ad_status=1, ad_type=video} timed",
                "video_success {ad_name=unit1, ad_type=video, position=end} timed",
                "game_relive {} timed",
                "role_change {} timed",
                "play_level_time {challenge_time=90, game_level=8, game_type=7} timed"),
                ShadowFlurryAgent.calls);
    }

    @Test
    public void switchedOffSendsNothingAndLeavesTheVersionRecord() {
        FlurryMethod.flurrySwitch(false);
        FlurryMethod.doCharge(1, "1", "a");
        FlurryMethod.gameStart();
        FlurryMethod.gameFirstStart();

        assertTrue(ShadowFlurryAgent.calls.isEmpty());
        // With the switch off, gameFirstStart neither sends an event nor writes the version
        // record.
        assertNull(RecordUtil.readRecord(context, "game_version_file", "game_version_key"));
    }

    @Test
    public void firstStartIsSentOncePerVersionCode() {
        FlurryMethod.gameFirstStart();
        FlurryMethod.gameFirstStart();
        assertEquals(Arrays.asList("game_first_start"), ShadowFlurryAgent.calls);
        // The first call stores "1" as the version record; the second call finds it and sends
        // nothing.
        assertEquals("1", RecordUtil.readRecord(context, "game_version_file", "game_version_key"));

        // A different stored value makes the next call send game_first_start again and store "1"
        // once more.
        RecordUtil.writeRecord(context, "game_version_file", "game_version_key", "0");
        FlurryMethod.gameFirstStart();
        assertEquals(Arrays.asList("game_first_start", "game_first_start"), ShadowFlurryAgent.calls);
        assertEquals("1", RecordUtil.readRecord(context, "game_version_file", "game_version_key"));
    }
}
