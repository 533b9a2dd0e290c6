/*
 * Shows a dialog that lists the download options for one item and lets the user pick one before
 * downloading. The options, the item's position and its current choice arrive as arguments.
 * onCreateView reads them, works out which rows start checked, and hands the list, the listener
 * and the check array to the adapter. Row clicks come back through onDownloadObjectClick, which
 * replaces the adapter's check state and records the picked option. The download button sends that
 * option and the unchanged position to the target fragment through onActivityResult, then closes
 * the dialog; cancel closes it with no result.
 */
package com.jalmero.vdpfiles.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfiles.R;
import com.jalmero.vdpfiles.adapter.MetaListRecyclerAdapter;
import com.jalmero.vdpfiles.model.Constants;
import com.jalmero.vdpfiles.model.DownloadObject;

import java.util.ArrayList;

public class MetaListDialogFragment extends DialogFragment implements MetaListRecyclerAdapter.OnDownloadObjectClickListener, View.OnClickListener {
    private RecyclerView mRvMetaList;
    private MetaListRecyclerAdapter mMetaListRecyclerAdapter;
    private int mPosition;
    /**
     * One flag per option, with the same length and order as mAlDownloadObjects; isUserChoice
     * fills it.
     */
    private boolean[] mIsChecked;
    private DownloadObject mCurrentDownloadObject;
    private TextView mTvCancel, mTvDownload;


    private ArrayList<DownloadObject> mAlDownloadObjects = new ArrayList<>();


    /**
     * Arguments go into a Bundle so they are restored if the fragment is re-created. The target
     * fragment receives TARGET_FRAGMENT_REQUEST_CODE as the request code in onActivityResult.
     */
    public static MetaListDialogFragment instance(ArrayList<DownloadObject> downloadObjectArrayList, int position,
                                                  DownloadObject currentDownloadObject, Fragment targetFragment){
        Bundle args = new Bundle();
        args.putParcelableArrayList("arrayListDownloadObjects", downloadObjectArrayList);
        args.putInt("position", position);
        args.putParcelable("currentDownloadObject", currentDownloadObject);
        MetaListDialogFragment fragment = new MetaListDialogFragment();
        fragment.setArguments(args);
        fragment.setTargetFragment(targetFragment, Constants.TARGET_FRAGMENT_REQUEST_CODE);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dialog_meta_list, null);

        // These fields must be read before isUserChoice runs below, because it writes into
        // mIsChecked and compares each option against mCurrentDownloadObject.
        if (getArguments() != null){
            mAlDownloadObjects = getArguments().getParcelableArrayList("arrayListDownloadObjects");
            mPosition = getArguments().getInt("position");
            mCurrentDownloadObject = getArguments().getParcelable("currentDownloadObject");
            mIsChecked = new boolean[mAlDownloadObjects.size()];
        }


        mRvMetaList = view.findViewById(R.id.recycler_view_meta_list);
        mRvMetaList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mMetaListRecyclerAdapter = new MetaListRecyclerAdapter(mAlDownloadObjects, this, mCurrentDownloadObject, isUserChoice(mAlDownloadObjects));
        mRvMetaList.setAdapter(mMetaListRecyclerAdapter);

        mTvCancel = view.findViewById(R.id.text_view_cancel);
        mTvCancel.setOnClickListener(this);

        mTvDownload = view.findViewById(R.id.text_view_download);
        mTvDownload.setOnClickListener(this);

        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDownloadObjectClick(DownloadObject downloadObject, boolean[] isChecked) {
        // The adapter's check state is replaced by the array it reported, so the row it marked is
        // shown as selected.
        mMetaListRecyclerAdapter.changeUserChoice(isChecked);

        // If several flags are true, the last checked index wins; if none is true, the previous
        // choice is kept.
        for (int i =0; i<isChecked.length; i++){
            if (isChecked[i]){
               mCurrentDownloadObject = mAlDownloadObjects.get(i);
            }
        }

    }

    /**
     * Marks each option that matches the current choice on name, subname and the no-audio flag
     * together. For three options where only the second matches, the result is {false, true,
     * false}. The same mIsChecked array is filled and returned, not a copy.
     */
    private boolean[] isUserChoice(ArrayList<DownloadObject> arrayList){

        for (int i =0; i<arrayList.size(); i++){
            mIsChecked[i] = arrayList.get(i).getName().equals(mCurrentDownloadObject.getName()) &&
                    arrayList.get(i).getSubname().equals(mCurrentDownloadObject.getSubname()) &&
                    arrayList.get(i).isNoAudio() == mCurrentDownloadObject.isNoAudio();

        }

        return mIsChecked;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.text_view_cancel:
                dismiss();
                break;

            // The result uses the request code that instance() stored with setTargetFragment, and
            // the position tells the target which of its items to update.
            case R.id.text_view_download:
                Intent intent = new Intent();
                intent.putExtra("download_object_user_choice", mCurrentDownloadObject);
                intent.putExtra("position", mPosition);
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                dismiss();
                break;
                default:
                    dismiss();
        }
    }
}
