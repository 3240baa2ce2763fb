/*
 * Integration tests that drive the app's API handlers, registration helper, certificate pinning,
 * NTLM login and crypto helpers against the stub backend from AppTestSupport. Each client built
 * here records every request it puts on the wire into the shared `sent` list. The assertions then
 * read that list to check paths, headers and the order of authentication messages. They also look
 * up the backend's registration by the stored access token to see what the server received. Most
 * tests call registerDevice first so that the handlers have a token and base URL.
 */
package de.meldalio.it.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.google.firebase.iid.FirebaseInstanceId;

import de.meldalio.it.AppTestSupport;
import de.meldalio.it.backend.BackendServer.Registration;
import de.meldalio.it.core.api.BaseUrl;
import de.meldalio.it.core.api.OkHttpClientProvider;
import de.meldalio.it.core.api.RegistrationApiHandler;
import de.meldalio.it.core.api.VersionApiHandler;
import de.meldalio.it.core.api.WhoAmIApiHandler;
import de.meldalio.it.core.api.authenticator.NtlmOkHttpAuthenticator;
import de.meldalio.it.core.api.pinning.DefaultCertificatePinnerFactory;
import de.meldalio.it.core.helpers.CredentialsLoader;
import de.meldalio.it.core.helpers.CredentialsManager;
import de.meldalio.it.core.helpers.CredentialsSaver;
import de.meldalio.it.core.helpers.CryptoUtil;
import de.meldalio.it.core.helpers.RegistrationHelper;
import de.meldalio.it.core.models.UserCredentials;
import de.meldalio.it.core.models.responses.VersionCheckResponse;
import de.meldalio.it.core.models.responses.WhoAmIResponse;
import de.meldalio.it.core.plugin.PluginName;
import de.meldalio.it.core.version.VersionCheckResult;
import de.meldalio.it.core.version.VersionCheckResultLiveData;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;

public class ApiTest extends AppTestSupport {
    /**
     * Filled from OkHttp's threads while the test thread reads it, hence a concurrent list. It
     * starts empty for each test instance, so index 0 is the first request of that test.
     */
    private final List<Request> sent = new CopyOnWriteArrayList<>();

    /** The app's client, recording each request as it goes out on the network. */
    private OkHttpClient.Builder client() {
        // As a network interceptor it sees each request after the app's own interceptors have
        // added their headers. It also sees each authenticator retry, which is why the NTLM test
        // sees three entries for one call.
        return OkHttpClientProvider.getOkHttpClientBuilder(preferences()).addNetworkInterceptor(chain -> {
            sent.add(chain.request());
            return chain.proceed(chain.request());
        });
    }

    /**
     * Linear search of the stub backend's registrations for one holding this access token; returns
     * null when none matches, so callers dereferencing the result fail with a NullPointerException
     * for an unknown token.
     */
    private static Registration registration(String accessToken) throws Exception {
        for (Registration registration : backend().registrations) {
            if (registration.accessTokens.contains(accessToken)) {
                return registration;
            }
        }
        return null;
    }

    @Test
    public void apiVersion() throws Throwable {
        // Registering first gives the handler a token and base URL; without it no request would
        // reach the backend.
        registerDevice();
        VersionCheckResponse response = (VersionCheckResponse) await(
                new VersionApiHandler(client().build(), preferences()).checkAppVersion("1.1.9", "24"));

        assertTrue(response.isUpdateRecommended());
        // The handler must put the version and build into the query string, in that order, on the
        // Version path.
        assertEquals("/Version?Version=1.1.9&Build=24", sent.get(0).url().encodedPath() + "?" + sent.get(0).url().encodedQuery());
        // Signed calls carry a non-empty M-Signature header; a missing header would make this
        // throw a NullPointerException rather than fail the assertion.
        assertFalse(sent.get(0).header("M-Signature").isEmpty());
        // The handler must also publish its verdict to the app-wide LiveData, not just return the
        // response.
        assertEquals(VersionCheckResult.UpdateRecommended, VersionCheckResultLiveData.INSTANCE.getValue());
    }

