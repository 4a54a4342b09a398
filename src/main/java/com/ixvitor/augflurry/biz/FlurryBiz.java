/*
 * Singleton wrapper that forwards events to FlurryAgent, printing errors instead of throwing them.
 * It also detects the first run of each app version by comparing the version code stored through
 * RecordUtil with the current one.
 */
package com.ixvitor.augflurry.biz;

import android.content.Context;

import com.ixvitor.augflurry.util.RecordUtil;
import com.flurry.android.FlurryAgent;

import java.util.Map;

public class FlurryBiz {
    private static FlurryBiz instance = null;

    private FlurryBiz() {

    }

    /**
     * Created lazily on the first call with no synchronization; the instance holds no state.
     */
    public static FlurryBiz getInstance() {
        if (instance == null) {
            instance = new FlurryBiz();
        }
        return instance;
    }

    /**
     * Returns true when no version is stored (null or empty) or when the stored one differs, and
     * writes the current code so later calls return false. For example, stored "12" with current
     * 13 writes "13" and returns true once. Any exception yields false.
     */
    public boolean isFirstGameStart(Context context) {
        boolean isFirst = false;
        try {
            String version = RecordUtil.readRecord(context, "game_version_file", "game_version_key");
            if (version == null || "".equals(version)) {
                version = String.valueOf(RecordUtil.getVersionCode(context));
                RecordUtil.writeRecord(context,
                        "game_version_file", "game_version_key", version);
                isFirst = true;
            } else {
                String curVersion = String.valueOf(RecordUtil.getVersionCode(context));
                if (!curVersion.equals(version)) {
                    RecordUtil.writeRecord(context,
                            "game_version_file", "game_version_key", curVersion);
                    isFirst = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFirst;
    }

    public void sendEvent(final Context context, final String eventId, final Map<String, String> articleParams) {
        try {
            // The true flag makes FlurryAgent treat this as a timed event; context is not used.
            FlurryAgent.logEvent(eventId, articleParams, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendEvent(final String eventId) {
        try {
            FlurryAgent.logEvent(eventId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
