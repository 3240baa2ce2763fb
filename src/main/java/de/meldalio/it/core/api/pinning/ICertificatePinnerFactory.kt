/*
 * Abstraction over how an OkHttp CertificatePinner is built from a Context.
 */
package de.meldalio.it.core.api.pinning

import android.content.Context

import okhttp3.CertificatePinner

interface ICertificatePinnerFactory {
    fun createCertificatePinner(context: Context): CertificatePinner
}
