package de.meldalio.it.core.activities.support;

import java.io.InputStream;

/**
 * Interface for the Support presenter
 */
interface ISupportPresenter {
    /**
     * Loads the content of the json string and populates the view.
     *
     * @param is The InputStream with the JSON content
     */
    void loadJsonFromInputStream(InputStream is);

    /**
     * Is called when the email address is clicked on
     */
    void onEmailClicked();

    /**
     * Is called when the hotline number is clicked on
     */
    void onHotlineClicked();

}
