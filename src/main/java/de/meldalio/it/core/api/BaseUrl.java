/*
 * Keeps the base URL string as given, with no check, and parses it into a Uri again on every
 * getBaseUrl call.
 */
package de.meldalio.it.core.api;

import android.net.Uri;

public class BaseUrl implements IBaseUrl {

    private String baseUrl;

    public BaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public String getBaseUrlString() {
        return baseUrl;
    }

    @SuppressWarnings("UnusedDeclaration")
    @Override
    public Uri getBaseUrl() {
        return Uri.parse(getBaseUrlString());
    }
}
