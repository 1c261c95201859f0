/*
 * Stand-in for the ads SDK's AdListener: the stand-in ads call onAdClosed when they close.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
