// Stand-in for the AdMob mediation adapter (com.google.ads.mediation.admob.AdMobAdapter).
// Only its class is used, as the key of a network extras bundle.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
