/*
 * Reacts to a refreshed Firebase instance ID token by logging it. When the device is already
 * registered, it sends the token to the backend through a RegistrationHelper built from the stored
 * preferences, an OkHttp client configured from them, and the stored base URL.
 */
package de.meldalio.it.core.services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import de.meldalio.it.core.api.OkHttpClientProvider;
import de.meldalio.it.core.helpers.RegistrationHelper;
import de.meldalio.it.core.models.exceptions.InvalidUrlException;
import de.meldalio.it.core.persistence.PreferencesRepository;

import timber.log.Timber;

public class MitarbeiterFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Timber.d("MFirebaseToken", "Refreshed PushToken: " + refreshedToken);

        sendTokenToBackend(refreshedToken);
    }

    private void sendTokenToBackend(String refreshedToken) {
        PreferencesRepository preferencesRepository = PreferencesRepository.getInstance(this);
        // Unregistered devices skip the upload entirely, and the new token is not kept anywhere in
        // this class.
        if (preferencesRepository.isDeviceRegistered()) {
            try {
                new RegistrationHelper(preferencesRepository, OkHttpClientProvider.getOkHttpClientBuilder(preferencesRepository).build(),
                        preferencesRepository.getBaseUrl()).sendPushToken(refreshedToken);
            } catch (InvalidUrlException e) {
                // A missing or invalid base URL is only logged, so this refresh ends without an
                // upload and without a retry.
                Timber.e(e, "No base url to send the push token to");
            }
        }
    }
}
