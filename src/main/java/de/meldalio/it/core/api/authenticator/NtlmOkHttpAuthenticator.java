/*
 * Answers OkHttp authentication challenges with an NTLM handshake. A bare NTLM challenge gets a
 * type-1 request. A challenge carrying a server token gets a type-3 request built from the next
 * entry of userCredentials. Any other response is declined with null. The index into
 * userCredentials is shared across calls, so the handshake step is synchronized.
 */
package de.meldalio.it.core.api.authenticator;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import de.meldalio.it.core.models.UserCredentials;

import java.io.IOException;
import java.util.List;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import timber.log.Timber;

public class NtlmOkHttpAuthenticator implements Authenticator {

    private static final String AUTHORIZATION_HEADER = "Authorization";
    private static final String AUTHENTICATE_HEADER = "www-authenticate";
    private static final String BLANKSPACE = " ";
    private static final String NTLM_AUTH_TYPE = "NTLM";

    /**
     * Tried in order, one entry per type-3 attempt; at most the first two entries are ever used,
     * since a third attempt returns null.
     */
    private UserCredentials[] userCredentials;
    /**
     * Index of the userCredentials entry to use for the next type-3 message; it grows by one per
     * type-3 attempt and starts again at 0 with each request's first challenge.
     */
    private int failureCount;

    public NtlmOkHttpAuthenticator(UserCredentials[] userCredentials) {
        this.userCredentials = userCredentials;
        this.failureCount = 0;
    }

    @Override
    @Nullable
    public Request authenticate(@NonNull Route route, @NonNull Response response) throws IOException {
        // OkHttp matches header names regardless of case, so this lower-case name still finds
        // WWW-Authenticate headers.
        List<String> authHeaders = response.headers(AUTHENTICATE_HEADER);
        String ntlmHeader = "";
        boolean isNtlmAuth = false;
        if (authHeaders != null && !authHeaders.isEmpty()) {

            // When several headers start with the NTLM scheme the last one wins; a header such as
            // "Negotiate abc" is skipped because only its first space-separated token is compared.
            for (String authenticationHeader : authHeaders) {
                if (authenticationHeader.split(BLANKSPACE)[0].equalsIgnoreCase(NTLM_AUTH_TYPE)) {
                    isNtlmAuth = true;
                    ntlmHeader = authenticationHeader;
                }
            }

            if (isNtlmAuth) {
                return handleNtlmAuth(response, ntlmHeader);
            }
        }
        // Returning null tells OkHttp to stop retrying and deliver the challenge response as it
        // is.
        return null;
    }

    /**
     * Synchronized because failureCount is read, reset and incremented here and read again by the
     * credential getters within the same step.
     */
    private synchronized Request handleNtlmAuth(Response response, String ntlmHeader) {
        Request request = null;
        String[] ntlmHeaderParts = ntlmHeader.trim().split(BLANKSPACE);
        // A request's first challenge (no prior response) starts a new handshake.
        if (ntlmHeaderParts.length == 1 && response.priorResponse() == null) {
            failureCount = 0;
        }
        // After two type-3 attempts in one handshake, further challenges are declined.
        if (failureCount==2) {
            return null;
        }
        // A single token means "NTLM" with no server data, so the type-1 message opens the
        // handshake, with no domain or workstation.
        if (ntlmHeaderParts.length == 1) {
            try {
                String authHeaderValue = NTLM_AUTH_TYPE + BLANKSPACE + ApacheNTLMEngine.getType1Message(null, null);
                request = response.request().newBuilder().header(AUTHORIZATION_HEADER, authHeaderValue).build();
            } catch (ApacheNTLMEngine.NtlmHeaderGenerationException e) {
                Timber.e(e);
            }
        } else if (ntlmHeaderParts.length == 2 && userCredentials.length > failureCount) {
            String challenge = ntlmHeaderParts[1];
            try {
                String authHeaderValue = NTLM_AUTH_TYPE + BLANKSPACE + ApacheNTLMEngine.getType3Message(getUsernameWithoutDomain(), getPassword(), null, null, challenge);

                // Advanced after the message is built, so the getters above read the current entry
                // and the next type-3 attempt uses the following one.
                failureCount++;

                request = response.request().newBuilder().header(AUTHORIZATION_HEADER, authHeaderValue).build();
            } catch (ApacheNTLMEngine.NtlmHeaderGenerationException e) {
                Timber.e(e);
            }
        }
        // Stays null when generation fails or the header has more than two tokens, which ends
        // authentication.
        return request;
    }

    private String getPassword() {
        return userCredentials[failureCount].password;
    }

    private String getUsernameWithoutDomain() {
        String username = userCredentials[failureCount].username;
        if (username.contains("\\")) {
            username = username.split("\\\\")[1];
        }
        return username;
    }

    private String getUsername() {
        return userCredentials[failureCount].username;
    }

    private String getDomain() {
        String username = userCredentials[failureCount].username;
        if (username.contains("\\")) {
            return username.split("\\\\")[0];
        } else {
            return "";
        }
    }
}
