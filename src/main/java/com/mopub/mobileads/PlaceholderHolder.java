/*
 * Empty package-private class with only a no-argument constructor and no state.
 */
package com.mopub.mobileads;

class PlaceholderHolder {
  PlaceholderHolder() {}
}
