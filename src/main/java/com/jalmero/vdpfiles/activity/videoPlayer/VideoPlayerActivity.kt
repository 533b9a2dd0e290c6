/*
 * Plays a list of media files passed in the launching intent, or a single stream shared through
 * ACTION_SEND, and hands the actual playback to the shared App.mediaPlayer. On first creation,
 * init binds a new player to the view and starts playback. After a configuration change, the
 * activity only reattaches the existing player and re-subscribes to title updates, because the
 * ViewModel survives the change and keeps the file list and the isVideo flag. Each title change
 * arrives through a LiveData given to the media player: a video shows the title, while audio looks
 * up album art in MediaStore. Audio playlists also get a media notification, and pausing and
 * releasing are skipped while the configuration is changing.
 */
package com.jalmero.vdpfiles.activity.videoPlayer

import android.app.PendingIntent
import android.content.ContentUris
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.jalmero.vdpfiles.App
import com.jalmero.vdpfiles.R
import com.jalmero.vdpfiles.model.FileManagerItem

import kotlinx.android.synthetic.main.activity_video_player.*

import java.io.File
import java.io.FileNotFoundException

/**
 * Intent extra key for the start index into the VIDEOS list; init reads it with a default of 0.
 */
const val POSITION = "videoPosition"
/**
 * Intent extra key for the ArrayList of FileManagerItem parcelables to play.
 */
const val VIDEOS = "files"

class VideoPlayerActivity : AppCompatActivity() {

