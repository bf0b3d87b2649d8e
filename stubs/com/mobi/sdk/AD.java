// Stand-in for the Alta SDK (com.mobi.sdk): a loaded ad.
package com.mobi.sdk;

public class AD {
    AD() {
    }
}
