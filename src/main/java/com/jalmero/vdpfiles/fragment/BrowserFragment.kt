/*
 * Runs an in-app browser and checks each page for downloadable video. A page change goes through
 * handleNewUrl to getRestResponse, which sends the URL to a savefrom endpoint. The answer goes to
 * the local Server and a hidden WebView, whose script calls JSInterface.getInfo. JsonParseHelper
 * parses that JSON and hands it to onJSONParseFinished, which picks a DownloadObject and shows the
 * download button. The same screen drives a tutorial overlay that copies a bundled sample video,
 * and a progress panel fed by App live data. Analytics go through the host, which must implement
 * BrowserFragmentListener.
 */
package com.jalmero.vdpfiles.fragment

import android.annotation.SuppressLint
import android.animation.LayoutTransition
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.Patterns
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.inputmethod.EditorInfo
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.jalmero.vdpfiles.App
import com.jalmero.vdpfiles.R
import com.jalmero.vdpfiles.helper.JsonParseHelper
import com.jalmero.vdpfiles.model.BookmarkUrlsHelper
import com.jalmero.vdpfiles.model.Constants
import com.jalmero.vdpfiles.model.CustomProgressBar
import com.jalmero.vdpfiles.model.DownloadObject
import com.jalmero.vdpfiles.model.DownloadedLiveDataObject
import com.jalmero.vdpfiles.model.Quality
import com.jalmero.vdpfiles.service.HTMLService
import com.jalmero.vdpfiles.service.Server
import com.jalmero.vdpfiles.ui.BrowserHome
import com.jalmero.vdpfiles.ui.MonitoringEditText
import com.my.target.ads.InterstitialAd

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.TimeUnit

import kotlin.math.roundToInt

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Start page: when back navigation lands on it, the address field is cleared and no check runs.
 */
private const val GOOGLE_URL = "https://www.google.com/"
/**
 * Asset name of the bundled sample video, also used for the copy the tutorial writes to external
 * storage and as the reported download name.
 */
const val FILE_NAME = "VDP - Private Office Documents Pro File Manager HD - Sample video to download.mp4"

