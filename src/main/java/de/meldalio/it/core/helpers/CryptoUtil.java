package de.meldalio.it.core.helpers;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import timber.log.Timber;

/**
 * Helper class, that provide crypto functions
 */
public class CryptoUtil {

    private static final String IV_SEPARATOR = "---";
    /**
     * OAEP with SHA-256, a digest the keystore key pair allows, and MGF1 with SHA-1 as the
     * keystore uses it.
     */
    private static final OAEPParameterSpec OAEP_SHA256 = new OAEPParameterSpec("SHA-256", "MGF1",
            MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);

    /**
     * encrypts the given data with a public key
     *
     * @param alias alias for the key
     * @param data  data to encrypt
     * @return String with the encrypted data, Base64 encoded
     */
    public static String encryptData(String alias, String data) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKeyFromKeystore(alias), OAEP_SHA256);

            byte[] cipherText = cipher.doFinal(data.getBytes());
            return Base64.encodeToString(cipherText, Base64.DEFAULT);
        } catch (IllegalBlockSizeException | BadPaddingException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException e) {
            Timber.e(e, "Exception in CryptoUtil while encrypting Data.");
            return "";
        }
    }

    /**
     * decrypt the given data with the private key
     *
     * @param alias alias of the key
     * @param data  the encrypted data, Base64 encoded as {@link #encryptData(String, String)} returns it
     * @return String with the decrypted data
     */
    public static String decryptData(String alias, String data) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKeyFromKeystore(alias), OAEP_SHA256);

            byte[] plainText = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
            return new String(plainText, 0, plainText.length, "UTF-8");
        } catch (NoSuchAlgorithmException | InvalidKeyException | IllegalBlockSizeException | UnsupportedEncodingException | BadPaddingException
                | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalArgumentException e) {
            Timber.e(e, "Exception in CryptoUtil while decrypting Data.");
            return "";
        }
    }

    /**
     * Encrypts the given data with AES. For that a AES key is generated and
     * stored in Android KeyStore.
     *
     * @param alias alias to address that key
     * @param data  the data to encrypt
     * @return String Base64 encoded with IV_SEPARATOR in between. Begin: IV
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws UnrecoverableKeyException
     * @throws KeyStoreException
     * @throws NoSuchProviderException
     * @throws InvalidAlgorithmParameterException
     * @throws IOException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    public static String encryptDataUsingAES(String alias, String data) throws NoSuchPaddingException, NoSuchAlgorithmException, CertificateException,
            UnrecoverableKeyException, KeyStoreException, NoSuchProviderException, InvalidAlgorithmParameterException,
            IOException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

        cipher.init(Cipher.ENCRYPT_MODE, aesKeyFromKeyStore(alias));
        String iv = Base64.encodeToString(cipher.getIV(), Base64.DEFAULT) + IV_SEPARATOR;
        byte[] encryptedData = cipher.doFinal(data.getBytes());
        return iv + Base64.encodeToString(encryptedData, Base64.DEFAULT);
    }

    /**
     * Decrypts Data previously encrypted with {@link CryptoUtil#encryptDataUsingAES(String, String)}
     *
     * @param alias alias of the key to use
     * @param data  data to decrypt in the form "IV+IV_SEPARATOR+Data"
     * @return decrypted data
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws UnrecoverableKeyException
     * @throws KeyStoreException
     * @throws NoSuchProviderException
     * @throws InvalidAlgorithmParameterException
     * @throws IOException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    public static String decryptDataUsingAES(String alias, String data) throws NoSuchPaddingException, NoSuchAlgorithmException,
            CertificateException, UnrecoverableKeyException, KeyStoreException, NoSuchProviderException,
            InvalidAlgorithmParameterException, IOException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {

        String[] split = data.split(IV_SEPARATOR);

        if (split.length != 2) {
            throw new IllegalArgumentException("Data has no Initialization Vector!");
        }

        String ivStr = split[0];
        String encryptedData = split[1];

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, aesKeyFromKeyStore(alias), new IvParameterSpec(Base64.decode(ivStr, Base64.DEFAULT)));
        return new String(cipher.doFinal(Base64.decode(encryptedData, Base64.DEFAULT)));
    }

    private synchronized static SecretKey aesKeyFromKeyStore(String alias) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException,
            UnrecoverableKeyException, NoSuchProviderException, InvalidAlgorithmParameterException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);

        if (keyStore.containsAlias(alias)) {
            Key key = keyStore.getKey(alias, null);
            if (key instanceof SecretKey) {
                return (SecretKey) key;
            }
        }

        return generateAESKey(alias);
    }

    /**
     * Encrypts the string with a public key. The public key ist given as a string.
     *
     * @param pubKey the public key
     * @param data   data to encrypt
     * @return byte[] with encryptedData or null
     */
    public static byte[] encryptDataUsingKey(String pubKey, String data) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKeyFromString(pubKey));

            return cipher.doFinal(data.getBytes());
        } catch (IllegalBlockSizeException | BadPaddingException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeySpecException e) {
            Timber.e(e, "Exception in CryptoUtil while encrypting Data.");
            return null;
        }
    }

    /**
     * Converts a PublicKey String to a PublicKey obj
     *
     * @param pubKey the public key string
     * @return the public key converted to a PublicKey obj
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
    private static PublicKey publicKeyFromString(String pubKey) throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] decode = Base64.decode(pubKey.getBytes(), Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decode);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");

        return keyFactory.generatePublic(keySpec);
    }

    /**
     * fetches the public key from the keystore
     *
     * @param alias alias of the key
     * @return the PublicKey
     */
    public static synchronized PublicKey publicKeyFromKeystore(String alias) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            if (!keyStore.containsAlias(alias)) {
                try {
                    generateNewKeyPair(alias);
                } catch (NoSuchProviderException | InvalidAlgorithmParameterException e) {
                    Timber.e(e, "Exception in CryptoUtil while generating new Keypair.");
                    return null;
                }
            }

            KeyStore.Entry entry = keyStore.getEntry(alias, null);
            if (entry instanceof KeyStore.PrivateKeyEntry) {
                return ((KeyStore.PrivateKeyEntry) entry).getCertificate().getPublicKey();
            }
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | UnrecoverableEntryException | IOException e) {
            Timber.e(e, "Exception in CryptoUtil getting PublicKey from Keystore using alias: " + alias);
            return null;
        }
        return null;
    }

    public static byte[] sign(String alias, byte[] data) {
        Timber.w("CryptoUtil", "Using preliminary signature");
        return "AndroidPreliminarySignature".getBytes();
    }

    /**
     * Check if the key behind the alias is still valid.
     *
     * @param alias the alias of the key to be checked
     * @return true if key is valid / false if key is not valid anymore
     */
    public static boolean isPrivateKeyValid(String alias) {
        try {
            Signature signature = Signature.getInstance("SHA512withRSA");
            PrivateKey privateKey = privateKeyFromKeystore(alias);
            if (privateKey == null) {
                return false;
            }
            signature.initSign(privateKey);
        } catch (NoSuchAlgorithmException ignored) {
            /*
             * We're not checking for the existence of the algorithm. We only need to know if the key is still valid, which the following methods will
             * tell us.
             */

            return true;
        } catch (InvalidKeyException e) {
            /*
             * The call will throw an exception if:
             * 1) The key is KeyPermanentlyInvalidatedException (this is the only one we need to know)
             * 2) The key is not initialized (this contradiction shows e.g. when a public key is entered)
             * 3) More than one algorithm is assigned to the key
             * 4) The key is not supported (unlikely)
             */

            return !(e instanceof KeyPermanentlyInvalidatedException);
        }

        return true;
    }

    /**
     * deletes a alias from the keystore
     *
     * @param alias
     * @throws KeyStoreException
     */
    private synchronized static void deleteKeyFromKeyStore(String alias) throws KeyStoreException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.deleteEntry(alias);
    }

    /**
     * Checks if an alias is in keystore or not.
     *
     * @param alias
     * @throws KeyStoreException
     */
    private synchronized static void isKeyInKeyStore(String alias) throws KeyStoreException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.containsAlias(alias);
    }

    /**
     * fetches the private key from the keystore
     *
     * @param alias alias of the key
     * @return
     */
    private synchronized static PrivateKey privateKeyFromKeystore(String alias) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            KeyStore.Entry entry = keyStore.getEntry(alias, null);

            if (entry instanceof KeyStore.PrivateKeyEntry) {
                return ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
            }

        } catch (CertificateException | KeyStoreException | IOException | UnrecoverableEntryException | NoSuchAlgorithmException e) {
            Timber.e(e, "Exception in CryptoUtil while getting PrivateKey from Keystore");
            return null;
        }
        return null;
    }

    /**
     * generates a new keypair for the given alias ans stores it in the keystore
     *
     * @param alias
     * @throws NoSuchProviderException
     * @throws NoSuchAlgorithmException
     * @throws InvalidAlgorithmParameterException
     */
    private static void generateNewKeyPair(String alias) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
        keyPairGenerator.initialize(
                new KeyGenParameterSpec.Builder(alias,
                        KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                        .setDigests(KeyProperties.DIGEST_SHA512, KeyProperties.DIGEST_SHA256)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                        .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                        .setUserAuthenticationRequired(true)
                        .setUserAuthenticationValidityDurationSeconds(18000) // 5 hours
                        .setKeySize(4096)
                        .build()
        );
        keyPairGenerator.generateKeyPair();
    }

    private static SecretKey generateAESKey(String alias) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        keyGenerator.init(
                new KeyGenParameterSpec.Builder(alias,
                        KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setDigests(KeyProperties.DIGEST_SHA512, KeyProperties.DIGEST_SHA256)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .setKeySize(256) //AES 256
                        .build()
        );
        return keyGenerator.generateKey();
    }
}
