/*
 * Stand-in for the ad SDK's controller (no registry serves the ad SDK): it holds the Context, app
 * id and app key that the game's ad-SDK set-up gives it.
 */
package com.mintegral.msdk.base.controller;

import android.content.Context;

public class a_2 {
    private static final a_2 instance = new a_2();
    private Context context;
    private String appId;
    private String appKey;

    public static a_2 d() {
        return instance;
    }

    /**
     * The game's ad-SDK set-up: the host's part.
     */
    public void a(Context context, String appId, String appKey) {
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;
    }

    public Context i() {
        return context;
    }

    public String k() {
        return appId;
    }

    public String l() {
        return appKey;
    }
}
