/*
 * Singleton token-state signal whose init posts NotChecked, which is applied later on the main
 * thread.
 */
package de.meldalio.it.core.api

import android.arch.lifecycle.MutableLiveData

object InvalidTokenLiveData : MutableLiveData<InvalidTokenLiveData.InvalidTokenError>() {

    init {
        postValue(InvalidTokenError.NotChecked)
    }

    enum class InvalidTokenError {
        NotChecked,
        TokenInvalid
    }
}