    /**
     * Set only for audio playlists in setNotificationChannel, and detached from the player in
     * onDestroy.
     */
    private var playerNotificationManager: PlayerNotificationManager? = null
    /**
     * Given to App.mediaPlayer in setLiveData; the observer matches each value against
     * FileManagerItem names.
     */
    private lateinit var titles : MutableLiveData<String>
    private lateinit var viewModel : VideoPlayerViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        disableScreenSleepMode()
        titles = MutableLiveData()
        viewModel = ViewModelProviders.of(this).get(VideoPlayerViewModel::class.java)
        clicks()
        // A shared stream is started only on first creation; when the activity is recreated, the
        // else branch below rebinds the player instead.
        if ( intent.action == Intent.ACTION_SEND && intent.type != null &&
            savedInstanceState == null) {
            init(intent.getParcelableExtra(Intent.EXTRA_STREAM))
            videoView.useArtwork = false
            return
        }
        // On recreation the view gets the player through getPlayer, not getPlayerImpl, and no play
        // call is made again.
        if (savedInstanceState == null) init() else {
            setLiveData()
            videoView.player = App.mediaPlayer.getPlayer()
        }
        videoView.useArtwork = false
    }

    override fun onPause() {
        super.onPause()
        // Rotation destroys and recreates the activity, so skipping the pause keeps video running
        // across it; audio is not paused here at all.
        if (!isChangingConfigurations) {
            if (viewModel.isVideo) App.mediaPlayer.pausePlayer()
        }
    }

    override fun onResume() {
        super.onResume()
        App.mediaPlayer.resumePlayer()
        setFullScreenDelayed()
        // In audio mode the screen is locked to portrait and the controls stay visible (timeout 0,
        // no hide on touch); the top bar ends up visible.
        if (!viewModel.isVideo) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            videoTopBar.visibility = View.GONE
            audioContainer.visibility = View.VISIBLE
            videoView.controllerShowTimeoutMs = 0
            videoView.controllerHideOnTouch = false
            videoTopBar.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!isChangingConfigurations) {
            // Id 1 matches the notification id passed in setNotificationChannel.
            NotificationManagerCompat.from(this).cancel(1)
            App.mediaPlayer.releasePlayer()
            playerNotificationManager?.setPlayer(null);
        }
    }

    /**
     * Full screen is applied 150 ms after onResume rather than immediately.
     */
    private fun setFullScreenDelayed() {
        val handler = Handler()
        handler.postDelayed({ runOnUiThread { setFullScreen() } }, 150)
    }

    internal fun setFullScreen() {
        val decorView = window.decorView
        // With immersive sticky, the bars stay hidden and reappear only briefly after a swipe; the
        // layout flags let content draw beneath them.
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
    }

    private fun disableScreenSleepMode() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * The uri is non-null only for a shared stream, which plays alone with isVideo left at its
     * default of true.
     */
    private fun init(uri: Uri? = null) {
        setLiveData()
        videoView.player = App.mediaPlayer.getPlayerImpl(this)

        if (uri != null ) App.mediaPlayer.play(uri)
        else {
            videoTopBar.visibility = View.VISIBLE
            val files = intent.getParcelableArrayListExtra<FileManagerItem>(VIDEOS)
            if (files != null){
                viewModel.files = files
                // The media type is decided from the first file's extension alone: a list starting
                // with "mp4" is treated as video, while "mp3" or any other unlisted extension
                // means audio.
                viewModel.isVideo = files[0].extension == "3gpp" || files[0].extension =="webm"
                        || files[0].extension == "mp4"

                if (!viewModel.isVideo) setNotificationChannel(files)

                // POSITION falls back to 0, the first file, when the extra is absent.
                App.mediaPlayer.play(files, intent.getIntExtra(POSITION, 0))
            }
        }
    }

    /**
     * The channel id is the channel_name string, and the notification id 1 is what onDestroy
     * cancels.
     */
    private fun setNotificationChannel(items:ArrayList<FileManagerItem>){
        playerNotificationManager=
            PlayerNotificationManager.createWithNotificationChannel(this,
                    getString(R.string.channel_name),
                    R.string.channel_name,
                    R.string.channel_description,
                    1,
                    DescriptionAdapter(items)
                )

        playerNotificationManager?.setSmallIcon(R.drawable.ic_audio_player)
        playerNotificationManager?.setPlayer(videoView.player)
    }

    private fun setLiveData(){
        // The top bar follows the controller, since the listener passes a View visibility
        // constant.
        videoView.setControllerVisibilityListener { videoTopBar.visibility = it }
        titles.observe(this, Observer {
            if (viewModel.isVideo) videoTitle.text = it
            else{
                // The title is matched back to its file by name; first throws if no item has that
                // name.
                val uri = getArtUriFromMusicFile(File(viewModel.files?.first { item -> item.name == it }?.path))
                if (uri != Uri.EMPTY) audioImage.setImageURI(uri)
                // The default icon is shown when no art URI was found or setImageURI produced no
                // drawable.
                if (audioImage.drawable == null || uri == Uri.EMPTY) audioImage.setImageResource(R.drawable.ic_audio_player)
                audioTitle.text = it
            }
        })
        App.mediaPlayer.setLiveData(titles)
    }

    private fun clicks(){
        volume.setOnClickListener {
            // Unmuting shows ic_volume_off with no background; muting shows the black variant on
            // volume_off_bg.
            if (App.mediaPlayer.isMuted()) {
                App.mediaPlayer.unmute()
                volume.setImageResource(R.drawable.ic_volume_off)
                volume.background = null
            }
            else{
                App.mediaPlayer.mute()
                volume.setImageResource(R.drawable.ic_volume_off_black)
                volume.setBackgroundResource(R.drawable.volume_off_bg)
            }
        }
        close.setOnClickListener {
            // Back finishes the activity, and onDestroy then releases the player unless a
            // configuration change is in progress.
            onBackPressed()
        }
    }


    private fun getArtUriFromMusicFile(song: File): Uri {
        val songCursor = contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Audio.AudioColumns.ALBUM_ID),
            "is_music=1 AND " + MediaStore.Audio.AudioColumns.DATA + " = ?",
            arrayOf(song.absolutePath), null
        )
        var albumArtUri: Uri = Uri.EMPTY
        if (songCursor != null && songCursor.count > 0) {
            songCursor.moveToFirst()
            val albumId =
                songCursor.getLong(songCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID))
            albumArtUri =
                ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId)
        }
        songCursor?.close()

        return albumArtUri
    }

    /**
     * Supplies the notification title and icon for the entry at the player's current window index,
     * which assumes the window indices line up with items.
     */
    inner class DescriptionAdapter(private val items: ArrayList<FileManagerItem>) : PlayerNotificationManager.MediaDescriptionAdapter{

        override fun getCurrentContentTitle(player: Player): String {
            return items[player.currentWindowIndex].name ?: ""
        }

        /**
         * Tapping the notification reopens this activity with the same intent; FLAG_UPDATE_CURRENT
         * replaces the extras of an existing PendingIntent.
         */
        override fun createCurrentContentIntent(player: Player): PendingIntent? {
            return PendingIntent.getActivity(this@VideoPlayerActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        override fun getCurrentContentText(player: Player): String? {
            return null
        }

        /**
         * Returns the art synchronously without using the callback; if the art file is missing
         * (FileNotFoundException), the default icon is used instead.
         */
        override fun getCurrentLargeIcon(player: Player?, callback: PlayerNotificationManager.BitmapCallback?): Bitmap? {
            val uri = player?.let {
                getArtUriFromMusicFile(File(viewModel.files?.get(it.currentWindowIndex)?.path))
            }

            if (player != null && uri != Uri.EMPTY) {
                try {
                    return MediaStore.Images.Media.getBitmap(this@VideoPlayerActivity.contentResolver, uri)
                } catch (ex: FileNotFoundException) {
                }
            }

            // Fall back to rendering the default audio icon into a bitmap
            val drawable = ContextCompat.getDrawable(this@VideoPlayerActivity, R.drawable.ic_audio_player)
            // A non-bitmap drawable such as a vector is drawn into an ARGB_8888 bitmap at its
            // intrinsic size, clamped to at least 1, so an intrinsic width of -1 gives a width of
            // 1.
            return if (drawable is BitmapDrawable) {
                drawable.bitmap
            } else {
                if (drawable == null) {
                    throw NullPointerException()
                } else {
                    val intrinsicWidth = drawable.intrinsicWidth
                    val width = if (intrinsicWidth <= 0) 1 else intrinsicWidth
                    val intrinsicHeight = drawable.intrinsicHeight
                    val height = if (intrinsicHeight <= 0) 1 else intrinsicHeight
                    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    drawable.setBounds(0, 0, canvas.width, canvas.height)
                    drawable.draw(canvas)
                    bitmap
                }
            }
        }

    }
}
