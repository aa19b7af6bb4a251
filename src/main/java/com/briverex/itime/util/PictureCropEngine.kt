/*
 * Lets the picture selector's crop step run through uCrop. The selector calls onStartCrop, and the
 * engine launches uCrop's activity from the given fragment with the selector's request code, so
 * the crop result comes back to that fragment's onActivityResult. The output always goes to the
 * file fixed at construction, sized by the width and height given there.
 */
package com.briverex.itime.util

import android.net.Uri
import androidx.fragment.app.Fragment
import com.luck.picture.lib.engine.CropFileEngine
import com.yalantis.ucrop.UCrop
import java.io.File

class PictureCropEngine(val outputFile: File, val cropWidth: Int, val cropHeight: Int) : CropFileEngine {
    /**
     * Crops the source image into [outputFile]; destinationUri is not used.
     */
    override fun onStartCrop(fragment: Fragment, srcUri: Uri, destinationUri: Uri, dataSource: ArrayList<String>?, requestCode: Int) {

        // Both the aspect ratio and the size limit come from cropWidth x cropHeight: a 400x300
        // engine locks 4:3 and caps output at 400x300, saved as JPEG at quality 50 per
        // createCropOptions.
        UCrop.of(srcUri, Uri.fromFile(outputFile))
            .withOptions(ShareHelper.createCropOptions())
            .withAspectRatio(cropWidth.toFloat(), cropHeight.toFloat())
            .withMaxResultSize(cropWidth, cropHeight)
            .getIntent(fragment.requireActivity()).let { fragment.startActivityForResult(it, requestCode) }
    }
}
