package cache

import android.content.Context
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSink
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

/** Plays media through a disk cache of at most [maxCacheSize] bytes, written in files of at most [maxFileSize]. */
class CacheDataSourceFactory(private val context: Context, private val maxCacheSize: Long, private val maxFileSize: Long) :
    DataSource.Factory {

    override fun createDataSource(): DataSource {
        val cache = cache(context, maxCacheSize)
        return CacheDataSource(
            cache,
            DefaultDataSource.Factory(context).createDataSource(),
            FileDataSource(),
            CacheDataSink(cache, maxFileSize),
            CacheDataSource.FLAG_BLOCK_ON_CACHE or CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
            null
        )
    }

    companion object {
        private var simpleCache: SimpleCache? = null

        // One SimpleCache per folder and process: ExoPlayer refuses a second instance on the same folder.
        @Synchronized
        private fun cache(context: Context, maxCacheSize: Long): SimpleCache = simpleCache ?: SimpleCache(
            File(context.cacheDir, "media"),
            LeastRecentlyUsedCacheEvictor(maxCacheSize),
            StandaloneDatabaseProvider(context.applicationContext)
        ).also { simpleCache = it }
    }
}
