/*
 * Shows a three-page swipeable tutorial with a row of page-indicator buttons, and records in
 * shared preferences that it was finished. onCreate builds the indicator buttons, fills mItems and
 * attaches ViewPagerAdapter; the page-change listener then keeps one indicator selected, and
 * onBackPressed reads that selection to step forward. The indicator count, the back-key bound and
 * the item count are each three and must stay equal, since button tags double as page indices.
 * Only the last page shows the start button, which stores the "tuturial" flag, opens MainActivity
 * and closes this screen.
 */
package com.bravelor.spottoon.tutorial;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseActivity;
import com.bravelor.spottoon.base.BaseApplication;
import com.bravelor.spottoon.main.MainActivity;
import com.bravelor.spottoon.utils.SRFontUtils;

import java.util.ArrayList;

public class TutorialActivity extends BaseActivity {

    ViewPagerAdapter mAdapter = null;
    ViewPager mPager;
    LinearLayout layout_page = null;
    ArrayList<Button> mPageBtn = null;

    /**
     * Static so other screens can check the flag without an instance; the context argument is not
     * used, and the read goes through the application context. Returns false when the key was
     * never written.
     */
    public static Boolean getPreferencesBoolean(Context context, String key){

        SharedPreferences pref = BaseApplication.getInstance().getApplicationContext().getSharedPreferences("bravelor_Tutorial", Context.MODE_PRIVATE);

        return pref.getBoolean(key, false);
    }

    private void savePreferences(Context context, String key, Boolean value){

        // The file name must match the one read in getPreferencesBoolean.
        SharedPreferences pref = BaseApplication.getInstance().getApplicationContext().getSharedPreferences("bravelor_Tutorial", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously before returning, so the flag is stored before the start
        // button launches MainActivity.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        layout_page = (LinearLayout)findViewById(R.id.layout_page);

        mPageBtn = new ArrayList<Button>();

        makeView();

        // Each item's position here is its page index; the last one added gets the start button.
        mItems = new ArrayList<>();
        mItems.add(new TutorialData(R.drawable.tutorial_1, getString(R.string.str_tutorial_title_1), getString(R.string.str_tutorial_message_1)));
        mItems.add(new TutorialData(R.drawable.tutorial_3, getString(R.string.str_tutorial_title_3), getString(R.string.str_tutorial_message_3)));
        mItems.add(new TutorialData(R.drawable.tutorial_4, getString(R.string.str_tutorial_title_4), getString(R.string.str_tutorial_message_4)));

        mPager =  (ViewPager) findViewById(R.id.pager);

        mAdapter = new ViewPagerAdapter(getApplicationContext());
        mPager.setAdapter(mAdapter);


        ViewPagerOnPageChangeListener viewPagerOnPageChangeListener = new ViewPagerOnPageChangeListener();
        mPager.addOnPageChangeListener(viewPagerOnPageChangeListener);
    }

    private void makeView()
    {
        // Three indicators, one per tutorial page; tag i is the page the button jumps to and the
        // value onPageSelected compares against.
        for(int i=0; i<3; ++i)
        {
            Button btn = new Button(getApplicationContext());
            btn.setBackgroundResource(R.drawable.sel_btn_tutorial_page);
            btn.setTag(i);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(50, 50);
            params.setMargins(5, 0, 5, 0);
            btn.setLayoutParams(params);

            btn.setOnClickListener(mPageOnClickListener);

            layout_page.addView(btn, params);

            // The pager opens on page 0, so its indicator starts selected; later changes come from
            // onPageSelected.
            if(0 == i)
            {
                btn.setSelected(true);
            }

            mPageBtn.add(btn);
        }
    }

    private View.OnClickListener mPageOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The tag was stored as an Integer in makeView; the cast unboxes it.
            int page = (int)v.getTag();

            mPager.setCurrentItem(page);
        }
    };

    /**
     * Back moves one page forward instead of leaving, since super is never called. The position
     * comes from the selected indicator, not from the pager. Example: indicator 1 selected gives
     * 2, so page 2 is shown; on page 2 the result is 3, which fails the bound, and nothing
     * happens. With none selected it goes to page 1.
     */
    @Override
    public void onBackPressed() {

        int position = 0;

        for(int i=0; i<mPageBtn.size(); ++i)
        {
            Button btn = mPageBtn.get(i);

            if(btn.isSelected())
            {
                position = i;
                break;
            }
        }

        ++position;

        if(3 > position)
        {
            mPager.setCurrentItem(position);
        }
    }

    private class TutorialData {

        String title = null;
        String message = null;
        int resource = R.drawable.tutorial_1;

        TutorialData(int res, String title, String message) {
            resource = res;
            this.title = title;
            this.message = message;
        }
    }

    /**
     * Each page's key object is its inflated view itself, which is why isViewFromObject compares
     * by identity.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        private LayoutInflater mInflater;

        public ViewPagerAdapter(Context c) {

            mInflater = LayoutInflater.from(c);
        }

        public int getCount() {

            return mItems.size();
        }

        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }

        public Object instantiateItem(ViewGroup container, int position) {

            View v = null;

            v = mInflater.inflate(R.layout.pager_tutorial, null);

            TutorialData data = (TutorialData) mItems.get(position);

            ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
            TextView txt_title = (TextView) v.findViewById(R.id.txt_title);
            TextView txt_message = (TextView) v.findViewById(R.id.txt_message);
            Button btn_start_reading = (Button) v.findViewById(R.id.btn_start_reading);

            SRFontUtils.setFontBold(getApplicationContext(), txt_title);
            SRFontUtils.setFontRegular(getApplicationContext(), txt_message);
            SRFontUtils.setFontRegular(getApplicationContext(), btn_start_reading);

            imageView.setImageResource(data.resource);
            txt_title.setText(data.title);
            txt_message.setText(data.message);

            // With three items only position 2 shows the start button.
            if (position == mItems.size() - 1) {

                btn_start_reading.setVisibility(View.VISIBLE);
            } else {

                btn_start_reading.setVisibility(View.GONE);
            }

            btn_start_reading.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The key spelling must match whatever reader checks the flag through
                    // getPreferencesBoolean.
                    savePreferences(getApplicationContext(), "tuturial", true);

                    Intent intent = new Intent(TutorialActivity.this, MainActivity.class);
                    startActivity(intent);

                    // finish removes the tutorial from the back stack, so back from MainActivity
                    // does not return here.
                    finish();
                }
            });

            container.addView(v, 0);

            return v;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }
    }

    private class ViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Selects the button whose tag equals the new page and clears the rest, which keeps a
         * single selected indicator for onBackPressed to read.
         */
        public void onPageSelected(int position) {

            for(Button btn : mPageBtn)
            {
                if(position == (int)btn.getTag())
                {
                    btn.setSelected(true);
                }
                else
                {
                    btn.setSelected(false);
                }
            }
        }

        public void onPageScrollStateChanged(int state) {;}
    }
}
