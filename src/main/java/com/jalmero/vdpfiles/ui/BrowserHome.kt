/*
 * A custom LinearLayout serves as the home page of an in-app browser. It inflates its layout,
 * shows bookmark tiles, a URL field and icon buttons, and turns user actions into calls on a
 * BrowserHomeListener that the host sets. URLs come from pressing Enter or Done, from a
 * multi-character change to the field, from a bookmark tile, or from the clipboard icon, and every
 * path ends in urlClicked. Which tiles appear, and their font sizes, depend on
 * App.authentication.isUserActivated() and isRus at construction time. A shine animation repeats
 * while the view is visible and the guide is shown, and the shared isAnimationStopped flag ends
 * the loop.
 */
package com.jalmero.vdpfiles.ui

import android.animation.LayoutTransition
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.jalmero.vdpfiles.App
import com.jalmero.vdpfiles.R
import com.jalmero.vdpfiles.auth.isRus
import com.jalmero.vdpfiles.model.BookmarkUrls
import com.jalmero.vdpfiles.model.BookmarkUrlsHelper

class BrowserHome(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * inflate is called with attachToRoot true, so it returns this layout itself, and
     * view.findViewById and plain findViewById search the same tree.
     */
    private var view: View
    /**
     * Set by onVisibilityChanged and checked first in shineAnimation, so delayed runnables that
     * are still queued do nothing once the view is hidden.
     */
    private var isAnimationStopped: Boolean = false
    /**
     * Holds the field length just before each edit; onTextChanged compares it with the new length
     * to tell typing apart from pasting.
     */
    var currentUrlLength = 0
    /**
     * Every callback goes through ?., so events are silently dropped while no listener is set.
     */
    var listener: BrowserHomeListener? = null
    /**
     * Read only inside the tile click handlers, so it may be assigned after construction, but it
     * must be set before any bookmark tile is tapped.
     */
    lateinit var bookmarkUrlsHelper: BookmarkUrlsHelper

    private fun hideKeyboard() {
        val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    init {
        view = LayoutInflater.from(context).inflate(R.layout.browser_home_page, this, true)

        // The handlers wired here read bookmarkUrlsHelper only when clicked, so wiring them before
        // the lateinit property is assigned is fine.
        clicks()

        // CHANGING animates size and position changes of the children of midSection, for example
        // when sections are hidden or shown later.
        val transition = LayoutTransition()
        transition.enableTransitionType(LayoutTransition.CHANGING)
        view.findViewById<LinearLayout>(R.id.midSection).layoutTransition = transition

        view.findViewById<MonitoringEditText>(R.id.url).setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

                // For IME actions the event can be null, so ?. keeps the Enter check null-safe.
                // Returning false leaves the action unconsumed, so default handling still runs.
                if (event?.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    findViewById<MonitoringEditText>(R.id.url).clearFocus()
                    hideKeyboard()
                    listener?.urlClicked(v!!.text.toString())
                }

                return false
            }
        })

        // Activated users see youtube instead of vk. With isRus they also get smaller fonts, the
        // vkSecond and soundcloudSecond tiles instead of soundcloud, and a fixed bookmark row
        // width. Non-activated users who are not isRus only get the smaller fonts on four tiles.
        if (App.authentication.isUserActivated()) {
            if (isRus) {
                view.findViewById<TextView>(R.id.instagram).textSize = 13f
                view.findViewById<TextView>(R.id.facebook).textSize = 13f
                view.findViewById<TextView>(R.id.vimeo).textSize = 13f
                view.findViewById<TextView>(R.id.youtube).textSize = 13f
                view.findViewById<TextView>(R.id.vkSecond).textSize = 13f
                view.findViewById<TextView>(R.id.soundcloudSecond).textSize = 13f

                view.findViewById<TextView>(R.id.vkSecond).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.soundcloudSecond).visibility =
                    View.VISIBLE
                view.findViewById<TextView>(R.id.soundcloud).visibility = View.GONE

                findViewById<LinearLayout>(R.id.topBookmarksSection).layoutParams.width =
                    context.resources.getDimensionPixelSize(R.dimen.bookmarks_width)
            }

            view.findViewById<TextView>(R.id.vk).visibility = View.GONE
            view.findViewById<TextView>(R.id.youtube).visibility = View.VISIBLE
        } else {
            if (!isRus) {
                view.findViewById<TextView>(R.id.instagram).textSize = 13f
                view.findViewById<TextView>(R.id.facebook).textSize = 13f
                view.findViewById<TextView>(R.id.vimeo).textSize = 13f
                view.findViewById<TextView>(R.id.soundcloud).textSize = 13f
            }
        }

        addTextWatcher()
    }

    private fun addTextWatcher() {
        findViewById<MonitoringEditText>(R.id.url).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // A null sequence throws here instead of leaving the stored length stale.
                currentUrlLength = s?.length ?: throw NullPointerException()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The empty check also covers the setText("") below. That call fires the watcher
                // again with an empty sequence, so without this check the clearing would run the
                // length test as well.
                if (s != null && s.isNotEmpty()) {
                    // Anything other than typing or deleting a single character is treated as a pasted URL
                    if (currentUrlLength - s.length != 1 && s.length - currentUrlLength != 1) {
                        findViewById<MonitoringEditText>(R.id.url).clearFocus()
                        findViewById<MonitoringEditText>(R.id.url).setText("")
                        hideKeyboard()
                        listener?.urlClicked(s.toString())
                    }
                }
            }

        })
    }

    /**
     * Both soundcloud variants, and both vk variants, open the same URL, so the tile chosen at
     * init behaves the same either way. Only the soundcloud tiles go through bookmarkClick and
     * therefore also send an event.
     */
    private fun clicks() {
        view.findViewById<TextView>(R.id.soundcloud)
            .setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    bookmarkClick(bookmarkUrlsHelper.getUrl(BookmarkUrls.SOUNDCLOUD))
                }
            })

        view.findViewById<TextView>(R.id.soundcloudSecond)
            .setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    bookmarkClick(bookmarkUrlsHelper.getUrl(BookmarkUrls.SOUNDCLOUD))
                }
            })

        view.findViewById<TextView>(R.id.instagram)
            .setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    listener?.urlClicked(bookmarkUrlsHelper.getUrl(BookmarkUrls.INSTAGRAM))
                }
            })

        view.findViewById<TextView>(R.id.odnoklassniki)
            .setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    listener?.urlClicked(bookmarkUrlsHelper.getUrl(BookmarkUrls.OK))
                }
            })

        view.findViewById<TextView>(R.id.facebook)
            .setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    listener?.urlClicked(bookmarkUrlsHelper.getUrl(BookmarkUrls.FB))
                }
            })

        view.findViewById<TextView>(R.id.twitter)
            .setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    listener?.urlClicked(bookmarkUrlsHelper.getUrl(BookmarkUrls.TWITTER))
                }
            })

        view.findViewById<TextView>(R.id.vk).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                listener?.urlClicked(bookmarkUrlsHelper.getUrl(BookmarkUrls.VK))
            }
        })

        view.findViewById<TextView>(R.id.vkSecond).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                listener?.urlClicked(bookmarkUrlsHelper.getUrl(BookmarkUrls.VK))
            }
        })

        view.findViewById<TextView>(R.id.vimeo).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                listener?.urlClicked(bookmarkUrlsHelper.getUrl(BookmarkUrls.VIMEO))
            }
        })

        view.findViewById<TextView>(R.id.tikTok).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                listener?.urlClicked(bookmarkUrlsHelper.getUrl(BookmarkUrls.TIKTOK))
            }
        })

        view.findViewById<TextView>(R.id.youtube).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                listener?.urlClicked(bookmarkUrlsHelper.getUrl(BookmarkUrls.YOUTUBE))
            }
        })

        view.findViewById<RelativeLayout>(R.id.showGuide).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                listener?.tutorialClicked()
            }
        })

        view.findViewById<ImageView>(R.id.settings).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                listener?.qualityClicked()
            }
        })

        view.findViewById<ImageView>(R.id.downloads).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                listener?.showDownloads()
            }
        })

        view.findViewById<ImageView>(R.id.linkIcon).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                val clipboard: ClipboardManager =
                    context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

                val clip: ClipData? = clipboard.primaryClip
                var text: CharSequence? = null

                if (clip != null) {
                    // Only the last item of the clip is used. Its text is null for items that
                    // carry no text, and in that case the tap does nothing.
                    text = clip.getItemAt(clip.itemCount - 1)?.text
                }

                if (!(text == null || text.isEmpty())) {
                    listener?.urlClicked(text.toString())
                    // Records copy-paste mode only after a non-empty clipboard value has been
                    // handed to the listener.
                    setCopyPasteMode()
                }
            }
        })
    }

    /**
     * Opens the URL and then reports the click, passing the URL as both the value and the label,
     * with "0" as the dimension and an empty dimension value.
     */
    private fun bookmarkClick(url: String) {
        listener?.urlClicked(url)

        listener?.sendEvent(url, "url", "browser", "bookmarks_click", url, "0", "")
    }

    /**
     * Implemented by the host. urlClicked receives every URL this view produces, and the other
     * methods report the icon buttons and analytics events.
     */
    interface BrowserHomeListener {
        fun qualityClicked()
        fun urlClicked(url: String)
        fun showDownloads()
        fun sendEvent(value: String, parameter: String, category: String, action: String, label: String, dimen: String, dimenValue: String)
        fun tutorialClicked()
    }

    /**
     * Stores a timestamp and the mode string in "shared_prefs_events". Both edits share one
     * editor, so the single apply() writes them together, without waiting on the calling thread.
     */
    private fun setCopyPasteMode() {
        val activityPrefs : SharedPreferences = context.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE)
        val editor : SharedPreferences.Editor = activityPrefs.edit()
        editor.putLong("insert_mode_time_label", System.currentTimeMillis())
        editor.putString("mode", "copy_paste").apply()
    }

    /**
     * Fires when this view or one of its ancestors changes visibility. Each change to VISIBLE
     * schedules the shine to start one second later.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        isAnimationStopped = visibility != VISIBLE

        if (!isAnimationStopped) {
            // A Handler with no arguments binds to the calling thread's looper, which is the UI
            // thread for view callbacks.
            Handler().postDelayed(
                object : Runnable {
                    override fun run() {
                        shineAnimation()
                    }
                }, 1000
            )
        }
    }

    internal fun shineAnimation() {
        if (isAnimationStopped) return

        // Moving the shine by the button width plus its own width carries it fully across.
        // Example: a 300 px button and a 40 px shine give a 340 px move. Before layout both widths
        // are 0, so the move is 0.
        val parentWidth = view.findViewById<View>(R.id.buttonBg).width.toFloat()
        val shineWidth = findViewById<ImageView>(R.id.shine).width.toFloat()
        val transAnimation =
            TranslateAnimation(0f, parentWidth + shineWidth, 0f, 0f)
        transAnimation.duration = 1000
        // With fillAfter false the shine jumps back to its starting place when the run ends, ready
        // for the next pass.
        transAnimation.fillAfter = false
        transAnimation.interpolator = AccelerateDecelerateInterpolator()
        transAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // Each cycle is a one-second sweep and a three-second pause. The loop keeps going
                // only while showGuide is visible, and the check at the top of shineAnimation
                // stops it once this view is hidden.
                if (findViewById<RelativeLayout>(R.id.showGuide).visibility == VISIBLE) {
                    Handler().postDelayed(
                        object : Runnable {
                            override fun run() {
                                shineAnimation()
                            }
                        }, 3000
                    )
                }
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })

        findViewById<ImageView>(R.id.shine).startAnimation(transAnimation)
    }

    /**
     * The host reports the keyboard state. Opening the keyboard hides the top section and the
     * paste icon and shows a cursor. Closing it restores them and clears the field. That
     * setText("") reaches the watcher with an empty sequence, so nothing is submitted.
     */
    fun keyboardIsOpened(isOpened: Boolean) {
        if (isOpened) {
            view.findViewById<RelativeLayout>(R.id.topSection)
                .visibility = View.GONE
            view.findViewById<ImageView>(R.id.linkIcon)
                .visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.urlContainer)
                .setBackgroundResource(R.color.browserBg)

            view.findViewById<MonitoringEditText>(R.id.url).isCursorVisible = true
        } else {
            view.findViewById<RelativeLayout>(R.id.topSection)
                .visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.linkIcon)
                .visibility = View.VISIBLE
            view.findViewById<MonitoringEditText>(R.id.url).setText("")
            view.findViewById<MonitoringEditText>(R.id.url).clearFocus()
            view.findViewById<MonitoringEditText>(R.id.url).isCursorVisible = false
            view.findViewById<LinearLayout>(R.id.urlContainer).background = null
        }
    }

    /**
     * Only swaps the icon. The downloads click handler is the same either way.
     */
    fun setHasDownloads(hasDownloads: Boolean) {
        view.findViewById<ImageView>(R.id.downloads).setImageResource(
            if (hasDownloads) {
                R.drawable.ic_has_downloads
            } else {
                R.drawable.ic_downloads
            }
        )
    }
}
