/*
 * Stand-in for the ad SDK's settings store (no registry serves the ad SDK): the setting stored for
 * an app id by the settings request c, or null, and a default setting.
 */
package com.mintegral.msdk.b;

import java.util.HashMap;
import java.util.Map;

public class b_2 {
    private static final b_2 instance = new b_2();
    static final Map<String, a_2> settings = new HashMap<String, a_2>();

    public static b_2 a() {
        return instance;
    }

    public static a_2 b(String appId) {
        return settings.get(appId);
    }

    public static a_2 b() {
        return new a_2(1);
    }
}
