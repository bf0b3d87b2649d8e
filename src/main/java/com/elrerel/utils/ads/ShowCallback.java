/*
 * Display events an ad source reports back; InterstitialLoader forwards each one to its
 * ShowListener.
 */
package com.elrerel.utils.ads;

interface ShowCallback {
    /**
     * 开始显示时，调用
     */
    void onShown();

    /**
     * 点击广告时，调用
     */
    void onClicked();

    /**
     * 关闭广告时，调用
     */
    void onDismissed();
}
