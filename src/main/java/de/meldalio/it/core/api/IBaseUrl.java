package de.meldalio.it.core.api;

import android.net.Uri;

/**
 * The IBaseUrl interface provides two methods for getting the base url either as Uri or as String.
 */
public interface IBaseUrl {

    /**
     * @return the base url as Uri
     * @see Uri
     * @see #getBaseUrlString()
     */
    Uri getBaseUrl();

    /**
     * @return the base url as String.
     * @see #getBaseUrl()
     */
    String getBaseUrlString();
}
