package de.meldalio.it.core.api;

import de.meldalio.it.core.models.responses.WhoAmIResponse;

import io.reactivex.Observable;

/**
 * Lets callers request the profile without depending on a concrete handler.
 */
public interface IWhoAmIApiHandler {
    /**
     * This method initiates a new request and provides the result back via an observable.
     *
     * @return An Observable with a WhoAmIResponse.
     */
    Observable<WhoAmIResponse> requestProfileData();
}
