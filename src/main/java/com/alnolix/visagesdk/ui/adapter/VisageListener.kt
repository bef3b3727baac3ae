/*
 * Callbacks for a Visage result, with a process type and a nullable Uri, or an error text.
 */
package com.alnolix.visagesdk.ui.adapter

import android.net.Uri

interface VisageListener {
    fun onSuccessVisage(typeProcess: Int, uri: Uri?)
    fun onErrorVisage(text: String)
}
