/*
 * Declares an empty package-private class with no members.
 */
package com.mirivia.android.Cryptogram.views;

class EmptyPlaceholder
{
}
