// Stand-in for the Alta SDK (com.mobi.sdk): a load error; error is its text.
package com.mobi.sdk;

public class ADError {
    public String error;

    ADError(String error) {
        this.error = error;
    }
}
