/*
 * Shows free episodes grouped by day. request() fetches the day list into mItems as FreeDayData,
 * then makeButtonView builds one tab button per day, and the ViewPager gets one
 * FreeEpisodesFragment page per day. Tab clicks, swipes and the sort view all meet in the
 * adapter's mFragmentArr cache and its CurrentIndex, which onPageSelected keeps equal to the shown
 * page. Each page's sort is re-read from layout_sort whenever the page is handed out or selected.
 * The views, lists and adapter must exist before request() runs, because its callback uses all of
 * them.
 */
package com.bravelor.spottoon.main.freepisodes;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseFragment;
import com.bravelor.spottoon.detail.SeassonsData;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.utils.SortView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubFreeEpisodesFragment extends BaseFragment{

    ViewPager mPager;

    ViewPagerAdapter mPagerAdapter = null;
    ViewPagerOnPageChangeListener listener = null;
    /**
     * One button per loaded day, in mItems order, so a button's index (also its tag) is its page
     * number.
     */
    ArrayList<Button> mTabButtonArr;
    HorizontalScrollView scrollView = null;
    LinearLayout layout_scroll_btn_parent = null;
    /**
     * Source of the current sort value that every page is given.
     */
    SortView layout_sort = null;
    public static SubFreeEpisodesFragment newInstance() {
        SubFreeEpisodesFragment fragment = new SubFreeEpisodesFragment();
        return fragment;
    }


    public SubFreeEpisodesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sub_free_episodes, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(view, getString(R.string.str_title_free_episodes), true, false);

        scrollView = (HorizontalScrollView) view.findViewById(R.id.scrollView);
        layout_scroll_btn_parent = (LinearLayout) view.findViewById(R.id.layout_scroll_btn_parent);
        layout_sort = (SortView) view.findViewById(R.id.layout_sort);
        layout_sort.setSortViewListener(new SortView.SortViewListener() {
            @Override
            public void onSelectedIndex(int selectedIndex, int groupIndex, SeassonsData seassonsData) {
                // Only the visible page is re-initialised here. Other cached pages only receive
                // the new sort value from reloadAllFragment. With no visible page (no days loaded)
                // the pages made later read the sort from layout_sort in getItem.
                FreeEpisodesFragment fragment = (FreeEpisodesFragment) mPagerAdapter.getCurrentFragment();
                if(fragment == null)
                    return;
                fragment.sort = seassonsData.url;
                mPagerAdapter.reloadAllFragment();
                fragment.init();
            }
        });
        // Both lists must exist before setAdapter below, because the pager asks getCount, which
        // reads mItems, as soon as it gets the adapter.
        mTabButtonArr = new ArrayList<Button>();
        mItems = new ArrayList<Object>();
        mPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        mPager = (ViewPager)view.findViewById(R.id.pager);

        listener = new ViewPagerOnPageChangeListener();
        mPager.addOnPageChangeListener(listener);

        mPager.setAdapter(mPagerAdapter);

        // Runs last so the response callback finds the pager, adapter and button list ready.
        request();

    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }




    private void request() {
        // The list is emptied before the network call; the callback refills it.
        mItems.clear();
        showProgress();
        RSHttpRequeter requester = new RSHttpRequeter(getContext());
        requester.RequestFreeDay(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                try{
                    // If "rows" is missing or a row fails to parse, the loop stops there. Days
                    // already added are kept, and the finally block still builds tabs for them.
                    JSONArray rows = jsonObject.getJSONArray("rows");
                    for(int i=0; i<rows.length(); i++){
                        JSONObject jsonObj = rows.getJSONObject(i);
                        FreeDayData data = new FreeDayData(jsonObj);
                        mItems.add(data);
                    }
                }
                catch(JSONException e){
                    e.printStackTrace();
                }
                finally {
                    // Buttons and pages are rebuilt from the same mItems, so their counts match.
                    // With 7 days the pager jumps without animation to page 6, the last day, which
                    // is the button makeButtonView marked selected.
                    makeButtonView();
                    mPagerAdapter.notifyDataSetChanged();
                    if(mTabButtonArr.size() > 0){
                        mPager.setCurrentItem(mTabButtonArr.size()-1, false);
                    }

                    dismissProgress();

                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                // On error no tabs or pages are made and mItems stays empty.
                dismissProgress();
            }
        });

    }


    private void makeButtonView(){
        // Old buttons are removed first so a repeat call does not duplicate tabs.
        layout_scroll_btn_parent.removeAllViews();
        mTabButtonArr.clear();
        for(int i=0; i<mItems.size(); i++){
            FreeDayData data = (FreeDayData)mItems.get(i);

            Button btn = new Button(mActivity);

            btn.setBackgroundResource(R.drawable.sel_bg_btn_band_blue);

            // The tag is the page index that mPageOnClickListener reads back.
            btn.setTag(i);
            btn.setText(data.value);

            Context context = mActivity;
            Resources resources = context.getResources();
            // The themed getColorStateList overload exists only from API 23; older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                btn.setTextColor(resources.getColorStateList(R.color.txt_color_gray_blue, context.getTheme()));
            else
                btn.setTextColor(resources.getColorStateList(R.color.txt_color_gray_blue));



            DisplayMetrics metrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics( metrics );

            LinearLayout.LayoutParams params;
            // Screens under 700 px wide give each button a fixed 100 px width, so the row can grow
            // past the screen and scroll. Wider screens let the buttons share the row by equal
            // weight.
            if(metrics.widthPixels < 700){
                params = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            }
            else{
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            }
            btn.setLayoutParams(params);
            // Drops any text transformation, such as a theme's all-caps, so the day text shows as
            // given.
            btn.setTransformationMethod(null);
            btn.setOnClickListener(mPageOnClickListener);
            layout_scroll_btn_parent.addView(btn, params);
            // The last day starts selected, matching the page that request() opens.
            if(i == mItems.size()-1){
                btn.setSelected(true);
            }
            mTabButtonArr.add(btn);
        }
    }


    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results go only to the page that is shown; it is null before any page exists.
        Fragment fragment= mPagerAdapter.getCurrentFragment();
        if(fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);

    }



    private View.OnClickListener mPageOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Jumps without animation; onPageSelected then moves the highlight and scroll.
            int page = (Integer)v.getTag();
            mPager.setCurrentItem(page, false);
        }
    };


    /**
     * Creates and caches one FreeEpisodesFragment per day position in mFragmentArr. CurrentIndex
     * starts at 0 and follows the selected page.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {


        SparseArray<BaseFragment> mFragmentArr = new SparseArray<BaseFragment>(2);

        public int CurrentIndex = 0;
        /**
         * Only sets the sort field on each cached page. Loading is left to the caller for the
         * shown page, and to onPageSelected for the others.
         */
        public void reloadAllFragment(){
            for(int i=0; i<mFragmentArr.size(); i++)
            {
                FreeEpisodesFragment fragment = (FreeEpisodesFragment)mFragmentArr.valueAt(i);
                if(fragment != null) {
                    fragment.sort = layout_sort.getSortCurrentParams();
                }
            }
        }


        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        public BaseFragment getFragment(int position){
            return mFragmentArr.get(position);
        }
        /**
         * Null until the page at CurrentIndex has been made.
         */
        public BaseFragment getCurrentFragment(){
            return getFragment(CurrentIndex);
        }

        @Override
        public Fragment getItem(int position) {

            FreeEpisodesFragment fragment;
            // A cached page is reused. Either way it gets the day at this position and the current
            // sort.
            if(mFragmentArr.get(position) != null){
                fragment = (FreeEpisodesFragment) mFragmentArr.get(position);
                fragment.sort = layout_sort.getSortCurrentParams();
                fragment.freeDayData = (FreeDayData) mItems.get(position);
            }
            else{
                fragment = new FreeEpisodesFragment();
                fragment.freeDayData = (FreeDayData) mItems.get(position);
                fragment.sort = layout_sort.getSortCurrentParams();
                mFragmentArr.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the pager hands back the page it restored without calling getItem,
            // so that page is kept here too and given its day and sort by getItem.
            mFragmentArr.put(position, (BaseFragment) super.instantiateItem(container, position));
            // getItem finds the fragment just stored, so this returns the same object that super
            // attached.
            return getItem(position);
        }

    }

    private class ViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {}

        @Override
        public void onPageSelected(final int position) {
            // Set first so getCurrentFragment, used by the sort listener and onActivityResult,
            // points at this page.
            mPagerAdapter.CurrentIndex = position;

            FreeEpisodesFragment fragment = (FreeEpisodesFragment) mPagerAdapter.getFragment(position);
            if(fragment != null){
                fragment.sort = layout_sort.getSortCurrentParams();
                // A page not yet initialised starts loading. A page that is already loaded only
                // gets the direct onResume call.
                if(fragment.IsInited == false) {
                    fragment.initDelayed(0);
                }
                fragment.onResume();
            }


            // The 100 ms delay gives the buttons a layout pass, since getLeft and getWidth are 0
            // before one. The position is valid in mTabButtonArr because buttons and pages come
            // from the same mItems.
            layout_scroll_btn_parent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for(Button btn : mTabButtonArr){
                        btn.setSelected(false);
                    }
                    Button currentBtn = mTabButtonArr.get(position);
                    currentBtn.setSelected(true);

                    // Center the selected tab button in the scroll view
                    int x = currentBtn.getLeft() + (currentBtn.getWidth() / 2) - ((scrollView.getWidth()) / 2);
                    int y = currentBtn.getTop();
                    // For example, a button at left 500 with width 100 in a 400 px scroll view
                    // gives x = 500 + 50 - 200 = 350. smoothScrollTo keeps the result within the
                    // scroll range.
                    scrollView.smoothScrollTo(x, y);

                }
            }, 100);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

}
