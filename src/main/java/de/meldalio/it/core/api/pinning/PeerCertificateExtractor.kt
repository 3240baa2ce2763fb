/*
 * Turns a certificate stream into an OkHttp public-key pin by parsing it as X.509, hashing the
 * encoded public key with SHA-256 and Base64-encoding the digest.
 */
package de.meldalio.it.core.api.pinning

import android.util.Base64

import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

object PeerCertificateExtractor {

    @Throws(IOException::class, NoSuchAlgorithmException::class, CertificateException::class)
    fun extract(certificateStream: InputStream): String {
        // use closes the stream on every exit, including when parsing throws.
        certificateStream.use {
            val certificateFactory = CertificateFactory.getInstance("X509")
            val certificate = certificateFactory.generateCertificate(certificateStream) as X509Certificate

            val publicKey = certificate.publicKey.encoded

            val sha256Digest = MessageDigest.getInstance("SHA-256").digest(publicKey)

            val pin = Base64.encode(sha256Digest, Base64.NO_WRAP)
            // OkHttp expects pins as sha256/ plus Base64; NO_WRAP keeps the 44-character encoding
            // of the 32-byte digest free of line breaks.
            return "sha256/" + String(pin, charset("UTF-8"))
        }
    }

}