class BrowserFragment : Fragment(), Server.MobileScriptResultListener, JsonParseHelper.OnJSONParseFinishedListener,
    MonitoringEditText.PasteListener,
    BrowserHome.BrowserHomeListener, QualityDialogFragment.QualityDialogFragmentListener {


    /**
     * Holds the debounced showDownloads subscription. It is created in bindDownloads during
     * onViewCreated and disposed in onDestroy.
     */
    private lateinit var disposable: CompositeDisposable
    /**
     * Schedules hiding the finished-download bar. downloadEnded clears it first, so only the
     * newest hide is pending.
     */
    private val handler = Handler()
    /**
     * Saved WebView state from the arguments. When it is present, initWebView restores it instead
     * of choosing between the shared URL and home.
     */
    private var bundle: Bundle? = null
    private var mHtmlResponse: String? = null
    private var call: Call<String>? = null
    /**
     * Initial value for BrowserHome. The tutorial also passes it on when it reports the sample
     * file as finished.
     */
    private var hasDownloads: Boolean = false
    private var mInterstitialAd: InterstitialAd? = null
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * True while the download-button guide is visible. It blocks setDownloadButtonDisabled and
     * makes back and close dismiss the guide.
     */
    private var buttonGuideShown = false
    /**
     * True while the downloaded guide is visible. onPause and back close it.
     */
    private var downloadedGuideShown = false
    /**
     * Link handed in through the arguments. initWebView loads it once and then clears it.
     */
    private var sharedUrl: String? = null
    /**
     * Set when a ssyoutube link is loaded, so the next successful parse starts the download
     * without a click.
     */
    private var mustDownload = false
    /**
     * When true, onPause blanks the WebView after saving its state. The automatic download clears
     * it for one pause, and that pause sets it back.
     */
    private var mustDestroy = true
    /**
     * Text length before the latest edit. The text watcher uses it to tell single-character typing
     * from larger inserts.
     */
    private var currentUrlLength = 0
    /**
     * True while a page is being checked. A click on the hidden download button then shows the
     * checking message. errorEvent and a successful parse clear it.
     */
    private var isUrlProcessing = false
    /**
     * Open-downloads requests, debounced in bindDownloads before they reach the host.
     */
    private val showDownloads: PublishSubject<Unit> = PublishSubject.create<Unit>()

    /**
     * Page loaded by the tutorial. A successful remote config fetch replaces it with the value of
     * 'tutorial_url'.
     */
    private var guideUrl: String = "https://tutorial.example/guide"

    /**
     * Page the fragment tracks. The address field, the savefrom request, the host passed to
     * onDownloadClick and the JSON host all come from it.
     */
    internal var currentUrl = ""
    /**
     * URL of the last DownloadObject sent for download. Clicking the same object again shows the
     * already-downloaded message instead.
     */
    internal var lastDownloadUrl = ""
    private var lastProcessingUrl = ""
    /**
     * Entry chosen by the last successful parse. It is sent when the download button is clicked.
     */
    internal var downloadObject: DownloadObject? = null
    private var mServer: Server? = null
    /**
     * True only between setDownloadButtonEnabled and the next disable. DownloadClickListener
     * ignores clicks while it is false.
     */
    internal var downloadEnabled = false
    /**
     * True once the tutorial page is treated as downloadable, so a download click copies the
     * sample file. Every handleNewUrl call resets it.
     */
    internal var isGuideUrl = false
    /**
     * True for the whole tutorial run. While it is set, savefrom requests and ads are skipped, and
     * download clicks copy the sample file.
     */
    internal var guideStarted = false
    internal var listener: BrowserFragmentListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The argument keys are 'bundle_share_youtube' for a shared link, 'true' for the saved
        // WebView bundle, and 'hasDownloads'.
        arguments?.let {
            sharedUrl = it.getString("bundle_share_youtube")
            bundle = it.getBundle("true")
            hasDownloads = it.getBoolean("hasDownloads")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Starts the local server that later serves the script page to the hidden WebView. Errors
        // there are only logged, and mServer may stay null.
        getServerInstance()

        // If inflation throws, the fragment backs out through the activity and returns no view.
        return try {
            inflater.inflate(R.layout.fragment_browser, container, false)
        } catch (e: Exception) {
            activity?.onBackPressed()
            null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This is the same preference file the text watcher writes the insert mode into.
        sharedPreferences = requireActivity().getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE)

        val mainContainer = requireView().findViewById<ConstraintLayout>(R.id.mainContainer)
        // Animates size changes inside the main container, such as the download section appearing
        // or disappearing.
        val layoutTransition = LayoutTransition()
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        mainContainer.layoutTransition = layoutTransition
        // Every helper called here finds its views through requireView, so none of them can run
        // before onViewCreated.
        bindDownloads()
        addTextWatcher()
        bindDownload()
        listenKeyboardEvents()
        getGuideUrl()
        requireView().findViewById<MonitoringEditText>(R.id.url).listener = this
        initWebViewForDownloading()
        initWebView()
        clicks()
        requireView().findViewById<BrowserHome>(R.id.browserHome).listener = this
        requireView().findViewById<BrowserHome>(R.id.browserHome).bookmarkUrlsHelper = BookmarkUrlsHelper(App.authentication)
        requireView().findViewById<BrowserHome>(R.id.browserHome).setHasDownloads(hasDownloads)

        // Moves the downloaded guide bubble to the host-supplied position plus the start margin.
        // For example, a position of 200 px and a margin of 16 px gives 216 px.
        val layoutParams =
            requireView().findViewById<RelativeLayout>(R.id.downloadedGuide).layoutParams as ConstraintLayout.LayoutParams
        layoutParams.marginStart =
            (listener?.getPosition() ?: 0) + resources.getDimensionPixelSize(R.dimen.start_margin)
        // tutorialClicked sets 'show_home', so the next view created after a tutorial opens once
        // on the home screen, and then the flag is cleared.
        val showHome = sharedPreferences.getBoolean("show_home", false)
        if (showHome) {
            if (requireView().findViewById<BrowserHome>(R.id.browserHome).visibility != View.VISIBLE) {
                showHome()
                sharedPreferences.edit().putBoolean("show_home", false).apply()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BrowserFragmentListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement BrowserFragmentListener")
        }
    }

    /**
     * With home visible, the host receives a null bundle. Otherwise the WebView state is saved
     * before the page is blanked, so the blanking does not lose the history.
     */
    override fun onPause() {
        super.onPause()
        if (downloadedGuideShown) {
            hideDownloadedGuide()
        }

        if (requireView().findViewById<BrowserHome>(R.id.browserHome).visibility == View.VISIBLE) {
            listener?.saveWebViewBundle(null)
        } else {
            val outState = Bundle()
            requireView().findViewById<WebView>(R.id.webView).saveState(outState)
            listener?.saveWebViewBundle(outState)
            // If the automatic ssyoutube download cleared mustDestroy, the page survives this one
            // pause and the flag is re-armed.
            if (mustDestroy) {
                requireView().findViewById<WebView>(R.id.webView).loadUrl("about:blank")
            } else {
                mustDestroy = true
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable.dispose()
        // Stops the local server started in getServerInstance.
        if (mServer != null) mServer?.stop()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Both observers follow this fragment's lifecycle and ignore updates while the home screen is
     * visible.
     */
    private fun bindDownload() {
        App.downloadedLiveData.observe(this, Observer { downloadedObj ->
            requireView().findViewById<BrowserHome>(R.id.browserHome).let {
                if (it.visibility == View.VISIBLE) {
                    return@Observer
                }
            }
            // Each progress update redraws the download panel, and shows it if it was hidden.
            downloadProgress(downloadedObj)
        })
        App.downloadedQueue.observe(this, Observer<ArrayList<DownloadObject>>{ arrayList ->
            requireView().findViewById<BrowserHome>(R.id.browserHome).let {
                if (it.visibility == View.VISIBLE) {
                    return@Observer
                }
            }
            if (arrayList == null) {
                hideDownloadSection()
                return@Observer
            }

            // A queue where every entry is canceled counts as empty. For example, 2 canceled
            // entries out of 2 hide the section.
            val canceledCount = arrayList.filter {
                it.isCanceled
            }.size
            if (canceledCount == arrayList.size) {
                hideDownloadSection()
                return@Observer
            }

            // The count shown is the queue size plus one. For example, a queue of 2 displays 3.
            if (arrayList.size != 0) {
                requireView().findViewById<ConstraintLayout>(R.id.downloadSection).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.downloadsQuantity).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.downloadsQuantity).text =
                    getString(R.string.downloads_quantity, arrayList.size + 1)
            } else {
                hideDownloadSection()
            }

        })
    }

    private fun hideDownloadSection() {
        requireView().findViewById<ConstraintLayout>(R.id.downloadSection)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.downloadsQuantity)?.visibility = View.GONE
    }


    /**
     * Result from the no-YouTube dialog, which set this fragment as its target. The browser goes
     * back to home and loads currentUrl in the hidden browser screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constants.NO_YOUTUBE_DIALOG_FRAGMENT_REQUEST_CODE) {
            showHome()
            requireView().findViewById<WebView>(R.id.webView).loadUrl(currentUrl)
        }

    }

    /**
     * Passes every keyboard open or close to BrowserHome so it can adjust its layout.
     */
    private fun listenKeyboardEvents() {
        KeyboardVisibilityEvent.setEventListener(
            requireActivity(),
            object : KeyboardVisibilityEventListener {
                override fun onVisibilityChanged(isOpen: Boolean) {
                    requireView().findViewById<BrowserHome>(R.id.browserHome)?.let {
                        it.keyboardIsOpened(isOpen)
                    }
                }
            })
    }

    /**
     * Fetches remote config asynchronously. Until a fetch succeeds, tutorialClicked uses the
     * default guideUrl, and a failed fetch leaves it unchanged.
     */
    private fun getGuideUrl() {
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setDeveloperModeEnabled(true)
            .build()
        firebaseRemoteConfig.setConfigSettings(configSettings)
        firebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults)
        val task = firebaseRemoteConfig.fetch()

        task.addOnCompleteListener { fetchTask ->
            if (fetchTask.isSuccessful) {
                guideUrl = firebaseRemoteConfig.getString("tutorial_url")
            }
        }
    }

    /**
     * Configures the visible WebView and installs its clients, then picks the first page. Without
     * a saved bundle it loads the shared URL or shows home. With a bundle it restores the history,
     * then loads the shared URL or rechecks the restored page.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webView).settings.loadsImagesAutomatically = true
        requireView().findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
        requireView().findViewById<WebView>(R.id.webView).settings.useWideViewPort = true
        requireView().findViewById<WebView>(R.id.webView).settings.allowFileAccess = true
        requireView().findViewById<WebView>(R.id.webView).settings.allowContentAccess = true
        requireView().findViewById<WebView>(R.id.webView).settings.allowFileAccessFromFileURLs = false
        requireView().findViewById<WebView>(R.id.webView).settings.allowUniversalAccessFromFileURLs = false
        requireView().findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true

        handleUrl()
        handleLoading()
        if (bundle == null) {
            sharedUrl.let {
                if (it == null) {
                    showHome()
                } else {
                    loadPage(it)
                    sharedUrl = null
                }
            }
            return
        }
        requireView().findViewById<WebView>(R.id.webView).restoreState(bundle!!)
        if (sharedUrl != null) {
            loadPage(sharedUrl)
            sharedUrl = null
            return
        }
        // The restored page is not reloaded, only checked again for videos.
        handleNewUrl(requireView().findViewById<WebView>(R.id.webView).url)
    }

    private fun clicks() {
        // The dimmed background gets its own click listener while a guide is shown.
        requireView().findViewById<RelativeLayout>(R.id.guideBg).setOnClickListener(GuideBgClickListener())
        requireView().findViewById<ImageView>(R.id.closeGuide).setOnClickListener {
            // Outside the tutorial, close does nothing. Inside it, close hides whichever guide is
            // up and ends the tutorial.
            if (guideStarted) {
                if (buttonGuideShown) {
                    guideStarted = false
                    hideButtonGuide()
                } else {
                    guideStarted = false
                    hideDownloadedGuide()
                }
            }
        }


        // Shows home; currentUrl is loaded again behind the hidden browser screen.
        requireView().findViewById<ImageView>(R.id.home).setOnClickListener {
            showHome()
            requireView().findViewById<WebView>(R.id.webView).loadUrl(currentUrl)
        }

        // Calling loadPage with no argument reloads currentUrl and checks it again.
        requireView().findViewById<ImageView>(R.id.refresh).setOnClickListener {
            loadPage()
        }

        requireView().findViewById<Button>(R.id.download).setOnClickListener(DownloadClickListener(this))

        requireView().findViewById<MonitoringEditText>(R.id.url).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // The Enter key or the Done action loads the typed text. Returning false lets the
                // editor run its own default handling as well.
                if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER ||
                    actionId == EditorInfo.IME_ACTION_DONE
                ) {
                    requireView().findViewById<MonitoringEditText>(R.id.url).clearFocus()
                    loadPage(v.text.toString())
                }
                return false
            }
        })

        // Opens the downloads list through the host and reports the click.
        requireView().findViewById<ConstraintLayout>(R.id.downloadSection).setOnClickListener {
            listener?.showDownloads()
            listener?.sendEvent("true", "true", "download_manager", "click_download", "true", "0", "")
        }

    }

    /**
     * Last recorded insert mode, or '' when none is stored. It is sent with the link analytics
     * events.
     */
    internal val insertMode: String
        get() = sharedPreferences.getString("mode", "") ?: ""


    /**
     * Hides the browser screen and the download section, and empties the address field. The
     * WebView keeps its page.
     */
    private fun showHome() {
        requireView().findViewById<ConstraintLayout>(R.id.downloadSection)?.let {
            it.visibility = View.GONE
        }
        requireView().findViewById<BrowserHome>(R.id.browserHome)?.let {
            it.visibility = View.VISIBLE
        }
        requireView().findViewById<ConstraintLayout>(R.id.browserScreen)?.let {
            it.visibility = View.GONE
        }
        requireView().findViewById<MonitoringEditText>(R.id.url)?.setText("")
    }

    fun loadPage(inputUrl: String? = null) {
        var url = inputUrl
        url?.let {
            if (it.contains("ssyoutube")) {
                App.authentication.activateUser()
                mustDownload = true
                url = it.replace("ssyoutube", "youtube")
            }

            requireView().findViewById<ConstraintLayout>(R.id.browserScreen)?.let {
                it.visibility = View.VISIBLE
            }
            requireView().findViewById<BrowserHome>(R.id.browserHome)?.let {
                it.visibility = View.GONE
            }

            // Any 'http' substring counts as a scheme, so only text without it is rewritten.
            if (!url!!.contains("http")) {
                url = if (Patterns.WEB_URL.matcher(url!!).matches()) {
                    "http://$url"
                } else {
                        listener?.sendEventToFbWith2Parameters(getHost(url!!).toString(), "host", insertMode, "mode", "browser",
                            "link_insert_error", getHost(url!!).toString(), "5", getHost(url!!).toString())
                    "https://www.google.com//search?q=${Uri.encode(url)}"
                }
            }
            // This return leaves loadPage entirely, so the same URL is neither reloaded nor
            // checked again.
            if (currentUrl == url) {
                return
            }
            currentUrl = url!!

        }
        handleNewUrl(currentUrl)
        requireView().findViewById<WebView>(R.id.webView)?.loadUrl(currentUrl)
        isUrlProcessing = true
    }

    /**
     * Returning false lets the WebView follow links itself, while each link target still goes
     * through handleNewUrl. onLoadResource also catches address changes made without a navigation,
     * by comparing the WebView URL with currentUrl.
     */
    private fun handleUrl() {
        requireView().findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                handleNewUrl(url)
                return false
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                handleNewUrl(request.url.toString())
                return false
            }

            override fun onLoadResource(view: WebView?, url: String?) {
                view?.url?.let { viewUrl ->
                    if (currentUrl == viewUrl) {
                        return
                    }
                    handleNewUrl(viewUrl)
                }
                super.onLoadResource(view, url)
            }
        }
        isUrlProcessing = true
        lastProcessingUrl = requireView().findViewById<MonitoringEditText>(R.id.url).text.toString()
    }

    /**
     * Runs on every page change. It cancels the pending savefrom call, hides the download button,
     * records the URL, starts a new check and writes the URL into the address field. A null URL is
     * ignored.
     */
    private fun handleNewUrl(newUrl: String?) {
        if (newUrl == null) {
            return
        }
        // May open the no-YouTube dialog; the check still continues.
        showNoYoutubeIfNeeded(newUrl)

        isGuideUrl = false
        updatePage()
        currentUrl = newUrl
        getRestResponse(currentUrl)
        requireView().findViewById<MonitoringEditText>(R.id.url)?.setText(currentUrl)
        isUrlProcessing = true
        lastProcessingUrl = requireView().findViewById<MonitoringEditText>(R.id.url)?.text.toString()
    }

    /**
     * The dialog is shown for any URL containing 'youtube', but only while the user is not
     * activated and the dialog has not been shown yet. Its result comes back in onActivityResult.
     */
    private fun showNoYoutubeIfNeeded(url: String) {
        if (!url.contains("youtube")) {
            return
        }
        if (!App.authentication.isUserActivated() && !App.authentication.isNoYoutubeShown()) {
            val dialog = NoYoutubeDialogFragment.getInstance()
            dialog.setTargetFragment(this, Constants.NO_YOUTUBE_DIALOG_FRAGMENT_REQUEST_CODE)
            dialog.show(parentFragmentManager, "dialog_fragment_tag_no_youtube")
        }
    }

    private fun updatePage() {
        // Cancelling the old call keeps a late answer for the previous page from being processed.
        call?.cancel()
        setDownloadButtonDisabled()
    }

    /**
     * Returns true only when nothing is left to undo, so the host can handle back itself. In
     * order, it closes the button guide, then the downloaded guide, then steps back in the WebView
     * history, then shows home. Each of these returns false.
     */
    fun canGoBack(): Boolean {
        if (buttonGuideShown) {
            isGuideUrl = true
            guideStarted = false
            hideButtonGuide()
            return false
        }
        if (downloadedGuideShown) {
            guideStarted = false
            hideDownloadedGuide()
            return false
        }
        updatePage()
        if (requireView().findViewById<WebView>(R.id.webView)?.canGoBack() == true) {
            requireView().findViewById<WebView>(R.id.webView).goBack()
            // After goBack, the current entry is read from a copy of the history, or '' if there
            // is none.
            currentUrl = requireView().findViewById<WebView>(R.id.webView).copyBackForwardList()?.currentItem?.url ?: ""
            // At a single-entry history or on the Google start page, the address field is cleared
            // and no check runs.
            if (requireView().findViewById<WebView>(R.id.webView).copyBackForwardList()?.size == 1 || currentUrl == GOOGLE_URL) {
                requireView().findViewById<MonitoringEditText>(R.id.url)?.setText("")
            } else {
                getRestResponse(currentUrl)
                requireView().findViewById<MonitoringEditText>(R.id.url)?.setText(currentUrl)
            }
            return false
        }
        if (requireView().findViewById<BrowserHome>(R.id.browserHome).visibility == View.GONE) {
            showHome()
            return false
        }

        return true
    }

    /**
     * Requests the interstitial 500 ms after the download starts, and tells BrowserHome that
     * downloads now exist.
     */
    fun downloadStarted() {
        Handler().postDelayed({
            initInterstitialAd()
        }, 500)
        requireView().findViewById<BrowserHome>(R.id.browserHome).setHasDownloads(true)
    }



    private fun fileIsDownloaded() {
        createSnackBar(
            getString(R.string.already_uploaded_this_video),
            Snackbar.LENGTH_SHORT
        ).show()
    }

    private fun checkingSiteForVideos() {
        createSnackBar(getString(R.string.checking_site_for_videos), Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Shows the finished bar with a link to the downloaded folder and hides it 2000 ms later.
     * Pending hides are removed first, so a second finish gets its full time.
     */
    fun downloadEnded(name: String, hasOtherDownloads: Boolean) {
        handler.removeCallbacksAndMessages(null)
        requireView().findViewById<BrowserHome>(R.id.browserHome).setHasDownloads(hasOtherDownloads)
        requireView().findViewById<LinearLayout>(R.id.snakeBar).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.snakeBarText).text =
            getString(R.string.downloaded_name, name)
        requireView().findViewById<TextView>(R.id.viewDownload).setOnClickListener{
            listener?.showDownloadedFolder()
            requireView().findViewById<LinearLayout>(R.id.snakeBar).visibility = View.GONE
        }
        handler.postDelayed(DownloadEndedRunnable(this), 2000)

        // During the tutorial the downloaded guide comes next. Otherwise a download_finished event
        // is sent with the host of the address field.
        if (guideStarted) {
            showDownloadedGuide()
        }else {
            listener?.sendEventToFbWith2Parameters(getHost(requireView().findViewById<MonitoringEditText>(R.id.url).text.toString()).toString(), "host",
                    insertMode, "mode", "browser", "download_finished", getHost(requireView().findViewById<MonitoringEditText>(R.id.url).text.toString()).toString(),
                    "5", getHost(requireView().findViewById<MonitoringEditText>(R.id.url).text.toString()).toString())
        }
    }

    /**
     * Anchors the snackbar to the WebView and raises its bottom margin by the bottom sheet height.
     * The cast expects FrameLayout params on the snackbar view.
     */
    private fun createSnackBar(text: String, length: Int): Snackbar {
        val snackBar =
            Snackbar.make(requireView().findViewById<WebView>(R.id.webView), text, length)
        val snackBarView = snackBar.view
        val parentParams = snackBar.view.layoutParams as FrameLayout.LayoutParams
        parentParams.setMargins(
            parentParams.leftMargin,
            parentParams.topMargin,
            parentParams.rightMargin,
            resources.getDimensionPixelOffset(R.dimen.bottom_sheet_height)
        )
        snackBarView.layoutParams = parentParams
        return snackBar
    }

    private fun handleLoading() {
        requireView().findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView, progress: Int) {
                // An empty address field is filled from the WebView URL while a page loads.
                if (requireView().findViewById<MonitoringEditText>(R.id.url)?.text.toString().isEmpty()) {
                    currentUrl = requireView().findViewById<WebView>(R.id.webView).url ?: ""
                    requireView().findViewById<MonitoringEditText>(R.id.url).setText(currentUrl)
                }
                val progressBar = requireView().findViewById<ProgressBar>(R.id.progressBar)
                if (progressBar != null) {
                    // The bar reappears at the start of each load and disappears at 100.
                    if (progressBar.visibility == View.GONE) {
                        progressBar.visibility = View.VISIBLE
                    }

                    progressBar.progress = progress

                    if (progress == 100) {
                        progressBar.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * During the tutorial, enabling the button also opens the button guide.
     */
    internal fun setDownloadButtonEnabled() {
        if (guideStarted) {
            showButtonGuide()
        }
        downloadEnabled = true
        requireView().findViewById<Button>(R.id.download).visibility = View.VISIBLE
        pulseDownloadButton()
    }

    /**
     * Ignored while the button guide is up, so the highlighted button stays visible during the
     * tutorial.
     */
    internal fun setDownloadButtonDisabled() {
        if (buttonGuideShown) {
            return
        }
        downloadEnabled = false
        requireView().findViewById<Button>(R.id.download)?.visibility = View.GONE
    }

    /**
     * The guide bubble appears only after the 1000 ms fade-in of the dimmed background ends. The
     * host dims its own area at the same time.
     */
    private fun showButtonGuide() {
        buttonGuideShown = true
        showGuideBg(object : Animation.AnimationListener{
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                requireView().findViewById<RelativeLayout>(R.id.buttonGuide).visibility = View.VISIBLE
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
        listener?.showGuideBg()
    }

    private fun showGuideBg(listener: Animation.AnimationListener? = null) {
        val animation = AlphaAnimation(0.0f, 1.0f).apply {
            duration = 1000
            listener?.let {
                this.setAnimationListener(it)
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.guideBg).startAnimation(animation)
        requireView().findViewById<RelativeLayout>(R.id.guideBg).visibility = View.VISIBLE
    }

    /**
     * Does not clear guideStarted. Callers that end the tutorial clear it themselves, while a
     * download click in the guide keeps it so downloadEnded can show the next step.
     */
    internal fun hideButtonGuide() {
        buttonGuideShown = false
        val hideListener = object : Animation.AnimationListener{
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                requireView().findViewById<RelativeLayout>(R.id.guideBg).visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.buttonGuide).visibility = View.GONE
        hideGuideBg(hideListener)
        listener?.hideGuideBg()
    }

    /**
     * The background stays VISIBLE during the 1000 ms fade-out. The caller's listener sets it to
     * GONE when the animation ends.
     */
    private fun hideGuideBg(listener: Animation.AnimationListener? = null) {
        val animation = AlphaAnimation(1.0f, 0.0f).apply {
            duration = 1000
            listener?.let {
                this.setAnimationListener(it)
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.guideBg).startAnimation(animation)
        requireView().findViewById<RelativeLayout>(R.id.guideBg).visibility = View.VISIBLE
    }

    /**
     * Third tutorial step. It fades the background in, shows the bubble through
     * GuideAnimationListener, and stores a preference flag recording that this step was reached.
     */
    private fun showDownloadedGuide() {
        listener?.sendEvent("true", "true", "tutorial", "step_3", "true", "0", "")
        showGuideBg(GuideAnimationListener())
        downloadedGuideShown = true

        sharedPreferences.edit().putBoolean("shared_prefs_events", true).apply()
        listener?.showGuideDownloaded()
    }

    /**
     * Ends the tutorial. It hides the bubble, fades out the background, and tells the host to
     * undim its area.
     */
    private fun hideDownloadedGuide() {
       val hideListener = object : Animation.AnimationListener{
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                requireView().findViewById<RelativeLayout>(R.id.guideBg).visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        }

        downloadedGuideShown = false
        guideStarted = false
        requireView().findViewById<RelativeLayout>(R.id.downloadedGuide).visibility = View.GONE
        hideGuideBg(hideListener)
        listener?.hideGuideDownloaded()
    }

    /**
     * One repeat of a 500 ms pulse highlights the newly shown button.
     */
    private fun pulseDownloadButton() {
        requireView().findViewById<Button>(R.id.download)?.let {
            YoYo.with(Techniques.Pulse)
                .duration(500)
                .repeat(1)
                .playOn(it)
        }
    }


    /**
     * Reports a paste with the host of the address field. getHost returning null is sent as the
     * text 'null'.
     */
    override fun onTextPasted(text: String) {
        listener?.sendEvent(getHost(requireView().findViewById<MonitoringEditText>(R.id.url).text.toString()).toString(),
            "host", "browser", "copy_paste", getHost(requireView().findViewById<MonitoringEditText>(R.id.url).text.toString()).toString(),
            "5", getHost(requireView().findViewById<MonitoringEditText>(R.id.url).text.toString()).toString())
    }

    internal fun getHost(url: String): String? {
        if (!Patterns.WEB_URL.matcher(url).matches()) {
            return null
        }
        return when {
            url.contains("://") -> {
                val list = url.split("//")
                if (list.isNotEmpty() && list.size > 1) {
                    getHost(list[1])
                } else {
                    null
                }
            }
            url.contains("/") ->  {
                url.split("/")[0]
            }
            else ->  {
                url
            }
        }
    }

    /**
     * Skipped during the tutorial. It marks the script result as pending, then asks savefrom for
     * the page's download info. Facebook pages use another host, and the system property
     * 'savefrom.url' replaces either base URL when it is set.
     */
    private fun getRestResponse(pageUrl: String) {
        if (guideStarted) {
            return
        }
        mServer?.setMobileScriptResult(false)

        val retrofit = if (pageUrl.contains("facebook"))
            Retrofit.Builder()
            .baseUrl(System.getProperty("savefrom.url", "https://ds12.savefrom.net/"))
            .addConverterFactory(ScalarsConverterFactory.create())
            .build()
        else Retrofit.Builder()
            .baseUrl(System.getProperty("savefrom.url", "https://en.savefrom.net/"))
            .addConverterFactory(ScalarsConverterFactory.create())
            .build()

        val service = retrofit.create(HTMLService::class.java)

        val sfUrl = pageUrl.replaceFirst("m.vk", "vk")
        // The call is kept so updatePage can cancel it when the page changes.
        call = service.getHtml(checkUrlPrefix(sfUrl), "", 1, "en", "savefrom-android")

        call?.enqueue(object : Callback<String> {
            // Acts only while attached. An answer saying the site is unsupported shows a toast and
            // stops. Any other body, null included, goes to the local server.
            override fun onResponse(call: Call<String>, response: Response<String>) {
                listener?.writeLogs(response.body())
                if (activity != null) {
                    mHtmlResponse = response.body()
                    if (mHtmlResponse != null) {
                        if (mHtmlResponse?.contains("VideoDownloaderPro does not support downloading from this website") == true) {
                            Toast.makeText(requireActivity(), resources.getString(R.string.savefrom_does_not_support), Toast.LENGTH_SHORT).show()
                            return
                        }
                    }
                    mServer?.setSfResponse(response.body())
                    mServer?.setMobileScriptResultListener(this@BrowserFragment)
                    // the local server hands the response to the script, which reports back through JSInterface
                    requireView().findViewById<WebView>(R.id.webViewForDownloading).loadUrl("http://localhost:8080/android_asset/mobile_script.html")

                }
            }

            // A failed request ends the check with the button still hidden by updatePage.
            override fun onFailure(call: Call<String>, t: Throwable) {}
        })
    }

    /**
     * Clears processing so clicks no longer show the checking message, and reports
     * link_proceed_error with the host of the address field.
     */
    private fun errorEvent() {
        isUrlProcessing = false
        listener?.sendEventToFbWith2Parameters(getHost(requireView().findViewById<MonitoringEditText>(R.id.url).text.toString()).toString(), "url",
                insertMode, "mode", "browser", "link_proceed_error", getHost(requireView().findViewById<MonitoringEditText>(R.id.url).text.toString()).toString(),
                "5", getHost(requireView().findViewById<MonitoringEditText>(R.id.url).text.toString()).toString())
    }

    private fun checkUrlPrefix(sfUrl: String): String {
        var url = sfUrl
        if (url.length > 7) {
            val urlPrefix = url.substring(0, 7)

            if (urlPrefix != "http://") {
                val urlPrefixSecond = url.substring(0, 8)
                if (urlPrefixSecond != "https://") {
                    url = "http://$url"
                }
            }
        } else {
            url = "http://$url"
        }
        return url
    }

    /**
     * Start failures are logged, and the fragment keeps working without mServer.
     */
    private fun getServerInstance() {
        try {
            mServer = Server.getServer()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            mServer?.start()
        } catch (e: IOException) {
            Log.d("test_log", e.toString())
        }
    }

    /**
     * Sets up the hidden WebView that runs the result script. Its page can call the JSInterface
     * methods under the name 'android'.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebViewForDownloading() {
        requireView().findViewById<WebView>(R.id.webViewForDownloading).settings.javaScriptEnabled = true
        WebView.setWebContentsDebuggingEnabled(true)
        requireView().findViewById<WebView>(R.id.webViewForDownloading).addJavascriptInterface(JSInterface(), "android")
        requireView().findViewById<WebView>(R.id.webViewForDownloading).webChromeClient = WebChromeClient()
        requireView().findViewById<WebView>(R.id.webViewForDownloading).webViewClient = WebViewClient()
        requireView().findViewById<WebView>(R.id.webViewForDownloading).visibility = View.GONE
    }

    /**
     * A BrowserHome link or bookmark opens like typed input.
     */
    override fun urlClicked(url: String) {
        loadPage(url)
    }

    /**
     * The tutorial copies a file to external storage, so it needs write permission first; without
     * it the host is asked and nothing else happens. TutorialRunnable enables the button 2000 ms
     * later.
     */
    override fun tutorialClicked() {
        if (!App.isWritePermissionGranted) {
            listener?.getWritePermission()
            return
        }
        guideStarted = true
        loadPage(guideUrl)
        sharedPreferences.edit().putBoolean("is_tutorial_guide", true).apply()
        sharedPreferences.edit().putBoolean("show_home", true).apply()
        listener?.sendEvent("true", "true", "tutorial", "step_1", "true", "0", "")
        Handler().postDelayed(TutorialRunnable(this), 2000)
    }



    /**
     * Preselects the stored choice, or -1 when none is stored. The choice comes back in
     * qualitySelected.
     */
    override fun qualityClicked() {
        val qualityDialogFragment = QualityDialogFragment.newInstance(sharedPreferences.getInt("shared_prefs_quality", -1))
        qualityDialogFragment.listener = this
        qualityDialogFragment.show(childFragmentManager, QUALITY_DIALOG)
    }

    override fun qualitySelected(quality: Int) {
        sharedPreferences.edit().putInt("shared_prefs_quality", quality).apply()
        // 0 is the max-quality button in QualityDialogFragment. Every other value, -1 included, is
        // reported as prefer_speed.
        if (quality == 0) {
            sendQualityToAnalytic("prefer_quality")
        } else {
            sendQualityToAnalytic("prefer_speed")
        }
    }

    private fun sendQualityToAnalytic(preferQuality: String) {
        listener?.sendEvent("true", "true", "system", preferQuality, "true", "0", "")
    }

    /**
     * Clicks from BrowserHome go through the debounced subject.
     */
    override fun showDownloads() {
        showDownloads.onNext(Unit)
    }

    /**
     * A burst of clicks within 300 ms reaches the host once, after the last click.
     */
    private fun bindDownloads() {
        disposable = CompositeDisposable()
        showDownloads.debounce(300, TimeUnit.MILLISECONDS).subscribe {
            listener?.showDownloads()
        }.addTo(disposable)
    }


    /**
     * Adds a scheme if needed and returns the host. For example, 'vk.com/video' gives 'vk.com'. On
     * a malformed URL the input comes back unchanged.
     */
    internal fun getUrlHost(url: String): String {
        try {
            val parsedUrl = URL(checkUrlPrefix(url))
            return parsedUrl.host
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
        return url
    }

    /**
     * Only the first group of the parsed result is used. The work moves to the UI thread and is
     * skipped if the fragment is detached. An empty result ends as an error.
     */
    override fun onJSONParseFinished(list: ArrayList<ArrayList<DownloadObject>>) {
        activity?.let { activity ->
            activity.runOnUiThread(object : Runnable {
                override fun run() {
                    if (list.isNotEmpty() && list[0].isNotEmpty()) {
                        setDownloadButtonEnabled()
                        // Sorts the largest file first. For example, sizes 10, 30 and 20 MB become
                        // 30, 20 and 10.
                        if (list[0].size > 1) {
                            list[0].sortWith(DownloadObjectComparator())
                        }
                        // prefer the first (or last) entry that has audio and a known size
                        downloadObject = if (sharedPreferences.getInt("shared_prefs_quality", -1) == Quality.MAX_QUALITY.ordinal) {
                            // With max quality the largest qualifying entry wins, 30 MB above;
                            // otherwise the smallest wins. An entry with no audio or size 0 is
                            // taken only when no entry qualifies.
                            list[0].firstOrNull { !it.isNoAudio && it.filesize != 0L } ?: list[0].first()
                        } else {
                            list[0].lastOrNull { !it.isNoAudio && it.filesize != 0L } ?: list[0].last()
                        }
                        // The ssyoutube download starts here once. It keeps the page through the
                        // next pause and records the URL so a manual click is not repeated.
                        if (mustDownload) {
                            mustDownload = false
                            mustDestroy = false
                            downloadObject?.let {
                                listener?.onDownloadClick(it, currentUrl)
                                lastDownloadUrl = it.url
                            }
                        }
                        listener?.sendEventToFbWith2Parameters(getHost(requireView().findViewById<MonitoringEditText>(R.id.url).text.toString()).toString(),
                                "url", insertMode, "mode", "browser", "link_proceeded", getHost(requireView().findViewById<MonitoringEditText>(R.id.url).text.toString()).toString(),
                                "5", getHost(requireView().findViewById<MonitoringEditText>(R.id.url).text.toString()).toString())

                        isUrlProcessing = false
                    } else {
                        errorEvent()
                        setDownloadButtonDisabled()
                    }
                }
            })
        }
    }

    /**
     * Called when the script did not report a result; handled like an unsupported site.
     */
    override fun onNoMobileScriptResult() {
        errorEvent()
        setDownloadButtonDisabled()
    }


    /**
     * No ad is shown during the tutorial. Once loaded, the ad is shown if the fragment is still
     * attached.
     */
    private fun initInterstitialAd() {
        if (guideStarted) {
            return
        }
        if (activity != null) {
            // myTarget ad slot id
            mInterstitialAd = InterstitialAd(0, requireActivity())
        }
        mInterstitialAd?.setListener(object : InterstitialAd.InterstitialAdListener {
            override fun onLoad(ad: InterstitialAd) {
                if (activity != null) {
                    mInterstitialAd?.showDialog()
                }
            }

            override fun onNoAd(reason: String, ad: InterstitialAd) {}

            override fun onClick(ad: InterstitialAd) {}

            override fun onDismiss(ad: InterstitialAd) {}

            override fun onDisplay(ad: InterstitialAd) {}

            override fun onVideoCompleted(ad: InterstitialAd) {}
        })

        mInterstitialAd?.load()
    }

    /**
     * Records 'inapp_browser' as the insert mode when the text length changes by anything other
     * than one. This includes a paste or a setText call from this class.
     */
    private fun addTextWatcher() {
        requireView().findViewById<MonitoringEditText>(R.id.url).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                currentUrlLength = s!!.length
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    // a change of more than one character is treated as an insert
                    if (currentUrlLength - s.length != 1 && s.length - currentUrlLength != 1) {

                        val prefs = requireActivity().getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE)
                        // Writes at most once per 1000 ms; changes inside that window are not
                        // recorded.
                        if (System.currentTimeMillis() - prefs.getLong("insert_mode_time_label", 0) > 1000) {
                            val edit = prefs.edit()
                            edit.putLong("insert_mode_time_label", System.currentTimeMillis())
                            edit.putString("mode", "inapp_browser").apply()
                        }
                    }
                }

            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * Copies the sample asset to VideoDownloaderPro on external storage in 1024-byte chunks until
     * read returns -1. Any exception ends the copy with no report.
     */
    internal fun copyToDownloadFolder() {
        val inputStream: InputStream?
        var output: FileOutputStream? = null

        val am = activity?.assets
        try {
            inputStream = am?.open(FILE_NAME)
            java.io.File(Environment.getExternalStorageDirectory(), "VideoDownloaderPro").mkdir()
            output = FileOutputStream(
                Environment.getExternalStorageDirectory().toString()
                        + "/VideoDownloaderPro/$FILE_NAME"
            )

            val buffer = ByteArray(1024)
            var read = inputStream?.read(buffer)
            while (read != -1) {
                output.write(buffer, 0, read ?: 0)
                read = inputStream?.read(buffer)
            }
            inputStream?.close()
            output.flush()
            output.close()
        } catch (e: Exception) {
        }

    }

    /**
     * Shows the download section if it is hidden, then fills in the title, remaining time, size
     * and progress.
     */
    private fun downloadProgress(downloadedObj: DownloadedLiveDataObject) {
        if (requireView().findViewById<ConstraintLayout>(R.id.downloadSection).visibility == View.GONE) {
            requireView().findViewById<ConstraintLayout>(R.id.downloadSection).visibility = View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.downloadName).text = downloadedObj.title
        // CALCULATING_MARKER marks that the remaining time is still being calculated
        if (downloadedObj.timeLeft == Constants.CALCULATING_MARKER)
            requireView().findViewById<TextView>(R.id.time).text = resources.getString(R.string.calculate_the_time)
        else if (downloadedObj.timeLeft <= 60000 && downloadedObj.timeLeft / 1000 < 0)
            requireView().findViewById<TextView>(R.id.time).text = resources.getString(R.string.time_in_seconds, 0.toString())
        else if (downloadedObj.timeLeft <= 60000)
            requireView().findViewById<TextView>(R.id.time).text = resources.getString(R.string.time_in_seconds, (downloadedObj.timeLeft / 1000).toString())
        else if (downloadedObj.timeLeft > 60001) {
            // Longer times split into minutes and remaining seconds. For example, 125000 ms gives
            // 2 minutes and 5 seconds.
            val minute = (downloadedObj.timeLeft / 60000).toInt()
            requireView().findViewById<TextView>(R.id.time).text = resources.getString(
                R.string.time_in_minutes,
                minute.toString(),
                ((downloadedObj.timeLeft - minute * 60000) / 1000).toString()
            )
        }
        // Bytes to megabytes with one decimal. For example, 5452595 bytes gives 52 tenths, shown
        // as 5.2 Mb.
        requireView().findViewById<TextView>(R.id.size).text =
                "${(downloadedObj.size.toDouble() / 1024.0 / 1024.0 * 10.0).roundToInt().toDouble() / 10.0} Mb"

        requireView().findViewById<CustomProgressBar>(R.id.downloadProgress).setProgress(downloadedObj.progress)
    }



    /**
     * Passes BrowserHome events straight to the host.
     */
    override fun sendEvent(
        value: String,
        parameter: String,
        category: String,
        action: String,
        label: String,
        dimen: String,
        dimenValue: String
    ) {
        listener?.sendEvent(value, parameter, category, action, label, dimen, dimenValue)
    }



    inner class JSInterface {
        @JavascriptInterface
        fun getInfo(data: String) {
            // Marks the script result as received on the local server.
            mServer?.setMobileScriptResult(true)
            // A script answer with either failure text ends as an error. Any other answer is
            // parsed on a posted runnable.
            if (data.contains("VideoDownloaderPro does not support downloading from this website") || data.contains("The download link not found")) {
                errorEvent()
            } else {
                Handler().post(GetInfoRunnable(this@BrowserFragment, data))
            }
        }
    }


    inner class GuideAnimationListener : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {
        }

        override fun onAnimationEnd(animation: Animation?) {
            // The downloaded guide bubble appears only after the background has faded in.
            requireView().findViewById<RelativeLayout>(R.id.downloadedGuide).visibility = View.VISIBLE
        }

        override fun onAnimationStart(animation: Animation?) {
        }
    }

    // Takes the taps on the dimmed background, so the page under the guide is not touched.
    class GuideBgClickListener : View.OnClickListener {
        override fun onClick(v: View) {
        }
    }

    // The guide page gets no server answer: its download button is the bundled sample video.
    class TutorialRunnable(private val fragment: BrowserFragment) : Runnable {
        override fun run() {
            // The tutorial may have been closed, or the view destroyed, during the 2000 ms delay.
            if (!fragment.guideStarted || fragment.view == null) {
                return
            }
            fragment.isGuideUrl = true
            fragment.setDownloadButtonEnabled()
        }
    }

    class GetInfoRunnable(private val fragment: BrowserFragment, private val data: String) : Runnable {
        override fun run() {
            // Parses the data with the host of the current page. The result comes back in
            // onJSONParseFinished.
            JsonParseHelper(fragment).parseJSON(data, fragment.getUrlHost(fragment.currentUrl))
        }
    }

    // Largest file first: the first entry is the best quality, the last the fastest download.
    class DownloadObjectComparator : Comparator<DownloadObject> {
        override fun compare(o1: DownloadObject, o2: DownloadObject): Int = o2.filesize.compareTo(o1.filesize)
    }

    class DownloadClickListener(private val fragment: BrowserFragment) : View.OnClickListener {
        override fun onClick(v: View) {
            // Checks run in this order: tutorial, hidden button, missing object, then a repeat of
            // the last download URL.
            with(fragment) {
                // On the guide page the sample video is copied from the assets instead of downloaded.
                if (guideStarted || isGuideUrl) {
                    if (buttonGuideShown) {
                        hideButtonGuide()
                    }
                    // The sample copy also updates the badge and reports itself through
                    // downloadEnded as a finished download.
                    copyToDownloadFolder()
                    listener?.changeBadgesCount(FILE_NAME)
                    downloadEnded(FILE_NAME, hasDownloads)
                    return
                }
                if (!downloadEnabled) {
                    if (isUrlProcessing) {
                        checkingSiteForVideos()
                    }
                    return
                }
                val currentDownloadObject = downloadObject ?: return
                if (currentDownloadObject.url == lastDownloadUrl) {
                    fileIsDownloaded()
                    return
                }
                listener?.onDownloadClick(currentDownloadObject, currentUrl)
                lastDownloadUrl = currentDownloadObject.url
            }
        }
    }

    class DownloadEndedRunnable(private val fragment: BrowserFragment) : Runnable {
        override fun run() {
            // Uses the nullable view, because the view may be gone after the 2000 ms delay.
            fragment.view?.findViewById<LinearLayout>(R.id.snakeBar)?.visibility = View.GONE
        }
    }


    /**
     * Host contract: onAttach rejects any context that does not implement it, and onDetach clears
     * the reference.
     */
    interface BrowserFragmentListener {
        fun saveWebViewBundle(bundle: Bundle?)
        fun onDownloadClick(downloadObject: DownloadObject, host: String)
        fun getPosition(): Int
        fun changeBadgesCount(fileName: String)
        fun showDownloads()
        fun showGuideBg()
        fun hideGuideBg()
        fun showGuideDownloaded()
        fun hideGuideDownloaded()
        fun showDownloadedFolder()
        fun getWritePermission()
        fun writeLogs(logs: String?)
        fun sendEvent(value: String, parameter: String, category: String, action: String, label: String, dimen: String, dimenValue: String)
        fun sendEventToFbWith2Parameters(value: String, parameter: String, value1: String, parameter1: String, category: String, action: String, label: String, dimen: String, dimenValue: String)
    }
}
