// Stand-in for Google Mobile Ads' InitializationStatus: an empty status object.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