    @Test
    public void apiWhoami() throws Throwable {
        registerDevice();
        WhoAmIResponse.Result profile = await(new WhoAmIApiHandler(client().build(), preferences()).requestProfileData()).result;

        assertEquals("Erika", profile.firstname);
        assertEquals("Mustermann", profile.lastname);
    }

    @Test
    public void apiRegistration() throws Throwable {
        // Unlike the other tests this one does not call registerDevice; it points the app at the
        // stub backend and lets the registration helper do the whole flow.
        preferences().setBaseUrl(new BaseUrl(backend().url()));
        OkHttpClient client = client().authenticator(new NtlmOkHttpAuthenticator(
                new UserCredentials[]{new UserCredentials("KONZERN\\erika", "Sommer2024")})).build();
        // Registration authenticates with NTLM through the client's authenticator, using the
        // domain-qualified credentials given above.
        assertTrue(await(new RegistrationHelper(preferences(), client, preferences().getBaseUrl())
                .registerManagedDevice("erika", "Time", "", "", "")).getMobileApiError().isSuccessful());

        // The token the helper stored must match a registration the backend recorded, so a lookup
        // miss here means the helper saved the wrong token.
        Registration registration = registration(preferences().getAccessToken());
        assertEquals("erika", registration.userName);
        assertEquals("Time", registration.parts.get("AppName"));
        assertEquals(Collections.singleton(PluginName.Time), preferences().getFeatures());
        // The push token reaches the backend in a later call, so the test polls until one has
        // arrived before comparing it with the Firebase token.
        waitUntil(() -> !registration.pushTokens.isEmpty());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), registration.pushTokens.get(0).value);

        assertTrue(await(new RegistrationApiHandler(client, preferences().getBaseUrl())
                .getAuthorizationForFeature("Time", "https://localhost/back")).getMobileApiError().isSuccessful());
        // The backend keeps only a hash of the return address: SHA-256 of its bytes, Base64
        // without line breaks, plus a non-empty signature.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest("https://localhost/back".getBytes());
        assertEquals(Base64.encodeToString(hash, Base64.NO_WRAP), registration.authorizations.get("Time").value);
        assertFalse(registration.authorizations.get("Time").signature.isEmpty());
    }

    @Test
    public void httpClient() throws Throwable {
        registerDevice();
        String token = preferences().getAccessToken();
        assertTrue(registration(token) != null);
        await(new WhoAmIApiHandler(client().build(), preferences()).requestProfileData());

        Request request = sent.get(0);
        // Every authorized call sends the stored token under the M-Token scheme in the
        // Authorization header.
        assertEquals("M-Token " + token, request.header("Authorization"));
        // M-Version carries a Base64-encoded JSON object with the app version and build; here
        // 1.1.10 and build 24.
        assertEquals("{\"App\":{\"Version\":\"1.1.10\",\"Build\":\"24\"}}",
                new String(Base64.decode(request.header("M-Version"), Base64.DEFAULT)));
        assertEquals("Time/1.1.10 (Android)", request.header("M-Agent"));

        // OkHttp's pinner check throws on a mismatch, so reaching the next line means the
        // certificate bundled in the assets matches a pin for this host.
        new DefaultCertificatePinnerFactory().createCertificatePinner(app).check("m-api.example",
                Collections.singletonList(CertificateFactory.getInstance("X.509")
                .generateCertificate(app.getAssets().open("certificates/m-api.meldalio.de-v2.cer"))));
        // The stub backend's own certificate, taken from the first alias in its PKCS12 store,
        // serves as a certificate that no pin matches.
        KeyStore localhost = KeyStore.getInstance("PKCS12");
        localhost.load(Files.newInputStream(new File("stubs/backend/localhost.p12").toPath()), "changeit".toCharArray());
        Certificate other = localhost.getCertificate(localhost.aliases().nextElement());
        try {
            // The app's client must carry the same pins, so checking the stub certificate has to
            // fail with OkHttp's pinning error.
            client().build().certificatePinner().check("m-api.example", Collections.singletonList(other));
            throw new AssertionError("an unpinned certificate passed");
        } catch (SSLPeerUnverifiedException e) {
            assertTrue(e.getMessage().startsWith("Certificate pinning failure"));
        }
    }

    @Test
    public void ntlm() throws Exception {
        OkHttpClient client = client().authenticator(new NtlmOkHttpAuthenticator(
                new UserCredentials[]{new UserCredentials("KONZERN\\max", "Winter2024")})).build();
        // A bare POST with an empty body; the authenticator answers the server's challenge by
        // itself.
        client.newCall(new Request.Builder().url(backend().url() + "/RegistrationIWA")
                .post(RequestBody.create(null, "")).build()).execute().close();
        waitUntil(() -> true); // delivers the LiveData values the interceptors posted

        List<Integer> types = new ArrayList<>();
        for (Request request : sent) {
            String authorization = request.header("Authorization");
            // Each Authorization value is the five-character scheme prefix and a space, then
            // Base64 NTLM data whose byte 8 is the NTLM message type; 0 stands for a request sent
            // with no header.
            types.add(authorization == null ? 0 : (int) Base64.decode(authorization.substring(5), Base64.DEFAULT)[8]);
        }
        // Expected handshake: the first try without credentials, then a type 1 negotiate message,
        // then a type 3 authenticate message answering the server's challenge.
        assertEquals(List.of(0, 1, 3), types);
        // The NTLM endpoint itself registers the device, so the token the app stored must belong
        // to the user that logged in.
        assertEquals("max", registration(preferences().getAccessToken()).userName);
    }

    @Test
    public void crypto() throws Exception {
        // The public key survives a round trip through Base64 without line breaks, the form
        // encryptDataUsingKey takes.
        String publicKey = Base64.encodeToString(CryptoUtil.publicKeyFromKeystore("crypto").getEncoded(), Base64.NO_WRAP);
        assertArrayEquals(CryptoUtil.publicKeyFromKeystore("crypto").getEncoded(), Base64.decode(publicKey, Base64.DEFAULT));
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // Decrypting with the key store's private key under RSA OAEP must return the plaintext, so
        // both sides must agree on that padding.
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
        rsa.init(Cipher.DECRYPT_MODE, (PrivateKey) keyStore.getKey("crypto", null));
        assertEquals("Geheimnis", new String(rsa.doFinal(CryptoUtil.encryptDataUsingKey(publicKey, "Geheimnis"))));
        assertTrue(CryptoUtil.isPrivateKeyValid("crypto"));
        assertFalse(CryptoUtil.isPrivateKeyValid("no such key"));

        String encrypted = CryptoUtil.encryptDataUsingAES("aes", "Erika Mustermann");
        assertFalse(encrypted.contains("Erika"));
        assertEquals("Erika Mustermann", CryptoUtil.decryptDataUsingAES("aes", encrypted));

        // Each AsyncTask is awaited with get, so the file exists before it is read.
        new CredentialsSaver(app).execute("credentials", "erika:Sommer2024").get();
        File file = new File(app.getFilesDir(), "credentials");
        // Read as ISO-8859-1 so every byte maps to one character; the user name must not appear in
        // the stored bytes.
        assertFalse(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("erika"));
        assertEquals("erika:Sommer2024", new CredentialsLoader(app).execute("credentials").get());
        // Saving with no value has to leave no credentials stored under that name, as the check
        // below expects.
        new CredentialsSaver(app).execute("credentials").get();
        assertFalse(new CredentialsManager().doCredentialsExist("credentials", app));
    }
}
