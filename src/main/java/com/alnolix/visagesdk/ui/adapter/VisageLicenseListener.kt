/*
 * Callbacks reporting whether a license was validated or failed, with an error message.
 */
package com.alnolix.visagesdk.ui.adapter

interface VisageLicenseListener {
    fun onLicenseValidated()
    fun onLicenseError(errorMessage: String)
}
