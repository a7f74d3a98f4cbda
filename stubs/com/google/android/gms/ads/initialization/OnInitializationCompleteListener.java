/*
 * Part of the Google Mobile Ads stand-in: the listener type MobileAds.initialize takes.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
