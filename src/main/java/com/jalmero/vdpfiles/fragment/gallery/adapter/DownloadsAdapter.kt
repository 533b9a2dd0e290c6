/*
 * Shows a list of download rows, each with a title, progress bar, percentage, remaining time,
 * thumbnail and a popup menu. The menu's cancel, delete and restart actions go to the listener.
 * Row 0 is treated as the active download, and its holder is cached in firstViewHolder so the
 * adapter's updateProgress can refresh that row without rebinding every row. addDownloads adds the
 * queued items to the given list and assigns it to downloads, whose setter redraws the list.
 * Holder methods index downloads by adapterPosition, so they rely on the holder still being bound.
 */
package com.jalmero.vdpfiles.fragment.gallery.adapter

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.media.MediaMetadataRetriever
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.jalmero.vdpfiles.R
import com.jalmero.vdpfiles.helper.FileManagerItemHelper
import com.jalmero.vdpfiles.model.Constants
import com.jalmero.vdpfiles.model.DownloadObject
import com.jalmero.vdpfiles.model.DownloadedLiveDataObject

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class DownloadsAdapter(val context: Context, val activity: Activity?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each assignment redraws every row through notifyDataSetChanged; there is no diffing.
     */
    var downloads: List<DownloadedLiveDataObject> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    var listener: DownloadAdapterListener? = null
    /**
     * Holder last bound at position 0. It is cleared when its progress reaches 100 or the list is
     * empty; updateProgress falls back to a full redraw when it is null.
     */
    var firstViewHolder: ViewHolder? = null

    /**
     * Callbacks fired from the row popup menu. delete gets isLast true when the list holds a
     * single row.
     */
    interface DownloadAdapterListener {
        fun cancel(downloadObject: DownloadObject)
        fun delete(downloadObject: DownloadObject, isLast: Boolean = false)
        fun restart(downloadObject: DownloadObject, position: Int)
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Called from onBindViewHolder, so adapterPosition is valid when the item is read below.
         */
        fun bind() {
            setMargins()
            setProgressBg()

            val downloadObject = downloads[adapterPosition]
            view.findViewById<TextView>(R.id.title).text = downloadObject.title

            if (downloadObject.currentDownloadObject.isCanceled) {
                view.findViewById<TextView>(R.id.percentage).text = context.getString(R.string.canceled)
                view.findViewById<TextView>(R.id.timeToLeft).text = ""
                view.findViewById<ProgressBar>(R.id.progress).setProgress(0)
            } else {
                updateProgress()
                // this sentinel value means the remaining time is not known yet
                if (downloadObject.timeLeft == Constants.CALCULATING_MARKER) {
                    view.findViewById<TextView>(R.id.timeToLeft).text = context.getString(R.string.calculate_the_time)
                } else {
                    // Times of -1000 or less show "0" seconds. Times from -999 to -1 also divide
                    // to 0 in the next branch.
                    if (downloadObject.timeLeft <= 60000 && downloadObject.timeLeft / 1000 < 0) {
                        view.findViewById<TextView>(R.id.timeToLeft).text = context.getString(R.string.time_in_seconds, 0.toString())
                    } else {
                        if (downloadObject.timeLeft <= 60000)
                            // Times up to one minute show whole seconds; for example, 45999
                            // becomes "45".
                            view.findViewById<TextView>(R.id.timeToLeft).text = context.getString(R.string.time_in_seconds, (downloadObject.timeLeft / 1000).toString())
                        else {
                            // Longer times are split into minutes and leftover seconds; for
                            // example, 90500 gives min 1 and (90500 - 60000) / 1000 = 30.
                            val min = ((downloadObject.timeLeft) / 60000).toInt()
                            view.findViewById<TextView>(R.id.timeToLeft).text = context.getString(R.string.time_in_minutes, min.toString(), ((downloadObject.timeLeft - (min * 60000)) / 1000).toString())
                        }
                    }
                }
            }

            // Both the placeholder and the extracted frame use this, so they are center-cropped
            // with the same rounded corners.
            val multi = MultiTransformation<Bitmap>(
                    CenterCrop(),
                    RoundedCornersTransformation(context.resources.getDimensionPixelSize(R.dimen.gallery_corner), 0))

            // Audio rows keep only their placeholder. Video rows show a placeholder first, and the
            // frame loaded in the background replaces it.
            if (FileManagerItemHelper().isAudio(downloadObject.currentDownloadObject)) {
                setDefaultImage(R.drawable.audi_default, multi)
            } else {
                setDefaultImage(R.drawable.video_default, multi)
                setImage(multi)
            }

            view.findViewById<ImageView>(R.id.menu).setOnClickListener {
                showMenu(it)
            }
        }

        /**
         * Refreshes only the bar and percentage. At 100 it clears the cached first holder, so
         * later adapter-level updates redraw the whole list.
         */
        fun updateProgress() {
            val downloadObject = downloads[adapterPosition]
            if (downloadObject.progress == 100)
                firstViewHolder = null
            view.findViewById<ProgressBar>(R.id.progress).progress = downloadObject.progress
            view.findViewById<TextView>(R.id.percentage).text = "${downloadObject.progress} %"
        }

        private fun setProgressBg() {
            // Older platforms lack progressTintList. The drawable is mutated so the color filter
            // does not reach other bars that share its state.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                val drawable = view.findViewById<ProgressBar>(R.id.progress).progressDrawable.mutate()
                drawable.setColorFilter(ContextCompat.getColor(context, R.color.greenProgress), PorterDuff.Mode.SRC_IN)
                view.findViewById<ProgressBar>(R.id.progress).progressDrawable = drawable
            } else {
                view.findViewById<ProgressBar>(R.id.progress).progressTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.greenProgress))
            }
        }

        private fun setDefaultImage(image: Int, multi: MultiTransformation<Bitmap>) {
            Glide.with(context)
                    .load(image)
                    .apply(RequestOptions.bitmapTransform(multi))
                    .into(view.findViewById(R.id.image))
        }

        private fun setImage(multi: MultiTransformation<Bitmap>) {
            // the video frame is extracted off the main thread and shown on the UI thread
            val url = downloads[adapterPosition].currentDownloadObject.url
            // A new thread starts on every bind of a video row, and nothing cancels it when the
            // row is recycled.
            object : Thread() {
                override fun run() {
                    try {
                        val retriever = MediaMetadataRetriever()
                        val frame = try {
                            retriever.setDataSource(url, HashMap())
                            // The time is in microseconds, so this asks for the sync frame nearest
                            // to 10 seconds into the media.
                            retriever.getFrameAtTime(10000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                        } finally {
                            // Runs in finally so the retriever is released even when setDataSource
                            // throws.
                            retriever.release()
                        }
                        // Without an activity the frame is dropped and the placeholder stays, as
                        // it does when the row shows another download by now.
                        activity?.runOnUiThread {
                            if (downloads.getOrNull(adapterPosition)?.currentDownloadObject?.url != url) return@runOnUiThread
                            Glide.with(context)
                                    .load(frame)
                                    .apply(RequestOptions.bitmapTransform(multi))
                                    .into(view.findViewById(R.id.image))
                        }
                    } catch (ex: RuntimeException) {
                        // Any of these failures is only logged, and the placeholder image stays.
                        ex.printStackTrace()
                    } catch (ex: java.io.IOException) {
                        ex.printStackTrace()
                    } catch (ex: InterruptedException) {
                        ex.printStackTrace()
                    }
                }
            }.start()
        }

        /**
         * The popup is anchored below the tapped menu icon. Its items act on the row's position at
         * the moment of the tap, not when the menu opened.
         */
        private fun showMenu(view: View) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val viewContent = inflater.inflate(R.layout.popup_downloads, null)
            val popupWindow = PopupWindow(viewContent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            popupWindow.isFocusable = true
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                popupWindow.elevation = 10F

            }
            popupWindow.showAsDropDown(view)

            // Canceled rows can only be restarted. Among the rest, only row 0 may be canceled.
            if (downloads[adapterPosition].currentDownloadObject.isCanceled) {
                viewContent.findViewById<TextView>(R.id.restart).visibility = View.VISIBLE
                viewContent.findViewById<TextView>(R.id.cancel).visibility = View.GONE
            } else {
                viewContent.findViewById<TextView>(R.id.restart).visibility = View.GONE
                if (adapterPosition == 0)
                    viewContent.findViewById<TextView>(R.id.cancel).visibility = View.VISIBLE
                else
                    viewContent.findViewById<TextView>(R.id.cancel).visibility = View.GONE
            }

            viewContent.findViewById<TextView>(R.id.cancel).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View) {
                    // The row may lose its position while the popup is open, and indexing
                    // downloads then would fail.
                    if (adapterPosition == RecyclerView.NO_POSITION) return
                    listener?.cancel(downloads[adapterPosition].currentDownloadObject)
                    dismiss(popupWindow)
                }
            })

            viewContent.findViewById<TextView>(R.id.delete).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View) {
                    if (adapterPosition == RecyclerView.NO_POSITION) return
                    listener?.delete(downloads[adapterPosition].currentDownloadObject, downloads.size == 1)
                    dismiss(popupWindow)
                }
            })

            viewContent.findViewById<TextView>(R.id.restart).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View) {
                    if (adapterPosition == RecyclerView.NO_POSITION) return
                    // The position passed is one less than the row's, clamped at 0; for example,
                    // row 3 sends 2 and row 0 sends 0.
                    listener?.restart(downloads[adapterPosition].currentDownloadObject, if (adapterPosition == 0) 0 else adapterPosition - 1)
                    dismiss(popupWindow)
                }
            })
        }

        fun dismiss(popupWindow: PopupWindow) {
            popupWindow.dismiss()
            // Every menu action redraws all rows so margins, menus and the cached first holder
            // match the list after the listener's change.
            this@DownloadsAdapter.notifyDataSetChanged()
        }

        /**
         * Row 0 gets only the wide start margin, the last row gets the gap plus the wide end
         * margin, and middle rows get only the gap. A single row takes the row-0 branch and gets
         * no end margin.
         */
        private fun setMargins() {
            val params = (view.findViewById<LinearLayout>(R.id.content).layoutParams as LinearLayout.LayoutParams)
            if (adapterPosition == 0) {
                params.marginStart = context.resources.getDimensionPixelOffset(R.dimen.gallery_downloaded_start_margin)
                params.marginEnd = 0
            } else if (adapterPosition == (itemCount - 1)) {
                params.marginStart = context.resources.getDimensionPixelOffset(R.dimen.gallery_downloaded_margin)
                params.marginEnd = context.resources.getDimensionPixelOffset(R.dimen.gallery_downloaded_start_margin)
            } else {
                params.marginStart = context.resources.getDimensionPixelOffset(R.dimen.gallery_downloaded_margin)
                params.marginEnd = 0
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_item_gallery_dowloading_item, parent, false))
    }

    /**
     * Besides counting rows, this drops the cached first holder once the list is empty.
     */
    override fun getItemCount(): Int {
        if (downloads.isEmpty())
            firstViewHolder = null
        return downloads.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position == 0) {
            // Caches the active row's holder for the adapter's updateProgress.
            firstViewHolder = holder as ViewHolder
        }

        (holder as ViewHolder).bind()
    }

    /**
     * Rows are the current download, then the queue. The given list becomes the adapter's list, so
     * the caller's later change of its first item reaches the first row.
     */
    fun addDownloads(downloads: MutableList<DownloadedLiveDataObject>, queue: List<DownloadObject>) {
        // Queued items go after whatever the list already holds; filesize is narrowed with toInt.
        queue.forEach {
            // A queued file has no progress yet, and its time is still to be calculated.
            downloads.add(DownloadedLiveDataObject(0, it.title, it.filesize.toInt(), Constants.CALCULATING_MARKER, it))
        }
        // Goes through the setter, so all rows are redrawn.
        this.downloads = downloads
    }

    fun updateProgress() {
        // Updates only the first row in place. With no cached holder it redraws the whole list.
        // A cached holder that has lost its position, e.g. after a new list, is not used.
        firstViewHolder?.takeIf { it.adapterPosition != RecyclerView.NO_POSITION }?.updateProgress() ?: run {
            notifyDataSetChanged()
        }
    }
}
