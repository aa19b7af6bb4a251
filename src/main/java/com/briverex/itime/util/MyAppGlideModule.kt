/*
 * Configures Glide's defaults for the whole app, under the generated API name ImageLoader. Unless
 * a request sets its own options, it decodes to RGB_565, caches both source and transformed images
 * on disk, and shows the default picture while loading and on error. The disk cache sits in
 * internal cache storage, capped at 200 MB. The bitmap pool is capped at 30 MB.
 */
package com.briverex.itime.util

import android.content.Context
import android.util.Log
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import com.briverex.itime.R
import com.bumptech.glide.annotation.GlideModule

@GlideModule(glideName = "ImageLoader")
class MyAppGlideModule : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // Debug-level Glide logging applies in every build, not just debug builds.
        builder.setLogLevel(Log.DEBUG);

        // 配置全局请求选项
        builder.setDefaultRequestOptions(
            RequestOptions().format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.default_picture)
                .error(R.drawable.default_picture)
        );

        // 1024L * 1024 * 200 = 209,715,200 bytes; the Long literal keeps the whole product in
        // Long.
        builder.setDiskCache(
            InternalCacheDiskCacheFactory(context, 1024L * 1024 * 200)
        );

        // 配置 Bitmap 池
        val memoryCacheSizeBytes = 1024 * 1024 * 30 // 30mb
        // The 30 MB value is computed as Int (31,457,280 bytes, within Int range) and widened only
        // for the pool constructor.
        builder.setBitmapPool(LruBitmapPool(memoryCacheSizeBytes.toLong()))
    }
}
