/*
 * Holds the result of one licence check. validateLicense sets Loading at once, then runs
 * LicenseUseCase in viewModelScope and replaces Loading with Valid, carrying the response, or with
 * Invalid, carrying the failure's text.
 */
package com.alnolix.visagesdk.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alnolix.visagesdk.data.model.license.LicenseResponse
import com.alnolix.visagesdk.domain.LicenseUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Validates a license through LicenseUseCase and exposes the outcome to the validation screen.
 */
@HiltViewModel
class LicenseViewModel @Inject constructor(
    private val licenseUseCase: LicenseUseCase
) : ViewModel() {

    sealed class LicenseState {
        object Loading : LicenseState()
        data class Valid(val response: LicenseResponse) : LicenseState()
        data class Invalid(val message: String) : LicenseState()
    }

    private val _licenseState = MutableLiveData<LicenseState>()
    val licenseState: LiveData<LicenseState> = _licenseState

    fun validateLicense(license: String) {
        // Loading is set synchronously, before the coroutine starts. Setting value needs the main
        // thread, and viewModelScope resumes there, so the later assignments are on it too. A
        // failure with no message falls back to its class name, so Invalid never holds null.
        _licenseState.value = LicenseState.Loading
        viewModelScope.launch {
            licenseUseCase.validateLicense(license)
                .onSuccess { _licenseState.value = LicenseState.Valid(it) }
                .onFailure { _licenseState.value = LicenseState.Invalid(it.message ?: it.javaClass.simpleName) }
        }
    }
}
