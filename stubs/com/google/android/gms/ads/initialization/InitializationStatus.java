/*
 * Part of the Google Mobile Ads stand-in: the status type the listener receives.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
