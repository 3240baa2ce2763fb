/*
 * Stores a credentials string as a file in the app's private files directory, encrypted with an
 * RSA key pair kept in the Android Keystore under an alias equal to the file name.
 * encodeCredentials creates the key pair on first use and encrypts with its public key, and
 * decodeCredentials decrypts with the private key. doCredentialsExist and removeCredentials only
 * check or delete the file and leave the key in place. Checked exceptions are logged, not thrown,
 * so a failure shows up as a missing file or as a null or empty result.
 */
package de.meldalio.it.core.helpers;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;

import timber.log.Timber;

public class CredentialsManager {

    public boolean doCredentialsExist(String inputFileName, Context context) {
        // Only the file is checked, not the key, so a file without a matching keystore entry still
        // counts as existing.
        String        fullName = context.getFilesDir().getAbsolutePath() + File.separator + inputFileName;
        File          infile   = new File(fullName);

        return infile.exists();
    }

    public void encodeCredentials(String fileName, String credentials, Context context) {
        try {
            String       alias = fileName;
            KeyStore     ks    = KeyStore.getInstance("AndroidKeyStore");
            // load(null) initialises the AndroidKeyStore provider, which takes no stream or
            // password.
            ks.load(null);

            // The key pair is created once per alias and reused for later writes to the same file.
            if (!ks.containsAlias(alias)) {
                generateKeys(alias);
            }

            // The protection parameter is null because AndroidKeyStore entries carry no password.
            KeyStore.Entry entry = ks.getEntry(alias, null);

            if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                Timber.w("Not an instance of a PrivateKeyEntry");
            }

            String       fullName   = context.getFilesDir().getAbsolutePath() + File.separator + fileName;
            // The padding must match the ENCRYPTION_PADDING_RSA_PKCS1 set in generateKeys, or the
            // keystore rejects the key for this cipher.
            Cipher       encryptCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Only the public key from the entry's certificate is needed to encrypt; the private
            // key stays inside the keystore.
            encryptCipher.init(Cipher.ENCRYPT_MODE, ((KeyStore.PrivateKeyEntry) entry).getCertificate()
                                                                                      .getPublicKey());

            // Opening the FileOutputStream replaces any earlier file of the same name.
            CipherOutputStream cipherOutputStream = new CipherOutputStream(new FileOutputStream(fullName), encryptCipher);

            cipherOutputStream.write(credentials.getBytes("UTF-8"));
            // close() finishes the cipher and writes the encrypted block; without it the file
            // would stay empty or incomplete.
            cipherOutputStream.close();
        } catch (KeyStoreException | IOException | CertificateException | NoSuchAlgorithmException |
                UnrecoverableEntryException | NoSuchPaddingException | InvalidKeyException e) {
            Timber.e(e);
        }
    }

    public String decodeCredentials(String fileName, Context context) {
        String retrieved = null;

        try {
            String       alias = fileName;
            KeyStore     ks    = KeyStore.getInstance("AndroidKeyStore");

            ks.load(null);

            // getEntry returns null for an unknown alias, which fails the instanceof test below
            // and yields "" rather than null.
            KeyStore.Entry entry = ks.getEntry(alias, null);

            if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                Timber.w("Not an instance of a PrivateKeyEntry");

                return "";
            }

            String       fullName   = context.getFilesDir().getAbsolutePath() + File.separator + fileName;
            Cipher       decryptCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

            decryptCipher.init(Cipher.DECRYPT_MODE, ((KeyStore.PrivateKeyEntry) entry).getPrivateKey());

            CipherInputStream cipherInputStream = new CipherInputStream(new FileInputStream(fullName), decryptCipher);
            byte[]            bytes             = new byte[1000];
            int               count             = 0;
            int               nextByte;

            // Reads the decrypted stream one byte at a time until end of stream, so count ends as
            // the plaintext length.
            while ((nextByte = cipherInputStream.read()) != -1) {
                bytes[count] = (byte) nextByte;
                count++;
            }
            cipherInputStream.close();

            // Decodes as UTF-8, the same encoding encodeCredentials uses for getBytes.
            retrieved = new String(bytes, 0, count, "UTF-8");
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException |
                UnrecoverableEntryException | CertificateException | InvalidKeyException |
                NoSuchPaddingException e) {
            Timber.e(e);
        }

        // null here means an exception was caught; "" means no usable key entry was found.
        return retrieved;
    }

    private void generateKeys(String alias) {
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");

            // The key is allowed to encrypt and decrypt, with PKCS#1 padding only, which the
            // RSA/ECB/PKCS1Padding ciphers above rely on.
            kpg.initialize(new KeyGenParameterSpec.Builder(alias,
                    KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT).setEncryptionPaddings(
                    KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                             .build());
            kpg.generateKeyPair();
        } catch (NoSuchAlgorithmException | NoSuchProviderException |
                InvalidAlgorithmParameterException e) {
            Timber.e(e);
        }
    }

    public void removeCredentials(String fileName, Context context) {
        String fullName = context.getFilesDir().getAbsolutePath() + File.separator + fileName;
        File   file     = new File(fullName);

        // The boolean result of delete is ignored, and the keystore alias stays in place for a
        // later write.
        file.delete();
    }
}
