// Stand-in for Google's ad SDK (play-services-ads), which no registry here serves: the status handed to
// OnInitializationCompleteListener; the app reads nothing from it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
