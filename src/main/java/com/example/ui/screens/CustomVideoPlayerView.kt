/*
 * Hosts a SurfaceView that an ExoPlayer renders into, sizing and centering it from the video's
 * aspect ratio and a resize mode. Assigning player moves the surface and a size-change listener
 * from the old player to the new one. Video size changes and resizeMode writes both request a new
 * layout pass. onMeasure picks the surface size and onLayout centers it, so in zoom or fixed modes
 * the surface can extend past the frame.
 */
package com.example.ui.screens

import android.content.Context
import android.view.SurfaceView
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer

class CustomVideoPlayerView(context: Context) : FrameLayout(context) {
    val surfaceView = SurfaceView(context)
    
    var player: ExoPlayer? = null
        set(value) {
            // Unhook the previous player first so it no longer renders into this surface or
            // triggers layouts here.
            field?.setVideoSurfaceView(null)
            field?.removeListener(listener)
            field = value
            field?.addListener(listener)
            field?.setVideoSurfaceView(surfaceView)
        }

    var resizeMode: Int = 0
        set(value) {
            field = value
            requestLayout()
        }

    /**
     * Re-measures whenever the player reports new video dimensions, so the surface follows the
     * video's aspect ratio.
     */
    private val listener = object : Player.Listener {
        override fun onVideoSizeChanged(videoSize: VideoSize) {
            requestLayout()
        }
    }

    init {
        addView(surfaceView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * The player field is kept, so after reattaching rendering resumes only when player is
     * assigned again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        player?.setVideoSurfaceView(null)
        player?.removeListener(listener)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val p = player ?: return
        val videoSize = p.videoSize
        // With no known video size, the surface keeps the full-frame size that super.onMeasure
        // gave it.
        if (videoSize.width <= 0 || videoSize.height <= 0) return
        
        val videoAspectRatio = videoSize.width.toFloat() / videoSize.height.toFloat()
        val viewWidth = measuredWidth
        val viewHeight = measuredHeight
        val viewAspectRatio = viewWidth.toFloat() / viewHeight.toFloat()
        
        var surfaceWidth = viewWidth
        var surfaceHeight = viewHeight
        
        // Resize modes follow the Media3 numbering: 0 fit, 1 fixed width, 2 fixed height, 3 fill, 4 zoom
        when (resizeMode) {
            0 -> {
                // Example: a 1080x1920 view (0.5625) showing 16:9 video (1.78) takes the else
                // branch, giving 1080x607 with bars above and below.
                if (viewAspectRatio > videoAspectRatio) {
                    surfaceWidth = (viewHeight * videoAspectRatio).toInt()
                } else {
                    surfaceHeight = (viewWidth / videoAspectRatio).toInt()
                }
            }
            3 -> {
                surfaceWidth = viewWidth
                surfaceHeight = viewHeight
            }
            4 -> {
                // Same example: the surface becomes 3413x1920, so the sides are cropped.
                if (viewAspectRatio > videoAspectRatio) {
                    surfaceWidth = viewWidth
                    surfaceHeight = (viewWidth / videoAspectRatio).toInt()
                } else {
                    surfaceHeight = viewHeight
                    surfaceWidth = (viewHeight * videoAspectRatio).toInt()
                }
            }
            2 -> {
                surfaceWidth = (viewHeight * videoAspectRatio).toInt()
                surfaceHeight = viewHeight
            }
            1 -> {
                surfaceWidth = viewWidth
                surfaceHeight = (viewWidth / videoAspectRatio).toInt()
            }
        }
        
        surfaceView.measure(
            MeasureSpec.makeMeasureSpec(surfaceWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(surfaceHeight, MeasureSpec.EXACTLY)
        )
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val surfaceWidth = surfaceView.measuredWidth
        val surfaceHeight = surfaceView.measuredHeight
        // Offsets go negative when the surface is larger than the frame, e.g. (1080 - 3413) / 2 =
        // -1166, which crops it evenly on both sides.
        val x = (right - left - surfaceWidth) / 2
        val y = (bottom - top - surfaceHeight) / 2
        surfaceView.layout(x, y, x + surfaceWidth, y + surfaceHeight)
    }
}
