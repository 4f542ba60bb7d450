package com.prisatra.aldio2.base.glidemodule;

import com.bumptech.glide.load.model.GlideUrl;

import okhttp3.HttpUrl;

/**
 * Loads the full url, but caches under the url without its "token" query parameter, so a new
 * session token does not make Glide fetch the same image again.
 */
public class GlideNoTokenUrl extends GlideUrl {

    public GlideNoTokenUrl(String url) {
        super(url);
    }

    @Override
    public String getCacheKey() {
        String url = toStringUrl();
        HttpUrl httpUrl = HttpUrl.parse(url);
        return httpUrl == null ? url : httpUrl.newBuilder().removeAllQueryParameters("token").build().toString();
    }
}
