/*
 * Stand-in for the ad SDK's task type (no registry serves the ad SDK): a() is the work the task
 * runner b_2 runs.
 */
package com.mintegral.msdk.base.common.e;

public abstract class a_2 {
    public abstract void a();

    public abstract void b();
}
