/*
 * Stand-in for the Google Mobile Ads initialisation listener; the MobileAds stand-in never calls it.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
