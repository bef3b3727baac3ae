/*
 * Orders files newest first: comparing b before a reverses the lastModified order.
 */
package com.alnolix.visagesdk.sdk

import java.io.File

internal class LastModifiedDescendingComparator : Comparator<File> {
    override fun compare(a: File, b: File) = compareValues(b.lastModified(), a.lastModified())
}
