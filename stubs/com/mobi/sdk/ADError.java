// Stand-in for the Alta SDK (com.mobi.sdk): a load error; error is its text (the stand-in never
// fails, so none is made).
package com.mobi.sdk;

public class ADError {
    public String error;
}
