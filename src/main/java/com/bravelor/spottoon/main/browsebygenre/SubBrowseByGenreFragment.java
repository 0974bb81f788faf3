/*
 * Shows a row of genre tab buttons above a ViewPager with one BrowseByGenreFragment page per
 * genre, plus a SortView whose choice sets each page's sort. onCreate reads the genre list and
 * first tab index from the arguments. onViewCreated then builds the buttons, the adapter and the
 * pager in that order, because the adapter's page count is the button count. A tab click moves the
 * pager, and ViewPagerOnPageChangeListener updates nTabSelectedIndex, the adapter's CurrentIndex
 * and the button highlight. Pages are cached by position in the adapter's SparseArray so the sort
 * listener and the delayed handler can reach them.
 */
package com.bravelor.spottoon.main.browsebygenre;

import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseFragment;
import com.bravelor.spottoon.detail.SeassonsData;
import com.bravelor.spottoon.utils.SortView;

import java.util.ArrayList;

public class SubBrowseByGenreFragment extends BaseFragment{

    /**
     * Bundle keys under which newInstance stores the genre list and the first tab index; onCreate
     * reads them back with the same keys.
     */
    private static final String ARG_PARAM1 = "DATA";
    private static final String ARG_PARAM2 = "TITLE";

    ViewPagerAdapter mPagerAdapter=null;
    ViewPager mPager;
    HorizontalScrollView scrollView=null;
    LinearLayout layout_scroll_btn_parent=null;

    SortView layout_sort=null;

    ArrayList<Button> mTabButtonArr;
    /**
     * Seeded from the arguments and updated on every page selection; the delayed handler acts on
     * whatever value it holds when it fires.
     */
    int nTabSelectedIndex=0;
    /**
     * Genres in tab order: pager position i, button i and mItems.get(i) all refer to the same
     * genre.
     */
    ArrayList<GenreData> mItems=null;


