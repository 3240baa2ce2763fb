/*
 * Tests the app's HTTP rules from outside: how access tokens are resolved, stored and cleared,
 * what the interceptors post on 401, 666 and version headers, what is logged, how requests are
 * signed, when registration is repeated, how the NTLM authenticator walks its credentials, and
 * some crypto and file helpers. Requests go either to the shared backend of AppTestSupport or to a
 * small server on this machine built by answer. client records each request as it leaves, so tests
 * read the headers actually sent, and status turns HTTP errors into codes.
 */
package de.meldalio.it.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import de.meldalio.it.AppTestSupport;
import de.meldalio.it.core.api.ApiHandler;
import de.meldalio.it.core.api.BaseUrl;
import de.meldalio.it.core.api.InvalidTokenLiveData;
import de.meldalio.it.core.api.InvalidTokenLiveData.InvalidTokenError;
import de.meldalio.it.core.api.OkHttpClientProvider;
import de.meldalio.it.core.api.VersionApiHandler;
import de.meldalio.it.core.api.WhoAmIApiHandler;
import de.meldalio.it.core.api.authenticator.ApacheNTLMEngine;
import de.meldalio.it.core.api.authenticator.NtlmOkHttpAuthenticator;
import de.meldalio.it.core.helpers.CredentialsManager;
import de.meldalio.it.core.helpers.CryptoUtil;
import de.meldalio.it.core.helpers.RegistrationHelper;
import de.meldalio.it.core.models.BuildType;
import de.meldalio.it.core.models.UserCredentials;
import de.meldalio.it.core.models.exceptions.InvalidUrlException;
import de.meldalio.it.core.persistence.PreferencesRepository.AccessTokenResolver;
import de.meldalio.it.core.plugin.PluginName;
import de.meldalio.it.core.version.VersionCheckResult;
import de.meldalio.it.core.version.VersionCheckResultLiveData;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import retrofit2.HttpException;

import timber.log.Timber;

