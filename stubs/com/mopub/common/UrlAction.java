/*
 * Stand-in for the MoPub ads SDK: the kind of action taken for an ad URL; the stand-in takes none.
 */
package com.mopub.common;

public enum UrlAction {
}
