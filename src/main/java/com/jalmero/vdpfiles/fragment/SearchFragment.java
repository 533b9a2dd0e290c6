/*
 * Runs a file search as the user types and lists what is found. Each change to the query with at
 * least two characters starts a background search through SearchFilesWorkerCreator. Results come
 * back as a broadcast, which replaces the adapter's data and shows the list. The receiver is
 * registered in onCreateView and unregistered in onDestroyView. Back, "go to folder" and video
 * taps are routed to the host activity or to VideoPlayerActivity.
 */
package com.jalmero.vdpfiles.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfiles.R;
import com.jalmero.vdpfiles.activity.videoPlayer.VideoPlayerActivity;
import com.jalmero.vdpfiles.adapter.FoundedFilesListRecyclerAdapter;
import com.jalmero.vdpfiles.helper.HideKeyboardUtil;
import com.jalmero.vdpfiles.helper.SearchFilesWorkerCreator;
import com.jalmero.vdpfiles.interfaceHelper.OnSearchFragmentCloseListener;
import com.jalmero.vdpfiles.interfaceHelper.OnShowFileInDirectoryListener;
import com.jalmero.vdpfiles.model.FileManagerItem;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment implements View.OnClickListener,
        FoundedFilesListRecyclerAdapter.OnGoToFolderEventClickListener,
        FoundedFilesListRecyclerAdapter.OnVideoClickListener {

    private EditText mEtSearch;
    private ImageView mIvArrowBack;
    private ImageView mIvClear;
    private RecyclerView mRvFoundFiles;
    private BroadcastReceiver mBrFoundedFiles;

    /**
     * The adapter starts with this list, and the receiver later replaces the field with each
     * broadcast's list.
     */
    private ArrayList<FileManagerItem> mAlFoundedFiles = new ArrayList<>();
    private FoundedFilesListRecyclerAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        mEtSearch = view.findViewById(R.id.edit_text_search);
        mIvArrowBack = view.findViewById(R.id.image_view_search_back);
        mIvArrowBack.setOnClickListener(this);
        mIvClear = view.findViewById(R.id.image_view_search_clear);
        mIvClear.setOnClickListener(this);
        // The watcher is attached before the adapter exists, but it only fires on later edits, by
        // which time initRecyclerView has set mAdapter.
        initTextWatcher(mEtSearch);
        initSearchKeyboardListener(mEtSearch);
        initRecyclerView(view);
        // This must come after initRecyclerView, since received results go straight to mAdapter.
        initBroadcastReceiverFoundedFiles();
        return view;
    }

    private void initSearchKeyboardListener(EditText etSearch) {
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // The search key only hides the keyboard. Searching is already driven by the text
            // watcher, and returning true consumes the action.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (getActivity() != null)
                    HideKeyboardUtil.hideKeyboard(getActivity());
                return true;
            }
            return false;
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null) {
            // This pairs with the registration in initBroadcastReceiverFoundedFiles, so results
            // stop arriving once the view is gone.
            getActivity().unregisterReceiver(mBrFoundedFiles);
        }
    }

    private void initBroadcastReceiverFoundedFiles() {
        mBrFoundedFiles = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The field becomes null when the extra is missing, so the adapter is updated only
                // for a non-null list.
                mAlFoundedFiles = intent.getParcelableArrayListExtra("founded_files");
                if (mAlFoundedFiles != null) {
                    mAdapter.updateAdapter(mAlFoundedFiles);
                }
                // The list is shown only while the query still has at least two characters.
                // Results that arrive after the field was cleared stay hidden.
                if (!mEtSearch.getText().toString().equals("") && mEtSearch.getText().toString().length() > 1) {
                    mRvFoundFiles.setVisibility(View.VISIBLE);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("intent_filter_broadcast_founded_files");
        if (getActivity() != null) {
            // Only this app's own search results are taken in.
            ContextCompat.registerReceiver(getActivity(), mBrFoundedFiles, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    private void initRecyclerView(View v) {
        mRvFoundFiles = v.findViewById(R.id.recycler_view_found_files);
        mRvFoundFiles.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new FoundedFilesListRecyclerAdapter(mAlFoundedFiles, getActivity(), this, getFragmentManager(), this);
        mRvFoundFiles.setAdapter(mAdapter);
    }

    private void initTextWatcher(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // hidden founded files if length < 2
                if (s.length() > 1) {
                    // A new worker starts on every qualifying change, so typing "abc" starts two
                    // searches, for "ab" and for "abc". Each result broadcast replaces the
                    // previous one.
                    new SearchFilesWorkerCreator().createWorker(s.toString());
                } else {
                    // Going below two characters empties and hides the list without starting a
                    // search.
                    mAdapter.updateAdapter(new ArrayList<>());
                    mRvFoundFiles.setVisibility(View.GONE);
                }
                // show icon 'clear' if text is not empty
                if (s.length() > 0) {
                    mIvClear.setVisibility(View.VISIBLE);
                } else {
                    mIvClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_view_search_back:
                // The cast throws ClassCastException if the host activity does not implement
                // OnSearchFragmentCloseListener.
                OnSearchFragmentCloseListener onSearchFragmentCloseListener = (OnSearchFragmentCloseListener) getActivity();
                if (onSearchFragmentCloseListener != null)
                    onSearchFragmentCloseListener.onSearchFragmentClose();
                break;
            case R.id.image_view_search_clear:
                // Setting the text fires the watcher, which empties and hides the list and hides
                // the clear icon.
                mEtSearch.setText("");
                break;
        }
    }

    // implements interface FoundedFilesListRecyclerAdapter.OnGoToFolderEventClickListener
    @Override
    public void onGoToFolderEventClick(String fileParentPath, String fileName) {
        OnShowFileInDirectoryListener onShowFileInDirectoryListener = (OnShowFileInDirectoryListener) getActivity();
        if (onShowFileInDirectoryListener != null) {
            onShowFileInDirectoryListener.onShowFileInDirectory(fileParentPath, fileName);
        }
    }

    // implements interface FoundedFilesListRecyclerAdapter.OnVideoClickListener
    @Override
    public void onVideoClick(List<FileManagerItem> listFiles, int positionFileInAdapterForOpen) {
        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
        // The cast requires the adapter to pass an ArrayList. Any other List type fails here with
        // ClassCastException.
        intent.putParcelableArrayListExtra("files", (ArrayList<? extends Parcelable>) listFiles);
        // This is an index into the list passed above, marking which video the player opens first.
        intent.putExtra("videoPosition", positionFileInAdapterForOpen);
        startActivity(intent);
    }
}
