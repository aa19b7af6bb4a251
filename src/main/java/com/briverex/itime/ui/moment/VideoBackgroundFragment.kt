/*
 * Plays a moment's background video muted, looping and without controls, and sizes it so it covers
 * the screen. The player is built in onCreateView, attached to the player view with its ready
 * listener in onViewCreated, given a file whenever onChanged sees a new video path, and released
 * in onDestroy. Rotation updates flip the video surface, and the view's pause and resume follow
 * the fragment's.
 */
package com.briverex.itime.ui.moment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.ScreenUtils
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.briverex.itime.bean.Moment
import com.briverex.itime.databinding.FragmentBgVideoBinding
import java.io.File

class VideoBackgroundFragment : BaseDetailFragment(), View.OnClickListener {

    /**
     * Built in onCreateView; the one built for an earlier view is released there, the last in
     * onDestroy.
     */
    private lateinit var player: SimpleExoPlayer
    private lateinit var mBinding: FragmentBgVideoBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Create player instance
        if (::player.isInitialized) player.release()
        player = SimpleExoPlayer.Builder(requireContext()).build()

        mBinding = FragmentBgVideoBinding.inflate(layoutInflater)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needs both the binding and the player created in onCreateView.
        setupPlayerView()
    }

    /**
     * Computed once on first use, so later screen size changes are not reflected; for example,
     * 1080x2340 gives about 0.46.
     */
    private val screenRatio: Float by lazy {
        (ScreenUtils.getScreenWidth().toFloat() / ScreenUtils.getScreenHeight())
    }

    private fun setupPlayerView() {
        // Configure PlayerView appearance
        mBinding.playerView.setUseController(false)
        // Fixed width until the ready listener knows the video's real size.
        mBinding.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH)
        mBinding.playerView.setPlayer(player)

        player.setRepeatMode(Player.REPEAT_MODE_ALL)
        player.setVolume(0f)

        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                super.onPlaybackStateChanged(playbackState)
                if (playbackState == Player.STATE_READY) {
                    val format = player.videoFormat
                    if (null != format) {
                        // Example: a 1920x1080 video gives 1.78, wider than a 0.46 screen, so
                        // height is fixed and width follows the video's ratio; a narrower video
                        // fixes width instead. A null format leaves the mode unchanged.
                        val videoRatio: Float = format.width.toFloat() / format.height
                        if (videoRatio > screenRatio) {
                            mBinding.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT)
                        } else {
                            mBinding.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH)
                        }
                    }
                }
            }


        })
    }

    override fun onClick(v: View) {
        when (v.id) {
        }
    }


    override fun onChanged(moments: List<Moment>) {
        super.onChanged(moments)
        if (getMoment() == null) return
        // A null or empty path pauses only the player view; the player keeps whatever item it
        // already has.
        if (getMoment()!!.bgVideoPath.isNullOrEmpty()) {
            mBinding.playerView.onPause()
            return
        }
        val uri = Uri.fromFile(File(getMoment()!!.bgVideoPath))
        val mediaItem = MediaItem.fromUri(uri)
        // Same video already loaded: keep it playing
        if (player.currentMediaItem?.localConfiguration?.uri == uri) {
            return
        }
        // The old item is stopped before the new one is set, prepared and played, in that order.
        player.stop()
        player.setMediaItem(mediaItem)
        // Prepare the player.
        player.prepare()
        // Start the playback.
        player.play()
    }

    override fun onRotationChanged(rotation: Int, degrees: Float) {
        super.onRotationChanged(rotation, degrees)
        // Rotations 1 and 2 turn the video surface upside down, and 0 and 3 keep it upright; with
        // no surface view nothing changes.
        if (rotation == 1 ||
            rotation == 2
        ) {
            mBinding.playerView.getVideoSurfaceView()?.rotation = 180f
        } else {
            mBinding.playerView.getVideoSurfaceView()?.rotation = 0f
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // The view's resume and pause are tied to the fragment's own onResume and onPause.
        mBinding.playerView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mBinding.playerView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        player.release()
    }

    companion object {

        private const val TAG = "VideoBackgroundFragment"
        fun tag(): String {
            return TAG
        }

        /**
         * Puts the id into the arguments bundle under the key "id", which the framework keeps when
         * it recreates the fragment.
         */
        fun newInstance(id: Long): VideoBackgroundFragment {
            val args = Bundle()
            args.putLong("id", id)
            val fragment = VideoBackgroundFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
