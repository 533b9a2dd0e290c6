/*
 * Lists the downloaded video and audio files as a gallery of rows, each holding one or two files,
 * with search, play, share, rename and delete, plus a horizontal strip for the download in
 * progress. onViewCreated wires the clicks, builds both adapters and starts a folder scan; the
 * scan answers through onGetFileManagerItems, which fills mediaFiles and sends it through
 * updateList. Progress from App.downloadedLiveData flows through bindDownload into three
 * PublishSubjects, which updateDownloadsLogic subscribes to. mediaFiles is the list that search,
 * play, rename and delete all read or change, and each change is redrawn through updateList. All
 * Rx subscriptions join one CompositeDisposable that onDetach disposes.
 */
package com.jalmero.vdpfiles.fragment.gallery

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalmero.vdpfiles.App
import com.jalmero.vdpfiles.R
import com.jalmero.vdpfiles.activity.videoPlayer.VideoPlayerActivity
import com.jalmero.vdpfiles.fragment.ConfirmDeleteDialogFragment
import com.jalmero.vdpfiles.fragment.RenameFileDialogFragment
import com.jalmero.vdpfiles.fragment.gallery.adapter.DownloadsAdapter
import com.jalmero.vdpfiles.fragment.gallery.adapter.GalleryAdapter
import com.jalmero.vdpfiles.helper.AnalyticHelper
import com.jalmero.vdpfiles.helper.FileManagerItemHelper
import com.jalmero.vdpfiles.helper.GetDirectoryHelper
import com.jalmero.vdpfiles.interfaceHelper.OnDownloadFileIsCanceledListener
import com.jalmero.vdpfiles.interfaceHelper.OnDownloadFileIsDeletedListener
import com.jalmero.vdpfiles.interfaceHelper.OnFileInQueueRestartedListener
import com.jalmero.vdpfiles.model.DirectoryPathElement
import com.jalmero.vdpfiles.model.DownloadObject
import com.jalmero.vdpfiles.model.DownloadedLiveDataObject
import com.jalmero.vdpfiles.model.FileManagerItem
import com.jalmero.vdpfiles.model.GalleryItem
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.fragment_gallery_fragment.*
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Implements callbacks from the directory helper, the gallery adapter, the rename and delete
 * dialogs and the downloads adapter, so each of them calls back into this fragment.
 */
