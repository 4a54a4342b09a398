/*
 * Stand-in for the ad SDK's constants (no registry serves the ad SDK): only the debug switch that
 * PackageAddedReceiver reads.
 */
package com.mintegral.msdk;

public class MIntegralConstans {
    public static boolean DEBUG = false;
}
