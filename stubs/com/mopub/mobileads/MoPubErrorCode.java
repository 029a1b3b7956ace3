/*
 * Stand-in for the MoPub ads SDK: why an ad failed to load.
 */
package com.mopub.mobileads;

/**
 * Only UNSPECIFIED exists here, while the SDK's enum also has codes such as NO_FILL and
 * NETWORK_TIMEOUT.
 */
public enum MoPubErrorCode {
    UNSPECIFIED
}
