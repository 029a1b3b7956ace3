/*
 * Stand-in for the MoPub ads SDK: the ad report an interstitial screen may be given as an Intent extra.
 */
package com.mopub.common;

import java.io.Serializable;

public class AdReport implements Serializable {
}
