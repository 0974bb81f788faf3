/*
 * Hosts four library tabs as child fragments, all added into one container and switched by hiding
 * every child and showing one. onCreateView builds the children, the list of them and the button
 * listeners, so it must run before onViewCreated, init or showFragment. Button clicks, init and
 * deep links all go through showFragment. showFragment keeps mCurrentTab, mCurFragment and the
 * buttons' selected state in step with the visible child. init either re-shows the last tab or
 * follows the sub-view text in deepLinkSubView.
 */
package com.bravelor.spottoon.mylibrary;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseFragment;
import com.bravelor.spottoon.main.MainFreeEpisodesFragment;
import com.bravelor.spottoon.mylibrary.liked.LikedFragment;
import com.bravelor.spottoon.mylibrary.readinglist.ReadingListFragment;
import com.bravelor.spottoon.mylibrary.subscribed.SubscribedFragment;
import com.bravelor.spottoon.mylibrary.unlocked.UnlockedFragment;
import com.bravelor.spottoon.utils.SRFontUtils;

import java.util.ArrayList;

public class MyLibraryFragment extends BaseFragment implements View.OnClickListener{

    FragmentManager mFragmentManager;
    /**
     * Holds the same four children in the order they were added; showFragment hides everything in
     * this list.
     */
    ArrayList<BaseFragment> mFragmentArr;
    ReadingListFragment mReadingListFragment = null;
    UnlockedFragment mUnlockedFragment = null;
    SubscribedFragment mSubscribedFragment = null;
    LikedFragment mLikedFragment = null;
    /**
     * The child most recently made visible by showFragment.
     */
    BaseFragment mCurFragment;
    public enum MY_LIB_BTN_FRG_KIND { READING_LIST, UNLOCKED, SUBSCRIBED, LIKED}

    Button btn_reading_list = null;
    Button btn_unlocked = null;
    Button btn_subscribed = null;
    Button btn_liked = null;

    /**
     * Set from outside; when empty, init restores mCurrentTab, otherwise deepLink matches it
     * against exact strings.
     */
    public String deepLinkSubView = "";
    /**
     * Updated on every showFragment call, so init can bring back the tab last chosen.
     */
    MY_LIB_BTN_FRG_KIND mCurrentTab = MY_LIB_BTN_FRG_KIND.READING_LIST;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mInflater = inflater;
        mMainView = inflater.inflate(R.layout.fragment_my_library, container, false);
        btn_reading_list = (Button)mMainView.findViewById(R.id.btn_reading_list);
        btn_unlocked = (Button)mMainView.findViewById(R.id.btn_unlocked);
        btn_subscribed = (Button)mMainView.findViewById(R.id.btn_subscribed);
        btn_liked = (Button)mMainView.findViewById(R.id.btn_liked);

        // All four buttons share this fragment's onClick, which tells them apart by view id.
        btn_reading_list.setOnClickListener(MyLibraryFragment.this);
        btn_unlocked.setOnClickListener(MyLibraryFragment.this);
        btn_subscribed.setOnClickListener(MyLibraryFragment.this);
        btn_liked.setOnClickListener(MyLibraryFragment.this);

        mFragmentManager = getChildFragmentManager();

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // Tabs restored after a recreation are dropped, so only the ones added below show.
        for (Fragment restored : mFragmentManager.getFragments())
            fragmentTransaction.remove(restored);

        mReadingListFragment = new ReadingListFragment();
        mUnlockedFragment = new UnlockedFragment();
        mSubscribedFragment = new SubscribedFragment();
        mLikedFragment = new LikedFragment();

        // All four children live in the same container and stay attached; only hide and show
        // decide which one is seen.
        fragmentTransaction.add(R.id.layout_parent, mReadingListFragment);
        fragmentTransaction.add(R.id.layout_parent, mUnlockedFragment);
        fragmentTransaction.add(R.id.layout_parent, mSubscribedFragment);
        fragmentTransaction.add(R.id.layout_parent, mLikedFragment);
        fragmentTransaction.commit();

        mFragmentArr = new ArrayList<>();
        mFragmentArr.add(mReadingListFragment);
        mFragmentArr.add(mUnlockedFragment);
        mFragmentArr.add(mSubscribedFragment);
        mFragmentArr.add(mLikedFragment);

        // Also resets mCurrentTab to READING_LIST, so a later init shows that tab unless a deep
        // link is set.
        showFragment(MY_LIB_BTN_FRG_KIND.READING_LIST);
        return mMainView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every child, not only the visible one, gets initDelayed(0) once the view is ready.
        for (BaseFragment fragment : mFragmentArr)
        {
            fragment.initDelayed(0);
        }

