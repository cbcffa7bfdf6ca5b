// Stand-in for the Google Mobile Ads SDK, which no registry serves here: the status handed to the initialization listener.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
