/*
 * Stand-in for the ad SDK's setting of an app (no registry serves the ad SDK): t() is 1 when
 * installs are to be reported.
 */
package com.mintegral.msdk.b;

public class a_2 {
    private final int installReport;

    a_2(int installReport) {
        this.installReport = installReport;
    }

    public int t() {
        return installReport;
    }
}
