package de.meldalio.it.core.api.authenticator;

import android.support.annotation.Nullable;

import cz.msebera.android.httpclient.impl.auth.NTLMEngine;
import cz.msebera.android.httpclient.impl.auth.NTLMEngineException;
import cz.msebera.android.httpclient.impl.auth.NTLMScheme;

import java.lang.reflect.Field;

import timber.log.Timber;

/**
 * Exposes the NTLM engine held privately by {@link NTLMScheme} (obtained via reflection) to generate
 * NTLM type-1 and type-3 messages.
 */
public class ApacheNTLMEngine {

    /**
     * Resolved once when the class loads. If the reflective lookup fails this stays null, and both
     * generators then return null instead of throwing.
     */
    private static NTLMEngine ntlmEngine = getNtlmEngine();

    @Nullable
    private static NTLMEngine getNtlmEngine() {
        Timber.i("get NtlmEngine");

        NTLMEngine ntlmEngineCheck = null;

        try {
            // The engine sits in the private field "engine" of NTLMScheme, so it is read from a
            // fresh scheme instance; setAccessible is required to read a private field.
            NTLMScheme ntlmScheme = new NTLMScheme();
            Class<?> ntlmSchemeClass = Class.forName("cz.msebera.android.httpclient.impl.auth.NTLMScheme");
            Field engineField = ntlmSchemeClass.getDeclaredField("engine");
            engineField.setAccessible(true);
            ntlmEngineCheck = (NTLMEngine) engineField.get(ntlmScheme);
        } catch (Exception e) {
            // Any failure here (class or field not found, access refused, wrong type) is only
            // logged and leaves the result null.
            Timber.e(e);
        }
        return ntlmEngineCheck;
    }

    /**
     * Returns the NTLM Type1 message.
     * @param domain NTLM domain used for the type-1 message generation
     * @param workstation NTLM workstation used for the type-1 message generation
     * @return NTLM type 1 message
     * @throws NtlmHeaderGenerationException
     */
    @Nullable
    public static String getType1Message(String domain, String workstation) throws NtlmHeaderGenerationException {

        String message = null;
        if (ntlmEngine == null) {
            return message;
        } else {
            try {
                message = ntlmEngine.generateType1Msg(domain, workstation);
            } catch (NTLMEngineException e) {
                Timber.e(e);
                throw new NtlmHeaderGenerationException("NTLM Type 1 message generation failed.", e);
            }
            return message;
        }
    }

    /**
     * Returns the NTLM Type3 message.
     * @param username NTLM username used for the type-3 message generation
     * @param password NTLM password used for the type-3 message generation
     * @param domain NTLM domain used for the type-3 message generation
     * @param workstation NTLM workstation used for the type-3 message generation
     * @param challenge NTLM server type-2 challenge response
     * @return NTLM type 3 message
     * @throws NtlmHeaderGenerationException
     */
    @Nullable
    public static String getType3Message(String username, String password, String domain, String workstation, String challenge) throws NtlmHeaderGenerationException {

        String message = null;
        // A missing username or password also yields null rather than an exception. Domain,
        // workstation and challenge are passed on unchecked.
        if (ntlmEngine == null || username == null || password == null) {
            return message;
        } else {
            try {
                message = ntlmEngine.generateType3Msg(username, password, domain, workstation, challenge);
            } catch (NTLMEngineException e) {
                Timber.e(e);
                throw new NtlmHeaderGenerationException("NTLM Type 3 message generation failed.", e);
            }
            return message;
        }
    }

    /**
     * Wraps the library's NTLMEngineException together with a message naming the failed step.
     */
    public static class NtlmHeaderGenerationException extends Exception {
        public NtlmHeaderGenerationException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
