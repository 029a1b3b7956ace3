/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mirivia.android.Cryptogram.adapter;

class BlankHolder {
}
