/*
 * Shows the genre list as a row of colored rounded buttons, one per genre loaded from the server.
 * init() clears the list and the buttons and calls request(), whose result fills mItems, builds
 * the buttons in makeButton() and then opens any genre left pending by deepLink(). Each button's
 * tag is its index in mItems, so the click listener, the header and the deep link all open
 * SubBrowseByGenreFragment with the same list and a position in it. showDeepLinkIndex is shared
 * between deepLink() and the result callback, and -1 means nothing is pending.
 */
package com.bravelor.spottoon.main;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseFragment;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.main.browsebygenre.GenreData;
import com.bravelor.spottoon.main.browsebygenre.SubBrowseByGenreFragment;
import com.bravelor.spottoon.utils.SRFontUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainBrowseByGenerFragment extends BaseFragment{
    HorizontalScrollView mScrollView = null;
    LinearLayout mParent = null;

    /**
     * Genres in server order; each index is also the tag of the matching button and the position
     * passed to SubBrowseByGenreFragment.
     */
    private ArrayList<GenreData> mItems = null;
    /**
     * Index of a genre to open once loading finishes, or -1 when none is pending.
     */
    int showDeepLinkIndex = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mMainView = inflater.inflate(R.layout.fragment_main_browse_by_gener, container, false);

        mItems = new ArrayList<>();

        txt_main_sub_title = (TextView)mMainView.findViewById(R.id.txt_sub_title);
        txt_main_sub_title.setText(getString(R.string.str_title_browse_by_genre));

        LinearLayout layout_sub_title = (LinearLayout)mMainView.findViewById(R.id.layout_sub_title);
        layout_sub_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header opens the full list at its first genre; before the first load
                // finishes, mItems is empty.
                mActivity.showFragment(SubBrowseByGenreFragment.newInstance(mItems, 0));
            }
        });
        mScrollView = (HorizontalScrollView)mMainView.findViewById(R.id.scrollView);
        mParent = (LinearLayout)mMainView.findViewById(R.id.layout_parent);
        return mMainView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SRFontUtils.setFontBold(getContext(), txt_main_sub_title);
    }

    @Override
    protected void init() {
        super.init();
        // Both are cleared before each reload so a second init() does not append a second copy of
        // every genre and button.
        mItems.clear();
        mParent.removeAllViews();
        request();
    }

    private void request() {
        showProgress();
        new RSHttpRequeter(getContext()).RequestGenre(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                try {
                    // Each entry of "rows" becomes one GenreData, in order.
                    JSONArray genres = jsonObject.getJSONArray("rows");
                    for (int i = 0; i < genres.length(); i++) {
                        JSONObject jsonObj = genres.getJSONObject(i);
                        GenreData data = new GenreData(jsonObj);
                        mItems.add(data);
                    }
                    // Buttons are built only once every row has parsed; a JSONException stops the
                    // loop, leaves the rows parsed so far in mItems and skips both makeButton and
                    // the pending genre.
                    makeButton();
                    // A pending genre opens once, then is cleared so a reload does not reopen it.
                    if (showDeepLinkIndex >= 0) {
                        mActivity.showFragment(SubBrowseByGenreFragment.newInstance(mItems, showDeepLinkIndex));
                        showDeepLinkIndex = -1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    // The finally block hides the progress shown in request() whether or not
                    // parsing succeeded.
                    dismissProgress();
                }


            }

            @Override
            public void onError(JSONObject jsonObject) {
                // On error mItems stays empty and a pending genre stays set, to be opened by a
                // later successful load.
                dismissProgress();
            }
        });
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Log.d(TAG, "v ~~ " +v.getTag());
            // A tap cancels any pending deep link so a later reload does not open a second screen.
            showDeepLinkIndex = -1;
            // The tag is the Integer index set in makeButton().
            mActivity.showFragment(SubBrowseByGenreFragment.newInstance(mItems, (Integer)v.getTag()));

        }
    };

    private void makeButton() {
        GenreData data;
        for(int i = 0; i < mItems.size(); i++){
            data = mItems.get(i);
            // With a null root the inflated layout's own layout parameters are not applied;
            // addView gives it the default ones of the LinearLayout parent.
            LinearLayout buttonLayout = (LinearLayout)mInflater.inflate(R.layout.layout_browse_by_gener_imagebutton, null);
            mParent.addView(buttonLayout);

            Button btn = (Button)buttonLayout.findViewById(R.id.button);
            btn.setText(data.genreName);
            int color = Color.parseColor(data.colorCode);

            // The press color is the same color at alpha 0xaa, so "#ff8800" becomes "#aaff8800";
            // this takes colorCode to be in six-digit #RRGGBB form with a leading '#'.
            String stPressColor = "#aa"+data.colorCode.substring(1);
            int pressColor = Color.parseColor(stPressColor);

            btn.setOnClickListener(mOnClickListener);
            btn.setTag(i);
            set_buttons(btn, color, pressColor);

            SRFontUtils.setFontRegular(getContext(), btn);
        }
    }

    /**
     * Gives the button a rounded background that switches to pressedColor while pressed; an
     * IllegalStateException, such as from getResources() while the fragment is not attached, is
     * logged and leaves the background unchanged.
     */
    public void set_buttons(Button button, int defaultColor, int pressedColor) {
        try {
            ShapeDrawable defaultDrawable = new ShapeDrawable();
            ShapeDrawable pressedDrawable = new ShapeDrawable();
            float[] outerRadii = new float[8];
            // same corner radius for all four corners (x and y each)
            for(int i = 0; i <= 7; i++){
                // getDimension returns pixels as a float; the cast drops the fraction, so 10.5
                // becomes 10.
                outerRadii[i] = (int)getResources().getDimension(R.dimen.dim_sel_bbg_btn);
            }

            pressedDrawable.setShape(new RoundRectShape(outerRadii, null, null));
            pressedDrawable.getPaint().setColor(pressedColor);
            defaultDrawable.setShape(new RoundRectShape(outerRadii, null, null));
            defaultDrawable.getPaint().setColor(defaultColor);
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            // A StateListDrawable uses the first state set that matches, and the empty set matches
            // every state, so the default must be added after the pressed one.
            states.addState(new int[]{}, defaultDrawable);
            setBackground(states, button);
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
    }
    public void setBackground(Drawable background, View v){
        v.setBackgroundDrawable(background);

    }

    /**
     * Maps "genre=1" through "genre=9" to indices 0 through 8, and anything else to -1. A match
     * opens the genre now when the genres are loaded; otherwise the next onResult opens it.
     */
    public void deepLink(String subView){

        // Resetting first means an unmatched or null subView leaves nothing pending; equals on
        // each literal is false for null.
        showDeepLinkIndex = -1;
        if ("genre=1".equals(subView)) {
            showDeepLinkIndex = 0;
        } else if ("genre=2".equals(subView)) {
            showDeepLinkIndex = 1;
        } else if ("genre=3".equals(subView)) {
            showDeepLinkIndex = 2;
        } else if ("genre=4".equals(subView)) {
            showDeepLinkIndex = 3;
        } else if ("genre=5".equals(subView)) {
            showDeepLinkIndex = 4;
        } else if ("genre=6".equals(subView)) {
            showDeepLinkIndex = 5;
        } else if ("genre=7".equals(subView)) {
            showDeepLinkIndex = 6;
        } else if ("genre=8".equals(subView)) {
            showDeepLinkIndex = 7;
        } else if ("genre=9".equals(subView)) {
            showDeepLinkIndex = 8;
        }
        // mItems is empty before the first load finishes and after init() clears it for a reload,
        // so in those cases the index stays set for onResult.
        if(showDeepLinkIndex >= 0 && mItems.size() > 0){
            mActivity.showFragment(SubBrowseByGenreFragment.newInstance(mItems, showDeepLinkIndex));
            showDeepLinkIndex = -1;
        }

    }


}
