package com.briverex.itime.util

import android.net.Uri
import java.io.File

object FileSaver {

    /** The local file a stored image names as a file:// uri; null for anything else (paths are taken as they are). */
    fun resolveFile(image: String?): File? = image?.takeIf { it.startsWith("file:") }?.let { Uri.parse(it).path }?.let(::File)
}
