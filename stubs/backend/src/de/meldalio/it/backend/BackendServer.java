/*
 * Stand-in for the mobile API backend that the app registers with and uploads clocked times to
 * (RegistrationApi, VersionApi, WhoAmIApi and TimeApi of de.meldalio.it). The real backend can't be
 * had, so this one does the work of those calls with its state in memory, listening on 127.0.0.1
 * only, over HTTP and optionally HTTPS with the localhost certificate in stubs/backend.
 */
package de.meldalio.it.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Start: java de.meldalio.it.backend.BackendServer --port 8080 [--https-port 8443]
 * [--keystore stubs/backend/localhost.p12] --token ABC[=First Last] ... --version 1.1.10 --build 24
 * --feature Time ... In tests: new BackendServer(tokens, version, build, features), then start(0),
 * startHttps(0, keyStorePath), url(), httpsUrl(), registrations, times and stop().
 */
public class BackendServer {

    private static final String TIME_STAMP_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";
    // NTLM flags of the type-2 message: unicode, request target, NTLM, always sign, target type
    // domain, extended session security, target info.
    private static final int NTLM_FLAGS = 0x00000001 | 0x00000004 | 0x00000200 | 0x00008000 | 0x00010000 | 0x00080000 | 0x00800000;
    private static final String NTLM_TARGET = "LOCALHOST";

    /** A value sent with its M-Signature header. */
    public static class Signed {
        public final String value;
        public final String signature;

        Signed(String value, String signature) {
            this.value = value;
            this.signature = signature;
        }

        @Override
        public String toString() {
            return value + " (M-Signature " + signature + ")";
        }
    }

    /** An accepted registration: the profile it came with and what its later calls sent. */
    public static class Registration {
        /** The registration token of /Registration or /RegistrationToken, null for /RegistrationIWA. */
        public final String registrationToken;
        public final String firstName;
        public final String lastName;
        /** UserName of /Registration, or DOMAIN\\user of the NTLM message of /RegistrationIWA. */
        public final String userName;
        /** The form parts as sent: AppName, Platform, DeviceName, DeviceManufacturer, DeviceModel, MDM, PublicKey. */
        public final Map<String, String> parts;
        public final List<String> accessTokens = new CopyOnWriteArrayList<>();
        /** Feature name to the Hash sent to /Authorizations/{feature}. */
        public final Map<String, Signed> authorizations = new ConcurrentHashMap<>();
        public final List<Signed> pushTokens = new CopyOnWriteArrayList<>();

        Registration(String registrationToken, String name, String userName, Map<String, String> parts) {
            this.registrationToken = registrationToken;
            String[] names = name == null ? new String[0] : name.trim().split(" ", 2);
            this.firstName = names.length > 0 && !names[0].isEmpty() ? names[0] : null;
            this.lastName = names.length > 1 ? names[1] : null;
            this.userName = userName;
            this.parts = parts;
        }
    }

    /** A clocked time taken by /Time, as TimeJsonAdapter wrote it. */
    public static class Time {
        public final Registration registration;
        public final String timeStamp;
        /** P10 (coming) or P20 (going). */
        public final String type;

        Time(Registration registration, String timeStamp, String type) {
            this.registration = registration;
            this.timeStamp = timeStamp;
            this.type = type;
        }
    }

    public final List<Registration> registrations = new CopyOnWriteArrayList<>();
    public final List<Time> times = new CopyOnWriteArrayList<>();

    /** Registration token to the name of its person ("" when none was given). */
    private final Map<String, String> registrationTokens = new LinkedHashMap<>();
    private final String version;
    private final String build;
    /** Feature name to its key pair; the public key goes out with /Authorizations. */
    private final Map<String, KeyPair> features = new LinkedHashMap<>();
    private final Map<String, Registration> byAccessToken = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private HttpServer http;
    private HttpsServer https;

