/*
 * Two-tab screen that shows terms of use and privacy policy as pages of a ViewPager, with a row of
 * buttons acting as the tabs. makeButtonView must run before the adapter is set, because getCount
 * returns the number of tab buttons. Tapping a button jumps to the page stored in its tag, and
 * selecting a page marks the matching button and initialises or resumes that page's fragment. The
 * adapter caches fragments by position, so getItem returns the same instance for a position each
 * time.
 */
package com.bravelor.spottoon.myaccount.termsandprivacy;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseActivity;
import com.bravelor.spottoon.base.BaseFragment;

import java.util.ArrayList;

public class TermsAndPrivacyActivity extends BaseActivity {

    ViewPager mPager;
    ViewPagerAdapter mPagerAdapter = null;
    /**
     * A button's index in this list equals its page index; onPageSelected relies on that to
     * highlight the right button.
     */
    ArrayList<Button> mTabButtonArr;
    LinearLayout layout_scroll_btn_parent = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_privacy);
        setTitle(getString(R.string.str_title_terms_and_privacy), true, false);

        layout_scroll_btn_parent = (LinearLayout) findViewById(R.id.layout_scroll_btn_parent);
        makeButtonView();

        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.pager);
        ViewPagerOnPageChangeListener listener = new ViewPagerOnPageChangeListener();
        mPager.addOnPageChangeListener(listener);
        mPager.setAdapter(mPagerAdapter);
    }

    private void makeButtonView() {
        String[] btnTitle = new String[]
                {
                        getString(R.string.str_btn_title_terms_of_use),
                        getString(R.string.str_btn_title_privacy_policy)
                };

        mTabButtonArr = new ArrayList<Button>();
        for (int i = 0; i < btnTitle.length; i++) {
            Button btn = new Button(getApplicationContext());
            btn.setBackgroundResource(R.drawable.sel_bg_btn_band_blue);
            // The tag holds the page index, which the click listener reads back.
            btn.setTag(i);
            btn.setText(btnTitle[i]);
            Resources resources = getResources();

            //버전 코드 관련 , 마시멜로우 부터 리소스 가져오는 법이 바뀜.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                btn.setTextColor(resources.getColorStateList(R.color.txt_color_gray_blue, getTheme()));
            } else {
                btn.setTextColor(resources.getColorStateList(R.color.txt_color_gray_blue));
            }

            // Each button gets weight 1, so the buttons share the row evenly.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            btn.setLayoutParams(params);
            // A null transformation shows the title as written instead of the button's default
            // all-caps.
            btn.setTransformationMethod(null);
            btn.setOnClickListener(mPageOnClickListener);
            layout_scroll_btn_parent.addView(btn, params);
            // The first tab starts selected because ViewPager does not call onPageSelected for the
            // initial page.
            if (i == 0) {
                btn.setSelected(true);
            }
            mTabButtonArr.add(btn);
        }
    }

    private View.OnClickListener mPageOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int page = (Integer) view.getTag();
            // Passing false switches pages without the scroll animation.
            mPager.setCurrentItem(page, false);
        }
    };


    /**
     * Caches one BaseFragment per position in mFragmentArr and tracks currentIndex, which is
     * updated only by onPageSelected.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        public int currentIndex = 0;
        SparseArray<BaseFragment> mFragmentArr = new SparseArray<>(2);


        public void reloadAllFragment() {
            for (int index = 0; index < mFragmentArr.size(); index++) {
                BaseFragment fragment = mFragmentArr.get(index);
            }
        }

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mTabButtonArr.size();
        }

        public BaseFragment getFragment(int position) {
            return mFragmentArr.get(position);
        }

        public BaseFragment getCurrentFragment() {
            return getFragment(currentIndex);
        }

        @Override
        public BaseFragment getItem(int position) {

            BaseFragment fragment = null;

            if (mFragmentArr.get(position) != null) {
                fragment = mFragmentArr.get(position);
            } else {
                // Position 0 is always terms of use; any other position gets a privacy policy
                // page.
                if (position == 0) {
                    fragment = new TermsOfUseFragment();
                } else
                    fragment = new PrivacyPolicyFragment();



                mFragmentArr.put(position, fragment);
            }

            return fragment;
        }
    }

    private class ViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            mPagerAdapter.currentIndex = position;
            BaseFragment fragment = mPagerAdapter.getFragment(position);
            // getFragment returns null for a page the adapter has not built yet; in that case only
            // the buttons update.
            if (fragment != null) {
                if (fragment.IsInited == false) {
                    // Uninitialised fragments get init scheduled with no delay, and every
                    // selection then calls the fragment's onResume directly.
                    fragment.initDelayed(0);
                }
                //위치 재설정.
                fragment.onResume();
            }

            // Clears every button and then selects the one at the page index, so exactly one stays
            // highlighted.
            for (Button btn : mTabButtonArr) {
                btn.setSelected(false);
            }
            mTabButtonArr.get(position).setSelected(true);
        }
    }
}
