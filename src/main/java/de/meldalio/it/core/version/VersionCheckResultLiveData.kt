/*
 * Shares one app-wide observable holder of the latest version check result.
 */
package de.meldalio.it.core.version

import android.arch.lifecycle.MutableLiveData

object VersionCheckResultLiveData : MutableLiveData<VersionCheckResult>() {

    /**
     * postValue hands the value to the main thread, so observers receive VersionNotChecked only
     * once that thread processes it.
     */
    init {
        postValue(VersionCheckResult.VersionNotChecked)
    }

}
