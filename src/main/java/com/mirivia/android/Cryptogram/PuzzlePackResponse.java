/*
 * Immutable holder for one parsed pack response: the SKU echoed back, its ResponseStatus and the
 * raw quote text. installPuzzles splits that text on newlines into quotes.
 */
package com.mirivia.android.Cryptogram;

/**
 * Models the response to a puzzle pack download request. A request returns a
 * simple XML document with the status and quotes downloaded as text. This
 * class is a simple POJO used to package that data.
 */
public class PuzzlePackResponse {

    /**
     * Creates a new PuzzlePackResponse instance with the given parameters
     * @param sku the SKU in the request
     * @param status response status
     * @param content raw download text
     */
    PuzzlePackResponse(String sku, ResponseStatus status, String content) {
        this.sku = sku;
        this.status = status;
        this.content = content;
    }

    /**
     * installPuzzles compares this with the requested SKU and drops the response when they differ.
     */
    public final String sku;
    public final ResponseStatus status;
    public final String content;

}
