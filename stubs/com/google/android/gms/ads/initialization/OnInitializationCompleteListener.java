// Stand-in for Google's ad SDK (play-services-ads), which no registry here serves: the listener that
// MobileAds.initialize calls when it is done.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
