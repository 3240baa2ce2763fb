package de.meldalio.it.core.models.responses;

/**
 * Represents the registration response
 */
public class RegistrationResponse extends MobileApiResponse {


    /**
     * Has no result field; only the inherited error is read.
     */
    public RegistrationResponse() {

    }
}
