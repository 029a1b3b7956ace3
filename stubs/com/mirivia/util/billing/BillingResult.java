// Stand-in for the app store's billing library: the outcome of a billing operation, a response
// code (0 for success) and a message.
package com.mirivia.util.billing;

public class BillingResult {

    public static final int OK = 0;
    /** The purchase was not paid; the stand-in store answers every purchase this way. */
    public static final int NOT_PAID = 1;
    /** The item is not owned, so it cannot be consumed. */
    public static final int NOT_OWNED = 8;

    private final int response;
    private final String message;

    BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response " + response + ")";
    }
}
