/*
 * A RecyclerView adapter that shows media files in rows of two, each with a rounded thumbnail, a
 * title and a menu icon. A row also has a date header, shown when the row's date differs from the
 * row before it. addVideos replaces the whole list and rebinds, and bind reads the row through
 * adapterPosition. Clicks and the share, delete and rename popup actions go to the optional
 * listener. The first video that qualifies gets a one-time watch-guide overlay, and guideShown
 * records this. The next click clears the flag and rebinds every row.
 */
package com.jalmero.vdpfiles.fragment.gallery.adapter

import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.jalmero.vdpfiles.App
import com.jalmero.vdpfiles.R
import com.jalmero.vdpfiles.helper.FileManagerItemHelper
import com.jalmero.vdpfiles.model.FileManagerItem
import com.jalmero.vdpfiles.model.GalleryItem

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * itemHeight is the pixel height forced on both thumbnails of every row, and context resolves
 * resources, the popup inflater and Glide loads.
 */
class GalleryAdapter(
    val context: Context,
    val itemHeight: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every callback receives the FileManagerItem behind the tapped view, which is either the
     * first or the second item of a row.
     */
    interface GalleryAdapterListener {
        fun mediaClicked(media: FileManagerItem)
        fun remove(media: FileManagerItem)
        fun rename(media: FileManagerItem)
        fun share(media: FileManagerItem)
    }

    var listener: GalleryAdapterListener? = null

    /**
     * This is computed once, when the adapter is built, in the same pattern and default locale
     * that GalleryItem.date must use for the "today" label to match. The label does not update if
     * the adapter outlives the current day.
     */
    private val today = SimpleDateFormat("E, d MMM yyyy", Locale.getDefault()).format(Date())

    private var galleryItems: List<GalleryItem> = listOf()

    /**
     * bind sets this when it makes an overlay visible, and updateAfterShowingGuide clears it. It
     * is shared by all holders, so a click on any row dismisses the guide.
     */
    private var guideShown = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.recycler_item_gallery_videos,
                parent,
                false
            )

        return ViewHolder(
            itemView
        )
    }

    override fun getItemCount(): Int {
        return galleryItems.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bind()
    }

    /**
     * The list is swapped wholesale with no diffing, so every visible row is rebound.
     */
    fun addVideos(videos: List<GalleryItem>) {
        galleryItems = videos
        notifyDataSetChanged()
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        /**
         * These handlers are attached once per holder and look up the row through adapterPosition
         * at click time, so a recycled holder acts on its current row. bind hides the second views
         * when second is null, which keeps the second handlers unreachable on single-item rows.
         */
        init {
            view.findViewById<ImageView>(R.id.firstImage).setOnClickListener {
                listener?.mediaClicked(galleryItems[adapterPosition].first)
                // The click still reaches the listener first. The full rebind then hides the
                // overlay, because bind resets both overlays and isWatchGuideShown is already
                // true.
                if (guideShown) {
                    updateAfterShowingGuide()
                }
            }
            view.findViewById<TextView>(R.id.firstTitle).setOnClickListener {
                listener?.mediaClicked(galleryItems[adapterPosition].first)
                if (guideShown) {
                    updateAfterShowingGuide()
                }
            }
            view.findViewById<ImageView>(R.id.secondImage).setOnClickListener {
                listener?.mediaClicked(galleryItems[adapterPosition].second!!)
                if (guideShown) {
                    updateAfterShowingGuide()
                }
            }
            view.findViewById<TextView>(R.id.secondTitle).setOnClickListener {
                listener?.mediaClicked(galleryItems[adapterPosition].second!!)
                if (guideShown) {
                    updateAfterShowingGuide()
                }
            }
        }

        /**
         * The guide is dismissed by rebinding every row rather than by hiding one view, because
         * the flag does not record which holder shows the overlay.
         */
        internal fun updateAfterShowingGuide() {
            guideShown = false
            notifyDataSetChanged()
        }

        fun bind() {
            val galleryItem = galleryItems[adapterPosition]
            view.findViewById<ImageView>(R.id.firstImage).apply {
                setData(this,
                    view.findViewById(R.id.firstTitle),
                    galleryItem.first)
            }
            // Both overlays are reset on every bind, because a recycled holder may still show one
            // from an earlier row.
            view.findViewById<RelativeLayout>(R.id.watchVideoGuideRight).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.watchVideoGuideLeft).visibility = View.GONE

            // The watch-video guide is shown only once and never for the bundled sample video
            if (!(galleryItem.first.name.contains("VDP - Private Office Documents Pro File Manager HD - Sample video to download") ||
                          App.authentication.isWatchGuideShown()) && FileManagerItemHelper().getType(galleryItem.first) == "video/*") {
                // The right-side overlay marks the first item. Persisting the flag right away
                // means later binds skip this branch.
                view.findViewById<RelativeLayout>(R.id.watchVideoGuideRight).visibility = View.VISIBLE
                App.authentication.watchGuideIsShown()
                guideShown = true
            } else if (galleryItem.second?.name != null && !(galleryItem.second?.name!!.contains("VDP - Private Office Documents Pro File Manager HD - Sample video to download") ||
                    App.authentication.isWatchGuideShown()) && FileManagerItemHelper().getType(galleryItem.second!!) == "video/*") {
                // The left-side overlay marks the second item. It is reached only when the first
                // item did not qualify, so at most one overlay appears per bind.
                view.findViewById<RelativeLayout>(R.id.watchVideoGuideLeft).visibility = View.VISIBLE
                App.authentication.watchGuideIsShown()
                guideShown = true
            }

            // A row has one item when second is null, and then the second menu, image and title
            // are all removed from layout.
            if (galleryItem.second != null) {
                setSecondViewVisibility(View.VISIBLE)
                view.findViewById<ImageView>(R.id.secondImage).apply {
                    setData(
                        this,
                        view.findViewById(R.id.secondTitle),
                        galleryItem.second!!
                    )
                }
            } else {
                setSecondViewVisibility(View.GONE)
            }

            // The header shows at position 0 or when the date changes. For example, rows dated A,
            // A, B get headers at positions 0 and 2 only.
            if (!(adapterPosition == 0 || galleryItems[adapterPosition - 1].date != galleryItem.date)) {
                view.findViewById<TextView>(R.id.date).visibility = View.GONE
            } else {
                view.findViewById<TextView>(R.id.date).visibility = View.VISIBLE
                // The formatted date string is replaced by the localized "today" text only when it
                // equals the value computed at construction.
                view.findViewById<TextView>(R.id.date).text = if (galleryItem.date == today) {
                    context.getString(R.string.today)
                } else {
                    galleryItem.date
                }
            }
            // The heights are re-applied on each bind so that every thumbnail uses the
            // constructor's itemHeight, whatever the layout declares.
            setHeight(view.findViewById(R.id.firstImage))
            setHeight(view.findViewById(R.id.secondImage))
            // The menu listeners are reassigned on every bind. Each one passes the tapped icon,
            // which showMenu compares with firstMenu to choose the item.
            view.findViewById<ImageView>(R.id.firstMenu).setOnClickListener { showMenu(it) }
            view.findViewById<ImageView>(R.id.secondMenu).setOnClickListener { showMenu(it) }
        }

        private fun setSecondViewVisibility(visibility: Int) {
            view.findViewById<ImageView>(R.id.secondMenu).visibility = visibility
            view.findViewById<ImageView>(R.id.secondImage).visibility = visibility
            view.findViewById<TextView>(R.id.secondTitle).visibility = visibility
        }

        /**
         * The shared layoutParams object is mutated in place. Only the height changes, and the
         * width stays as the layout defines it.
         */
        private fun setHeight(view: View) {
            view.layoutParams.apply {
                height = itemHeight
            }
        }

        private fun showMenu(view: View) {
            // While the guide is showing, the first menu tap only dismisses it and opens no popup.
            if (guideShown) {
                updateAfterShowingGuide()
                return
            }
            // The row is captured when the popup opens, and all three actions below use this
            // snapshot.
            val galleryItem = galleryItems[adapterPosition]
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val popUpView = inflater.inflate(R.layout.popup_gallery, null)
            // The width wraps its content, while the height is fixed by the gallery_popup_height
            // dimension.
            val popWindow = PopupWindow(
                popUpView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                context.resources.getDimensionPixelSize(R.dimen.gallery_popup_height)
            )
            popWindow.isFocusable = true
            // The elevation property exists only from API 21, so older devices show the popup
            // without a shadow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                popWindow.elevation = 10.0F
            }
            popWindow.showAsDropDown(view)

            // The icon that opened the popup decides the target. firstMenu maps to first, and any
            // other icon maps to second.
            popUpView.findViewById<TextView>(R.id.share).setOnClickListener {
                listener?.share(
                    if (view == itemView.findViewById<ImageView>(R.id.firstMenu)) {
                        galleryItem.first
                    } else {
                        galleryItem.second!!
                    }
                )
                popWindow.dismiss()
            }
            popUpView.findViewById<TextView>(R.id.delete).setOnClickListener {
                listener?.remove(
                    if (view == itemView.findViewById<ImageView>(R.id.firstMenu)) {
                        galleryItem.first
                    } else {
                        galleryItem.second!!
                    }
                )
                popWindow.dismiss()
            }
            popUpView.findViewById<TextView>(R.id.edit).setOnClickListener {
                listener?.rename(
                    if (view == itemView.findViewById<ImageView>(R.id.firstMenu)) {
                        galleryItem.first
                    } else {
                        galleryItem.second!!
                    }
                )
                popWindow.dismiss()
            }
        }

        private fun setData(imageView: ImageView, textView: TextView, media: FileManagerItem) {
            // The bitmap is center-cropped before its corners are rounded, with the radius taken
            // from gallery_corner and a margin of 0.
            val multi = MultiTransformation<Bitmap>(
                CenterCrop(),
                RoundedCornersTransformation(context.resources.getDimensionPixelOffset(R.dimen.gallery_corner), 0)
            )

            textView.text = media.name
            // Audio files use album art looked up in MediaStore. Every other type is loaded by
            // Glide straight from its path with the video placeholder.
            if (FileManagerItemHelper().getType(media) == "audio/*") {
                val artUri: Uri = getArtUriFromMusicFile(File(media.path))
                if (artUri != Uri.EMPTY) {
                    Glide.with(context).load(artUri)
                        .placeholder(R.drawable.audi_default)
                        .apply(RequestOptions.bitmapTransform(multi))
                        .into(imageView)
                }
                // The default audio icon is loaded when no art URI was found, or when the view
                // still has no drawable right after the art request was issued.
                if (imageView.drawable == null || artUri == Uri.EMPTY) {
                    Glide.with(context).load(R.drawable.audi_default)
                        .apply(RequestOptions.bitmapTransform(multi))
                        .into(imageView)
                }
            } else {
                Glide.with(context).load(media.path)
                    .placeholder(R.drawable.video_default)
                    .apply(RequestOptions.bitmapTransform(multi))
                    .into(imageView)
            }
        }

        /**
         * This queries MediaStore for the ALBUM_ID of the music entry whose DATA column equals the
         * file's absolute path. It appends that ID to the albumart content URI. Uri.EMPTY is
         * returned when the query yields no cursor or no rows.
         */
        private fun getArtUriFromMusicFile(file: File): Uri {
            val contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            val projection = arrayOf(MediaStore.Audio.Media.ALBUM_ID)
            val selection =
                MediaStore.Audio.Media.IS_MUSIC + "=1" + " AND " + MediaStore.Audio.Media.DATA + " = ?"
            val cursor = context.contentResolver
                .query(contentUri, projection, selection, arrayOf(file.absolutePath), null)
            if (cursor != null && cursor.count > 0) {
                // If several rows match the path, only the first row's album is used.
                cursor.moveToFirst()
                val albumIdColumnIndex = cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)
                val albumId = cursor.getLong(albumIdColumnIndex)
                val artworkUri = ContentUris.withAppendedId(
                    Uri.parse("content://media/external/audio/albumart"),
                    albumId
                )
                // The cursor is closed on both return paths, and the safe call below covers a null
                // cursor.
                cursor.close()
                return artworkUri
            }
            cursor?.close()
            return Uri.EMPTY
        }
    }
}
