package com.valbelix.library.iap.googleplay.util;

/**
 * Outcome of a billing call: 0 is success, positive codes come from the billing service and
 * negative ones from IabHelper itself (-1003 bad signature, -1005 cancelled).
 */
public class IabResult {
    private final int response;
    private final String message;

    IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public boolean ų() {
        return isSuccess();
    }
}