public class ApiRulesTest extends AppTestSupport {
    /**
     * A body whose MobileApiError reports no success; sent with status 200, so handlers see a
     * refusal in the body, not an HTTP error.
     */
    private static final String REFUSED = "{\"MobileApiError\":{\"Succeeded\":false,\"Messages\":[\"refused\"]}}";
    /**
     * Filled on OkHttp and server threads while the test thread reads them, hence copy-on-write
     * lists.
     */
    private final List<Request> sent = new CopyOnWriteArrayList<>();
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /** A server on this machine, the app's base URL: /Authorizations grants nothing, any other call gets json. */
    private void answer(String json, String... header) throws IOException {
        // Port 0 lets the system pick a free port, read back below for the base URL; a backlog of
        // 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            calls.add(exchange.getRequestURI().getPath());
            // The path just recorded picks the body: /Authorizations gets a successful empty
            // result, so a registration's follow-up authorization passes but grants nothing.
            byte[] body = (calls.get(calls.size() - 1).equals("/Authorizations")
                    ? "{\"MobileApiError\":{\"Succeeded\":true},\"Result\":[]}" : json).getBytes(StandardCharsets.UTF_8);
            // The header is set only when exactly a name and a value are passed.
            if (header.length == 2) {
                exchange.getResponseHeaders().set(header[0], header[1]);
            }
            // The length is given up front, so the body is sent with a content length, not
            // chunked.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Every handler and client built after this talks to this server.
        preferences().setBaseUrl(new BaseUrl("http://127.0.0.1:" + server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private OkHttpClient client() {
        // Added after the provider's own interceptors, so it records each request with the headers
        // they set; a retry, such as an authenticator's, is recorded as a request of its own.
        return OkHttpClientProvider.getOkHttpClientBuilder(preferences()).addNetworkInterceptor(chain -> {
            sent.add(chain.request());
            return chain.proceed(chain.request());
        }).build();
    }

    /**
     * An HttpException becomes its status code and completion counts as 200; any other exception
     * ends the test with that error.
     */
    private int status(io.reactivex.Observable<?> call) throws Exception {
        try {
            await(call);
        } catch (HttpException e) {
            return e.code();
        }
        return 200;
    }

    // AccessTokenResolver

    @Test
    public void accessTokenResolverPrefersTheKnownPrefixedKeys() {
        // An insertion-ordered map, so the checks show that the choice doesn't depend on order: a
        // plain key alone wins, the TIME-prefixed key wins over it whether put before or after,
        // and a map with only another prefix resolves to an empty string.
        Map<String, Object> entries = new LinkedHashMap<>();
        entries.put("accesstoken", "plain");
        assertEquals("plain", new AccessTokenResolver().resolve(entries));
        entries.put("TIMEaccesstoken", "time");
        assertEquals("time", new AccessTokenResolver().resolve(entries));
        entries.remove("accesstoken");
        // Removing and putting again moves the plain key after the prefixed one in iteration
        // order.
        entries.put("accesstoken", "plain");
        assertEquals("time", new AccessTokenResolver().resolve(entries));
        assertEquals("", new AccessTokenResolver().resolve(Collections.singletonMap("Mailaccesstoken", "x")));
    }

    @Test
    public void newAccessTokenReplacesALegacyPrefixedOne() {
        // The old value is written under a prefixed key; setAccessToken must win over it on
        // reading.
        preferences().setPushToken("Timeaccesstoken", "legacy");
        preferences().setAccessToken("newer");
        assertEquals("newer", preferences().getAccessToken());
    }

    // The interceptors: token header, refresh, 401/666

    @Test
    public void unknownTokenGets401ClearsEveryTokenKeyAndPostsTokenInvalid() throws Throwable {
        // The live data is shared by all tests, so it is reset first; otherwise an earlier
        // TokenInvalid would satisfy the last check.
        InvalidTokenLiveData.INSTANCE.setValue(InvalidTokenError.NotChecked);
        preferences().setBaseUrl(new BaseUrl(backend().url()));
        preferences().setAccessToken("newer");
        // With both a plain and a prefixed token stored, the request carries the prefixed one; the
        // 401 then clears both, so reading gives an empty string.
        preferences().setPushToken("Timeaccesstoken", "stale");

        assertEquals(401, status(new WhoAmIApiHandler(client(), preferences()).requestProfileData()));
        assertEquals("M-Token stale", sent.get(0).header("Authorization"));
        assertEquals("", preferences().getAccessToken());
        assertEquals(InvalidTokenError.TokenInvalid, InvalidTokenLiveData.INSTANCE.getValue());
    }

    @Test
    public void rejectedRegistrationGets666AndSendsOnlyItsOwnToken() throws Throwable {
        InvalidTokenLiveData.INSTANCE.setValue(InvalidTokenError.NotChecked);
        preferences().setBaseUrl(new BaseUrl(backend().url()));
        preferences().setAccessToken("old");

        // The backend answers an unknown registration token with 666; the request carries only
        // that token in Authorization, not the stored access token, and the device stays
        // unregistered.
        assertEquals(666, status(new RegistrationHelper(preferences(), client(), preferences().getBaseUrl())
                .registerUnmanagedDevice("Testgerät", "WRONG")));
        assertEquals(Collections.singletonList("M-Token WRONG"), sent.get(0).headers("Authorization"));
        assertFalse(preferences().isDeviceRegistered());
        assertEquals(InvalidTokenError.TokenInvalid, InvalidTokenLiveData.INSTANCE.getValue());
    }

    @Test
    public void refreshTokenOn401IsStoredAfterTheClear() throws Throwable {
        // Each answer is a 401 with an M-RefreshToken header and no body (length -1); the refresh
        // token must be stored after the 401 clears the tokens, so it survives.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("M-RefreshToken", "fresh");
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
        });
        server.start();
        try {
            preferences().setBaseUrl(new BaseUrl("http://127.0.0.1:" + server.getAddress().getPort()));
            preferences().setAccessToken("old");
            assertEquals(401, status(new WhoAmIApiHandler(client(), preferences()).requestProfileData()));
            assertEquals("fresh", preferences().getAccessToken());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void responseWithoutVersionHeaderPostsVersionNotChecked() throws Throwable {
        registerDevice();
        // Preset to another value, so only a posted VersionNotChecked can pass the check.
        VersionCheckResultLiveData.INSTANCE.setValue(VersionCheckResult.VersionInvalid);
        await(new WhoAmIApiHandler(client(), preferences()).requestProfileData());
        assertEquals(VersionCheckResult.VersionNotChecked, VersionCheckResultLiveData.INSTANCE.getValue());
    }

    @Test
    public void unknownVersionHeaderPostsVersionNotChecked() throws Throwable {
        answer("{}", "M-VersionCheck", "VersionNew");
        VersionCheckResultLiveData.INSTANCE.setValue(VersionCheckResult.VersionInvalid);
        // Any response goes through the interceptors, so a bare request to the base URL is enough;
        // the header carries a value the app doesn't know.
        client().newCall(new Request.Builder().url(preferences().getBaseUrl().getBaseUrlString()).build()).execute().close();
        // Idles the main looper so that main-thread work, such as a posted live data value, has
        // run before the check.
        waitUntil(() -> true);
        assertEquals(VersionCheckResult.VersionNotChecked, VersionCheckResultLiveData.INSTANCE.getValue());
    }

    @Test
    public void releaseLogsHeadersOnlyDebugLogsBodies() throws Throwable {
        List<String> lines = new CopyOnWriteArrayList<>();
        // Collects every logged message; AppTestSupport uproots all trees after each test.
        Timber.plant(new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                lines.add(message);
            }
        });
        preferences().setBaseUrl(new BaseUrl(backend().url()));
        preferences().setAccessToken("secret");
        status(new WhoAmIApiHandler(client(), preferences()).requestProfileData());
        // In the default build type header lines are logged, but neither the response body text
        // nor the access token value.
        assertTrue(lines.contains("M-Agent: Time/1.1.10 (Android)"));
        assertFalse(lines.toString().contains("Access token unknown"));
        assertFalse(lines.toString().contains("secret"));

        // With DEBUG the same call also logs the body.
        preferences().setBuildType(BuildType.DEBUG);
        status(new WhoAmIApiHandler(client(), preferences()).requestProfileData());
        assertTrue(lines.toString().contains("Access token unknown"));
    }

    // The signature's field order

    @Implements(CryptoUtil.class)
    public static class ShadowCryptoUtil {
        /**
         * Holds the bytes of the last sign call, overwritten on each call.
         */
        static byte[] signed;

        @Implementation
        public static byte[] sign(String alias, byte[] bytes) {
            signed = bytes;
            return "signature".getBytes();
        }
    }

    /**
     * instrumentedPackages lets Robolectric instrument the helpers package, so the shadow replaces
     * CryptoUtil.sign.
     */
    @Test
    @Config(shadows = ShadowCryptoUtil.class, instrumentedPackages = "de.meldalio.it.core.helpers")
    public void signatureTakesTheFieldsInKeyOrder() throws Throwable {
        preferences().setBaseUrl(new BaseUrl(backend().url()));
        status(new VersionApiHandler(client(), preferences()).checkAppVersion("1.1.10", "24"));
        // The signed text joins keys and values in key order: Build before Version gives
        // "Build24Version1.1.10" for version 1.1.10 and build 24.
        assertEquals("Build24Version1.1.10", new String(ShadowCryptoUtil.signed, StandardCharsets.UTF_8));
        // The header is the Base64, without line breaks, of what sign returned.
        assertEquals(Base64.encodeToString("signature".getBytes(), Base64.NO_WRAP), sent.get(0).header("M-Signature"));
    }

    // Other branches

    @Test(expected = InvalidUrlException.class)
    public void handlerWithoutBaseUrlThrows() throws Throwable {
        // Singletons are reset before each test, so the preferences hold no base URL and the
        // constructor throws.
        new WhoAmIApiHandler(client(), preferences());
    }

    @Test
    public void registeredDeviceIsOnlyAuthorizedAgain() throws Throwable {
        registerDevice();
        // Registrations before the second call; the features are cleared so the check below shows
        // the authorization fills them again.
        int registrations = backend().registrations.size();
        preferences().setFeatures(Collections.emptySet());

        await(new RegistrationHelper(preferences(), client(), preferences().getBaseUrl())
                .registerManagedDevice("erika", "Time", "", "", ""));
        // A registered device sends no new registration but is authorized again, which grants
        // Time.
        assertEquals(registrations, backend().registrations.size());
        assertEquals(Collections.singleton(PluginName.Time), preferences().getFeatures());
    }

    @Test
    public void refusedRegistrationIsNotAuthorizedAndARefusedPushTokenIsNotResent() throws Throwable {
        answer(REFUSED);
        RegistrationHelper helper = new RegistrationHelper(preferences(), client(), preferences().getBaseUrl());
        assertFalse(await(helper.registerManagedDevice("erika", "Time", "", "", "")).getMobileApiError().isSuccessful());
        preferences().setAccessToken("old");
        assertFalse(await(helper.registerUnmanagedDevice("Testgerät", "WRONG")).getMobileApiError().isSuccessful());
        // Each refused registration stops at its own call, with no /Authorizations after it.
        assertEquals(List.of("/RegistrationIWA", "/RegistrationToken"), calls);

        // The first round waits for the push token call; each later round idles and sleeps 50 ms,
        // about half a second in which a resend would show up as a fourth call.
        helper.sendPushToken("push");
        for (int i = 0; i < 10; i++) {
            waitUntil(() -> calls.size() > 2);
            Thread.sleep(50);
        }
        assertEquals(3, calls.size());
    }

    @Test
    public void ntlmClientAuthenticatesEachRequest() throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().authenticator(new NtlmOkHttpAuthenticator(
                new UserCredentials[]{new UserCredentials("KONZERN\\max", "Winter2024")})).build();
        // Both calls on the same client must end with 200, so the NTLM exchange succeeds again for
        // the second request.
        for (int i = 0; i < 2; i++) {
            try (Response response = client.newCall(new Request.Builder().url(backend().url() + "/RegistrationIWA")
                    .post(RequestBody.create(null, "")).build()).execute()) {
                assertEquals(200, response.code());
            }
        }
    }

