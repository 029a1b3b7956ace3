/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.mirivia.android.Cryptogram;

class Placeholder {
}
