/*
 * An IBaseUrl that keeps the string as given and parses it into a new Uri on each getBaseUrl call.
 */
package de.meldalio.it.zeit.models;

import android.net.Uri;

import de.meldalio.it.core.api.IBaseUrl;

public class TimeBaseUrl implements IBaseUrl {
    private String baseUrl;

    public TimeBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public String getBaseUrlString() {
        return baseUrl;
    }

    @Override
    public Uri getBaseUrl() {
        return Uri.parse(baseUrl);
    }
}