    /**
     * @param tokens   the registration tokens it accepts, each "TOKEN" or "TOKEN=First Last"
     * @param version  the current app version, e.g. "1.1.10"
     * @param build    the current app build, e.g. "24"
     * @param features the features it grants, e.g. "Time"
     */
    public BackendServer(List<String> tokens, String version, String build, List<String> features) throws Exception {
        for (String token : tokens) {
            String[] split = token.split("=", 2);
            registrationTokens.put(split[0], split.length > 1 ? split[1] : "");
        }
        this.version = version;
        this.build = build;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        for (String feature : features) {
            this.features.put(feature, generator.generateKeyPair());
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 8080;
        int httpsPort = -1;
        String keyStore = "stubs/backend/localhost.p12";
        String version = null;
        String build = null;
        List<String> tokens = new ArrayList<>();
        List<String> features = new ArrayList<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--https-port": httpsPort = Integer.parseInt(args[i + 1]); break;
                case "--keystore": keyStore = args[i + 1]; break;
                case "--token": tokens.add(args[i + 1]); break;
                case "--version": version = args[i + 1]; break;
                case "--build": build = args[i + 1]; break;
                case "--feature": features.add(args[i + 1]); break;
                default: throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        BackendServer server = new BackendServer(tokens, version, build, features);
        server.start(port);
        if (httpsPort >= 0) {
            server.startHttps(httpsPort, keyStore);
        }
    }

    /** Listens with HTTP on 127.0.0.1; port 0 takes a free port. */
    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
        log("listening on " + url() + ", tokens " + registrationTokens.keySet() + ", version " + version
                + " build " + build + ", features " + features.keySet());
    }

    /** Listens with HTTPS on 127.0.0.1 with the PKCS12 key store (password "changeit"). */
    public void startHttps(int port, String keyStorePath) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        https.createContext("/", this::handle);
        https.start();
        log("listening on " + httpsUrl());
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** The certificate holds localhost and 127.0.0.1; a zapp:// link takes "localhost:" + httpsPort(). */
    public String httpsUrl() {
        return "https://localhost:" + httpsPort();
    }

    /** The public key of a granted feature as /Authorizations sends it: Base64 of its X.509 encoding. */
    public String publicKey(String feature) {
        return Base64.getEncoder().encodeToString(features.get(feature).getPublic().getEncoded());
    }

