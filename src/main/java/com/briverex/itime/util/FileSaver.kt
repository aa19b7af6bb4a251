package com.briverex.itime.util

import android.content.Context
import android.net.Uri
import android.os.Environment
import com.blankj.utilcode.util.Utils
import java.io.File

object FileSaver {

    /** The app's own pictures folder, where its saved and shared images go. */
    fun getSaveDir(): String = (Utils.getApp().getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: Utils.getApp().filesDir).path

    /** Where the cropped avatar is written before its upload. */
    fun getAvatarFile(context: Context): File = File(context.filesDir, "avatar.jpg")

    fun deleteDir(dir: File) = dir.deleteRecursively()

    /** The local file a stored image names as a file:// uri; null for anything else (paths are taken as they are). */
    fun resolveFile(image: String?): File? = image?.takeIf { it.startsWith("file:") }?.let { Uri.parse(it).path }?.let(::File)
}