    @Test
    public void ntlmGivesUpAfterTwoTypeThreeMessages() throws Exception {
        // The type 1 message is sent by hand; the 401 that comes back carries the type 2 challenge
        // that authenticate must answer. Only its headers are needed, so it is closed at once.
        Response type2 = new OkHttpClient().newCall(new Request.Builder().url(backend().url() + "/RegistrationIWA")
                .header("Authorization", "NTLM " + ApacheNTLMEngine.getType1Message(null, null))
                .post(RequestBody.create(null, "")).build()).execute();
        type2.close();
        NtlmOkHttpAuthenticator authenticator = new NtlmOkHttpAuthenticator(new UserCredentials[]{
                new UserCredentials("KONZERN\\anna", "a"), new UserCredentials("bernd", "b"), new UserCredentials("carl", "c")});

        // Each answer to the same challenge uses the next credential in order, with the user part
        // after the backslash; after two type 3 messages it returns null and the third credential
        // is never tried.
        assertEquals("anna", userOf(authenticator.authenticate(null, type2)));
        assertEquals("bernd", userOf(authenticator.authenticate(null, type2)));
        assertNull(authenticator.authenticate(null, type2));
        Response basic = new Response.Builder().request(type2.request()).protocol(Protocol.HTTP_1_1).code(401)
                .message("").header("WWW-Authenticate", "Basic realm=x").build();
        // An empty credential list against a Basic challenge also gives null, so OkHttp stops and
        // returns the 401.
        assertNull(new NtlmOkHttpAuthenticator(new UserCredentials[0]).authenticate(null, basic));
    }

