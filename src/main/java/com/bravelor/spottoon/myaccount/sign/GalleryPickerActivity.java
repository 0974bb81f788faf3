/*
 * Shows a grid of default profile images fetched from the server and returns the one the user taps
 * to the caller. onCreate creates an empty mItems list and binds the adapter. request() then fills
 * mItems with URL strings from the response's "rows" array and notifies the adapter, which loads
 * each URL through mImageLoader. Tapping a cell puts that cell's URL in the result intent under
 * "profileUrl" with RESULT_OK and finishes.
 */
package com.bravelor.spottoon.myaccount.sign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseActivity;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryPickerActivity extends BaseActivity {

	GridView mGridView;
	GalleryAdapter mGalleryAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_picker);
		setTitle(this.getString(R.string.str_title_default_images), true, false);
		
		// mItems must exist before the adapter is attached, because getCount reads its size as
		// soon as the grid lays out.
		mItems = new ArrayList<>();
		mGalleryAdapter = new GalleryAdapter(this);
		
		mGridView = (GridView)this.findViewById(R.id.gridView);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mItems directly, since the adapter's rows follow the list order
				// one to one.
				String imgUrl = (String)mItems.get(position);
				Intent intent = new Intent();
				intent.putExtra("profileUrl", imgUrl);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			
		});
		mGridView.setAdapter(mGalleryAdapter);
		
		
		request();
	}
	
	private void request() {
		showProgress();
		
		RSHttpRequeter requester = new RSHttpRequeter(this.getApplicationContext());
		requester.RequestProfileDefaultImage(new RSRequestResultListener() {

			@Override
			public void onResult(JSONObject jsonObject) {
				try {

					// A missing "rows" key throws JSONException, which is only logged; finally
					// still dismisses the progress.
					JSONArray arr = jsonObject.getJSONArray("rows");
					
					for(int i=0; i<arr.length(); i++){
						String imgUrl = arr.getString(i);
						mItems.add(imgUrl);
					}
					
					// Without this the grid keeps the empty count it read in onCreate.
					mGalleryAdapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}
				finally{
					dismissProgress();
				}
			}

			@Override
			public void onError(JSONObject jsonObject) {
				dismissProgress();
			}
		});
	}
	
	private class GalleryAdapter extends BaseAdapter{

		private Context mContext;
		private LayoutInflater mInflater;
		
		/**
		 * Holds only the holder of the row currently being bound and is reassigned on every
		 * getView call.
		 */
		private ViewHolder mViewHolder;

		public GalleryAdapter(Context context){
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}
		
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The list position serves as the id, so ids are stable only while mItems is appended
			// to, not reordered.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows are inflated once and tagged with a holder; recycled rows reuse that tag,
			// so findViewById runs only at inflation.
			if (convertView == null) {
				
				convertView = mInflater.inflate(R.layout.row_gallery, parent, false);
				
				mViewHolder = new ViewHolder();
				mViewHolder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
				
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder)convertView.getTag();
			}
			
			String imageUri = (String)mItems.get(position);
			mImageLoader.displayImage(imageUri, mViewHolder.imageView, mDisplayImageOptions);
			
			return convertView;
		}

		private class ViewHolder {
			public ImageView imageView;
		}

	}
}
