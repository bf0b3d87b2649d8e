// Stand-in for the Appnext SDK: a load error.
package com.appnext.core;

public class AppnextError {
    private final String errorMessage;

    AppnextError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
