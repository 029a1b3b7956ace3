/*
 * Highlight level of a cipher cell; CipherCell colors each value differently, and INACTIVE defers
 * to LetterState.
 */
package com.mirivia.android.Cryptogram.views;

enum CellState { INACTIVE, ACTIVE, ACTIVE_SIBLING }
