/*
 * Splits text into lines at spaces, filling each line greedily from where the previous one ended.
 */
package com.mirivia.util;

import java.util.ArrayList;
import java.util.List;

public class TextWrapper {

    /**
     * Wraps the text at spaces into lines of at most charsPerLine characters, each line as long
     * as it can be. Every break drops exactly one space and no line is left empty, so joining the
     * lines with single spaces gives the text back unchanged. Returns null when a word is longer
     * than a line.
     */
    public static List<String> wrapWords(String text, int charsPerLine) {
        List<String> lines = new ArrayList<String>();
        int start = 0;

        while (text.length() - start > charsPerLine) {
            // Searching back from start + charsPerLine lets a space just past a full line end it:
            // "EARLY TO BED" with 8 finds the space at index 8 and keeps "EARLY TO".
            int space = text.lastIndexOf(' ', start + charsPerLine);
            // a break at a final space would leave an empty last line
            if (space == text.length() - 1) {
                space = text.lastIndexOf(' ', space - 1);
            }
            // A space at or before start means no word fits: in "BREVITY IS WIT" with 6 there is
            // no space at or before index 6, so the result is null.
            if (space <= start) {
                return null;
            }
            lines.add(text.substring(start, space));
            start = space + 1;
        }
        lines.add(text.substring(start));

        return lines;
    }

    /**
     * Hands back the string as given.
     */
    public static String unwrap(String value) {
        return value;
    }
}
