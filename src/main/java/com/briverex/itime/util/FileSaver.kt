package com.briverex.itime.util

import android.content.Context
import android.os.Environment
import com.blankj.utilcode.util.Utils
import java.io.File

object FileSaver {

    /** The app's own pictures folder, where its saved and shared images go. */
    fun getSaveDir(): String = (Utils.getApp().getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: Utils.getApp().filesDir).path

    /** Where the cropped avatar is written before its upload. */
    fun getAvatarFile(context: Context): File = File(context.filesDir, "avatar.jpg")

    fun deleteDir(dir: File) = dir.deleteRecursively()
}