        SRFontUtils.setFontMedium(getContext(),btn_reading_list);
        SRFontUtils.setFontMedium(getContext(),btn_unlocked);
        SRFontUtils.setFontMedium(getContext(),btn_subscribed);
        SRFontUtils.setFontMedium(getContext(),btn_liked);
    }

    @Override
    protected void init() {
        super.init();
        // deepLinkSubView is not cleared here, so each later init follows the same link again.
        if(deepLinkSubView.isEmpty()){
            showFragment(mCurrentTab);
        }else{
            deepLink();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from views with any other id match no case and change nothing.
        switch (v.getId()) {
            case R.id.btn_reading_list:{
                showFragment(MY_LIB_BTN_FRG_KIND.READING_LIST);
                break;
            }
            case R.id.btn_unlocked:{
                showFragment(MY_LIB_BTN_FRG_KIND.UNLOCKED);
                break;
            }
            case R.id.btn_subscribed:{
                showFragment(MY_LIB_BTN_FRG_KIND.SUBSCRIBED);
                break;
            }
            case R.id.btn_liked:{
                showFragment(MY_LIB_BTN_FRG_KIND.LIKED);
                break;
            }
        }
    }

    public void showFragment(MY_LIB_BTN_FRG_KIND frg_kind){

        try {
            // Recorded before the transaction starts, so the chosen tab is remembered even if the
            // transaction throws.
            mCurrentTab = frg_kind;

            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

            // Hiding every child and deselecting every button first leaves exactly one child
            // visible and one button selected after the switch.
            for (int i = 0; i < mFragmentArr.size(); i++) {
                BaseFragment fr = mFragmentArr.get(i);
                fragmentTransaction.hide(fr);
            }

            btn_reading_list.setSelected(false);
            btn_unlocked.setSelected(false);
            btn_subscribed.setSelected(false);
            btn_liked.setSelected(false);

            // Each case shows its child, marks it as current, selects its button and calls
            // initDelayed(0) on it.
            switch (frg_kind) {

                case READING_LIST: {
                    fragmentTransaction.show(mReadingListFragment);
                    mCurFragment = mReadingListFragment;
                    btn_reading_list.setSelected(true);
                    mReadingListFragment.initDelayed(0);
                    break;
                }

                case UNLOCKED: {
                    fragmentTransaction.show(mUnlockedFragment);
                    mCurFragment = mUnlockedFragment;
                    btn_unlocked.setSelected(true);
                    mUnlockedFragment.initDelayed(0);
                    break;
                }

                case SUBSCRIBED: {
                    fragmentTransaction.show(mSubscribedFragment);
                    mCurFragment = mSubscribedFragment;
                    btn_subscribed.setSelected(true);
                    mSubscribedFragment.initDelayed(0);
                    break;
                }

                case LIKED: {
                    fragmentTransaction.show(mLikedFragment);
                    mCurFragment = mLikedFragment;
                    btn_liked.setSelected(true);
                    mLikedFragment.initDelayed(0);
                    break;
                }

            }

            // Allowing state loss lets a tab switch go through even after the host's state was
            // saved; any IllegalStateException from the transaction is caught and ignored.
            fragmentTransaction.commitAllowingStateLoss();
        }catch (IllegalStateException e){
            
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards the result only to the first child that is a MainFreeEpisodesFragment, then
        // stops looking; children of other types receive nothing.
        for(BaseFragment fragment : mFragmentArr){
            if(fragment instanceof MainFreeEpisodesFragment) {
                if(fragment != null)
                    fragment.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    /**
     * Matches exact strings only: for example "tab=2" shows UNLOCKED. "tab=3&list=1" is not equal
     * to "tab=3", so it leaves the current tab as is. Any unmatched text also changes nothing.
     */
    private void deepLink(){
        String subView = deepLinkSubView;
        if("tab=1".equals(subView)) {
            showFragment(MY_LIB_BTN_FRG_KIND.READING_LIST);
        }else if("tab=2".equals(subView)){
            showFragment(MY_LIB_BTN_FRG_KIND.UNLOCKED);
        }else if("tab=3".equals(subView)) {
            showFragment(MY_LIB_BTN_FRG_KIND.SUBSCRIBED);
        }else if("tab=3&list=1".equals(subView)) {
            // no tab change for this link
        }else if("tab=4".equals(subView)){
            showFragment(MY_LIB_BTN_FRG_KIND.LIKED);
        }
    }
}
