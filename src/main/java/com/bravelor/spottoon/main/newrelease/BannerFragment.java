/*
 * Lists the banner rows in newReleaseData.contentData. request copies each JSON object into
 * mItems. The adapter loads each row's "img" through mImageLoader and scales it to the screen
 * width. Tapping an image opens DetailActivity for the row's "a", unless BaseLibrary.isAgeRestrict
 * stops it. newReleaseData comes in through the arguments that newInstance sets and onCreate
 * reads, so onViewCreated needs it before request dereferences contentData.
 */
package com.bravelor.spottoon.main.newrelease;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseFragment;
import com.bravelor.spottoon.detail.DetailActivity;
import com.bravelor.spottoon.detail.IntentBookHomeData;
import com.bravelor.spottoon.utils.BaseLibrary;
import com.bravelor.spottoon.utils.BitmapScaler;
import com.bravelor.spottoon.utils.DeviceDimensionsHelper;
import com.bravelor.spottoon.utils.SRFontUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;

    private NewReleaseData newReleaseData;

    private DisplayImageOptions wideDisplayImageOptions = null;

    /**
     * Passing the data in arguments, not a field, lets the system restore it when it recreates the
     * fragment.
     */
    public static BannerFragment newInstance(NewReleaseData newReleaseData) {
        BannerFragment fragment = new BannerFragment();
        Bundle args = new Bundle();
        args.putSerializable("Banner", newReleaseData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments newReleaseData stays null.
        if (getArguments() != null) {
            newReleaseData = (NewReleaseData)getArguments().getSerializable("Banner");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        wideDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.dumb_wide)
                .cacheInMemory(true) // 이미지를 메모리에 저장해둡니다.
                .cacheOnDisk(true) // 이미지를 디스크에 저장합니다.
                .build();
        return inflater.inflate(R.layout.fragment_banner, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(view, getString(R.string.str_title_banner), true, false);

        mItems = new ArrayList<Object>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // With no item animator, rows change without animation.
        recyclerView.setItemAnimator(null);
        mAdapter = new RecyclerViewAdapter(mActivity);
        recyclerView.setAdapter(mAdapter);
        // request fills mItems synchronously, before the list's first layout, so the adapter sees
        // the rows without a notify call.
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
        lastItemsVisiblePage = page;
        // Each call rebuilds the list from contentData rather than adding to it.
        mItems.clear();
        showProgress();

        try {
            // A bad entry stops the copy there and keeps the earlier rows. The finally block hides
            // the progress whether or not parsing succeeds.
            for (int i=0; i<newReleaseData.contentData.length(); i++) {
                JSONObject object =newReleaseData.contentData.getJSONObject(i);
                mItems.add(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finally {
            dismissProgress();
        }

    }






    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.SimpleViewHolder>{

        private Context mContext;

        public RecyclerViewAdapter(Context context) {
            mContext = context;

        }

        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_banner, parent, false);
            return new SimpleViewHolder(view);
        }


        /**
         * One row: a banner image that opens the detail screen when tapped.
         */
        public class SimpleViewHolder extends RecyclerView.ViewHolder {
            ImageButton btn_row_subscription;
            ImageView imageView;

            public SimpleViewHolder(View itemView) {
                super(itemView);

                btn_row_subscription = (ImageButton) itemView.findViewById(R.id.btn_row_subscription);
                imageView = (ImageView)itemView.findViewById(R.id.imageView);
                // Applies the app's font to the row's views.
                SRFontUtils.setGlobalFont(getContext(), (ViewGroup) itemView);
                imageView.setOnClickListener(clickListener);

            }

            private View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row must carry "a", else the tap only logs. As in BannerData, a row without
                    // "isAgeRestrict" is not restricted.
                    JSONObject data =  (JSONObject)mItems.get(getAdapterPosition());
                    try {
                        String url = data.getString("a");
                        // optBoolean gives false when the key is missing or not a boolean.
                        boolean isAgeRestrict = data.optBoolean("isAgeRestrict");
                        // Only a false result opens the detail screen. Any other decision is left
                        // to BaseLibrary.isAgeRestrict.
                        if (!BaseLibrary.isAgeRestrict(isAgeRestrict, url, getActivity())) {
                            IntentBookHomeData intentBookHomeData = new IntentBookHomeData(url);
                            Intent intent = new Intent(getContext(), DetailActivity.class);
                            intent.putExtra("IntentBookHomeData", intentBookHomeData);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        Log.e("WTW", "tttttt");
                        e.printStackTrace();

                    }
                }
            };
        }

        @Override
        public void onBindViewHolder(final SimpleViewHolder holder, int position) {
            JSONObject object =  (JSONObject)mItems.get(position);
            try {
                String img = object.getString("img");
                // loadImage does not bind to a view, so the bitmap is placed into the captured
                // holder from onLoadingComplete. Until then the row shows the layout's own image.
                mImageLoader.loadImage(img, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Null once the screen was left before the image arrived.
                        if (getActivity() == null) {
                            return;
                        }

                        // The loaded bitmap is resized to the device's display width before it is
                        // shown.
                        int screenWidth = DeviceDimensionsHelper.getDisplayWidth(getContext());
                        // Scale the banner to the screen width
                        Bitmap ret = BitmapScaler.scaleToFitWidth(loadedImage, screenWidth);

                        // The bitmap goes into the holder captured when this row was bound.
                        holder.imageView.setImageBitmap(ret);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Equals the number of JSON objects request copied.
            return mItems.size();
        }

    }
}
