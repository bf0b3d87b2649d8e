// Stand-in for the Appnext SDK: native ad request settings (accepted, not used by the stand-in).
package com.appnext.nativeads;

public class NativeAdRequest {
    public enum CachingPolicy { ALL }

    public enum CreativeType { ALL }

    public enum VideoLength { SHORT }

    public enum VideoQuality { DEFAULT }

    /**
     * Each setter drops its value here; the Appnext request keeps it for the load.
     */
    public NativeAdRequest setPostback(String postback) {
        return this;
    }

    public NativeAdRequest setCategories(String categories) {
        return this;
    }

    public NativeAdRequest setCachingPolicy(CachingPolicy policy) {
        return this;
    }

    public NativeAdRequest setCreativeType(CreativeType type) {
        return this;
    }

    public NativeAdRequest setVideoLength(VideoLength length) {
        return this;
    }

    public NativeAdRequest setVideoQuality(VideoQuality quality) {
        return this;
    }
}
