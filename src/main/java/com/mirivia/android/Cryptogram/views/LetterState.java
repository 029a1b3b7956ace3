/*
 * Usage state of a guessed letter; USED and DUPLICATED get distinct colors in both views.
 */
package com.mirivia.android.Cryptogram.views;

enum LetterState { UNUSED, USED, DUPLICATED };
