/*
 * Stand-in for the ad SDK's task runner (no registry serves the ad SDK): it runs each task it is
 * given, on the caller's thread.
 */
package com.mintegral.msdk.base.common.e;

import android.content.Context;

public class b_2 {
    public b_2(Context context) {
    }

    public void b(a_2 task) {
        task.a();
    }
}
