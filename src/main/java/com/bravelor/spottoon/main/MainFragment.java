package com.bravelor.spottoon.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseFragment;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.main.editorespick.CollectionData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the home sections as child fragments. After request, mItems is ordered as follows: index 0
 * is new release, then the editor's pick fragments, then Trending, Best Sellers, Free Episodes,
 * Browse by Genre and Browse All.
 */
public class MainFragment extends BaseFragment{

    ScrollView mScrollView = null;

    LinearLayout layout_top = null;
    LinearLayout layout_center = null;
    LinearLayout layout_bottom = null;
    /**
     * This holds "list=N", or "list=6&..." / "list=7&..." for the sections that take a sub-link.
     * It is read after every collection load, and by init() once the sections are loaded.
     */
    public String deepLinkSubView = "";
    public ArrayList<CollectionData> collectionDatas = null;
    private boolean isLoaded = false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mMainView = inflater.inflate(R.layout.fragment_main, container, false);

        mScrollView = (ScrollView)mMainView.findViewById(R.id.scrollView);
        mScrollView.setFocusableInTouchMode(true);
        mScrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        layout_top = (LinearLayout)mMainView.findViewById(R.id.layout_top);
        layout_center = (LinearLayout)mMainView.findViewById(R.id.layout_center);
        layout_bottom = (LinearLayout)mMainView.findViewById(R.id.layout_bottom);

        mItems = new ArrayList<>();
        // Only new release goes into layout_top, so the loop that follows adds exactly one
        // fragment.
        mItems.add(new MainNewReleaseFragment());

        for(int i = 0; i < mItems.size(); i++){
            BaseFragment fragment = (BaseFragment)mItems.get(i);
            getChildFragmentManager().beginTransaction().add(R.id.layout_top, fragment).commit();
        }


        mItems.add(new MainTrendingFragment());
        mItems.add(new MainBestSellersFragment());
        mItems.add(new MainFreeEpisodesFragment());
        mItems.add(new MainBrowseByGenerFragment());
        mItems.add(new MainBrowseAll());


        // Starting at 1 skips new release, which is already in layout_top. The remaining five go
        // into layout_bottom in list order.
        for(int i = 1; i < mItems.size(); i++){
            BaseFragment fragment = (BaseFragment)mItems.get(i);
            getChildFragmentManager().beginTransaction().add(R.id.layout_bottom, fragment).commit();
        }

        return mMainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        request();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 무료 에피소드에서만 들어오도록 처리
        for (Object item : mItems) {
            if (item instanceof MainFreeEpisodesFragment) {
                BaseFragment fragment = (BaseFragment) item;
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
            }
        }
    }

    @Override
    protected void init() {
        super.init();
        // Posting a message makes initDelayed(0) run on each child after the current call has
        // returned.
        // 1 marks that the sections were loaded before this init, so a pending sub view (a link
        // into the running app) opens now; an empty one opens nothing.
        mHandler.sendEmptyMessage(isLoaded ? 1 : 0);
    }
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            for(Object fragment : mItems){
                ((BaseFragment)fragment).initDelayed(0);
            }
            // Run after the children have started reloading, as the collection result runs it.
            if(msg.what == 1)
                deepLink();


        }
    };
    private void request(){
        showProgress();
        new RSHttpRequeter(getContext()).RequestAllCollection(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                ArrayList<Object> addItems = new ArrayList<>();
                try {
                    JSONArray arr = jsonObject.getJSONArray("collections");
                    for(int i = 0; i < arr.length(); i++){
                        CollectionData collectionData = new CollectionData(arr.getJSONObject(i));
                        // Collections without any books get no fragment.
                        if(collectionData.newReleaseDatas.size() > 0) {
                            MainEditorsPickFragment frag = MainEditorsPickFragment.newInstance(collectionData);
                            addItems.add(frag);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    // Because this is in finally, it also runs after a parse error, so any
                    // collections parsed before the failure are still shown. Clearing first means
                    // a reload replaces the editor's pick fragments instead of appending to them.
                    layout_center.removeAllViews();
                    for(Object item : addItems){
                        getChildFragmentManager().beginTransaction().add(R.id.layout_center, (BaseFragment)item).commit();
                    }
                    // drop the editor's pick entries of an earlier load, which follow index 0
                    if(mItems.size() > 6){
                        // The six fixed sections are one top and five bottom fragments. With three
                        // earlier picks, size 9 leads to three removals at index 1.
                        int len = mItems.size();
                        for (int i = 1; i < len; i++){
                            if(mItems.size() == 6)
                                break;
                            mItems.remove(1);
                        }
                    }
                    if(addItems.size() > 0)
                        mItems.addAll(1, addItems);

                    // deepLinkSubView is not cleared here, so the same link runs again on every
                    // reload.
                    isLoaded = true;
                    deepLink();
                    dismissProgress();
                }


            }

            @Override
            public void onError(JSONObject jsonObject) {
                dismissProgress();
            }
        });
    }

    private void deepLink(){
        String subView = deepLinkSubView;
        if ("list=1".equals(subView)) {
            // The editor's picks sit between index 0 and the five fixed sections, so those are
            // counted from the end of the list.
            MainNewReleaseFragment frag =(MainNewReleaseFragment)mItems.get(0);
            frag.deepLink();
        } else if ("list=2".equals(subView) && mItems.get(1) instanceof MainEditorsPickFragment) {
            // With no collection loaded, index 1 is Trending and there is no pick to open.
            MainEditorsPickFragment frag =(MainEditorsPickFragment)mItems.get(1);
            frag.deepLink();
        } else if ("list=3".equals(subView)) {
            MainTrendingFragment frag =(MainTrendingFragment)mItems.get(mItems.size() - 5);
            frag.deepLink();
        } else if ("list=4".equals(subView)) {
            MainBestSellersFragment frag =(MainBestSellersFragment)mItems.get(mItems.size() - 4);
            frag.deepLink();
        }else if ("list=5".equals(subView)) {
            MainFreeEpisodesFragment frag =(MainFreeEpisodesFragment)mItems.get(mItems.size() - 3);
            frag.deepLink();
        }else if (subView != null && subView.startsWith("list=6")) {
            // The sub-link follows an "&": "list=6&genre=3" passes "genre=3", which the genre
            // fragment turns into index 2. Without one, null is passed and nothing opens.
            String[] separated = subView.split("&");
            String lastString = separated.length > 1 ? separated[1] : null;
            MainBrowseByGenerFragment frag =(MainBrowseByGenerFragment)mItems.get(mItems.size() - 2);
            frag.deepLink(lastString);
        }else if (subView != null && subView.startsWith("list=7")) {
            String[] separated = subView.split("&");
            String lastString = separated.length > 1 ? separated[1] : null;
            MainBrowseAll frag =(MainBrowseAll)mItems.get(mItems.size() - 1);
            frag.deepLink(lastString);
        }



    }


}
