/*
 * Stand-in for the ad SDK's campaign record (no registry serves the ad SDK): a package name, a
 * state and the time it was stored.
 */
package com.mintegral.msdk.base.entity;

public class k {
    private int state;
    private long time;
    private String packageName;

    public void a(int state) {
        this.state = state;
    }

    public void a(long time) {
        this.time = time;
    }

    public void a(String packageName) {
        this.packageName = packageName;
    }

    public int b() {
        return state;
    }

    public long c() {
        return time;
    }

    public String d() {
        return packageName;
    }
}
