/*
 * Shows and edits the signed-in user's profile. onCreate fills the views from cached SignInData
 * values, then request() fetches the server profile, overwrites them and starts the one-time
 * tutorial hints: the picture hint first, then the nickname hint, each marked seen through
 * savePreferencesTutorial. Tapping the nickname opens an edit row whose text goes through
 * checkNickName, requestNickNameCheck and then requestNickNameUpdate. The image button opens a
 * popup to remove the picture or pick a new one; results come back through onActivityResult and
 * are sent to the server, and each image response is cached as profileImagePath. showProgress is
 * paired with dismissProgress on every callback path, including across the check-then-update
 * chain.
 */
package com.bravelor.spottoon.myaccount.sign;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseActivity;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.utils.ByteLengthFilter;
import com.bravelor.spottoon.utils.NickNameInputFilter;
import com.bravelor.spottoon.utils.SRFontUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One OnClickListener serves the screen's buttons and the popup's buttons alike; onClick tells
 * them apart by view id.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener{

	private Button 					btn_user_image 	= null;
	private CircleImageView circleImageView 	= null;
	private TextView 		txt_user_nick_name 	= null;
	private TextView 		txt_user_email 		= null;
	private ImageView 		iv_facebook_icon	= null;
	private TextView 		txt_user_birthday 	= null;
	private LinearLayout 	layout_nickname_change = null;
	private EditText 		txt_enter_nickname 	= null;
	private ImageButton 	btn_nickname_check	= null;
	private Button 			btn_change_password = null;
	
	/**
	 * Request codes that onActivityResult uses to tell the system content picker from the app's
	 * own GalleryPickerActivity.
	 */
	private int PICK_FROM_GALLERY 				= 1010;
	private int PICK_FROM_GALLERY_SPOTTOON 		= 1011;
	/**
	 * Set only by showImagePopup; the popup cases in onClick dismiss it, so they depend on the
	 * popup having been shown first.
	 */
	private PopupWindow 	mPopupWindow 		= null;
	
	LinearLayout 			layout_tutorial 		= null;
	TextView 				txt_tutorial_msg 	= null;
	
	LinearLayout 			layout_tutorial_nickname = null;
	TextView 				txt_tutorial_msg_nickname = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		setTitle(getString(R.string.str_title_profile), true, false);
		
		// Both hints start hidden; request() shows them only after the profile has loaded.
		layout_tutorial 				= (LinearLayout) findViewById(R.id.layout_tutoial);
		layout_tutorial.setVisibility(View.GONE);
		txt_tutorial_msg 			= (TextView) layout_tutorial.findViewById(R.id.txt_tutorial_msg);
		txt_tutorial_msg.setText(getString(R.string.str_tutorial_tap_to_change_profile_picture));
		
		layout_tutorial_nickname 	= (LinearLayout) findViewById(R.id.layout_tutoial_nickname);
		layout_tutorial_nickname.setVisibility(View.GONE);
		// Both tutorial layouts hold a view with the same id, so each message is looked up inside
		// its own layout, not through the activity.
		txt_tutorial_msg_nickname	= (TextView) layout_tutorial_nickname.findViewById(R.id.txt_tutorial_msg);
		txt_tutorial_msg_nickname.setText(getString(R.string.str_tutorial_tap_to_change_nickname));
		
		SRFontUtils.setFontBold(getApplicationContext(), txt_tutorial_msg);
		SRFontUtils.setFontBold(getApplicationContext(), txt_tutorial_msg_nickname);

		layout_nickname_change = (LinearLayout) findViewById(R.id.layout_nickname_change);
		txt_enter_nickname = (EditText) findViewById(R.id.txt_enter_nickname);
		txt_enter_nickname.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the Done action submits; returning false lets the system's default handling
				// of the action still run.
				switch (actionId) {
				case EditorInfo.IME_ACTION_DONE:
					checkNickName();
					break;

				default:
					break;
				}
				return false;
			}});
		
		btn_nickname_check = (ImageButton) findViewById(R.id.btn_nickname_check);
		btn_nickname_check.setOnClickListener(this);
		
		circleImageView		= (CircleImageView) findViewById(R.id.profile_image);
		btn_user_image 		= (Button) findViewById(R.id.btn_user_image);
		txt_user_nick_name 	= (TextView) findViewById(R.id.txt_user_nick_name);
		txt_user_email 		= (TextView) findViewById(R.id.txt_user_email);
		iv_facebook_icon	= (ImageView) findViewById(R.id.iv_facebook_icon);
		txt_user_birthday	= (TextView) findViewById(R.id.txt_user_birthday);
		
		txt_user_nick_name.setOnClickListener(this);
		// Cached values appear at once and are replaced when request() returns.
		txt_user_nick_name.setText(SignInData.getNickName(getApplicationContext()));
		txt_user_email.setText(SignInData.getEmail(getApplicationContext()));
		txt_user_birthday.setText(SignInData.getBirthDate(getApplicationContext()));
		
		btn_user_image.setOnClickListener(this);
		btn_change_password = (Button) findViewById(R.id.btn_change_password);
		btn_change_password.setOnClickListener(this);
		
		// The cached join channel decides the password button until the server row arrives;
		// request() may change it again.
		if(SignInData.getJoinChannel(getApplicationContext()).equals("FACEBOOK"))
			btn_change_password.setVisibility(View.INVISIBLE);
		
		Button btn_sign_out = (Button) findViewById(R.id.btn_sing_out);
		btn_sign_out.setOnClickListener(this);
		
		SRFontUtils.setFontBold(getApplicationContext(), txt_user_nick_name);
		SRFontUtils.setFontRegular(getApplicationContext(), txt_user_email);
		SRFontUtils.setFontRegular(getApplicationContext(), txt_user_birthday);
		SRFontUtils.setFontBold(getApplicationContext(), btn_change_password);
		SRFontUtils.setFontBold(getApplicationContext(), btn_sign_out);
		
		txt_enter_nickname = (EditText) findViewById(R.id.txt_enter_nickname);
		// setFilters replaces any filters set in the layout, and the two filters run in array
		// order on each edit.
		InputFilter[] filters = new InputFilter[2];
		filters[0] = new ByteLengthFilter();
		filters[1] = new NickNameInputFilter(getApplicationContext());
		txt_enter_nickname.setFilters(filters);
		txt_enter_nickname.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit clears the selected state, so a selected check button means the current
				// text has passed the server check set in requestNickNameCheck.
				if(btn_nickname_check.isSelected() == true)
					btn_nickname_check.setSelected(false);
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// Runs last so every view field is bound before the callback writes to it.
		request();
	}
	
	private Animation outToTopAnimation() {
		// Moves the view from one of its own heights below its place up to its place; fromY is 1.0
		// and toY is 0.0.
		TranslateAnimation slideUp = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);

		// 500 ms slide, then the handler below keeps the hint visible for another 2000 ms.
		slideUp.setDuration(500);
		slideUp.setInterpolator(new AccelerateInterpolator());
		slideUp.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Created in onAnimationEnd on the UI thread, so it posts to the main looper and
				// the runnable may touch views.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// If the user tapped the image during the wait, onClick already marked the
						// hint seen, so this does nothing and the nickname hint is not chained
						// from here.
						if(getPreferencesTutorial("Profile") == false) {
							layout_tutorial.setVisibility(View.GONE);
					  		savePreferencesTutorial("Profile", true);
					  		
					  		if(getPreferencesTutorial("ProfileNickname") == false) {
					  			layout_tutorial_nickname.setVisibility(View.VISIBLE);
								layout_tutorial_nickname.startAnimation(outToTopAnimationNickname());
					  		}
						}
					}
				}, 2000);
				
			}
		});
		return slideUp;
	}
	
	private Animation outToTopAnimationNickname() {
		TranslateAnimation slideUp = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);

		// The nickname hint slides for 1000 ms and then stays 2000 ms before hiding.
		slideUp.setDuration(1000);
		slideUp.setInterpolator(new AccelerateInterpolator());
		slideUp.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// Skipped if tapping the nickname already marked this hint seen during the
						// wait.
						if(getPreferencesTutorial("ProfileNickname") == false) {
					  			layout_tutorial_nickname.setVisibility(View.GONE);
								savePreferencesTutorial("ProfileNickname", true);
					  	  }
					}
				}, 2000);
				
			}
		});
		return slideUp;
	}
	
	private void request()
	{
	    // A response without "rows" only dismisses the progress; the views keep the cached values.
	    showProgress();
	    RSHttpRequeter httpRequester = new RSHttpRequeter(getApplicationContext());
	    
	    httpRequester.RequestProfileInfo(new RSRequestResultListener(){
		
	      @Override
	      public void onResult(JSONObject jsonObject)
	      {
		try
		{
		 if(jsonObject.has("rows"))
		 {
		  JSONObject rows = jsonObject.getJSONObject("rows");
		  final ProfileData data = new ProfileData(rows);
		  
		  // The placeholder is set first, so an empty image path leaves the placeholder rather
		  // than the previous picture.
		  circleImageView.setImageResource(R.drawable.account_profile1);
		  // The path is cached because requestProfileImageDelete sends the cached value. An empty
		  // one after a removal is cached too, so My account shows the placeholder as well.
		  SignInData.savePreferences("profileImagePath", data.profileImagePath);
		  if(data.profileImagePath != null && data.profileImagePath.length() >  0) {
			  mImageLoader.displayImage(data.profileImagePath, circleImageView, mDisplayImageOptions);
		  }
		  
		  txt_user_nick_name.setText(data.nickName);
		  txt_user_email.setText(data.email);
		  txt_user_birthday.setText(data.birthDate);
		  
		  // Only EMAIL accounts keep the password button. Every other channel shows the Facebook
		  // icon. INVISIBLE keeps the button's layout space. A row without joinChannel keeps what
		  // onCreate set from the cached channel.
		  if("EMAIL".equals(data.joinChannel))
		   {
			  iv_facebook_icon.setVisibility(View.GONE);
			  btn_change_password.setVisibility(View.VISIBLE);
		   }
		   else if(data.joinChannel != null)
		   {
			   iv_facebook_icon.setVisibility(View.VISIBLE);
			   btn_change_password.setVisibility(View.INVISIBLE);
		   }
		  
		  // The nickname hint starts here only when the picture hint was already seen; otherwise
		  // the picture hint's animation chains it. request() also runs again after an image
		  // delete, so these checks run then too.
		  if(getPreferencesTutorial("Profile") == false) {
			  	layout_tutorial.setVisibility(View.VISIBLE);
				layout_tutorial.startAnimation(outToTopAnimation());
		  } else {
			  if(getPreferencesTutorial("ProfileNickname") == false) {
				  layout_tutorial_nickname.setVisibility(View.VISIBLE);
				  layout_tutorial_nickname.startAnimation(outToTopAnimationNickname());
			  }
		  }
		  
		 }
		} 
		catch (JSONException e)
		{
		 e.printStackTrace();
		}
		finally
		{
		    // finally dismisses the progress even when parsing throws.
		    dismissProgress();
		}
	      }
	      
	      @Override
	      public void onError(JSONObject jsonObject)
	      {
		dismissProgress();
	      }
	    });
	}
	
	private void requestNickNameCheck(final String nickName)
	{
		showProgress();
		RSHttpRequeter httpRequester = new RSHttpRequeter(getApplicationContext());
		
		httpRequester.RequestNickNameCheck(new RSRequestResultListener(){

			@Override
			public void onResult(JSONObject jsonObject) {
				// A response without "isUse", or one that fails to parse, only dismisses the
				// progress and leaves the edit row open.
				if(jsonObject.has("isUse"))
				{
				try {
					Boolean isUse = jsonObject.getBoolean("isUse");
					// false here means the name is taken, so an alert is shown and nothing is
					// saved.
					if(isUse == false)
					{
						dismissProgress();
						String title = null;
						String message = getString(R.string.str_sign_up_popup_nickname_already);
						String leftBtn = getString(R.string.str_ok);
						showAlertDialog(title, message, leftBtn,new DialogInterface.OnClickListener(){
							
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								dialog.dismiss();
							}});
					}
					else
					{
						// Progress stays visible on this path; requestNickNameUpdate's callbacks
						// dismiss it.
						btn_nickname_check.setSelected(true);
						requestNickNameUpdate(nickName);
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
					dismissProgress();
				}
				}
				else
				{
					dismissProgress();
				}
				
			}

			@Override
			public void onError(JSONObject jsonObject) {
				dismissProgress();
			}}, nickName);
	}
	
	/**
	 * Calls no showProgress of its own, relying on requestNickNameCheck's. On success it closes
	 * the edit row, shows and caches the new name and shows a centred toast; on error the row
	 * stays open with the typed text.
	 */
	private void requestNickNameUpdate(final String name)
	{
		RSHttpRequeter httpRequester = new RSHttpRequeter(getApplicationContext());
		  httpRequester.RequestNickNameUpdate(new RSRequestResultListener(){

			@Override
			public void onResult(JSONObject jsonObject) {
				layout_nickname_change.setVisibility(View.INVISIBLE);
				txt_user_nick_name.setVisibility(View.VISIBLE);
				txt_user_nick_name.setText(name);
				SignInData.savePreferences("nickName", name);
				dismissProgress();
				
				Toast toast = Toast.makeText( getApplicationContext() , getApplicationContext().getString(R.string.str_nickname_save) , Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				}

			@Override
			public void onError(JSONObject jsonObject) {
				dismissProgress();
			}}, name);
	}
	
	private void requestSignOut()
	{
		showProgress();
	    RSHttpRequeter httpRequester = new RSHttpRequeter(getApplicationContext());
	    
	    // Only a successful sign-out clears every cached sign-in value and closes the screen; on
	    // error the user stays signed in here.
	    httpRequester.RequestSignOut(new RSRequestResultListener(){
		
	      @Override
	      public void onResult(JSONObject jsonObject)
	      {
	    	  SignInData.removeAllPreferences();
	    	  dismissProgress();
	    	  finish();
	      }
	      
	      @Override
	      public void onError(JSONObject jsonObject)
	      {
	    	  dismissProgress();
	      }
	    });
	}
	
	/**
	 * Inflates a full-screen popup whose four buttons route to this activity's onClick.
	 */
	private void showImagePopup() 
	{
		LayoutInflater inflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	    View popupView = inflater.inflate(R.layout.popup_profile_image, (ViewGroup)findViewById(R.id.popup_element));
	    
	    Button btn_remove = (Button) popupView.findViewById(R.id.btn_remove);
	    btn_remove.setOnClickListener(this);
	    
	    Button btn_spottoon = (Button) popupView.findViewById(R.id.btn_spottoon);
	    btn_spottoon.setOnClickListener(this);
	    
	    Button btn_choose	= (Button) popupView.findViewById(R.id.btn_choose);
	    btn_choose.setOnClickListener(this);
	    
	    final Button btn_cancel = (Button) popupView.findViewById(R.id.btn_cancel);
	    btn_cancel.setOnClickListener(this);
	    
	    mPopupWindow = new PopupWindow(popupView, 
	      ViewGroup.LayoutParams.MATCH_PARENT, 
	      ViewGroup.LayoutParams.MATCH_PARENT);
	    mPopupWindow.setOutsideTouchable(false);
	    // Focusable popup with a content view focusable in touch mode, so the key listener below
	    // receives the back key.
	    mPopupWindow.setFocusable(true);
	    mPopupWindow.getContentView().setFocusableInTouchMode(true);
	    mPopupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) 
                {
                    // Back consumes the key and dismisses the popup; other keys return false and
                    // pass through.
                    if (keyCode == KeyEvent.KEYCODE_BACK) 
                    {
                    	if(getPreferencesTutorial("ProfileNickname") == false) {
	                  			  layout_tutorial_nickname.setVisibility(View.VISIBLE);
								  layout_tutorial_nickname.startAnimation(outToTopAnimationNickname());
				  	  	}
                        mPopupWindow.dismiss();
                        return true;
                    }
                    return false;
                }
            });
	    
	    // Runs on every dismissal, including the dismiss calls in onClick and the back key
	    // handler.
	    mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){

			@Override
			public void onDismiss() {
				if(getPreferencesTutorial("ProfileNickname") == false) {
	  			  layout_tutorial_nickname.setVisibility(View.VISIBLE);
				  layout_tutorial_nickname.startAnimation(outToTopAnimationNickname());
		  	  }
			}
	    	
	    });
	    mPopupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_change_password:
			Intent intent = new Intent(this, ChangePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_cancel:
			if(getPreferencesTutorial("ProfileNickname") == false) {
			  layout_tutorial_nickname.setVisibility(View.VISIBLE);
			  layout_tutorial_nickname.startAnimation(outToTopAnimationNickname());
		  	  }
			mPopupWindow.dismiss();
			break;
		// Tapping the image marks the picture hint seen and hides it, so the pending runnable in
		// outToTopAnimation finds it seen and skips.
		case R.id.btn_user_image:
		{
			if(getPreferencesTutorial("Profile") == false) {
		  		layout_tutorial.setVisibility(View.GONE);
		  		savePreferencesTutorial("Profile", true);
		  	}
			showImagePopup();
			break;
		}
		case R.id.btn_nickname_check:
		{
			checkNickName();
			break;
		}
		case R.id.txt_user_nick_name:
		{
			if(getPreferencesTutorial("ProfileNickname") == false) {
	  			layout_tutorial_nickname.setVisibility(View.GONE);
				savePreferencesTutorial("ProfileNickname", true);
	  	  }
			// Only opens the row when it is closed, so a second tap does not reset text already
			// typed.
			if(layout_nickname_change.getVisibility() != View.VISIBLE)
			{
				layout_nickname_change.setVisibility(View.VISIBLE);
				txt_user_nick_name.setVisibility(View.INVISIBLE);
				
				String nickname = txt_user_nick_name.getText().toString();
				// Prefills with the shown nickname and puts the cursor at the end; the text
				// watcher clears the check button's selected state.
				txt_enter_nickname.setText(nickname);
				txt_enter_nickname.setSelection(nickname.length());
			}
			
			break;
		}
		case R.id.btn_sing_out:
			// The Facebook logout and the server sign-out both start here, one after the other.
			requestFaceBookLogOut();
			requestSignOut();
			break;
		case R.id.btn_remove:
			if(getPreferencesTutorial("ProfileNickname") == false) {
			  layout_tutorial_nickname.setVisibility(View.VISIBLE);
			  layout_tutorial_nickname.startAnimation(outToTopAnimationNickname());
	  	  }
			mPopupWindow.dismiss();
			// A successful delete calls request(), which reloads the profile and its image path.
			requestProfileImageDelete();
			break;
		case R.id.btn_spottoon:
		{
			mPopupWindow.dismiss();
			Intent pickerIntent = new Intent(this, GalleryPickerActivity.class);
			startActivityForResult(pickerIntent, PICK_FROM_GALLERY_SPOTTOON);
			break;
		}
		case R.id.btn_choose:
		{
			mPopupWindow.dismiss();
			Intent contentIntent = new Intent(); 
			contentIntent.setType("image/*");
			contentIntent.setAction(Intent.ACTION_GET_CONTENT); 
			startActivityForResult(contentIntent, this.PICK_FROM_GALLERY);
			break;
		}
		default:
			break;
		}

	}
	
	private void checkNickName()
	{
		// Surrounding spaces are trimmed, so "  ab " is checked as "ab"; an empty or all-space
		// entry sends nothing.
		String nickName = txt_enter_nickname.getText().toString().trim();
		if(nickName.length() > 0)
		{
			requestNickNameCheck(nickName);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes the nickname row without saving; only a second back leaves the screen.
		if(layout_nickname_change.getVisibility() == View.VISIBLE)
		{
			layout_nickname_change.setVisibility(View.INVISIBLE);
			txt_user_nick_name.setVisibility(View.VISIBLE);
		}
		else
			super.onBackPressed();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A canceled pick skips the upload, but the nickname hint check below still runs.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == this.PICK_FROM_GALLERY) {
	            Uri currImageURI 		= data.getData();
	            ArrayList<Pair<String, File>> filePairs = new ArrayList<Pair<String, File>>();
	            String path = getPath(currImageURI);
	            // If the URI has no file path, nothing is uploaded and the user is not told.
	            if (path != null) {
	            	File file = new File(path);
	            	// The file is paired with the field name "profileImage" for the upload
	            	// request.
	            	filePairs.add(new Pair<String, File>("profileImage", file));
	            	requestSetProfileImage(filePairs);
	            }
			} else if(requestCode == PICK_FROM_GALLERY_SPOTTOON) {
				// GalleryPickerActivity returns the chosen image as the "profileUrl" extra, which
				// is sent as is.
				String profileUrl = data.getStringExtra("profileUrl");
				requestProfileImageChange(profileUrl);
			}
		}
		// Runs after every result, including canceled ones.
		if(getPreferencesTutorial("ProfileNickname") == false) {
	  			layout_tutorial_nickname.setVisibility(View.VISIBLE);
				layout_tutorial_nickname.startAnimation(outToTopAnimationNickname());
	  	  }
	}
	
	// Resolves a content URI to its file path, or null when it can't be queried or has no path.
	public String getPath(Uri uri) {
	    String path = null;
	    String[] projection = { MediaStore.Images.Media.DATA };
	    Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
	    if (cursor != null) {
	        int column_index = cursor
	                .getColumnIndex(MediaStore.Images.Media.DATA);
	        // A missing column gives -1, and an empty cursor fails moveToFirst; either way path
	        // stays null.
	        if (column_index >= 0 && cursor.moveToFirst())
	        	path = cursor.getString(column_index);
	        cursor.close();
	    }
	    return path;
	}
	
	/**
	 * Sends the chosen URL; isNull is true for a missing key or a JSON null, and in that case the
	 * shown image and cache stay unchanged.
	 */
	private void requestProfileImageChange(String profileUrl)
	{
		showProgress();
		RSHttpRequeter httpRequester = new RSHttpRequeter(getApplicationContext());
		
		httpRequester.RequestProfileImageChange(new RSRequestResultListener(){
			@Override
			public void onResult(JSONObject jsonObject) {
				try {
					// On success the returned URL is both shown and cached, so later delete
					// requests send it.
					if(!jsonObject.isNull("profileImageUrl")) {
						String profileImageUrl = jsonObject.getString("profileImageUrl");
						mImageLoader.displayImage(profileImageUrl, circleImageView, mDisplayImageOptions);
						SignInData.savePreferences("profileImagePath", profileImageUrl);
					}
					
				}catch (JSONException e) {
					e.printStackTrace();
				} finally {
					dismissProgress();
				}
			}
			
			@Override
			public void onError(JSONObject jsonObject) {
				dismissProgress();
			}
			
		}, profileUrl);
	}
	
	/**
	 * Uploads the picked file; response handling matches requestProfileImageChange.
	 */
	private void requestSetProfileImage(ArrayList<Pair<String, File>> filePairArr)
	{
		showProgress();
		RSHttpRequeter httpRequester = new RSHttpRequeter(getApplicationContext());
		
		httpRequester.RequestSetProfileImage(new RSRequestResultListener(){
			
			@Override
			public void onResult(JSONObject jsonObject) {
				try {
					if(!jsonObject.isNull("profileImageUrl")) {
						String profileImageUrl = jsonObject.getString("profileImageUrl");
						mImageLoader.displayImage(profileImageUrl, circleImageView, mDisplayImageOptions);
						SignInData.savePreferences("profileImagePath", profileImageUrl);
					}
					
				}catch (JSONException e) {
					e.printStackTrace();
				} finally {
					dismissProgress();
				}
			}
			
			@Override
			public void onError(JSONObject jsonObject) {
				dismissProgress();
			}
		}, filePairArr);
	}
	
	/**
	 * Deletes the image named by the cached path; on error the picture and cache stay as they
	 * were.
	 */
	private void requestProfileImageDelete() {
		showProgress();
		RSHttpRequeter httpRequester = new RSHttpRequeter(getApplicationContext());
		
		httpRequester.RequestProfileImageDelete(new RSRequestResultListener(){
			
			@Override
			public void onResult(JSONObject jsonObject) {
				dismissProgress();
				request();
			}
			
			@Override
			public void onError(JSONObject jsonObject) {
				dismissProgress();
			}
			
		}, SignInData.getProfileImagePath(getApplicationContext()));
	}
	
	/**
	 * Parsed profile row. The keys are read in order, so the first missing key leaves that field
	 * and every later one null; request() then leaves the channel's views as they were.
	 */
	private class ProfileData
	{
		String customerId 		= null;
		String nickName 		= null;
		String email 			= null;
		String birthDate 		= null;
		String profileImagePath = null;
		String joinChannel 		= null;
		
		public ProfileData(JSONObject row)
		{
			try {
				customerId = row.getString("customerId");
				nickName = row.getString("nickName");
				email = row.getString("email");
				birthDate = row.getString("birthDate");
				profileImagePath = row.getString("profileImagePath");
				joinChannel = row.getString("joinChannel");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
