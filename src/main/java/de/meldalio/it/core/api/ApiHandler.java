/*
 * Base for the API handlers. The building constructors create one Retrofit instance from an OkHttp
 * client, a base URL, a Gson converter and an RxJava2 call adapter, and subclasses turn it into
 * their endpoint interface right after super(). The signatureBuilder overloads turn request fields
 * and binary parts into one byte sequence, sign it with the key under Constants.ALIAS and return
 * it as Base64; the handlers send this as M-Signature. Smaller helpers hash strings, read files
 * and look up MIME types.
 */
package de.meldalio.it.core.api;

import android.support.annotation.NonNull;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import de.meldalio.it.core.helpers.Constants;
import de.meldalio.it.core.helpers.CryptoUtil;
import de.meldalio.it.core.models.exceptions.InvalidUrlException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

public abstract class ApiHandler {
    /**
     * Stays null when the no-argument constructor is used, so a subclass using that one must not
     * call retrofit.create.
     */
    protected Retrofit retrofit;

    protected ApiHandler() {
    }

    /**
     * Only an empty string is rejected here; Retrofit itself rejects a malformed URL with an
     * IllegalArgumentException.
     */
    protected ApiHandler(@NonNull OkHttpClient client, @NonNull IBaseUrl baseUrl) throws InvalidUrlException {
        String url = baseUrl.getBaseUrlString();
        if (url.isEmpty()) {
            throw new InvalidUrlException("Url is null or empty!");
        }
        this.retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    @Deprecated
    protected ApiHandler(OkHttpClient client) {
        // The two literals are equal, so this constructor always uses the first address, and it
        // makes no empty-URL check.
        final IBaseUrl baseUrl = new BaseUrl("release".equals("release") ? "https://mobile-api.example"
                : "https://mobile-api-test.example");
        this.retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl.getBaseUrlString())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * Fields come in the TreeMap's sorted key order, each as key then value with no separators,
     * UTF-8 encoded, followed by each file's key and raw bytes. For example, fields {Version=1.2,
     * Build=7} give the text "Build7Version1.2". A null field value fails at toString.
     */
    protected String signatureBuilder(TreeMap<String, String> fields, TreeMap<String, byte[]> files) throws IOException {
        StringBuilder strings = new StringBuilder();
        ByteArrayOutputStream binaries = new ByteArrayOutputStream();

        for (Map.Entry<String, String> entry : fields.entrySet()) {
            strings.append(entry.getKey().toString());
            strings.append(entry.getValue().toString());
        }
        binaries.write(strings.toString().getBytes(Charset.forName("UTF-8")));

        for (Map.Entry<String, byte[]> entry : files.entrySet()) {
            binaries.write(entry.getKey().toString().getBytes(Charset.forName("UTF-8")));
            binaries.write(entry.getValue());
        }

        byte[] signed = CryptoUtil.sign(Constants.ALIAS, binaries.toByteArray());
        // A null or empty signature gives "" rather than an exception, so callers still send their
        // request.
        if (signed != null && signed.length >= 1) {
            return Base64.encodeToString(signed, Base64.NO_WRAP);
        } else {
            Timber.e("Error while creating signature from: " + strings.toString());
            return "";
        }
    }

    /**
     * Only the first entry's value decides the overload: String values count as fields, byte[]
     * values as files, and anything else gives "". The map must not be empty, since firstEntry()
     * is then null.
     */
    protected String signatureBuilder(TreeMap map) throws IOException {
        Object valueInstance = map.firstEntry().getValue();
        if (valueInstance instanceof String) {
            TreeMap<String, byte[]> emptyMap = new TreeMap<>();
            return signatureBuilder(map, emptyMap);
        } else if (valueInstance instanceof byte[]) {
            TreeMap<String, String> emptyMap = new TreeMap<>();
            return signatureBuilder(emptyMap, map);
        } else {
            Timber.e("Error while creating signature");
            return "";
        }
    }

    /**
     * Signs the bytes as given, with the same "" result on failure.
     */
    protected String signatureBuilder(byte[] signMe) {
        byte[] signed = CryptoUtil.sign(Constants.ALIAS, signMe);
        if (signed != null && signed.length >= 1) {
            return Base64.encodeToString(signed, Base64.NO_WRAP);
        } else {
            Timber.e("Error while creating signature from: " + new String(signMe));
            return "";
        }
    }

    /**
     * Gives the 32-byte SHA-256 digest of the default-charset bytes, or an empty array if the
     * algorithm is unavailable.
     */
    protected byte[] createHashFrom(String data) {
        byte[] returnValue = new byte[0];
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            sha256.update(data.getBytes());
            returnValue = sha256.digest();
        } catch (NoSuchAlgorithmException e) {
            Timber.e(e, "Error on creating Hash from String: " + data);
        }
        return returnValue;
    }

    protected byte[] getBytesFromFile(File file) {
        // The array is sized from file.length(), so a missing file gives an empty array, and a
        // read error leaves the unread bytes zero; errors are only logged.
        byte[] bytes = new byte[(int) file.length()];

        //convert file into array of bytes; the stream is closed on every path
        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file))) {
            int i = 0;
            for (int c; (c = bis.read()) != -1; ) {
                bytes[i] = (byte) c;
                i++;
            }
        } catch (IOException e) {
            Timber.e(e);
        }
        return bytes;
    }

    protected String getMimeTypeFromFile(File file) {
        // MimeTypeMap returns null for an unknown extension.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
    }
}
