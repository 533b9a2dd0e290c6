/*
 * Turns a link that is typed, pasted, shared or restored into a list of download choices. A valid
 * link is sent through Retrofit to a remote HTML endpoint, and the returned page is handed to the
 * local `Server`. The hidden WebView then loads a bundled script page from localhost:8080, and
 * that script answers through `JSInterface.getInfo`. The answer is checked in `parseJson`, turned
 * into grouped `DownloadObject` lists by `JsonParseHelper`, and shown in the RecyclerView by
 * `loadSfResponse`, while a progress animation runs from start to finish. Across view recreation,
 * `onDestroyView` packs the result into `mSavedState`, and `onCreateView` unpacks it through
 * `GetBundleDataRunnable`. Native, banner and interstitial ads are loaded alongside; the
 * interstitial's timing depends on `mCurrentTime`.
 */
package com.jalmero.vdpfiles.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.jalmero.vdpfiles.R;
import com.jalmero.vdpfiles.activity.DownloadTutorialActivity;
import com.jalmero.vdpfiles.activity.MainActivity;
import com.jalmero.vdpfiles.adapter.VidachaRecyclerAdapter;
import com.jalmero.vdpfiles.helper.AnalyticHelper;
import com.jalmero.vdpfiles.helper.ButtonAnimatorHelper;
import com.jalmero.vdpfiles.helper.GetBundleDataRunnable;
import com.jalmero.vdpfiles.helper.JsonParseHelper;
import com.jalmero.vdpfiles.interfaceHelper.GetCurrentStateProcessingLinkFragmentListener;
import com.jalmero.vdpfiles.interfaceHelper.OnFileDownloadedInProcessingLinkFragmentListener;
import com.jalmero.vdpfiles.model.Constants;
import com.jalmero.vdpfiles.model.CustomProgressBar;
import com.jalmero.vdpfiles.model.DownloadObject;
import com.jalmero.vdpfiles.model.InterstitialAdController;
import com.jalmero.vdpfiles.service.HTMLService;
import com.jalmero.vdpfiles.service.Server;
import com.my.target.ads.InterstitialAd;
import com.my.target.ads.MyTargetView;
import com.my.target.common.models.ImageData;
import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.banners.NativePromoBanner;
import com.my.target.nativeads.factories.NativeViewsFactory;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ProcessingLinkFragment extends Fragment implements View.OnClickListener, Server.MobileScriptResultListener, VidachaRecyclerAdapter.OnDownloadClickListener, JsonParseHelper.OnJSONParseFinishedListener, GetBundleDataRunnable.OnGetBundleDataListener, CustomProgressBar.OnProgressChangedListener, GetCurrentStateProcessingLinkFragmentListener {

    /**
     * Static flag that `onCreateView` resets to false each time the view is built.
     */
    private static boolean mMobileScriptResult;
    private ImageView mIvClearEditText;
    private ImageView mIvAdIcon;
    private NestedScrollView mSvBody;
    private EditText mEtLink;
    private RatingBar mRbAdRating;
    private RelativeLayout mRlBanner;
    private TextView mTvAdAdvertisingLabel;
    private TextView mTvAdAgeRestrictions;
    private TextView mTvAdTitle;
    private TextView mTvAdDescription;
    private TextView mTvAdVotes;
    private TextView mTvLoadPercentage;
    private TextView mTvProcessing;
    private RecyclerView mRvVidacha;
    private ConstraintLayout mClClipboard;
    private ConstraintLayout mClHowToDownload;
    private ConstraintLayout mClImageView;
    private ConstraintLayout mClInstruction;
    private ConstraintLayout mClResult;
    private WebView mWebView;
    /**
     * URL restored from the saved bundle, and null until a restore happens. The text watcher
     * compares the field with it to redisplay the saved result instead of processing again.
     */
    private String mCurrentUrl;
    private String mYoutubeUrl;
    /**
     * True after a restore; pasting or pressing the go button clears it. It gates the chained
     * result-page native ad and the auto-scroll when the 300x250 banner loads.
     */
    private boolean isRestoreState = false;
    /**
     * Bundle written in `onDestroyView` and read in the next `onCreateView`; it lives only as long
     * as this fragment instance.
     */
    private Bundle mSavedState;
    private View mViewNativeAdMainContainer;
    private View mViewNativeAdVidachaContainer;
    /**
     * Current result: an outer list of groups, each an inner list of `DownloadObject`s.
     * `isMultipleResult` counts the groups, and the go-button fallback downloads the first item of
     * the first group.
     */
    private ArrayList<ArrayList<DownloadObject>> mAlPlaylistDownloadObjects;
    private ArrayList<DownloadObject> mAlDownloadObjects = new ArrayList<>();
    private ImageView mIvArrowDown;
    private Button mBtnShowWebView;
    private MyTargetView mBannerAd;
    private MyTargetView mBannerAd300x250;
    private InterstitialAd mInterstitialAd;
    private NativeAd mNativeAd;
    private SharedPreferences mSharedPreferences;
    /**
     * Set to 0 when processing starts and to the wall-clock time when the result is shown. The
     * interstitial listener uses it to decide whether to show a loaded ad.
     */
    private long mCurrentTime;
    /**
     * Milliseconds from processing start to result display, as returned by
     * `finishProgressBarUrlProcessing` and sent with the `vidacha_show` event.
     */
    private long mProcessingLinkTime;
    private long mProcessingLinkStartTime;
    /**
     * Field length just before each edit; `onTextChanged` uses it to tell a one-character
     * keystroke from a paste or replacement.
     */
    private int mCurrentUrlLength;
    /**
     * Drives the `progress` property of `mPbProcessingUrl`. It is replaced on start and on finish,
     * and must exist before `cancelProcessingUrlProgressBar` runs.
     */
    private ObjectAnimator mOaUrlProcessing;
    private CustomProgressBar mPbProcessingUrl;
    private DownloadObject mCurrentDownloadObject;
    private String mHtmlResponse;

    private Server mServer;
    private VidachaRecyclerAdapter mVidachaRecyclerAdapter;
    private Activity mActivity;

    private NoYoutubeDialogFragment mDfNoYoutube;
    private UpdateApkDialogFragment mDfUpdateApk;
    private TextWatcher mTwEditText;
    private AnalyticHelper mAnalyticHelper;
    private NotificationManagerCompat mNotificationManagerCompat;
    private NotificationCompat.Builder mNotifBuilder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_processing_link, container, false);
        // A saved result is unpacked on a separate thread. `onGetBundleData` posts the text change
        // to the UI thread, so it runs after this method has assigned `mEtLink` and the watcher.
        if (mSavedState != null) {
            new Thread(new GetBundleDataRunnable(mSavedState, this)).start();
        }
        mActivity = getActivity();
        mAnalyticHelper = new AnalyticHelper(getActivity());
        // Fetches the remote interstitial flag into shared preferences; `startUrlProcessing` reads
        // it one second after each start.
        checkInterstitialAd();
        // Hidden button that reloads the script page from the local server, the same load
        // `getRestResponse` issues.
        mBtnShowWebView = view.findViewById(R.id.button2);
        mBtnShowWebView.setVisibility(View.GONE);
        mBtnShowWebView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWebView.loadUrl("http://localhost:8080/android_asset/mobile_script.html");
            }
        });
        mWebView = view.findViewById(R.id.web_view);
        // The JavaScript bridge and clients must be set up before any script page load, or
        // `getInfo` would never be reached.
        initWebView(mWebView);
        mIvClearEditText = view.findViewById(R.id.image_view_clear_edit_text);
        mIvClearEditText.setOnClickListener(this);
        mClImageView = view.findViewById(R.id.constraint_layout_image_view_load_url);
        mClImageView.setOnClickListener(this);
        mClClipboard = view.findViewById(R.id.constraint_layout_clipboard);
        mClClipboard.setOnClickListener(this);
        mClHowToDownload = view.findViewById(R.id.constraint_layout_how_to_download);
        mClHowToDownload.setOnClickListener(this);
        mSvBody = view.findViewById(R.id.scroll_view_body);
        // Turning off nested scrolling here, together with the layout manager below, leaves all
        // vertical scrolling to the outer scroll view.
        mSvBody.setNestedScrollingEnabled(false);
        mIvArrowDown = view.findViewById(R.id.image_view_load_url);
        mIvArrowDown.setVisibility(View.GONE);
        mViewNativeAdMainContainer = view.findViewById(R.id.native_ad_container_main);
        mViewNativeAdVidachaContainer = view.findViewById(R.id.native_ad_container_vidacha);
        mClInstruction = view.findViewById(R.id.constraint_layout_instruction);
        mClResult = view.findViewById(R.id.constraint_layout_result);
        mRlBanner = view.findViewById(R.id.relative_layout_banner);
        mTvProcessing = view.findViewById(R.id.text_view_go);
        mTvLoadPercentage = view.findViewById(R.id.text_view_load_percentage);
        mRvVidacha = view.findViewById(R.id.recycler_view_vidacha);
        mPbProcessingUrl = view.findViewById(R.id.progress_bar_url_processing);
        mPbProcessingUrl.setOnProgressChangedListener(this);

        // This anonymous subclass always answers false, so the `isScrollEnabled` flag of
        // `CustomLinearLayoutManager` has no effect on this instance.
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRvVidacha.setLayoutManager(layoutManager);

        mClResult.setVisibility(View.GONE);
        mViewNativeAdMainContainer.setVisibility(View.GONE);
        mTvLoadPercentage.setVisibility(View.GONE);

        // The clear icon starts visible only when a restored URL exists.
        if (mCurrentUrl == null) {
            mIvClearEditText.setVisibility(View.GONE);
        } else {
            mIvClearEditText.setVisibility(View.VISIBLE);
        }

        mDfNoYoutube = new NoYoutubeDialogFragment();

        mMobileScriptResult = false;
        mEtLink = view.findViewById(R.id.edit_text_link);
        // Attached only after every view the watcher touches has been looked up, because setting
        // text from a restore or share fires it at once.
        mEtLink.addTextChangedListener(getTextWatcher());

        // The local server must be running before processing, since the WebView loads the script
        // page from localhost:8080 through it.
        getServerInstance();
        createNotificationChannel();
        // Main-page native ad; when it loads after a restore, its listener also starts the
        // result-page ad.
        initNativeAd(mViewNativeAdMainContainer, 0);
        initBannerAd();

        if (mEtLink.getText().toString().equals("")) {
            ((MainActivity) getActivity()).setProgressBar(false);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, not only on first display.
        mAnalyticHelper.sendDataAnalytics("main_page_show", "true", "true", "main_page", "show", "true", null, 0);

        // A shared link arrives as an argument. Setting it into the field fires the watcher, which
        // processes the link. The arguments are cleared so a later resume does not insert the link
        // again.
        if (getArguments() != null) {
            mYoutubeUrl = getArguments().getString("bundle_share_youtube");
            if (mYoutubeUrl != null) {
                mEtLink.setText(mYoutubeUrl);
                mAnalyticHelper.sendDataAnalytics("main_page_link_insert_share_youtube", "youtu.be", "host", "main_page", "link_insert_share_youtube", "true", "youtu.be", 4);
            }
            mYoutubeUrl = null;
            getArguments().clear();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the quality picker. The chosen `DownloadObject` replaces the entry at
        // `position` in the adapter (0 if none was sent), and the activity is told the new choice
        // along with the link's host.
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.TARGET_FRAGMENT_REQUEST_CODE) {
            DownloadObject object = data.getParcelableExtra("download_object_user_choice");
            int position = data.getIntExtra("position", 0);

            mVidachaRecyclerAdapter.changeQuality(position, object);
            mAnalyticHelper.sendDataAnalytics("vidacha_quality_changed", object.getSubname(), "quality", null, null, null, null, 0);

            OnQualityChangedListener listener = (OnQualityChangedListener) getActivity();
            if (listener != null) {
                listener.onQualityChanged(object, getUrlHost(mEtLink.getText().toString()));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The bundle is replaced on every view destruction. With no result it stays empty, yet
        // `onCreateView` still hands it to `GetBundleDataRunnable`.
        mSavedState = new Bundle();
        if (mAlPlaylistDownloadObjects != null) {
            // Each group goes under its own indexed key plus a count, e.g. two groups give
            // `array_list_result0`, `array_list_result1` and a count of 2.
            for (int i = 0; i < mAlPlaylistDownloadObjects.size(); i++) {
                mSavedState.putParcelableArrayList("array_list_result" + i, mAlPlaylistDownloadObjects.get(i));
            }
            mSavedState.putInt("array_list_result_count", mAlPlaylistDownloadObjects.size());
            mSavedState.putString("current_url", mEtLink.getText().toString());
            mSavedState.putBoolean("is_restore_state", true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The local server lives as long as the fragment, not its view, because `mSavedState`
        // reuse keeps the same instance across view recreation.
        mServer.stop();
        if (mBannerAd != null) {
            mBannerAd.destroy();
        }
        if (mBannerAd300x250 != null) {
            mBannerAd300x250.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clearing the text fires the watcher with an empty string, which resets the screen to
            // the instruction layout and hides the clear icon.
            case R.id.image_view_clear_edit_text:
                new ButtonAnimatorHelper().initial(mIvClearEditText, getResources().getDrawable(R.drawable.ic_baseline_close_24px_click_state), getResources().getDrawable(R.drawable.ic_baseline_close_24px));
                mEtLink.setText("");
                mIvArrowDown.setVisibility(View.GONE);
                mTvLoadPercentage.setVisibility(View.GONE);
                mIvClearEditText.setVisibility(View.GONE);
                break;
            // Pastes the text of the first clipboard item. A paste usually changes the length by
            // more than one, so the watcher validates the text and may start processing.
            case R.id.constraint_layout_clipboard:
                isRestoreState = false;
                if (getActivity() != null) {
                    ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = clipboardManager.getPrimaryClip();
                    if (clipData != null) {
                        if (clipData.getItemAt(0).getText() != null) {
                            String clipboardString = clipData.getItemAt(0).getText().toString();
                            mEtLink.setText(clipboardString);
                        }
                    } else {
                        // The toast appears only when there is no clip at all; a clip whose first
                        // item has no text does nothing.
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_data_in_clipboard), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.constraint_layout_how_to_download:
                startActivity(new Intent(getActivity(), DownloadTutorialActivity.class));
                break;
            // The go button has two roles. With the arrow visible, a result is on screen and the
            // button downloads the current choice; otherwise it starts processing the typed link.
            case R.id.constraint_layout_image_view_load_url:
                new ButtonAnimatorHelper().initial(mClImageView, getResources().getDrawable(R.drawable.button_style_go_click_state), getResources().getDrawable(R.drawable.button_style_go));
                if (mIvArrowDown.getVisibility() == View.VISIBLE) {
                    if (mVidachaRecyclerAdapter != null) {
                        DownloadObject currentAdapterDownloadObject = mVidachaRecyclerAdapter.getCurrentDownloadObjectForArrowButton();

                        OnDownloadClickListener listener = (OnDownloadClickListener) getActivity();
                        if (listener != null) {
                            if (currentAdapterDownloadObject != null) {
                                // A copy of the adapter's object is sent so its canceled flag
                                // keeps its old value, while the adapter's own object is reset to
                                // not canceled for the next click.
                                DownloadObject currentDownloadObject = new DownloadObject(currentAdapterDownloadObject.getUrl(), currentAdapterDownloadObject.getName(), currentAdapterDownloadObject.getSubname(), currentAdapterDownloadObject.isNoAudio(), currentAdapterDownloadObject.getTitle(), currentAdapterDownloadObject.getImage(), currentAdapterDownloadObject.getFilesize(), currentAdapterDownloadObject.getDuration(), currentAdapterDownloadObject.isCanceled());
                                currentAdapterDownloadObject.setCanceled(false);
                                listener.onDownloadClick(currentDownloadObject, getUrlHost(mEtLink.getText().toString()));
                            } else {
                                // With no current choice in the adapter, the first item of the
                                // first group is downloaded.
                                listener.onDownloadClick(mAlPlaylistDownloadObjects.get(0).get(0), getUrlHost(mEtLink.getText().toString()));
                            }
                        }
                    }
                } else {
                    isRestoreState = false;
                    // Links containing "youtu" are cleared, and a dialog is shown instead of
                    // processing.
                    if (mEtLink.getText().toString().contains("youtu")) {
                        if (getFragmentManager() != null) {
                            mEtLink.setText("");
                            mDfNoYoutube.show(getFragmentManager(), "dialog_fragment_tag_no_youtube");
                        }
                    } else {
                        if (!mEtLink.getText().toString().equals("")) {
                            startUrlProcessing();
                        } else {
                            // An empty field opens the tutorial instead of processing.
                            startActivity(new Intent(getActivity(), DownloadTutorialActivity.class));
                        }
                        mAnalyticHelper.sendDataAnalytics("main_page_button_pressed", "true", "true", "main_page", "button_pressed", "true", null, 0);
                    }
                }
                break;
        }
    }

    private void createNotificationChannel() {
        if (getActivity() != null) {
            // Notification channels exist only from Android 8.0 (API 26), so the channel is
            // created only there. Older versions use the builder alone with the same channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = Constants.ARGS_KEY_NOTIF_CHANNEL_NAME;
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel notificationChannel = new NotificationChannel(Constants.ARGS_KEY_NOTIF_CHANNEL_ID, name, importance);
                NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // Manager and builder are kept in fields for later notifications; both stay null if
            // the fragment had no activity.
            mNotificationManagerCompat = NotificationManagerCompat.from(getActivity());
            mNotifBuilder = new NotificationCompat.Builder(getActivity(), Constants.ARGS_KEY_NOTIF_CHANNEL_ID);
        }

    }

    private void initWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        // Remote WebView debugging is enabled only when the app is built debuggable.
        if ((webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Exposed to page scripts as `window.android`; the script page returns its result through
        // `android.getInfo(...)`.
        webView.addJavascriptInterface(new JSInterface(), "android");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        // A plain client keeps page navigation inside this WebView instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setVisibility(View.GONE);
    }

    private void getServerInstance() {
        // If the singleton cannot be created, the method returns with `mServer` unset and the
        // server is not started.
        try {
            mServer = Server.getServer();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        try {
            // A start failure is only logged; the Wi-Fi address read after `start` is not stored.
            mServer.start();
            ((WifiManager) Objects.requireNonNull(getActivity()).getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress();
        } catch (IOException e) {
            Log.d("test_log", e.toString());
        }
    }

    private void getRestResponse(String url) {
        // The base URL can be overridden through a JVM system property, with a built-in default.
        String BASE_URL = System.getProperty("savefrom.url", "https://en.savefrom.net/");

        Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(ScalarsConverterFactory.create()).build();

        HTMLService service = retrofit.create(HTMLService.class);

        // The link is normalised with a scheme first. The scalars converter returns the response
        // body as a raw String.
        Call<String> callHtml = service.getHtml(checkUrlPrefix(url), "", 1, "en", "savefrom-android");
        callHtml.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Retrofit delivers Android callbacks on the main thread, so views are touched
                // directly. The activity check skips work once the fragment is detached.
                if (getActivity() != null) {
                    mHtmlResponse = response.body();
                    // A page containing this marker text counts as an unsupported site: progress
                    // is reset and the error is logged with the host.
                    if (mHtmlResponse != null && mHtmlResponse.contains("VideoDownloaderPro does not support downloading from this website")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.savefrom_does_not_support), Toast.LENGTH_SHORT).show();
                        cancelProcessingUrlProgressBar();
                        mAnalyticHelper.sendDataAnalytics("vidacha_error_other", getUrlHost(mEtLink.getText().toString()), "host", "vidacha", "error", "other", getUrlHost(mEtLink.getText().toString()), 2);

                    } else {
                        // The page is handed to the local server, and the fragment registers for
                        // its no-result callback. The WebView then loads the script page, whose
                        // answer returns through `JSInterface.getInfo`.
                        mServer.setSfResponse(response.body());
                        mServer.setMobileScriptResultListener(ProcessingLinkFragment.this);
                        mWebView.loadUrl("http://localhost:8080/android_asset/mobile_script.html");
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a network failure the progress bar is reset and the same unsupported-site
                // message is shown.
                if (getActivity() != null && isAdded()) {
                    cancelProcessingUrlProgressBar();
                    Toast.makeText(getActivity(), getResources().getString(R.string.savefrom_does_not_support), Toast.LENGTH_SHORT).show();
                    mAnalyticHelper.sendDataAnalytics("vidacha_error_other", getUrlHost(mEtLink.getText().toString()), "host", "vidacha", "error", "other", getUrlHost(mEtLink.getText().toString()), 2);
                }
            }

        });
    }

    private String checkUrlPrefix(String url) {
        // checking to full url with  http:// or https://
        if (url.length() > 7) {
            if ((url.substring(0, 7).equals("http://")) || (url.substring(0, 8).equals("https://"))) {
                return url;
            } else {
                return "http://" + url;
            }
        } else {
            return "http://" + url;
        }
    }

    /**
     * The whole lowercased string must match the platform's web URL pattern; a link surrounded by
     * other text fails.
     */
    private boolean isValidUrl(String url) {
        Pattern p = Patterns.WEB_URL;
        Matcher m = p.matcher(url.toLowerCase());
        return m.matches();
    }

    private TextWatcher getTextWatcher() {
        mTwEditText = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the pre-edit length so `onTextChanged` can compare the two lengths.
                mCurrentUrlLength = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field here re-enters the watcher with empty text, which resets the
                // screen.
                if (mEtLink.getText().toString().contains("youtu")) {
                    if (getFragmentManager() != null) {
                        mAnalyticHelper.sendDataAnalytics("main_page_link_insert", "true", "true", "main_page", "link_insert", getUrlHost(mEtLink.getText().toString()), null, 0);
                        mEtLink.setText("");
                        mDfNoYoutube.show(getFragmentManager(), "dialog_fragment_tag_no_youtube");
                    }
                } else {
                    // Text equal to the restored URL shows the saved result again without a
                    // network call: progress is zeroed and the kept adapter is reattached.
                    if (s.toString().equals(mCurrentUrl) && !s.toString().equals("")) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mPbProcessingUrl.setProgress(0);
                                    mIvClearEditText.setOnClickListener(ProcessingLinkFragment.this);
                                    mClResult.setVisibility(View.VISIBLE);
                                    mIvClearEditText.setVisibility(View.VISIBLE);
                                    mRlBanner.setVisibility(View.GONE);
                                    mClInstruction.setVisibility(View.GONE);
                                    mTvProcessing.setVisibility(View.GONE);
                                    mIvArrowDown.setVisibility(View.VISIBLE);
                                    mRvVidacha.setAdapter(mVidachaRecyclerAdapter);
                                    ((MainActivity) getActivity()).setProgressBar(false);
                                }
                            });
                        }
                    } else {
                        // Any other text returns the screen to the instruction layout before
                        // deciding whether to process.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mClResult.setVisibility(View.GONE);
                                    mRlBanner.setVisibility(View.VISIBLE);
                                    mClInstruction.setVisibility(View.VISIBLE);
                                    mTvProcessing.setVisibility(View.VISIBLE);
                                    mIvArrowDown.setVisibility(View.GONE);
                                    ((MainActivity) getActivity()).setProgressBar(false);
                                }
                            });
                        }
                        mIvClearEditText.setVisibility(View.VISIBLE);
                        if (s.length() == 0) {
                            mIvClearEditText.setVisibility(View.GONE);
                        } else if (mCurrentUrlLength - s.length() != 1 && s.length() - mCurrentUrlLength != 1) {
                            if (isValidUrl(s.toString())) {
                                startUrlProcessing();
                            } else {
                                if (s.toString().equals("")) {
                                    mClResult.setVisibility(View.GONE);
                                    mRlBanner.setVisibility(View.VISIBLE);
                                    mClInstruction.setVisibility(View.VISIBLE);
                                    mIvArrowDown.setVisibility(View.GONE);
                                } else {
                                    // Text that is not a valid URL is only logged, with the raw
                                    // text.
                                    mAnalyticHelper.sendDataAnalytics("main_page_link_insert_error", mEtLink.getText().toString(), "link_text", "main_page", "link_insert_error", mEtLink.getText().toString(), null, 0);
                                }
                            }
                        }
                        // Every edit outside the restore path marks the server's script result as
                        // not received and drops the current download object.
                        mServer.setMobileScriptResult(false);
                        mCurrentDownloadObject = null;
                    }

                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        return mTwEditText;
    }

    @Override
    public void onNoMobileScriptResult() {
        // The server may call this off the UI thread, so the reset and toast are posted to the UI
        // thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelProcessingUrlProgressBar();
                    mAnalyticHelper.sendDataAnalytics("vidacha_error_not_found", mEtLink.getText().toString(), "host", "vidacha", "error", "not_found", mEtLink.getText().toString(), 2);
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_download_links_found), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onDownloadClick(DownloadObject object) {
        OnDownloadClickListener listener = (OnDownloadClickListener) getActivity();
        if (listener != null) {

            listener.onDownloadClick(object, getUrlHost(mEtLink.getText().toString()));
        }
    }

    @Override
    public void onJSONParseFinished(ArrayList<ArrayList<DownloadObject>> playlistDownloadObjects) {
        // The list is stored before the activity check, so the result is kept even if the fragment
        // was detached meanwhile.
        mAlPlaylistDownloadObjects = playlistDownloadObjects;
        if (getActivity() == null) return;
        // An empty parse means no usable links: an unsupported-site toast appears and progress is
        // reset. Otherwise the result screen is built.
        if (mAlPlaylistDownloadObjects.size() == 0) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), getResources().getString(R.string.savefrom_does_not_support), Toast.LENGTH_SHORT).show();
                    cancelProcessingUrlProgressBar();
                }
            });

        } else {
            loadSfResponse();
        }
    }

    @Override
    public void onGetBundleData(ArrayList<ArrayList<DownloadObject>> playlistDownloadObjects, String url, boolean restoreState) {
        // Runs on the bundle thread. Only the text change is posted to the UI thread, where the
        // watcher sees text equal to `mCurrentUrl` and restores the result.
        mCurrentUrl = url;
        mAlPlaylistDownloadObjects = playlistDownloadObjects;
        isRestoreState = restoreState;
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEtLink.setText(url);
                }
            });
        }
    }

    @Override
    public void onProgressChanged(int percentage) {
        // Progress runs from 0 up to 75 during processing, then on to 100, so the label shows
        // values such as "75%".
        mTvLoadPercentage.setText(String.valueOf(percentage) + "%");
    }

    @Override
    public void getCurrentStateProcessingLinkFragment() {
        // Tells the activity whether processing is under way and whether the result has more than
        // one group.
        OnFileDownloadedInProcessingLinkFragmentListener listener = (OnFileDownloadedInProcessingLinkFragmentListener) getActivity();
        if (listener != null) {
            listener.onFileDownloadedInProcessingLinkFragment(getProcessingLinkProgress(), isMultipleResult());
        }
    }

    public boolean getProcessingLinkProgress() {
        // The progress value is non-zero only while an animation is active, because both cancel
        // and finish reset it to 0.
        return mPbProcessingUrl.getProgress() != 0;
    }

    /**
     * More than one outer group counts as multiple results.
     */
    public boolean isMultipleResult() {
        return mAlPlaylistDownloadObjects.size() > 1;
    }

    /**
     * Runs on the UI thread (posted by `JSInterface.getInfo`). The data is searched for the
     * localised texts of two string resources, so the match depends on the current locale's
     * strings.
     */
    private void parseJson(String data) {
        if (data.contains(getResources().getString(R.string.savefrom_does_not_support))) {
            Toast.makeText(getActivity(), getResources().getString(R.string.savefrom_does_not_support), Toast.LENGTH_SHORT).show();
            mAnalyticHelper.sendDataAnalytics("vidacha_error_other", getUrlHost(mEtLink.getText().toString()), "host", "vidacha", "error", "other", getUrlHost(mEtLink.getText().toString()), 2);
            cancelProcessingUrlProgressBar();
        } else if (data.contains(getResources().getString(R.string.download_link_not_found))) {
            Toast.makeText(getActivity(), getResources().getString(R.string.download_link_not_found), Toast.LENGTH_SHORT).show();
            mAnalyticHelper.sendDataAnalytics("vidacha_error_not_found", mEtLink.getText().toString(), "host", "vidacha", "error", "not_found", mEtLink.getText().toString(), 2);
            cancelProcessingUrlProgressBar();
        } else {
            // A fresh list is set before parsing starts. The parse is posted to the UI looper, and
            // `JsonParseHelper` reports back through `onJSONParseFinished`.
            mAlPlaylistDownloadObjects = new ArrayList<>();
            initAdjustEventFirstUrl();
            mAnalyticHelper.sendDataAnalytics("main_page_link_proceeded", getUrlHost(mEtLink.getText().toString()), "host", "main_page", "link_proceeded", getUrlHost(mEtLink.getText().toString()), null, 0);
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    JsonParseHelper helper = new JsonParseHelper(ProcessingLinkFragment.this);
                    helper.parseJSON(data, getUrlHost(mEtLink.getText().toString()));
                }
            });
        }


    }

    private void loadSfResponse() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A new adapter is built for each result, and the result-page native ad is
                    // requested.
                    mClResult.setVisibility(View.VISIBLE);
                    mClInstruction.setVisibility(View.GONE);
                    mVidachaRecyclerAdapter = new VidachaRecyclerAdapter(mAlPlaylistDownloadObjects, getFragmentManager(), mActivity, ProcessingLinkFragment.this, ProcessingLinkFragment.this, getResources().getColor(R.color.primaryShadow));
                    mRvVidacha.setAdapter(mVidachaRecyclerAdapter);
                    initNativeAd(mViewNativeAdVidachaContainer, 0);
                    // Finishing the animation returns the elapsed processing time. Setting
                    // `mCurrentTime` opens the three-second window in which a loaded interstitial
                    // is still shown.
                    mProcessingLinkTime = finishProgressBarUrlProcessing();
                    mCurrentTime = System.currentTimeMillis();
                    mAnalyticHelper.sendDataAnalytics("vidacha_show", getUrlHost(mEtLink.getText().toString()), "host", "vidacha", "show", getUrlHost(mEtLink.getText().toString()), String.valueOf(mProcessingLinkTime), 5);
                }
            });
        }
    }

    /**
     * `mNativeAd` and the ad view fields are reassigned on every call, so after a second call they
     * point into the most recent container.
     */
    private void initNativeAd(View view, int slotId) {
        if (getActivity() != null) {
            mNativeAd = new NativeAd(slotId, getActivity());
        }
        // The result-page container replaces the banner area and the instructions.
        if (view == mViewNativeAdVidachaContainer) {
            mRlBanner.setVisibility(View.GONE);
            mClInstruction.setVisibility(View.GONE);
        }
        mTvAdDescription = view.findViewById(R.id.text_view_ad_description);
        mTvAdVotes = view.findViewById(R.id.text_view_ad_votes);
        mRbAdRating = view.findViewById(R.id.rating_bar_ad);
        mTvAdTitle = view.findViewById(R.id.text_view_ad_title);
        mTvAdAdvertisingLabel = view.findViewById(R.id.text_view_advertising_ad_label);
        mTvAdAgeRestrictions = view.findViewById(R.id.text_view_ad_age_restrictions);
        mIvAdIcon = view.findViewById(R.id.image_view_ad_icon);

        mNativeAd.setListener(new NativeAd.NativeAdListener() {
            @Override
            public void onLoad(NativeAd nativeAd) {
                // Rating and votes stay hidden unless the ad's navigation type is "store".
                mRbAdRating.setVisibility(View.GONE);
                mTvAdVotes.setVisibility(View.GONE);
                NativePromoBanner banner = nativeAd.getBanner();
                String title = banner.getTitle();
                String description = banner.getDescription();
                String ageRestrictions = banner.getAgeRestrictions();
                String disclaimer = banner.getDisclaimer();
                String advertisingLabel = banner.getAdvertisingLabel();
                ImageData imageData = banner.getIcon();
                String buttonText = banner.getCtaText();
                String navigationType = banner.getNavigationType();
                if (navigationType.equals("store")) {
                    float rating = banner.getRating();
                    int votes = banner.getVotes();
                    String category = banner.getCategory();
                    String subCategory = banner.getSubCategory();
                    mRbAdRating.setRating(rating);
                    mTvAdVotes.setText(String.valueOf(votes));
                    mRbAdRating.setVisibility(View.VISIBLE);
                    mTvAdVotes.setVisibility(View.VISIBLE);
                } else if (navigationType.equals("web")) {
                    String domain = banner.getDomain();
                }

                if (ageRestrictions != null) {
                    mTvAdAgeRestrictions.setText(ageRestrictions);
                    mTvAdAgeRestrictions.setVisibility(View.VISIBLE);
                } else {
                    mTvAdAgeRestrictions.setVisibility(View.GONE);
                }
                mTvAdAdvertisingLabel.setText(advertisingLabel);
                mTvAdTitle.setText(title);
                mTvAdDescription.setText(description);
                // The icon is loaded at the size the ad reports and cropped to fill it.
                Picasso.get().load(imageData.getUrl()).centerCrop().resize(imageData.getWidth(), imageData.getHeight()).into(mIvAdIcon);

                if (getActivity() != null) {
                    View adMediaView = NativeViewsFactory.getMediaAdView(getActivity());
                    View imageAdView = new ImageView(getActivity());
                    NativeAd.loadImageToView(imageData, (ImageView) imageAdView);
                }
                // The container becomes visible only once an ad has loaded, and is then registered
                // with the ad object.
                view.setVisibility(View.VISIBLE);
                nativeAd.registerView(view);


                // For the result-page ad, the scroll view jumps to the bottom after one second so
                // the ad comes into view.
                if (view == mViewNativeAdVidachaContainer) {
                    mSvBody.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSvBody.fullScroll(NestedScrollView.FOCUS_DOWN);
                        }
                    }, 1000);
                }

                // After a restored state, the result page ad is loaded once the main page ad is shown
                if (view == mViewNativeAdMainContainer && isRestoreState && !mCurrentUrl.equals("")) {
                    initNativeAd(mViewNativeAdVidachaContainer, 0);
                }
            }

            @Override
            public void onNoAd(String reason, NativeAd nativeAd) {

            }

            @Override
            public void onShow(NativeAd nativeAd) {

            }

            @Override
            public void onClick(NativeAd nativeAd) {

            }

            @Override
            public void onVideoComplete(NativeAd nativeAd) {

            }

            @Override
            public void onVideoPause(NativeAd nativeAd) {

            }

            @Override
            public void onVideoPlay(NativeAd nativeAd) {

            }
        });
        mNativeAd.load();
    }

    private void initBannerAd() {
        if (getActivity() != null) {
            // The banner is added to `mRlBanner` only when it loads, so the area stays empty if no
            // ad arrives.
            mBannerAd = new MyTargetView(getActivity());
        }
        mBannerAd.init(0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mBannerAd.setLayoutParams(params);
        mBannerAd.setListener(new MyTargetView.MyTargetViewListener() {
            @Override
            public void onLoad(MyTargetView myTargetView) {
                mRlBanner.addView(mBannerAd);
            }

            @Override
            public void onNoAd(String s, MyTargetView myTargetView) {

            }

            @Override
            public void onClick(MyTargetView myTargetView) {

            }
        });
        mBannerAd.load();
    }

    /**
     * Hides the normal banner area and reuses the `mBannerAd` field for a differently initialised
     * banner.
     */
    private void initBannerAd300x250() {
        mRlBanner.setVisibility(View.GONE);
        if (getActivity() != null) {
            mBannerAd = new MyTargetView(getActivity());
        }
        mBannerAd.init(0, 1);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mBannerAd.setLayoutParams(params);
        mBannerAd.setListener(new MyTargetView.MyTargetViewListener() {
            @Override
            public void onLoad(MyTargetView myTargetView) {
                // The scroll to the bottom is skipped after a restore.
                if (!isRestoreState) {
                    mSvBody.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSvBody.fullScroll(NestedScrollView.FOCUS_DOWN);
                        }
                    }, 100);
                }
            }

            @Override
            public void onNoAd(String s, MyTargetView myTargetView) {

            }

            @Override
            public void onClick(MyTargetView myTargetView) {

            }
        });
        mBannerAd.load();
    }

    private void initInterstitialAd() {
        if (getActivity() != null) {
            // The ad is shown on load only if the result appeared less than 3000 ms ago, or if
            // `mCurrentTime` is still 0 because processing has not finished. For example, a result
            // at time t and a load at t+2500 shows the ad; a load at t+4000 does not.
            mInterstitialAd = new InterstitialAd(0, getActivity());
        }
        mInterstitialAd.setListener(new InterstitialAd.InterstitialAdListener() {
            @Override
            public void onLoad(InterstitialAd interstitialAd) {
                if (System.currentTimeMillis() - mCurrentTime < 3000L) {
                    if (getActivity() != null) {
                        mInterstitialAd.showDialog();
                    }
                } else {
                    if (mCurrentTime == 0) {
                        if (getActivity() != null) {
                            mInterstitialAd.showDialog();
                        }
                    }
                }
            }

            @Override
            public void onNoAd(String s, InterstitialAd interstitialAd) {

            }

            @Override
            public void onClick(InterstitialAd interstitialAd) {

            }

            @Override
            public void onDismiss(InterstitialAd interstitialAd) {

            }

            @Override
            public void onDisplay(InterstitialAd interstitialAd) {

            }

            @Override
            public void onVideoCompleted(InterstitialAd interstitialAd) {

            }
        });
        mInterstitialAd.load();
    }

    //ADJUST_EVENT
    private void initAdjustEventFirstUrl() {
        // The event is tracked only while the preference flag is unset, and the flag is then set,
        // so it fires once unless the app's data is cleared.
        if (getActivity() != null) {
            SharedPreferences sharedPreferences;
            sharedPreferences = getActivity().getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
            if (!sharedPreferences.getBoolean("shared_prefs_event_first_url", false)) {
                AdjustEvent adjustEvent = new AdjustEvent("ADJUST_EVENT_TOKEN");
                Adjust.trackEvent(adjustEvent);

                sharedPreferences.edit().putBoolean("shared_prefs_event_first_url", true).apply();
            }
        }
    }

    /**
     * The scheme is added first so `URL` can parse text typed without one. On a parse failure the
     * input is returned unchanged, so callers always get a non-null string.
     */
    private String getUrlHost(String url) {
        URL u;
        try {
            u = new URL(checkUrlPrefix(url));
            return u.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    private void checkInterstitialAd() {
        // Fetches a JSON config with Gson. A missing body or a failed request stores false for the
        // interstitial display flag.
        String BASE_URL = System.getProperty("ads.url", "https://config.example/android/apk/");

        Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();

        HTMLService service = retrofit.create(HTMLService.class);

        Call<InterstitialAdController> callModel = service.getInterstitialAdDisplayMode();
        callModel.enqueue(new Callback<InterstitialAdController>() {
            @Override
            public void onResponse(Call<InterstitialAdController> call, Response<InterstitialAdController> response) {
                if (getActivity() != null) {
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
                    InterstitialAdController body = response.body();
                    sharedPreferences.edit().putBoolean("shared_prefs_interstitial_ad_display_mode", body != null && body.isShowInterstitial()).apply();
                }
            }

            @Override
            public void onFailure(Call<InterstitialAdController> call, Throwable t) {
                if (getActivity() != null) {
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
                    sharedPreferences.edit().putBoolean("shared_prefs_interstitial_ad_display_mode", false).apply();
                }
            }
        });
    }

    private void startUrlProcessing() {
        // Invalid text is logged and opens the tutorial instead of processing.
        if (isValidUrl(mEtLink.getText().toString())) {
            mTvProcessing.setVisibility(View.GONE);
            mIvArrowDown.setVisibility(View.VISIBLE);
            mAnalyticHelper.sendDataAnalytics("main_page_link_insert", "true", "true", "main_page", "link_insert", getUrlHost(mEtLink.getText().toString()), null, 0);
            // Both tap targets are disabled for 1500 ms to stop repeated taps from starting
            // processing twice.
            delaySetting(mClImageView);
            delaySetting(mClClipboard);
            // Zero means "result not shown yet", which lets a loaded interstitial appear during
            // processing.
            mCurrentTime = 0;
            if (isValidUrl(mEtLink.getText().toString())) {
                visualizationOfUrlProcessing();
                mAlDownloadObjects.clear();
                final Handler handler = new Handler();
                // The interstitial flag is read one second later. If the config response has not
                // arrived by then, the value stored earlier, or false, is used.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
                            if (sharedPreferences.getBoolean("shared_prefs_interstitial_ad_display_mode", false)) {
                                initInterstitialAd();
                            }
                        }
                    }
                }, 1000);
                // The request is enqueued at once; the animation and the ad check run in parallel
                // with it.
                getRestResponse(mEtLink.getText().toString());
            }
        } else {
            mAnalyticHelper.sendDataAnalytics("main_page_link_insert_error", mEtLink.getText().toString(), "link_text", "main_page", "link_insert_error", mEtLink.getText().toString(), null, 0);
            startActivity(new Intent(getActivity(), DownloadTutorialActivity.class));
        }
    }

    private void visualizationOfUrlProcessing() {
        // The bar animates from 0 to 75 over 4000 ms and then waits at 75 until it is finished or
        // cancelled.
        mOaUrlProcessing = ObjectAnimator.ofInt(mPbProcessingUrl, "progress", 0, 75);
        mOaUrlProcessing.setDuration(4000).start();
        mProcessingLinkStartTime = System.currentTimeMillis();
        mTvLoadPercentage.setVisibility(View.VISIBLE);
        mIvArrowDown.setVisibility(View.GONE);
        // The clear icon's listener is removed while processing, so the field cannot be cleared
        // mid-request; finish and cancel restore it.
        mIvClearEditText.setOnClickListener(null);
    }

    /**
     * Drops the view's click listener and restores this fragment as listener after 1500 ms.
     */
    private void delaySetting(final View view) {
        view.setOnClickListener(null);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setOnClickListener(ProcessingLinkFragment.this);
            }
        }, 1500);
    }

    private void cancelProcessingUrlProgressBar() {
        // Requires `visualizationOfUrlProcessing` to have created the animator. Resetting progress
        // to 0 is what makes `getProcessingLinkProgress` report idle.
        mOaUrlProcessing.cancel();
        mPbProcessingUrl.setProgress(0);
        mTvLoadPercentage.setVisibility(View.GONE);
        mTvProcessing.setVisibility(View.VISIBLE);
        mIvClearEditText.setOnClickListener(ProcessingLinkFragment.this);
    }

    private long finishProgressBarUrlProcessing() {
        mOaUrlProcessing.cancel();
        // Animates from the current value, e.g. 75, to 100 over 500 ms. On end it resets to 0 and
        // shows the arrow, so the go button switches to download mode.
        mOaUrlProcessing = ObjectAnimator.ofInt(mPbProcessingUrl, "progress", mPbProcessingUrl.getProgress(), 100);
        mOaUrlProcessing.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mPbProcessingUrl.setProgress(0);
                mIvClearEditText.setOnClickListener(ProcessingLinkFragment.this);
                mTvLoadPercentage.setVisibility(View.GONE);
                mIvArrowDown.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mOaUrlProcessing.setDuration(500).start();
        // Measured when the finishing animation starts, not when it ends. A start at 1000 ms and a
        // call at 3500 ms returns 2500.
        return System.currentTimeMillis() - mProcessingLinkStartTime;
    }

    /**
     * Handles only five-character versions of the form d.d.d and compares the three digits in
     * order against 1, 5 and 0. "2.0.0" and "1.5.1" show the dialog; "1.5.0", "1.4.9" and longer
     * strings such as "1.10.0" do not.
     */
    private void compareVersion(String version) {
        if (version.length() == 5) {
            if (Integer.valueOf(version.substring(0, 1)) > Integer.valueOf("1")) {
                showUpdateDialog(version);
            } else if (Integer.valueOf(version.substring(0, 1)).equals(Integer.valueOf("1"))) {
                if (Integer.valueOf(version.substring(2, 3)) > Integer.valueOf("5")) {
                    showUpdateDialog(version);
                } else if (Integer.valueOf(version.substring(2, 3)).equals(Integer.valueOf("5"))) {
                    if (Integer.valueOf(version.substring(4, 5)) > Integer.valueOf("0")) {
                        showUpdateDialog(version);
                    }
                }
            }
        }
    }

    private void showUpdateDialog(String version) {
        if (getActivity() != null) {
            UpdateApkDialogFragment dialogFragment = UpdateApkDialogFragment.instance(version);
            dialogFragment.show(getActivity().getSupportFragmentManager(), "dialog_fragment_update_apk");
        }
    }

    /**
     * Implemented by the host activity, which receives the chosen object and the link's host.
     */
    public interface OnDownloadClickListener {
        void onDownloadClick(DownloadObject object, String host);
    }

    /**
     * Implemented by the host activity to hear about a new quality choice from the picker.
     */
    public interface OnQualityChangedListener {
        void onQualityChanged(DownloadObject object, String host);
    }

    public class JSInterface {
        @JavascriptInterface
        public void getInfo(String data) {
            //  runs on background thread, so the answer is handled on the UI thread
            mServer.setMobileScriptResult(true);
            // Marks the server's result as received before parsing. The parse is skipped if the
            // fragment is no longer attached.
            if (getActivity() != null) getActivity().runOnUiThread(() -> parseJson(data));
        }
    }

    /**
     * Vertical scrolling is allowed only when both the flag and the base manager allow it.
     */
    public class CustomLinearLayoutManager extends LinearLayoutManager {

        /**
         * Starts enabled; `setScrollEnabled` toggles it at runtime.
         */
        private boolean isScrollEnabled = true;

        public CustomLinearLayoutManager(Context context) {
            super(context);
        }

        public void setScrollEnabled(boolean flag) {
            this.isScrollEnabled = flag;
        }

        @Override
        public boolean canScrollVertically() {
            // Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
            return isScrollEnabled && super.canScrollVertically();
        }
    }
}