class GalleryFragment : Fragment(), GetDirectoryHelper.OnGetFileManagerItemsListener, GalleryAdapter.GalleryAdapterListener,
    RenameFileDialogFragment.OnNewFileNameCreateListener, ConfirmDeleteDialogFragment.OnFileDeleteConfirmListener,
    DownloadsAdapter.DownloadAdapterListener {

    /**
     * Contract the host activity must fulfil; onAttach stores it in listener or throws.
     */
    interface GalleryFragmentListener {
        fun showBrowser()
        fun showFileManager()
        fun mustShowRateUs()
        fun removeBadge()
    }

    /**
     * Null after onDetach, and every call goes through ?. so it is skipped while detached.
     */
    private var listener: GalleryFragmentListener? = null
    private lateinit var adapter: GalleryAdapter
    /**
     * Set in initRecycler, which returns early without a context and so can leave both adapters
     * unset.
     */
    lateinit var downloadsAdapter: DownloadsAdapter
    private lateinit var analyticHelper: AnalyticHelper
    /**
     * Title of the download shown at downloads[0]. It starts empty and is never cleared, so once
     * set it lets every later emission through the check in bindDownload.
     */
    private var lastDownloadedName = ""
    private lateinit var renameFileDialogFragment: RenameFileDialogFragment
    /**
     * Filled by onGetFileManagerItems, newest first. Search filters it, mediaClicked builds
     * playlists from it, and rename and delete edit it in place.
     */
    private var mediaFiles: MutableList<FileManagerItem> = mutableListOf()
    /**
     * Set by remove and read back by onFileDeleteConfirm once the user confirms.
     */
    private var itemToDelete: FileManagerItem? = null
    var downloads: MutableList<DownloadedLiveDataObject> = mutableListOf()
    /**
     * Zipped pair by pair with downloadSubject, so every onNext here must be matched by one there.
     * bindDownload always pushes both together.
     */
    private var downloadQueueSubject = PublishSubject.create<ArrayList<DownloadObject>>()
    private var downloadSubject: PublishSubject<DownloadedLiveDataObject> = PublishSubject.create()
    /**
     * Carries View.VISIBLE or View.GONE; updateDownloadsLogic debounces it before applying it to
     * downloadingSection.
     */
    private var hideDownloadingSection = PublishSubject.create<Int>()
    private val disposable = CompositeDisposable()

    companion object {
        @JvmStatic fun newInstance() = GalleryFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    = inflater.inflate(R.layout.fragment_gallery_fragment, container, false)

    /**
     * clicks and initRecycler run before getVideos, so the adapter exists before a scan result
     * reaches updateList.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // sendEvent goes through this helper, so no event may be sent before onViewCreated.
        analyticHelper = AnalyticHelper(activity)
        listener?.removeBadge()

        clicks()
        initRecycler()
        getVideos()
        searchLogic()

        bindDownload()

        updateDownloadsLogic()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is GalleryFragmentListener) listener = context
        else throw RuntimeException("$context must implement GalleryFragmentListener")
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
        // Ends the search, debounce and zip subscriptions together with the listener.
        disposable.dispose()
    }

    private fun initRecycler() {
        val context = context ?: return

        val dimen = getItemHeight()

        adapter = GalleryAdapter(context, dimen)
        adapter.listener = this
        videosRecycler.adapter = adapter

        downloadsAdapter = DownloadsAdapter(context, activity)
        downloadsAdapter.listener = this
        // Downloads are shown as a single horizontal strip.
        downloadsRecycler.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        downloadsRecycler.adapter = downloadsAdapter
    }

    /**
     * Worked example: a width of 1080 with a 40 px margin gives (1040) / 2 = 520 by integer
     * division, then 520 * 0.58 = 301.6, truncated to 301.
     */
    private fun getItemHeight(): Int {
        val size = Point()
        // If the activity is gone, size stays at 0,0.
        activity?.windowManager?.defaultDisplay?.getSize(size)
        val indent = resources.getDimensionPixelOffset(R.dimen.gallery_item_horizontal_margins)
        return ((size.x - indent) / 2 * 0.58).toInt()
    }

    private fun getVideos() {
        // The result comes back asynchronously through onGetFileManagerItems.
        GetDirectoryHelper("VideoDownloaderPro", context, this, true, false, true, null)
    }

    private fun clicks() {
        allFiles.setOnClickListener {
            listener?.showFileManager()
        }

        // Search starts with an empty list until text is typed; the empty state stays hidden
        // because search mode is visible.
        search.setOnClickListener {
            searchMode.visibility = View.VISIBLE
            standardMode.visibility = View.GONE
            updateList(emptyList())
        }

        searchBack.setOnClickListener {
            setStandardMode()
        }

        downloadVideo.setOnClickListener {
            listener?.showBrowser()
        }

        clear.setOnClickListener {
            // Clearing the text fires textChanges, whose empty branch hides this button and
            // empties the list.
            searchText.setText("")
        }
    }

    private fun bindDownload() {
        App.downloadedLiveData.observe(this, Observer {

            val progress = it.progress
            // Passes for an unfinished, undeleted download, or for any emission once a title has
            // been seen. For example, a first emission at progress 100 while lastDownloadedName is
            // still empty is ignored.
            if ((progress != 100 && !it.currentDownloadObject.isDeleted)
                || lastDownloadedName.isNotEmpty()) {
                downloadingSection.visibility = View.VISIBLE
                hideDownloadingSection.onNext(View.VISIBLE)

                // The same title with an entry present means a progress update in place; anything
                // else is treated as a new download.
                if (it.title == lastDownloadedName && !downloads.isEmpty()) {
                    downloads[0] = it
                    if (it.progress == 100) {
                        // On completion the folder is rescanned, and onGetFileManagerItems leaves
                        // out App.downloadingFileName.
                        getVideos()

                        // The strip hides only when no queue is left, and the hide waits out the
                        // debounce.
                        if (App.downloadedQueue.value.isNullOrEmpty()) {
                            hideDownloadingSection.onNext(View.GONE)
                        }
                    }
                    downloadsAdapter.updateProgress()
                } else{
                    // A new download pushes to both subjects so the zip in updateDownloadsLogic
                    // can pair them.
                    lastDownloadedName = it.title

                    downloadSubject.onNext(it)
                    // A null queue becomes an empty list, so the zip still gets a partner.
                    downloadQueueSubject.onNext(App.downloadedQueue.value ?: arrayListOf())
                }
            }
        })
    }

    private fun updateDownloadsLogic() {
        // Debouncing applies only the last value after 1.5 s without a new one. For example,
        // VISIBLE then GONE within a second applies only GONE. debounce emits off the main thread,
        // hence runOnUiThread and the ?. on the view.
        hideDownloadingSection
            .debounce(1500, TimeUnit.MILLISECONDS)
            .subscribe {
                activity?.runOnUiThread {
                    downloadingSection?.visibility = it
                }
            }
            .addTo(disposable)

        // Each queue snapshot is copied into a mutable list before pairing.
        val downloadsQueueObs = downloadQueueSubject.subscribeOn(Schedulers.io())
            .map { it.toMutableList() }

        // Pairs each newly started download with the queue snapshot taken at the same moment
        Observables.zip(downloadSubject, downloadsQueueObs) { download, queue -> Pair(download, queue) }
            .subscribe { (download, queue) ->
                activity?.runOnUiThread {
                    // The list is reset to hold only the newly started download.
                    downloads = mutableListOf(download)
                    downloadsAdapter.addDownloads(downloads, queue)
                }
            }
            .addTo(disposable)
    }

    /**
     * Leaves search mode and shows the full scanned list again.
     */
    private fun setStandardMode() {
        searchMode.visibility = View.GONE
        standardMode.visibility = View.VISIBLE
        updateList(mediaFiles)
    }

    private fun searchLogic() {
        // skipInitialValue drops the emission of the current text at subscribe time.
        RxTextView.textChanges(searchText)
            .skipInitialValue()
            .map { it.toString() }
            .subscribe(Consumer {
                // An empty query shows no files rather than all of them.
                if (it.isEmpty()) {
                    clear.visibility = View.GONE
                    updateList(emptyList())
                    return@Consumer
                }

                clear.visibility = View.VISIBLE
                // Case-insensitive substring match on the name; for example "CAT" matches
                // "my_cat.mp4".
                updateList(mediaFiles.filter {video ->
                    video.name.toLowerCase(Locale.getDefault()).contains(it.toLowerCase(Locale.getDefault()))
                })
            })
            .addTo(disposable)
    }

    override fun onGetFileManagerItems(mAlFileManagerItems: ArrayList<FileManagerItem>?, onItemClick: Boolean, currentFolder: String?, currentChain: String?, parentPath: String?, onFragmentDataUpdate: Boolean, isOpeningDirectoryAfterDownload: Boolean, fileName: String?, path: String?, mAlDirectoryPathElements: ArrayList<DirectoryPathElement>?) {
        // The update is posted to the main thread because it touches views and the adapter.
        activity?.runOnUiThread {
            mediaFiles = mutableListOf()
            mAlFileManagerItems?.filter { FileManagerItemHelper().getType(it) == "video/*" || FileManagerItemHelper().getType(it) == "audio/*" }
                ?.filter { it.name != App.downloadingFileName }
                ?.sortedByDescending { it.modifiedDate }
                ?.forEach { mediaFiles.add(it) }
            updateList(mediaFiles)
        }
    }

    private fun updateList(videos: List<FileManagerItem>) {
        // Day-level key in the default locale; only items giving an equal string can share a row.
        val sdf = SimpleDateFormat("E, d MMM yyyy", Locale.getDefault())
        var index = 0
        val videosList = mutableListOf<GalleryItem>()

        if (videos.isNotEmpty()) {
            // Rows hold up to two items. An item shares a row with the next one only when both
            // format to the same "E, d MMM yyyy" string. Otherwise it gets its own row. For example,
            // with five items where only the first two match, the rows are [0,1], [2], [3], [4].
            while (index < videos.size) {
                // index is advanced before use, so afterwards it points at the pairing candidate.
                index++
                val video = videos[index-1]
                var galleryItem = GalleryItem(sdf.format(Date(video.modifiedDate)), video)

                if (index < videos.size) {
                    // Only the next item is compared, so three items from the same day become rows
                    // [0,1] and [2].
                    if (sdf.format(Date(videos[index].modifiedDate)) == galleryItem.date) {
                        galleryItem.second = videos[index]
                        index ++
                    }
                }

                videosList.add(galleryItem)
            }
        }

        // The empty state shows only when there are no rows and neither search mode nor the
        // download strip is visible.
        if (videosList.isEmpty() && searchMode?.visibility != View.VISIBLE && downloadingSection?.visibility != View.VISIBLE) {
            emptyState?.visibility = View.VISIBLE
        } else {
            emptyState?.visibility = View.GONE
        }

        adapter.addVideos( videosList)
    }

    override fun mediaClicked(fileManagerItem: FileManagerItem) {
        val intent = Intent(activity, VideoPlayerActivity::class.java)
        val playlist: ArrayList<FileManagerItem> = ArrayList()

        // The playlist holds the media files with the clicked file's extension, in mediaFiles
        // order, and videoPosition is the clicked file's index within it.
        mediaFiles.filter { it.extension == fileManagerItem.extension }.forEach {media -> playlist.add(media) }

        val videoPosition = playlist.indexOf(fileManagerItem)

        // A name containing this fixed text sends a tutorial event instead of the rate prompt and
        // play event.
        if(fileManagerItem.name.contains("VDP - Private Office Documents Pro File Manager HD - Sample video to download")) {
            sendEvent("tutorial_step_4", "tutorial", "step_4")
        }else {
            listener?.mustShowRateUs()
            sendEvent("gallery_play", "gallery", "play")
        }

        // The playlist and start index are passed under the keys "files" and "videoPosition".
        intent.putParcelableArrayListExtra("files", playlist)
        intent.putExtra("videoPosition", videoPosition)
        startActivity(intent)
    }

    override fun share(fileManagerItem: FileManagerItem) {
        val context = context ?: return

        val file = File(fileManagerItem.path)
        // FileProvider turns the path into a content URI for this authority; the read flag lets
        // the chosen app open it.
        val uri = FileProvider.getUriForFile(context, "com.jalmero.vdpfiles.provider", file)
        val shareIntent = Intent(Intent.ACTION_SEND, uri)
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, uri)
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The MIME type is worked out from the file URI.
        shareIntent.type = FileManagerItemHelper().getMimeType(Uri.fromFile(file), context)
        sendEvent("gallery_share", "gallery", "share")
        context.startActivity(Intent.createChooser(shareIntent, context.resources.getString(R.string.share)))
    }

    override fun remove(fileManagerItem: FileManagerItem) {
        // Stored so the confirmation acts on this item; the dialog also gets its current index and
        // name.
        itemToDelete = fileManagerItem
        val dialogFragment = ConfirmDeleteDialogFragment(this, mediaFiles.indexOf(fileManagerItem),
            fileManagerItem.name)
        dialogFragment.show(childFragmentManager, "dialog_fragment_tag_confirm_delete")
    }

    override fun rename(fileManagerItem: FileManagerItem) {
        renameFileDialogFragment = RenameFileDialogFragment.init(
            fileManagerItem.name,
            childFragmentManager,
            fileManagerItem,
            mediaFiles.indexOf(fileManagerItem)
        )
        renameFileDialogFragment.setOnNewFileNameCreateListener(this)
        sendEvent("gallery_rename", "gallery", "rename")
    }

    override fun onFileDeleteConfirm(position: Int) {
        // The folder may have been rescanned while the question was open, so the asked item is
        // used rather than the position.
        val item = itemToDelete ?: return
        val file = File(item.path)
        // Up to three tries, each only if the file still exists: the plain path, the canonical
        // path with links resolved, then an app-private file with the same name.
        file.delete()

        if (file.exists()) {
            try {
                file.canonicalFile.delete()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            if (file.exists()) {
                context?.applicationContext?.deleteFile(file.name)
            }
        }

        sendEvent("gallery_delete", "gallery", "delete")
        // Removes by path, so every entry with this path goes.
        mediaFiles.removeAll { it.path == item.path }
        updateList(mediaFiles)
    }

    override fun onNewFileNameCreate(fileName: String, fileManagerItem: FileManagerItem, position: Int) {
        if (checkNewNameForRepeat(fileName)) {
            val file = File(fileManagerItem.path)
            // The new path is the path minus the old name, plus the new name. For example,
            // "/a/b/old.mp4" with name "old.mp4" and new name "new.mp4" gives "/a/b/new.mp4".
            val newFile = File(fileManagerItem.path.substring(0,
                fileManagerItem.path.length - fileManagerItem.name.length) + fileName)
            // Found by path, as the folder may have been rescanned while the dialog was open.
            mediaFiles.filter { it.path == fileManagerItem.path }.forEach { it.name = fileName; it.path = newFile.path }
            file.renameTo(newFile)
            updateList(mediaFiles)
            renameFileDialogFragment.dismiss()
            return
        }

        // The name is taken: a toast is shown on the dialog's activity and the dialog stays open.
        if (renameFileDialogFragment.activity != null) {
            renameFileDialogFragment.activity!!.runOnUiThread {
                Toast.makeText(context,  renameFileDialogFragment.activity!!.resources.getString(R.string.such_file_name_already_exists), Toast.LENGTH_SHORT).show()
            }
        }
    }

    // The name counts as free unless a media file with that name and a non-zero size exists
    private fun checkNewNameForRepeat(newFileName: String): Boolean {
        val file = mediaFiles.firstOrNull {
            it.name == newFileName
        }
        // No match, or a match of size 0, counts as free; a match of size 2048 blocks the name.
        return (file?.size?.toInt() ?: 0) == 0
    }

    override fun cancel(downloadObject: DownloadObject) {
        // Deletes the partial file of the current download before telling the host.
        removeFile()
        if (activity != null) {
            // The host activity must implement this interface or the cast throws.
            val canceledListener = activity as OnDownloadFileIsCanceledListener
            downloadObject.isCanceled = true
            canceledListener.onDownloadFileIsCanceled(downloadObject)
            sendEvent("download_manager_cancel_download",
                "download_manager", "cancel_download")
        }
    }

    override fun delete(downloadObject: DownloadObject, isLast: Boolean) {
        removeFile()
        // For the last download the strip hides at once, without the debounce, and the empty state
        // shows if there are no media files.
        if (isLast) {
            downloadingSection.visibility = View.GONE

            if (mediaFiles.isEmpty()) emptyState.visibility = View.VISIBLE
        }

        if (activity != null) {
            val deletedListener = activity as OnDownloadFileIsDeletedListener
            downloadObject.isDeleted = true
            deletedListener.onDownloadFileIsDeleted(downloadObject)
        }
        sendEvent("download_manager_delete_download",
            "download_manager", "delete_download")
    }

    /**
     * Forwards the download and its position to the host for restarting.
     */
    override fun restart(downloadObject: DownloadObject, position: Int) {
        if (activity != null) {
            (activity as OnFileInQueueRestartedListener).onFileInQueueRestarted(downloadObject, position)
        }
        sendEvent("download_manager_resume_download",
            "download_manager", "resume_download")
    }

    private fun sendEvent(event: String, category: String, action: String) {
        // Each event is sent with the same fixed extra arguments.
        analyticHelper.sendDataAnalytics(event, "true", "true", category, action, "true", null, 0)
    }

    private fun removeFile() {
        // The path is the external storage root, then the VideoDownloaderPro folder, then the name
        // of the file being downloaded.
        val file = File("${Environment.getExternalStorageDirectory()}/VideoDownloaderPro/${App.downloadingFileName}")
        if (file.exists()) {
            file.delete()
        }
    }

    /**
     * Returns true when already in standard mode, so the host handles back. Otherwise it leaves
     * search mode and returns false.
     */
    fun canGoBack(): Boolean {
        return if (standardMode.visibility == View.VISIBLE) true else {
            setStandardMode()
            false
        }
    }
}
