/*
 * Stand-in for the ad SDK's settings update request (no registry serves the ad SDK, and its server
 * is not reached): it logs what it would ask for and stores the app's setting.
 */
package com.mintegral.msdk.b;

import android.content.Context;
import android.util.Log;

public class c {
    public void a(Context context, String appId, String appKey) {
        Log.i("AdSettings", "settings request: app " + appId + ", key " + (appKey != null ? "set" : "null")
                + ", package " + context.getPackageName());
        b_2.settings.put(appId, b_2.b());
    }
}
