// Stand-in for Facebook Account Kit AccountKitError: the local phone sign-in reports no errors, so none is ever made.
package com.facebook.accountkit;

public interface AccountKitError {
    Type getErrorType();

    interface Type {
        String getMessage();
    }
}
