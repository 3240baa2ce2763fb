package de.meldalio.it.core.activities.support;

import de.meldalio.it.core.models.SupportViewContent;

/**
 * Interface for the SupportActivity
 */
interface ISupportView {

    /**
     * Displays the Support content on the view. See {@link SupportViewContent}.
     *
     * @param content The content to display
     */
    void display(SupportViewContent content);

    /**
     * Calls the email app and initializes an email to the provided parameters.
     *
     * @param address The address to send to
     * @param subject The subject of the email
     */
    void sendMail(String address, String subject);

    /**
     * Opens the phone app and provides a number for the user to optionally call
     *
     * @param number The number to display
     */
    void callNumber(String number);

}
