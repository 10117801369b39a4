// Stand-in for Fyber SDK (RequestError): why an offerwall request failed.
package com.fyber.requesters;

public class RequestError {
    private final String description;

    RequestError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
