/*
 * Subclasses FirebaseMessagingService without overriding anything, so the default message handling
 * applies.
 */
package de.meldalio.it.core.services;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MitarbeiterFirebaseMessagingService  extends FirebaseMessagingService {


}
