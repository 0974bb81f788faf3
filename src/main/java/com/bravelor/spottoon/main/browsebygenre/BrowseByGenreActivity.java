/*
 * Shows one paged book list per genre, with a row of genre tab buttons above a ViewPager and a
 * shared sort view. The genre list and the starting tab come from the launching intent.
 * makeButtonView builds the buttons before the adapter is set, because the adapter's page count is
 * the number of buttons. Swiping or tapping a tab goes through onPageSelected, which initialises
 * that page's fragment and then highlights and centres its button. The adapter keeps every
 * fragment it hands out by position, so the sort listener, the start-up handler and page selection
 * can all reach them.
 */
package com.bravelor.spottoon.main.browsebygenre;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.bravelor.spottoon.utils.SortView;

import java.util.ArrayList;

public class BrowseByGenreActivity extends BaseActivity {
    ViewPagerAdapter mPagerAdapter = null;
    ViewPager mPager;
    FragmentManager mFragmentManager;
    HorizontalScrollView scrollView = null;
    LinearLayout layout_scroll_btn_parent = null;
    SortView layout_sort = null;

    /**
     * Index of the shown tab. It starts from the intent's "TITLE" extra and then follows
     * onPageSelected.
     */
    int nTabSelectedIndex = 0;
    /**
     * Genres from the intent's "DATA" extra, with one tab button and one page per entry, in the
     * same order.
     */
    ArrayList<GenreData> mItems = null;

