package com.briverex.itime.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.blankj.utilcode.util.Utils
import com.briverex.itime.R
import java.io.File

object FileSaver {

    /** The app's own pictures folder, where its saved and shared images go. */
    fun getSaveDir(): String = (Utils.getApp().getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: Utils.getApp().filesDir).path

    /** Where the cropped avatar is written before its upload. */
    fun getAvatarFile(context: Context): File = File(context.filesDir, "avatar.jpg")

    fun deleteDir(dir: File) = dir.deleteRecursively()

    /** The local file a stored image names as a file:// uri; null for anything else (paths are taken as they are). */
    fun resolveFile(image: String?): File? = image?.takeIf { it.startsWith("file:") }?.let { Uri.parse(it).path }?.let(::File)

    /** The folder [name] in getSaveDir (no storage permission needed); null if it cannot be made. */
    fun getShareDirectory(name: String): File? {
        val dir = File(getSaveDir(), name)
        return if (dir.isDirectory || dir.mkdirs()) dir else null
    }

    /** Writes [bitmap] as a PNG to [dir]/[fileName]; the file, or null if it could not be written. */
    fun saveBitmap(bitmap: Bitmap, dir: File, fileName: String): File? =
        File(dir, fileName).takeIf { file -> file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }

    /** Copies an image file into the gallery (Pictures/<app name>); the new entry's uri, or null. */
    fun save(context: Context, file: File): Uri? {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
            put(MediaStore.Images.Media.MIME_TYPE, if (file.extension == "png") "image/png" else "image/jpeg")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + context.getString(R.string.app_name))
        }
        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
        resolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
        return uri
    }
}
