/*
 * Response type that adds nothing to MobileApiResponse; its constructor is package-private.
 */
package de.meldalio.it.core.models.responses;

public class SingleAuthorizationsResponse extends MobileApiResponse {

    SingleAuthorizationsResponse() {
    }
}