    /**
     * Tab buttons in genre order, so a page position is also an index into this list.
     */
    ArrayList<Button> mTabButtonArr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_by_genre);
        setTitle(getString(R.string.str_title_browse_by_genre), true, false);

        Intent intent = getIntent();
        mFragmentManager = getSupportFragmentManager();
        mItems = intent.getParcelableArrayListExtra("DATA");
        nTabSelectedIndex = intent.getIntExtra("TITLE", 0);

        scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
        layout_scroll_btn_parent = (LinearLayout) findViewById(R.id.layout_scroll_btn_parent);
        layout_sort = (SortView) findViewById(R.id.layout_sort);
        // When a sort is chosen, the current page first gets the choice's url. Then every kept
        // page, the current one included, is given the sort view's current params, and only the
        // current page reloads; the other pages use their new sort on their next request.
        layout_sort.setSortViewListener(new SortView.SortViewListener() {
            @Override
            public void onSelectedIndex(int selectedIndex, int groupIndex, SeassonsData seassonsData) {
                BrowseByGenreFragment browseFragment = (BrowseByGenreFragment) mPagerAdapter.getCurrentFragment();
                browseFragment.sort = seassonsData.url;
                mPagerAdapter.reloadAllFragment();
                browseFragment.reload();
            }
        });
        // Must run before the adapter is set, because getCount reads mTabButtonArr.
        makeButtonView();

        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        mPager = (ViewPager) findViewById(R.id.pager);
        ViewPagerOnPageChangeListener listener = new ViewPagerOnPageChangeListener();
        mPager.addOnPageChangeListener(listener);
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(nTabSelectedIndex);

        // Half a second after start-up the handler initialises and reloads the starting page.
        mHandler.sendEmptyMessageDelayed(0, 500);
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // getFragment returns null if the pager has not created this page yet; then nothing is
            // done.
            BaseFragment fragment = mPagerAdapter.getFragment(nTabSelectedIndex);
            if (fragment != null) {
                if (fragment.IsInited == false) {
                    fragment.initDelayed(0);
                }
                fragment.reload();
            }
        }
    };

    private class ViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(final int position) {
            // Keeps the adapter's current index and the activity's tab index in step, so the sort
            // listener and the handler act on the visible page.
            mPagerAdapter.CurrentIndex = position;
            nTabSelectedIndex = position;

            BaseFragment fragment = mPagerAdapter.getFragment(position);
            // Only a page not yet initialised is initialised here; coming back to a page does not
            // reload it.
            if (fragment != null && fragment.IsInited == false) {
                fragment.initDelayed(0);
            }

            // After 100 ms every button is deselected, the page's button is selected, and the row
            // scrolls so that the button's centre lines up with the centre of the scroll view.
            layout_scroll_btn_parent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (Button btn : mTabButtonArr) {
                        btn.setSelected(false);
                    }

                    Button btn = mTabButtonArr.get(position);
                    btn.setSelected(true);

                    // Example: for a button with left 300 and width 100 in a 400-wide scroll view,
                    // x = 300 + 50 - 200 = 150.
                    int x = btn.getLeft() + btn.getWidth() / 2 - scrollView.getWidth() / 2;
                    int y = btn.getTop();
                    scrollView.smoothScrollTo(x, y);
                }
            }, 100);
        }
    }

    // 메인 탭을 만든다.
    private void makeButtonView() {
        mTabButtonArr = new ArrayList<Button>();

        for (int i = 0; i < mItems.size(); i++) {
            GenreData item = mItems.get(i);
            Button btn = new Button(getApplicationContext());
            btn.setBackgroundResource(R.drawable.sel_bg_btn_band_blue);
            // The tag holds the genre index, which mPageOnClickListener turns back into a page
            // position.
            btn.setTag(i);
            btn.setText(item.genreName);
            Resources resources = getResources();
            // API 23 and up use the theme-aware getColorStateList; older versions use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                btn.setTextColor(resources.getColorStateList(R.color.txt_color_gray_blue, getTheme()));
            } else {
                btn.setTextColor(resources.getColorStateList(R.color.txt_color_gray_blue));
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            btn.setLayoutParams(params);
            // Clearing the transformation method shows genre names in their own case instead of
            // the button's default all caps.
            btn.setTransformationMethod(null);
            btn.setOnClickListener(mPageOnClickListener);
            layout_scroll_btn_parent.addView(btn, params);

            // Marks the starting tab before any page is selected.
            if (i == nTabSelectedIndex) {
                btn.setSelected(true);
            }

            mTabButtonArr.add(btn);
        }
    }

    /**
     * Pages are BrowseByGenreFragments, and each position maps to the genre at the same index of
     * mItems.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        public int CurrentIndex = 0;

        /**
         * Fragments by position, filled by getItem and instantiateItem. Entries are never removed
         * here, so the array can still hold pages the pager has destroyed.
         */
        public SparseArray<BaseFragment> mFragmentArr = new SparseArray<BaseFragment>(2);

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Only sets each kept fragment's sort; nothing is reloaded here.
         */
        public void reloadAllFragment() {
            for (int i = 0; i < mFragmentArr.size(); i++) {
                BrowseByGenreFragment fragment = (BrowseByGenreFragment) mFragmentArr.valueAt(i);
                if (fragment != null) {
                    fragment.sort = layout_sort.getSortCurrentParams();
                }
            }
        }

        @Override
        public int getCount() {
            return mTabButtonArr.size();
        }

        public BaseFragment getFragment(int position) {
            // Returns null for a position that has not been handed out yet.
            return mFragmentArr.get(position);
        }

        public BaseFragment getCurrentFragment() {
            return getFragment(CurrentIndex);
        }

        @Override
        public Fragment getItem(int position) {
            // A kept fragment is reused with the current sort. A new fragment gets the current
            // sort and its genre's id, and is stored at its position.
            if (mFragmentArr.get(position) != null) {
                BrowseByGenreFragment browseFragment = (BrowseByGenreFragment) mFragmentArr.get(position);
                browseFragment.sort = layout_sort.getSortCurrentParams();
                return browseFragment;
            } else {
                BrowseByGenreFragment browseFragment = new BrowseByGenreFragment();
                browseFragment.sort = layout_sort.getSortCurrentParams();

                GenreData item = mItems.get(position);
                browseFragment.genreId = item.genreId;

                mFragmentArr.put(position, browseFragment);
                return browseFragment;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the pager hands back the page it restored without calling getItem, so
            // that page is kept here too.
            BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
            mFragmentArr.put(position, fragment);
            return fragment;
        }
    }

    private View.OnClickListener mPageOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Switches without animation; onPageSelected then does the highlighting.
            int page = (Integer) v.getTag();
            mPager.setCurrentItem(page, false);
        }
    };
}
