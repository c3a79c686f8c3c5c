/*
 * Stand-in for the Google Mobile Ads initialisation status; nothing reports one.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
