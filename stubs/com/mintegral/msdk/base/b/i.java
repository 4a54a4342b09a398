/*
 * Stand-in for the ad SDK's database (no registry serves the ad SDK): one per process, holding the
 * record table p.
 */
package com.mintegral.msdk.base.b;

import android.content.Context;

public class i {
    private static final i instance = new i();
    final p records = new p();

    public static i a(Context context) {
        return instance;
    }
}