    private static void log(String line) {
        System.out.println("[backend] " + line);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            log("-> " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + (authorization != null ? "  Authorization: " + authorization : ""));
            if (call.equals("POST /RegistrationIWA")) {
                registerIwa(exchange, authorization, body);
                return;
            }
            if (call.equals("POST /RegistrationToken") || call.equals("POST /Registration")) {
                String token = authorization != null && authorization.startsWith("M-Token ") ? authorization.substring(8) : null;
                if (token == null || !registrationTokens.containsKey(token)) {
                    send(exchange, 666, error("Registration token unknown"));
                    return;
                }
                Map<String, String> parts = multipart(exchange, body);
                register(exchange, token, registrationTokens.get(token), parts.remove("UserName"), parts);
                return;
            }
            Registration registration = authorization != null && authorization.startsWith("M-Token ")
                    ? byAccessToken.get(authorization.substring(8)) : null;
            if (registration == null) {
                send(exchange, 401, error("Access token unknown"));
                return;
            }
            String signature = exchange.getRequestHeaders().getFirst("M-Signature");
            if (call.equals("GET /Authorizations")) {
                JsonArray result = new JsonArray();
                for (String feature : features.keySet()) {
                    JsonObject appFeature = new JsonObject();
                    appFeature.addProperty("AppName", registration.parts.get("AppName"));
                    appFeature.addProperty("FeatureName", feature);
                    appFeature.addProperty("PublicKey", publicKey(feature));
                    result.add(appFeature);
                }
                JsonObject response = success();
                response.add("Result", result);
                send(exchange, 200, response);
            } else if (call.startsWith("POST /Authorizations/")) {
                String feature = call.substring("POST /Authorizations/".length());
                if (signature == null || signature.isEmpty()) {
                    send(exchange, 400, error("M-Signature missing"));
                } else if (!features.containsKey(feature)) {
                    send(exchange, 200, error("Feature " + feature + " not granted"));
                } else {
                    Signed hash = new Signed(multipart(exchange, body).get("Hash"), signature);
                    registration.authorizations.put(feature, hash);
                    log("   kept authorization " + feature + ": Hash " + hash);
                    send(exchange, 200, success());
                }
            } else if (call.equals("POST /PushToken")) {
                if (signature == null || signature.isEmpty()) {
                    send(exchange, 400, error("M-Signature missing"));
                } else {
                    String pushToken = JsonParser.parseString(utf8(body)).getAsJsonObject().get("PushToken").getAsString();
                    registration.pushTokens.add(new Signed(pushToken, signature));
                    log("   kept push token " + pushToken + " (M-Signature " + signature + ")");
                    send(exchange, 200, success());
                }
            } else if (call.equals("GET /Version")) {
                Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
                String result = versionResult(query.get("Version"), query.get("Build"));
                JsonObject response = success();
                response.addProperty("Result", result);
                // The header takes the names of the app's VersionCheckResult, which says
                // UpdateRecommended where Result says RecommendUpdate.
                send(exchange, 200, response, "M-VersionCheck", result.equals("RecommendUpdate") ? "UpdateRecommended" : result);
            } else if (call.equals("GET /WhoAmI")) {
                JsonObject account = new JsonObject();
                account.addProperty("NetBiosName", registration.userName);
                JsonObject result = new JsonObject();
                result.addProperty("FirstName", registration.firstName);
                result.addProperty("LastName", registration.lastName);
                result.add("Account", account);
                JsonObject response = success();
                response.add("Result", result);
                send(exchange, 200, response);
            } else if (call.equals("POST /Time")) {
                postTime(exchange, registration, form(body).get("Data"));
            } else {
                send(exchange, 404, error("No such call: " + call));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error("Bad request: " + e));
        } finally {
            exchange.close();
        }
    }

    private void register(HttpExchange exchange, String token, String name, String userName, Map<String, String> parts) throws IOException {
        Registration registration = new Registration(token, name, userName, parts);
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String accessToken = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        registration.accessTokens.add(accessToken);
        registrations.add(registration);
        byAccessToken.put(accessToken, registration);
        log("   kept registration #" + registrations.size() + " token " + token + ", user " + userName + ", name " + name
                + ", " + parts + ", access token " + accessToken);
        send(exchange, 200, success(), "M-RefreshToken", accessToken);
    }

    /**
     * Integrated Windows authentication over NTLM: no or a type-1 message gets a 401 challenge, a
     * type-3 message registers its DOMAIN\\user. The password is not checked, there are no accounts.
     */
    private void registerIwa(HttpExchange exchange, String authorization, String body) throws IOException {
        byte[] message = authorization != null && authorization.startsWith("NTLM ")
                ? Base64.getDecoder().decode(authorization.substring(5).trim()) : new byte[0];
        int type = message.length >= 12 && new String(message, 0, 8, StandardCharsets.US_ASCII).equals("NTLMSSP\0")
                ? ByteBuffer.wrap(message).order(ByteOrder.LITTLE_ENDIAN).getInt(8) : 0;
        // A real NTLM server checks the type-3 response against the challenge it sent. Here no
        // challenge is kept, so any well-formed type-3 message of at least 64 bytes registers,
        // with or without an earlier type-1 message.
        if (type == 3 && message.length >= 64) {
            String domain = ntlmString(message, 28);
            String user = ntlmString(message, 36);
            register(exchange, null, null, domain.isEmpty() ? user : domain + "\\" + user, multipart(exchange, body));
        } else if (type == 1) {
            send(exchange, 401, error("NTLM challenge"), "WWW-Authenticate", "NTLM " + Base64.getEncoder().encodeToString(ntlmChallenge()));
        } else {
            send(exchange, 401, error("NTLM authentication required"), "WWW-Authenticate", "NTLM");
        }
    }

    /** A type-2 message with a fresh server challenge, the target name and its target info. */
    private byte[] ntlmChallenge() {
        byte[] target = NTLM_TARGET.getBytes(StandardCharsets.UTF_16LE);
        // Target info: MsvAvNbDomainName, MsvAvNbComputerName, then MsvAvEOL.
        ByteBuffer info = ByteBuffer.allocate(12 + 2 * target.length).order(ByteOrder.LITTLE_ENDIAN);
        info.putShort((short) 2).putShort((short) target.length).put(target);
        info.putShort((short) 1).putShort((short) target.length).put(target);
        info.putInt(0);
        byte[] challenge = new byte[8];
        random.nextBytes(challenge);
        ByteBuffer buffer = ByteBuffer.allocate(48 + target.length + info.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put("NTLMSSP\0".getBytes(StandardCharsets.US_ASCII)).putInt(2);
        buffer.putShort((short) target.length).putShort((short) target.length).putInt(48);
        buffer.putInt(NTLM_FLAGS).put(challenge).putLong(0);
        buffer.putShort((short) info.capacity()).putShort((short) info.capacity()).putInt(48 + target.length);
        buffer.put(target).put(info.array());
        return buffer.array();
    }

    /** Reads the string of the security buffer at offset, UTF-16LE when the message is unicode. */
    private static String ntlmString(byte[] message, int offset) {
        ByteBuffer buffer = ByteBuffer.wrap(message).order(ByteOrder.LITTLE_ENDIAN);
        boolean unicode = (buffer.getInt(60) & 1) != 0;
        return new String(message, buffer.getInt(offset + 4), buffer.getShort(offset) & 0xffff,
                unicode ? StandardCharsets.UTF_16LE : StandardCharsets.US_ASCII);
    }

    /** Same or newer: VersionOK; an older major.minor: VersionInvalid; an older patch or build: RecommendUpdate. */
    private String versionResult(String appVersion, String appBuild) {
        int[] app = numbers(appVersion);
        int[] current = numbers(version);
        int compared = 0;
        for (int i = 0; compared == 0 && i < Math.max(app.length, current.length); i++) {
            compared = Integer.compare(i < app.length ? app[i] : 0, i < current.length ? current[i] : 0);
            if (i < 2 && compared < 0) {
                return "VersionInvalid";
            }
        }
        if (compared == 0) {
            compared = Integer.compare(Integer.parseInt(appBuild), Integer.parseInt(build));
        }
        return compared < 0 ? "RecommendUpdate" : "VersionOK";
    }

    private static int[] numbers(String dotted) {
        String[] split = dotted.split("\\.");
        int[] numbers = new int[split.length];
        for (int i = 0; i < split.length; i++) {
            numbers[i] = Integer.parseInt(split[i]);
        }
        return numbers;
    }

    private void postTime(HttpExchange exchange, Registration registration, String data) throws IOException {
        String timeStamp;
        String type;
        try {
            JsonObject time = JsonParser.parseString(data).getAsJsonObject();
            timeStamp = time.get("TimeStamp").getAsString();
            type = time.get("Type").getAsString();
            OffsetDateTime.parse(timeStamp, DateTimeFormatter.ofPattern(TIME_STAMP_PATTERN));
        } catch (RuntimeException e) {
            send(exchange, 200, error("Data is no clocked time: " + data));
            return;
        }
        if (!type.equals("P10") && !type.equals("P20")) {
            send(exchange, 200, error("Type " + type + " is neither P10 nor P20"));
            return;
        }
        times.add(new Time(registration, timeStamp, type));
        log("   kept clocked time #" + times.size() + ": " + timeStamp + " " + type + " of registration #"
                + (registrations.indexOf(registration) + 1));
        send(exchange, 200, success());
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    /** Name and value of each part of a multipart/form-data body (OkHttp's MultipartBody). */
    private static Map<String, String> multipart(HttpExchange exchange, String body) {
        Map<String, String> parts = new LinkedHashMap<>();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null || !contentType.contains("boundary=")) {
            return parts;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        for (String part : body.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (name.find()) {
                parts.put(name.group(1), utf8(part.substring(head + 4, part.length() - 2)));
            }
        }
        return parts;
    }

    /** Name and value of each field of a form or query string. */
    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String field : encoded.split("&")) {
                String[] split = field.split("=", 2);
                fields.put(URLDecoder.decode(split[0], StandardCharsets.UTF_8),
                        split.length > 1 ? URLDecoder.decode(split[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    private static JsonObject success() {
        return mobileApiError(true, new String[0]);
    }

    private static JsonObject error(String message) {
        return mobileApiError(false, new String[]{message});
    }

    private static JsonObject mobileApiError(boolean succeeded, String[] messages) {
        JsonObject error = new JsonObject();
        error.addProperty("Succeeded", succeeded);
        JsonArray array = new JsonArray();
        for (String message : messages) {
            array.add(message);
        }
        error.add("Messages", array);
        JsonObject response = new JsonObject();
        response.add("MobileApiError", error);
        return response;
    }

    /** Sends the JSON with the given header name and value pairs, and prints what it answered. */
    private void send(HttpExchange exchange, int status, JsonObject json, String... headers) throws IOException {
        byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        StringBuilder printed = new StringBuilder();
        for (int i = 0; i + 1 < headers.length; i += 2) {
            exchange.getResponseHeaders().set(headers[i], headers[i + 1]);
            printed.append("  ").append(headers[i]).append(": ").append(headers[i + 1]);
        }
        log("<- " + status + " " + gson.toJson(json) + printed);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
