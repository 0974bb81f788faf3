/*
 * Shows a pager of at most MAX_PAGE new releases with a row of page-indicator buttons, plus a link
 * to the full NewReleaseFragment list. init() calls request(), which empties the pager, fetches
 * books and parses them into NewReleaseData for ViewPagerAdapter. Its finally block then rebuilds
 * the indicator buttons and jumps back to page 0. Buttons and pages share index numbers: a button
 * tap moves the pager to its tag, and the page-change listener selects the button whose tag equals
 * the new page. Tapping a page opens BannerFragment for banner entries or DetailActivity for
 * books.
 */
package com.bravelor.spottoon.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseFragment;
import com.bravelor.spottoon.detail.DetailActivity;
import com.bravelor.spottoon.detail.IntentBookHomeData;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.main.newrelease.BannerFragment;
import com.bravelor.spottoon.main.newrelease.NewReleaseData;
import com.bravelor.spottoon.main.newrelease.NewReleaseFragment;
import com.bravelor.spottoon.utils.BaseLibrary;
import com.bravelor.spottoon.utils.SRFontUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainNewReleaseFragment extends BaseFragment{

    String TAG = MainNewReleaseFragment.class.getSimpleName();

    ViewPager mPager;
    /**
     * Caps both the pager's page count and the number of indicator buttons, and is also passed to
     * RequestNewRelease.
     */
    int MAX_PAGE = 5;
    ViewPagerAdapter mAdapter = null;
    LinearLayout layout_page = null;

    /**
     * Indicator buttons in page order: index i holds the button tagged i. The list is rebuilt by
     * makeView() and scanned by onPageSelected().
     */
    ArrayList<Button> mPageBtn = null;
    /**
     * Shows the dumb_book drawable while a cover loads and caches covers in memory and on disk;
     * every pager image uses these options instead of mDisplayImageOptions.
     */
    private DisplayImageOptions bookDisplayImageOptions = null;

    /**
     * Set by deepLink(); the next successful load opens NewReleaseFragment and clears it.
     */
    boolean isDeepLink = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.mInflater = inflater;
        mMainView = inflater.inflate(R.layout.fragment_main_new_release, container, false);

        bookDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.dumb_book)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        LinearLayout btn_new_release_more = (LinearLayout) mMainView.findViewById(R.id.btn_new_release_more);
        btn_new_release_more.setOnClickListener(mNewReleaseMoreOnClickListener);

        layout_page = (LinearLayout) mMainView.findViewById(R.id.layout_page);
        mPageBtn = new ArrayList<Button>();

        mPager = (ViewPager) mMainView.findViewById(R.id.pager);
        mAdapter = new ViewPagerAdapter(getContext());
        mPager.setAdapter(mAdapter);
        // Registered once per view, so the indicator buttons follow swipes as well as button taps.
        ViewPagerOnPageChangeListener listener = new ViewPagerOnPageChangeListener();
        mPager.addOnPageChangeListener(listener);
        return mMainView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void init() {
        super.init();
        Log.d("TAG", "init()");
        request();
    }

    private void request() {
        // Emptying the adapter first removes the previous pages, because getItemPosition returns
        // POSITION_NONE, while the new load is in flight.
        mAdapter.notifyDataSetChanged(new ArrayList<Object>());

        showProgress();
        RSHttpRequeter rs = new RSHttpRequeter(getContext());
        rs.RequestNewRelease(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {

                // A local list, so a parse error part-way keeps the entries already parsed; the
                // pager and the indicator buttons are both built from this same list.
                ArrayList<Object> arrayList = new ArrayList<Object>();
                try {
                    final JSONArray books = jsonObject.getJSONArray("books");

                    JSONObject jsonObj;
                    for (int i = 0; i < books.length(); i++) {
                        jsonObj = books.getJSONObject(i);
                        NewReleaseData data = new NewReleaseData(jsonObj);
                        arrayList.add(data);
                    }


                    // The adapter copies the entries into its own items list, so later changes to
                    // arrayList don't reach it.
                    mAdapter.notifyDataSetChanged(arrayList);
                    if(isDeepLink){
                        mActivity.showFragment(NewReleaseFragment.newInstance());
                        isDeepLink = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // the pager shows what was parsed, as the buttons below do
                    mAdapter.notifyDataSetChanged(arrayList);
                } finally {
                    // Runs after success and after a parse failure alike, so the buttons match the
                    // pages shown, capped at MAX_PAGE: 8 books give 5 buttons, none give 0.
                    // setCurrentItem(0, false) jumps without animation to the page whose button
                    // makeView() pre-selected.
                    makeView(arrayList.size());
                    mPager.setCurrentItem(0, false);
                    dismissProgress();
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                // Error
                dismissProgress();
            }
        }, MAX_PAGE);
    }

    /**
     * Rebuilds the indicator row from scratch. It removes the old buttons, then adds
     * min(itemsSize, MAX_PAGE) new ones, each 50 by 50 pixels with 5-pixel side margins and tagged
     * with its page index. For itemsSize 3 the tags are 0, 1 and 2, and only button 0 starts
     * selected, matching the pager reset done right after.
     */
    private void makeView(int itemsSize) {
        final int size = itemsSize > MAX_PAGE ? MAX_PAGE : itemsSize;
        int width = 50;
        int height = 50;

        layout_page.removeAllViews();
        mPageBtn.clear();

        for (int i = 0; i < size; i++) {
            Button btn = new Button(getContext());
            btn.setBackgroundResource(R.drawable.sel_btn_pager_page);
            btn.setTag(i);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.setMargins(5, 0, 5, 0);
            btn.setLayoutParams(params);

            btn.setOnClickListener(mPageOnClickListener);
            layout_page.addView(btn, params);

            if (i == 0) {
                btn.setSelected(true);
            }

            mPageBtn.add(btn);
        }
    }

    private View.OnClickListener mNewReleaseMoreOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mActivity.showFragment(NewReleaseFragment.newInstance());
        }
    };

    private View.OnClickListener mPageOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the page index set in makeView(); the page change this causes reaches
            // onPageSelected(), which moves the selection.
            final int page = (Integer) v.getTag();
            mPager.setCurrentItem(page);
        }
    };

    private class ViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Selects the single button whose tag equals the new page and deselects all the others.
         */
        @Override
        public void onPageSelected(int page) {
            for (Button btn : mPageBtn) {
                if ((Integer) btn.getTag() == page) {
                    btn.setSelected(true);
                } else {
                    btn.setSelected(false);
                }
            }
        }
    }

    /**
     * Keeps its own copy of the items and shows at most MAX_PAGE of them. Each page's root view is
     * also the key object that ViewPager tracks.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private ArrayList<Object> items = null;
        private LayoutInflater mInflater;

        public ViewPagerAdapter(Context c) {
            items = new ArrayList<Object>();
            mInflater = LayoutInflater.from(c);
        }

        public void notifyDataSetChanged(ArrayList<Object> item) {
            items.clear();
            items.addAll(item);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Equals min(items.size(), MAX_PAGE): 3 items give 3 pages, 8 give 5, none give 0.
            return (items.size() > 0) ? (items.size() > MAX_PAGE ? MAX_PAGE : items.size()) : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the root view that instantiateItem() returns, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every existing page as gone. Each notifyDataSetChanged()
            // therefore destroys and re-creates all pages instead of reusing views bound to old
            // data.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent; it is attached to the container further down with
            // addView.
            View v = mInflater.inflate(R.layout.pager_new_releases, null);
            NewReleaseData data = (NewReleaseData) items.get(position);

            ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
            TextView txt_name = (TextView) v.findViewById(R.id.txt_name);
            TextView txt_writers = (TextView) v.findViewById(R.id.txt_writers);
            TextView txt_hash_tag = (TextView) v.findViewById(R.id.txt_hash_tag);
            ImageView iv_new_release_more_left = (ImageView) v.findViewById(R.id.iv_new_release_more_left);

            SRFontUtils.setFontBold(getContext(), txt_name);
            SRFontUtils.setFontRegular(getContext(), txt_writers);
            SRFontUtils.setFontLight(getContext(), txt_hash_tag);

            // The tag is the page position. The click listener uses it at tap time to fetch the
            // entry from the adapter's current items.
            v.setTag(position);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewReleaseData data = (NewReleaseData) items.get((Integer) v.getTag());

                    // Banners go to BannerFragment with their entry. Other entries open
                    // DetailActivity unless BaseLibrary.isAgeRestrict() reports a restriction, in
                    // which case the tap does nothing.
                    if (data.isBanner) {
                        // Show Banner.
                        mActivity.showFragment(BannerFragment.newInstance(data));
                    } else {
                        Intent intent = new Intent(getContext(), DetailActivity.class);
                        if(BaseLibrary.isAgeRestrict(data,getActivity())){ return; }
                        // DetailActivity receives book id, season id and name as one extra under
                        // the string key "IntentBookHomeData".
                        IntentBookHomeData bookHomeData = new IntentBookHomeData(data.bookId,data.seasonId,data.name);
                        intent.putExtra("IntentBookHomeData",bookHomeData);
                        startActivity(intent);
                    }
                }
            });

            ((ViewPager) container).addView(v, 0);

            txt_name.setText(data.name);

            // Banner pages show only the image: the background becomes fully transparent, the left
            // marker is hidden, and all three texts are blanked, overwriting the name set just
            // above.
            if (data.isBanner) {
                LinearLayout newrelease_bg = (LinearLayout) v.findViewById(R.id.newrelease_bg);
                newrelease_bg.setBackgroundColor(Color.argb(0, 0, 0, 0));

                mImageLoader.displayImage(data.getRectangleImageUrl(), imageView, bookDisplayImageOptions);
                iv_new_release_more_left.setVisibility(View.GONE);
                txt_name.setText("");
                txt_writers.setText("");
                txt_hash_tag.setText("");

            } else {
                // The marker is only ever made visible here, never hidden, so for books that are
                // not new it keeps whatever visibility the layout declares.
                if (data.isNew == true) {
                    iv_new_release_more_left.setVisibility(View.VISIBLE);
                }

                mImageLoader.displayImage(data.getRectangleImageUrl(), imageView, bookDisplayImageOptions);
                txt_writers.setText(data.writers);
                txt_hash_tag.setText(data.hashTag);
            }

            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem() added; that view is the key object it
            // returned.
            container.removeView((View) object);
        }
    }

    /**
     * Only sets the flag; NewReleaseFragment opens after the next successful parse. A parse
     * failure or onError leaves the flag set.
     */
    public void deepLink(){
        isDeepLink = true;
    }

}
