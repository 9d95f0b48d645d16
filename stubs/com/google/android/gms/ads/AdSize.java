/*
 * Stand-in for AdMob's AdSize (see AdView): the banner size, 320x50 on the real service.
 */
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
