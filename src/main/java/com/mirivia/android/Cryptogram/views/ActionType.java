/*
 * Tags a tile as typing a letter or acting as a command button.
 */
package com.mirivia.android.Cryptogram.views;

public enum ActionType { LETTER_INPUT, COMMAND_BUTTON };
