/*
 * Shows one editor's pick collection as a horizontal row of titles, built from the CollectionData
 * that newInstance places in the arguments. onCreateView reads the collection and its name back,
 * copies its newReleaseDatas into mItems and builds one tappable row per title in makeView(); a
 * tap opens DetailActivity unless the age check stops it. The header and a pending deep link both
 * open EditorsPickFragment with the collection name and code. isDeepLink is only read at the end
 * of makeView(), which runs from onCreateView.
 */
package com.bravelor.spottoon.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseFragment;
import com.bravelor.spottoon.detail.DetailActivity;
import com.bravelor.spottoon.detail.IntentBookHomeData;
import com.bravelor.spottoon.main.editorespick.CollectionData;
import com.bravelor.spottoon.main.editorespick.EditorsPickFragment;
import com.bravelor.spottoon.main.newrelease.NewReleaseData;
import com.bravelor.spottoon.utils.BaseLibrary;
import com.bravelor.spottoon.utils.SRFontUtils;

import java.util.ArrayList;

public class MainEditorsPickFragment extends BaseFragment{
    boolean isDeepLink = false;
    private String title = null;

    HorizontalScrollView mScrollView = null;
    LinearLayout mParent = null;
    CollectionData collectionData = null;
    /**
     * The fragment must be created here, because onCreateView reads both argument keys without
     * checking that arguments exist.
     */
    public static MainEditorsPickFragment newInstance(CollectionData data){
        MainEditorsPickFragment fragment = new MainEditorsPickFragment();

        Bundle cBundle=new Bundle();
        cBundle.putSerializable("CollectionData", data);
        cBundle.putString("title_editor", data.name);
        fragment.setArguments(cBundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mMainView = inflater.inflate(R.layout.fragment_main_editors_pick, container, false);
        collectionData = (CollectionData)getArguments().getSerializable("CollectionData");
        title = getArguments().getString("title_editor");

        txt_main_sub_title = (TextView)mMainView.findViewById(R.id.txt_sub_title);
        txt_main_sub_title.setText(title);

        LinearLayout layout_sub_title = (LinearLayout)mMainView.findViewById(R.id.layout_sub_title);
        layout_sub_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.showFragment(EditorsPickFragment.newInstance(title, collectionData.code));
            }
        });

        mScrollView = (HorizontalScrollView)mMainView.findViewById(R.id.scrollView);
        mParent = (LinearLayout)mMainView.findViewById(R.id.layout_parent);
        // mItems is inherited and untyped, so entries are cast back to NewReleaseData when read.
        mItems = new ArrayList<>();
        mItems.addAll(collectionData.newReleaseDatas);
        makeView();
        return mMainView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SRFontUtils.setFontBold(getContext(), txt_main_sub_title);
    }

    @Override
    protected void init() {
        // Nothing reloads here; the rows are built once in onCreateView.
        super.init();

    }

    private void makeView() {
        int i = 0;
        NewReleaseData data;
        for (Object item : mItems) {
            data = (NewReleaseData) item;
            LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.row_main_vertical, null);
            // The row's tag is its position in mItems, read back by the click listener.
            layout.setTag(i);
            mParent.addView(layout);
            layout.setOnClickListener(mOnClickListener);

            ImageView imageView = (ImageView) layout.findViewById(R.id.imageView);
            TextView txt_name = (TextView) layout.findViewById(R.id.txt_name);
            TextView txt_writers = (TextView) layout.findViewById(R.id.txt_writers);
            TextView txt_episode = (TextView) layout.findViewById(R.id.txt_episode);

            SRFontUtils.setFontBold(getContext(), txt_name);
            SRFontUtils.setFontRegular(getContext(), txt_writers);
            SRFontUtils.setFontRegular(getContext(), txt_episode);
            // The episode line is hidden for every row in this section.
            txt_episode.setVisibility(View.GONE);

            mImageLoader.displayImage(data.getSquareImageUrl(), imageView, mDisplayImageOptions);
            txt_name.setText(data.name);
            txt_writers.setText(data.writers);
            i++;
        }
        // A pending deep link opens the full collection list once every row has been added, once.
        if(isDeepLink){
            mActivity.showFragment(EditorsPickFragment.newInstance(title, collectionData.code));
            isDeepLink = false;
        }
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap clears any pending deep link.
            isDeepLink = false;
            Log.d(TAG, "v " +v.getTag());
            NewReleaseData data = (NewReleaseData) mItems.get((Integer) v.getTag());
            // When BaseLibrary.isAgeRestrict returns true for the title, nothing is opened.
            if(BaseLibrary.isAgeRestrict(data, getActivity()))
                return;

            Intent intent = new Intent(getContext(), DetailActivity.class);
            // The detail screen receives the book id, season id and name under the
            // "IntentBookHomeData" extra.
            IntentBookHomeData bookHomeData = new IntentBookHomeData(data.bookId, data.seasonId, data.name);
            intent.putExtra("IntentBookHomeData", bookHomeData);
            startActivity(intent);

        }
    };

    /**
     * Only sets the flag; the collection list opens the next time makeView() finishes.
     */
    public void deepLink(){
        isDeepLink = true;

    }
}
