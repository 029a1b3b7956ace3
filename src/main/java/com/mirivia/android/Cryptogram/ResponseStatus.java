/*
 * Immutable pair of a numeric result code and its text message for a puzzle pack response;
 * installPuzzles reads only the code.
 */
package com.mirivia.android.Cryptogram;

/**
 * Contains status indicating whether a puzzle pack request was
 * successful or not. Status is reported using an integer code
 * with 0 indicating success and any other value indicating some failure.
 * A corresponding text message is provided as well.
 */
public class ResponseStatus {

    public ResponseStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public final int code;
    public final String message;

}