    /**
     * selectedIndex is the index of the tab shown first and must be a valid index into genres.
     */
    public static SubBrowseByGenreFragment newInstance(ArrayList<GenreData> genres, int selectedIndex) {
        SubBrowseByGenreFragment fragment = new SubBrowseByGenreFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_PARAM1, genres);
        args.putInt(ARG_PARAM2, selectedIndex);
        fragment.setArguments(args);
        return fragment;
    }

    public SubBrowseByGenreFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mItems = getArguments().getParcelableArrayList(ARG_PARAM1);
            nTabSelectedIndex = getArguments().getInt(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sub_browse_by_genre, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(view, getString(R.string.str_title_browse_by_genre),true,false);
        scrollView = (HorizontalScrollView)view.findViewById(R.id.scrollView);
        layout_scroll_btn_parent = (LinearLayout)view.findViewById(R.id.layout_scroll_btn_parent);
        layout_sort = (SortView)view.findViewById(R.id.layout_sort);


        // On a new sort choice the current page takes the chosen entry's url, then every cached
        // page takes the SortView's current params, and only the current page reloads now.
        layout_sort.setSortViewListener(new SortView.SortViewListener() {
            @Override
            public void onSelectedIndex(int selectedIndex, int groupIndex, SeassonsData seassonsData) {
                BrowseByGenreFragment browseFragment =(BrowseByGenreFragment)mPagerAdapter.getCurrentFragment();
                browseFragment.sort = seassonsData.url;
                mPagerAdapter.reloadAllFragment();
                browseFragment.sortReload();
            }
        });

        // The buttons must exist before the adapter is set, because getCount returns the size of
        // mTabButtonArr.
        makeButtonView();

        mPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        mPager=(ViewPager)view.findViewById(R.id.pager);
        ViewPagerOnPageChangeListener listener = new ViewPagerOnPageChangeListener();
        mPager.addOnPageChangeListener(listener);
        mPager.setAdapter(mPagerAdapter);

        // When nTabSelectedIndex is 0 the pager is already on that page, so onPageSelected is not
        // called; CurrentIndex already defaults to 0.
        mPager.setCurrentItem(nTabSelectedIndex);
        // Half a second later the handler initialises and reloads the page at nTabSelectedIndex;
        // if that page has not been created by then, getFragment returns null and nothing happens.
        mHandler.sendEmptyMessageDelayed(0,500);
    }

    /**
     * The message content is ignored. Any message acts on the page at nTabSelectedIndex.
     */
    Handler mHandler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseFragment fragment = mPagerAdapter.getFragment(nTabSelectedIndex);
            if(fragment!=null) {
                // A page not yet marked IsInited gets initDelayed(0) before the reload.
                if (!fragment.IsInited) {
                    fragment.initDelayed(0);
                }
                fragment.reload();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Creates one BrowseByGenreFragment per genre and caches each created or restored page in
     * mFragmentArr by position; entries are added or replaced but not removed, so a page the pager
     * has destroyed stays reachable here.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Position last reported by onPageSelected; getCurrentFragment looks it up.
         */
        public int CurrentIndex=0;
        public SparseArray<BaseFragment> mFragmentArr =new SparseArray<>(2);

        public void reloadAllFragment()
        {
            // Every cached page gets layout_sort's current params, but none is reloaded here.
            for(int i = 0; i< mFragmentArr.size(); i++)
            {
                BrowseByGenreFragment fragment = (BrowseByGenreFragment)mFragmentArr.valueAt(i);
                if(fragment!=null)
                {
                    fragment.sort = layout_sort.getSortCurrentParams();
                }
            }
        }
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mTabButtonArr.size();
        }

        /**
         * Returns null for a position the adapter has not yet created or restored.
         */
        public BaseFragment getFragment(int position)
        {
            return mFragmentArr.get(position);
        }

        public BaseFragment getCurrentFragment()
        {
            return getFragment(CurrentIndex);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment ret=null;
            // A cached page is reused with a refreshed sort instead of being rebuilt, so its
            // genreId stays as first set.
            if(mFragmentArr.get(position)!=null)
            {
                BrowseByGenreFragment fragment = (BrowseByGenreFragment)mFragmentArr.get(position);
                fragment.sort = layout_sort.getSortCurrentParams();
                ret= fragment;
            }
            else
            {
                // A new page gets the current sort and the genreId at the same position in mItems;
                // position 2 maps to the third genre.
                BrowseByGenreFragment fragment = new BrowseByGenreFragment();
                fragment.sort = layout_sort.getSortCurrentParams();

                GenreData data = mItems.get(position);
                fragment.genreId = data.genreId;
                mFragmentArr.put(position,fragment);
                ret= fragment ;
            }
            return ret;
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

    private void makeButtonView()
    {
        // Each button's tag is its index, which the click listener turns back into a pager page;
        // only the button at nTabSelectedIndex starts selected.
        mTabButtonArr=new ArrayList<>();
        for(int i=0;i<mItems.size();i++)
        {
            GenreData data = mItems.get(i);
            Button btn = new Button(getContext());
            btn.setBackgroundResource(R.drawable.sel_bg_btn_band_blue);
            btn.setTag(i);
            btn.setText(data.genreName);
            Context context = getContext();
            Resources resources = context.getResources();

            // The themed getColorStateList overload exists from API 23 (M); older versions use the
            // overload without a theme.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                btn.setTextColor(resources.getColorStateList(R.color.txt_color_gray_blue,context.getTheme()));
            else
                btn.setTextColor(resources.getColorStateList(R.color.txt_color_gray_blue));


            // A weight of 1 gives each button an equal share of the row.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1f);
            btn.setLayoutParams(param);
            // Dropping the transformation method removes any theme text styling such as all caps,
            // so the genre name shows as given.
            btn.setTransformationMethod(null);
            btn.setOnClickListener(mPageOnClickListener);
            layout_scroll_btn_parent.addView(btn,param);
            if(i==nTabSelectedIndex)
            {
                btn.setSelected(true);
            }
            mTabButtonArr.add(btn);
        }
    }

    private View.OnClickListener mPageOnClickListener =new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int page = (Integer) v.getTag();
            // Jumps without animation; onPageSelected then updates the indices and the highlight.
            mPager.setCurrentItem(page,false);

        }
    };

    private class ViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onPageSelected(final int position) {
            // Both indices follow the pager so that the sort listener and the handler act on the
            // visible page.
            mPagerAdapter.CurrentIndex =position;
            nTabSelectedIndex =position;
            BaseFragment fragment =mPagerAdapter.getFragment(position);
            // Only a cached page that is not yet IsInited is initialised; a position not yet in
            // the cache is skipped.
            if(fragment!=null&&!fragment.IsInited)
                fragment.initDelayed(0);

            // Highlight the selected tab and scroll it to the center
            layout_scroll_btn_parent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for(final Button button:mTabButtonArr)
                    {
                        button.setSelected(false);
                    }

                    Button currentBtn = mTabButtonArr.get(position);
                    currentBtn.setSelected(true);
                    // Puts the button's centre at the scroll view's centre: left 300, width 100
                    // and a 400-wide scroll view give 300 + 50 - 200 = 150.
                    int x = currentBtn.getLeft()+currentBtn.getWidth()/2 - scrollView.getWidth()/2;
                    int y = currentBtn.getTop();
                    scrollView.smoothScrollTo(x,y);
                }
            },100);
        }
    }

}
