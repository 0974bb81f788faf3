/*
 * Shows free episodes split into day tabs: a request fetches the days into mItems, then
 * makeButtonView builds one tab button per day and the pager adapter serves one
 * FreeEpisodesFragment per day. Page changes, whether from a swipe or a button click, flow through
 * onPageSelected. It records the current index, hands the fragment the sort chosen in layout_sort,
 * and loads the fragment if it is not yet initialized, then highlights and centers its button. The
 * sort listener and onActivityResult reach only the visible fragment, through the adapter's
 * position-to-fragment map. After the days arrive, the pager jumps to the last day.
 */
package com.bravelor.spottoon.main.freepisodes;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseActivity;
import com.bravelor.spottoon.base.BaseFragment;
import com.bravelor.spottoon.detail.SeassonsData;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.utils.SortView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 무료연재
 */
public class FreeEpisodesActivity extends BaseActivity
{
    ViewPager mPager;
    /**
     * Created in onCreate before the request, so getCount is 0 until the days arrive.
     */
    ViewPagerAdapter mPagerAdapter = null;
    ViewPagerOnPageChangeListener listener = null;
    /**
     * Tab buttons in day order, so index i matches pager position i and mItems entry i;
     * makeButtonView rebuilds the list on each day response.
     */
    ArrayList<Button> mTabButtonArr;
    HorizontalScrollView scrollView = null;
    LinearLayout layout_scroll_btn_parent = null;
    /**
     * Holds the current sort; each fragment reads its sort from here when created, when selected,
     * and when the sort changes.
     */
    SortView layout_sort = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_episodes);
        setTitle(getString(R.string.str_title_free_episodes), true, false);

        scrollView = (HorizontalScrollView) this.findViewById(R.id.scrollView);
        layout_scroll_btn_parent = (LinearLayout) findViewById(R.id.layout_scroll_btn_parent);
        layout_sort = (SortView) findViewById(R.id.layout_sort);
        layout_sort.setSortViewListener(new SortView.SortViewListener()
        {
            @Override
            public void onSelectedIndex(int selectedIndex, int groupIndex, SeassonsData seassonsData)
            {
                // Sets the new sort on the visible fragment, pushes it to the cached fragments,
                // then reloads only the visible one. With no visible fragment (no days loaded) the
                // pages made later read the sort from layout_sort in getItem.
                FreeEpisodesFragment fragment = (FreeEpisodesFragment) mPagerAdapter.getCurrentFragment();
                if (fragment == null)
                    return;
                fragment.sort = seassonsData.url;
                mPagerAdapter.reloadAllFragment();
                // init restarts the visible fragment's list from page 0 with the new sort.
                fragment.init();
            }
        });

        mTabButtonArr = new ArrayList<>();

        // mItems is inherited and holds FreeDayData entries; it must exist before the adapter is
        // set, because getCount reads its size.
        mItems = new ArrayList<>();
        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.pager);
        listener = new ViewPagerOnPageChangeListener();
        mPager.addOnPageChangeListener(listener);
        mPager.setAdapter(mPagerAdapter);
        // Starts the day request; the pager stays empty until its response.
        request();
    }

    private void request()
    {
        // The day list is cleared first, so the response replaces the old days rather than
        // appending to them.
        mItems.clear();
        showProgress();
        new RSHttpRequeter(getApplicationContext()).RequestFreeDay(new RSRequestResultListener()
        {
            @Override
            public void onResult(JSONObject jsonObject)
            {
                try
                {
                    JSONArray rows = jsonObject.getJSONArray("rows");
                    for (int i = 0; i < rows.length(); i++)
                    {
                        JSONObject jsonObj = rows.getJSONObject(i);
                        FreeDayData data = new FreeDayData(jsonObj);
                        mItems.add(data);
                    }
                }
                catch (JSONException e)
                {
                    // A malformed row stops the loop; days parsed before it are still shown by the
                    // finally block.
                    e.printStackTrace();
                }
                finally
                {
                    // 추가 로딩된 뒤 버튼 색상 셋팅
                    makeButtonView();
                    // Must follow the change to mItems so the pager's count matches the new day
                    // list.
                    mPagerAdapter.notifyDataSetChanged();

                    // Selects the last day without animation; the guard skips an empty list, where
                    // the position would be -1.
                    if (mTabButtonArr.size() > 0)
                        mPager.setCurrentItem(mTabButtonArr.size() - 1, false);

                    dismissProgress();
                }
            }

            @Override
            public void onError(JSONObject jsonObject)
            {
                // On failure only the progress indicator is hidden; mItems stays cleared.
                dismissProgress();
            }
        });
    }

    /**
     * Each button's tag is its index, set in makeButtonView, so a click moves the pager to that
     * day.
     */
    private View.OnClickListener mPageOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int page = (int) v.getTag();
            mPager.setCurrentItem(page, false);
        }
    };

    private void makeButtonView()
    {
        // Old buttons and the button list are cleared first so that indexes stay aligned with
        // pager positions.
        layout_scroll_btn_parent.removeAllViews();
        mTabButtonArr.clear();
        for (int i = 0; i < mItems.size(); i++)
        {
            FreeDayData data = (FreeDayData) mItems.get(i);
            Button btn = new Button(getApplicationContext());
            btn.setBackgroundResource(R.drawable.sel_bg_btn_band_blue);
            btn.setTag(i);
            btn.setText(data.value);

            Resources resources = getResources();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                btn.setTextColor(resources.getColorStateList(R.color.txt_color_gray_blue, getTheme()));
            else
                btn.setTextColor(resources.getColorStateList(R.color.txt_color_gray_blue));

            LinearLayout.LayoutParams params;

            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // On screens under 700 pixels wide each button gets a fixed 100-pixel width with
            // weight 1; otherwise it asks for the parent's width, also with weight 1.
            if (metrics.widthPixels < 700)
            {
                params = new LinearLayout.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            }
            else
            {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            }
            btn.setLayoutParams(params);
            btn.setTransformationMethod(null);// 대문자 처리 안하기
            btn.setOnClickListener(mPageOnClickListener);
            layout_scroll_btn_parent.addView(btn, params);

            // The last button starts selected, which matches the jump to the last page in request.
            if (i == mItems.size() - 1)
                btn.setSelected(true);

            mTabButtonArr.add(btn);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the visible fragment, found through CurrentIndex, gets the result; if no fragment
        // is cached there, only the base class handles it.
        Fragment fragment = mPagerAdapter.getCurrentFragment();
        if (fragment != null)
            ((BaseFragment) fragment).onActivityResult(requestCode, resultCode, data);
    }

    /*페이지 변경 이벤트 처리*/
    private class ViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrollStateChanged(int state)
        {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        @Override
        public void onPageSelected(final int position)
        {
            // CurrentIndex must be updated first, because getCurrentFragment in the sort listener
            // and in onActivityResult depends on it.
            mPagerAdapter.CurrentIndex = position;

            FreeEpisodesFragment fragment = (FreeEpisodesFragment) mPagerAdapter.getFragment(position);
            if (fragment != null)
            {
                // The fragment takes the current sort before loading, so a page created under an
                // older sort loads with the newest one.
                fragment.sort = layout_sort.getSortCurrentParams();

                // Only a fragment that is not yet initialized starts loading here; an initialized
                // one keeps its list.
                if (!fragment.IsInited)
                    fragment.initDelayed(0);

                fragment.onResume();
            }

            layout_scroll_btn_parent.postDelayed(new Runnable()
            {
                public void run()
                {
                    for (Button button : mTabButtonArr)
                        button.setSelected(false);

                    Button currentBtn = mTabButtonArr.get(position);
                    currentBtn.setSelected(true);

                    // 버튼의 가운데 값으로 옮기기
                    int x = currentBtn.getLeft() + currentBtn.getWidth() / 2 - scrollView.getWidth() / 2;
                    int y = currentBtn.getTop();
                    scrollView.smoothScrollTo(x, y);
                }
            }, 100);
        }

    }

    /**
     * Serves one FreeEpisodesFragment per day and keeps a position-to-fragment map so the activity
     * can reach a page's fragment by index.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Set by onPageSelected; it is 0 before any page is selected.
         */
        public int CurrentIndex = 0;
        /**
         * Filled by getItem and instantiateItem; entries are replaced but never removed in this
         * class.
         */
        SparseArray<BaseFragment> mFragmentArr = new SparseArray<BaseFragment>(2);

        public ViewPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        /**
         * Copies the current sort to every cached fragment without requesting data; the caller
         * reloads the visible one.
         */
        public void reloadAllFragment()
        {
            for (int i = 0; i < mFragmentArr.size(); i++)
            {
                FreeEpisodesFragment fragment = (FreeEpisodesFragment) mFragmentArr.valueAt(i);
                if (fragment != null)
                    fragment.sort = layout_sort.getSortCurrentParams();
            }
        }

        @Override
        public int getCount()
        {
            // The count comes straight from mItems, so notifyDataSetChanged is needed after each
            // change to it.
            return mItems.size();
        }

        public BaseFragment getFragment(int position)
        {
            return mFragmentArr.get(position);
        }

        /**
         * Returns null when no fragment is cached at CurrentIndex, for example before any day has
         * loaded.
         */
        public BaseFragment getCurrentFragment()
        {
            return getFragment(CurrentIndex);
        }

        @Override
        public Fragment getItem(int position)
        {
            FreeEpisodesFragment fragment;
            if (mFragmentArr.get(position) != null)
            {
                fragment = (FreeEpisodesFragment) mFragmentArr.get(position);
                fragment.sort = layout_sort.getSortCurrentParams();
                fragment.freeDayData = (FreeDayData) mItems.get(position);
            }
            else
            {
                fragment = new FreeEpisodesFragment();
                fragment.freeDayData = (FreeDayData) mItems.get(position);
                fragment.sort = layout_sort.getSortCurrentParams();
                mFragmentArr.put(position, fragment);
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // After recreation the pager hands back the page it restored without calling getItem,
            // so that page is kept here too and given its day and sort by getItem.
            mFragmentArr.put(position, (BaseFragment) super.instantiateItem(container, position));
            // getItem finds the fragment just stored and returns that same object, so the pager's
            // page key and the cached fragment match.
            return getItem(position);
        }
    }
}
