package com.elrerel.utils.ads;

/**
 * Load result from an AdSource; the loader posts each reply to its handler.
 */
interface LoadCallback {
    /**
     * 广告加载成功时，调用
     */
    void onLoaded();

    /**
     * 广告加载失败时，调用
     * @param error 加载失败的错误信息
     */
    void onFailed(String error);
}