    private static String userOf(Request request) {
        // substring(5) drops the "NTLM " prefix.
        byte[] message = Base64.decode(request.header("Authorization").substring(5), Base64.DEFAULT);
        ByteBuffer buffer = ByteBuffer.wrap(message).order(ByteOrder.LITTLE_ENDIAN);
        // By the NTLM message layout, offset 8 holds the message type and the user name field
        // gives its byte length at 36 and its offset at 40, little-endian; a four-letter name is 8
        // bytes in UTF-16LE.
        assertEquals(3, buffer.getInt(8));
        return new String(message, buffer.getInt(40), buffer.getShort(36), StandardCharsets.UTF_16LE);
    }

    // Crypto

    @Test
    public void cryptoRejectsBadInput() throws Exception {
        try {
            // A ciphertext without the vector part must throw IllegalArgumentException; fail marks
            // the case where nothing is thrown.
            CryptoUtil.decryptDataUsingAES("aes", "no vector");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // An unusable key gives null instead of throwing.
        assertNull(CryptoUtil.encryptDataUsingKey("bm8ga2V5", "data"));
        // Decoding under a name never saved gives an empty string.
        assertEquals("", new CredentialsManager().decodeCredentials("never saved", app));
    }

    @Test
    public void keystoreEncryptionRoundTrips() {
        // Encrypting and decrypting under the same alias must round-trip, using the keystore
        // provider installed in AppTestSupport.
        assertEquals("Geheimnis", CryptoUtil.decryptData("rsa", CryptoUtil.encryptData("rsa", "Geheimnis")));
    }

    @Test
    public void readingFilesClosesThem() throws Throwable {
        File file = new File(app.getFilesDir(), "bytes");
        Files.write(file.toPath(), "abc".getBytes());
        Method read = ApiHandler.class.getDeclaredMethod("getBytesFromFile", File.class);
        read.setAccessible(true);
        preferences().setBaseUrl(new BaseUrl(backend().url()));
        ApiHandler handler = new WhoAmIApiHandler(client(), preferences());
        // Counts the process's open file descriptors; /proc/self/fd exists only on Linux.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 30; i++) {
            assertArrayEquals("abc".getBytes(), (byte[]) read.invoke(handler, file));
        }
        // Thirty reads must leave fewer than fifteen new descriptors; a stream left open per read
        // would leave about thirty.
        assertTrue(new File("/proc/self/fd").list().length < open + 15);
    }
}
