/*
 * Builds an OkHttp certificate pinner for one host, with the pin computed at runtime from a
 * certificate bundled in assets by PeerCertificateExtractor.
 */
package de.meldalio.it.core.api.pinning

import android.content.Context

import okhttp3.CertificatePinner

class DefaultCertificatePinnerFactory : ICertificatePinnerFactory {
    override fun createCertificatePinner(context: Context): CertificatePinner = CertificatePinner.Builder()
            .add("m-api.example",
                    PeerCertificateExtractor
                            .extract(context.assets.open("certificates/m-api.meldalio.de-v2.cer")))
            .build()
}
