/*
 * A WebView that sets itself up for popups, JavaScript, downloads and fullscreen video, and
 * reports page state to optional shared controls such as the address field, indicator, progress
 * bar, refresh and cancel buttons. Its client hands non-web schemes to other apps and asks the
 * user about SSL errors. Its chrome client asks the owning MultiWebView for a new unit on
 * window.open and removes the unit on window.close. Fullscreen video is shown in a holder added to
 * the activity's decor view and removed on hide or back. The context must be an Activity, because
 * init and several callbacks cast it.
 */
package com.bravelor.spottoon.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.Browser;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bravelor.spottoon.R;

import java.net.URISyntaxException;
import java.util.List;

@SuppressWarnings("all")
@SuppressLint("SetJavaScriptEnabled")
public class WebUnit extends WebView{
	/**
	 * Shared controls, possibly null; every use checks for null, and MultiWebView gives the same
	 * instances to all its units.
	 */
	private EditText urlForm;
	private View indicator;
	private ProgressBar progressBar;
	private Button btnRefresh;
	private Button btnCancel;
	
	private MultiWebView multiWebView;
	/**
	 * The unit whose window.open created this one; MultiWebView shows it again when this unit
	 * closes.
	 */
	private WebUnit parent;
	
	public Bitmap mFavicon;
	/**
	 * Orientation requested before any fullscreen video, restored when the video ends.
	 */
	private int orientOrigin;
	
	private WebChromeClient wcClient;

	//full screen
	protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	private FrameLayout mFullscreenContainer;
	private View mCustomView;

	public WebUnit(Context context) {
		super(context);
		init();
	}
	
	public WebUnit(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}
	
	public WebUnit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		//full screen
		orientOrigin = ((Activity)getContext()).getRequestedOrientation();
		
		// Multiple-window support together with script-opened windows makes window.open reach
		// onCreateWindow below instead of loading in place; LOAD_NO_CACHE fetches every page from
		// the network.
		WebSettings settings = getSettings();
		settings.setSupportMultipleWindows(true);
		settings.setBuiltInZoomControls(true); // 화면 확대 축소 설정
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true); // 스크린 사이즈 맞추기
		settings.setSaveFormData(true); // 폼 데이터 저장을 허용
		settings.setLoadWithOverviewMode(true); // 전체화면으로 로딩
		settings.setDomStorageEnabled(true); // local Storage 허용 (HTML5)
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		final WebViewClient wClient = new WebViewClient() {

			@Override
		    public void onReceivedSslError(WebView view, final SslErrorHandler handler,
		            SslError error) {

				String errorMessage = null;

		        // The four certificate problems share one message and every other error gets the
		        // second; both buttons cancel the load, so the page behind the error is not shown.
		        switch (error.getPrimaryError()) {
		            case SslError.SSL_NOTYETVALID:
		            case SslError.SSL_EXPIRED:
		            case SslError.SSL_IDMISMATCH:
		            case SslError.SSL_UNTRUSTED:
		            	errorMessage = getContext().getString(R.string.str_webview_ssl_error_01);
		                break;
		            default:
		            	errorMessage = getContext().getString(R.string.str_webview_ssl_error_02);
		                break;
		        }

		        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setMessage(errorMessage);

				builder.setPositiveButton(getContext().getString(R.string.str_ok), 
						new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							handler.cancel();
						}
					});
				builder.setNegativeButton(getContext().getString(R.string.str_cancel), 
						new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							handler.cancel();
						}
					});
				AlertDialog dialog = builder.create();
		        dialog.show();
		    }

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Each new load shows its URL in the address field and swaps refresh for cancel
				// until onPageFinished swaps them back.
				if(urlForm != null){
					urlForm.setText(url);
				}
				
				if(btnRefresh != null){
					btnRefresh.setVisibility(View.GONE);
				}
				
				if(btnCancel != null){
					btnCancel.setVisibility(View.VISIBLE);
				}
				
				if(indicator != null){
					indicator.setVisibility(View.VISIBLE);
				}
				
				mFavicon = favicon;
				
				super.onPageStarted(view, url, favicon);
			}		
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Clears the bar even if the last progress event did not reach 100.
				setProgress(0);
				super.onPageFinished(view, url);
				
				if(btnRefresh != null){
					btnRefresh.setVisibility(View.VISIBLE);
				}
				
				if(btnCancel != null){
					btnCancel.setVisibility(View.GONE);
				}
				
				if(indicator != null){
					indicator.setVisibility(View.GONE);
				}
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https pages load in place through super; other schemes are offered to
                // other apps, and super is used when no app handles them.
                if (!url.startsWith("http://") && !url.startsWith("https://")) {

					if (url.startsWith("intent://")) {
						try {
							// Clearing component and selector and requiring CATEGORY_BROWSABLE
							// limits the parsed intent to activities that accept links from a
							// browser.
							Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setComponent(null);
							intent.setSelector(null);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							String pk = intent.getPackage();
							
							List<ResolveInfo> list = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
							if (list != null && list.size()>0) {
								((Activity)getContext()).startActivityForResult(intent, 0);
								return true;
							} else if (pk != null) {
								String tmp_url = "market://details?id="+pk;
								intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tmp_url));
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								((Activity)getContext()).startActivityForResult(intent, 0);
								return true;
							}

						} catch (URISyntaxException e) {
							// A malformed intent URI falls through to the generic ACTION_VIEW
							// attempt below.
							e.printStackTrace();
						}
					}
					

					if(!url.startsWith("http://") && !url.startsWith("https://")){
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						//intent에서 패키지이름 설정
						String packagename = ((Activity) getContext()).getPackageName();

						intent.putExtra(Browser.EXTRA_APPLICATION_ID, packagename);
						if (intent.resolveActivity(((Activity) getContext()).getPackageManager()) != null) {
							((Activity)getContext()).startActivityForResult(intent, 0);
							return true;
						}
					}
                }
			
				return super.shouldOverrideUrlLoading(view, url);
			}
		};
		
		setWebViewClient(wClient);
		
		wcClient = new WebChromeClient(){
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
					boolean isUserGesture, Message resultMsg) {
				
				// Returning true tells WebView a window is being created; the new unit becomes
				// visible and records its opener, so closing it returns there.
				boolean handled = true;
				
				if(multiWebView != null){
					WebUnit webUnit = multiWebView.createWebUnit();
					webUnit.setParentUnit((WebUnit)view);
					
					// The transport carries the new WebView back to the engine, which loads the
					// popup's content into it once the message is sent.
					WebViewTransport transport = (WebViewTransport) resultMsg.obj;
					transport.setWebView(webUnit);
					resultMsg.sendToTarget();
				}else{
					// Without an owner the default returns false, so no popup opens.
					handled = super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
				}
				
				return handled;
			}

			@Override
			public void onCloseWindow(WebView window) {
				// removeWebUnit shows the opener again, or creates a fresh unit if this was the
				// last one.
				if(multiWebView != null){
					WebUnit webUnit = (WebUnit)window;
					multiWebView.removeWebUnit(webUnit);
				}
			}
			
			@Override
			public void onProgressChanged(WebView view, int prog) {
				setProgress(prog);
			}
			
			@Override
			public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
				//full screen
				((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				// Sensor orientation lets the video rotate freely; onHideCustomView restores
				// orientOrigin.
				showCustomView(view, callback);
				super.onShowCustomView(view, callback);
			}

			@Override
			public void onHideCustomView() {
				//full screen
				((Activity)getContext()).setRequestedOrientation(orientOrigin);
				hideCustomView();
			}
		};
		setWebChromeClient(wcClient);
		
		setDownloadListener(new DownloadListener() {
	        @Override
	        @SuppressLint("NewApi")
	        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
	        
	        	CookieManager cookieManager = CookieManager.getInstance();
	        	// The page's cookies are copied onto the download request so that the same session
	        	// applies to the file.
	        	String cookie = cookieManager.getCookie(url);
	        	
	        	// An HTML response is shown in this view rather than downloaded.
	        	if (mimetype.startsWith("text/html")) {
					loadUrl(url);
				} else {
					DownloadManager dMgr = (DownloadManager)((Activity)getContext()).getSystemService(Context.DOWNLOAD_SERVICE);
		            Uri downUri = Uri.parse(url);
		            // The name comes from the URL's last path segment unless Content-Disposition
		            // has filename=, which wins; for attachment; filename="a.pdf" the text after
		            // it is "a.pdf", cut at any later semicolon, and the quotes are stripped below
		            // to give a.pdf.
		            String fileName = downUri.getLastPathSegment();
					
		            int pos = contentDisposition.toLowerCase().lastIndexOf("filename=");
		            if (pos >= 0) 
		            { fileName = contentDisposition.substring(pos + 9); pos = fileName.lastIndexOf(";"); if (pos > 0) { fileName = fileName.substring(0, pos); } } 
		            
		            // 확장자 구하기 위해 Mimemap 사용
		            MimeTypeMap mtm = MimeTypeMap.getSingleton();
		            // Mimetype을 구성할때 \" 이스케이프 처리가 안되어있어서 제거함.
		            fileName = fileName.replace("\"", "");
		            // Takes the text after the last dot, so a.pdf gives pdf, while a name without
		            // a dot yields the whole name in lower case; the server's MIME type is used
		            // when the map knows none for it.
		            String fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
		            Log.d("", "fileExtension : " + fileExtension);
		            String mimeType = mtm.getMimeTypeFromExtension(fileExtension);
		            if (mimeType == null) {
		                mimeType = mimetype;
		            }



		            DownloadManager.Request request = new DownloadManager.Request(downUri);
					request.addRequestHeader("Cookie", cookie);
		            request.setTitle(fileName);
		            request.setDescription(url);
		            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
		                request.allowScanningByMediaScanner();
		                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		            }

		            request.setVisibleInDownloadsUi(true);
		            request.setMimeType(mimeType);
		            // Saves into the public Downloads folder; mkdirs creates that folder if needed
		            // before the request is queued.
		            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
		            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
		            dMgr.enqueue(request);
				}
	        }
	    });
	}

	private void setProgress(int progress){
		if(progressBar != null){
			// A finished load (100) resets the bar to 0, so a completed page shows no progress.
			if (progress == 100) {
				progress = 0;
			}
			progressBar.setProgress(progress);
		}
	}

	//full screen
	private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		// if a view already exists then immediately terminate the new one
		if (mCustomView != null) {
			callback.onCustomViewHidden();
			return;
		}

		// Wraps the video in a black holder that takes all touches, lays it over the whole decor
		// view, hides the status bar and keeps the callback for hideCustomView.
		Activity mActivity = (Activity)getContext();

		FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
		mFullscreenContainer = new FullscreenHolder(mActivity);
		mFullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
		decor.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);
		mCustomView = view;
		setStatusBarVisibility(false);
		mCustomViewCallback = callback;
	}

	//full screen
	private void hideCustomView() {
		// Undoes showCustomView in reverse: the status bar comes back, the holder leaves the
		// decor, and then the callback tells WebView the video view is gone.
		if (mCustomView == null) {
			return;
		}

		Activity mActivity = (Activity)getContext();
		
		setStatusBarVisibility(true);
		FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
		decor.removeView(mFullscreenContainer);
		mFullscreenContainer = null;
		mCustomView = null;
		mCustomViewCallback.onCustomViewHidden();
	}

	//full screen
	static class FullscreenHolder extends FrameLayout {

		public FullscreenHolder(Context ctx) {
			super(ctx);
			setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
		}

		@Override
		public boolean onTouchEvent(MotionEvent evt) {
			// Consuming every touch keeps taps from reaching the page under the fullscreen video.
			return true;
		}

	}

	//full screen
	private void setStatusBarVisibility(boolean visible) {
		// setFlags with FLAG_FULLSCREEN as the mask changes only that bit: set to hide the status
		// bar, cleared to show it.
		int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
		((Activity)getContext()).getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	public WebUnit setUrlForm(EditText urlForm){
		this.urlForm = urlForm;
		return this;
	}
	
	public WebUnit setIndicator(View indicator){
		this.indicator = indicator;
		
		return this;
	}
	
	public WebUnit setProgressBar(ProgressBar progressBar){
		this.progressBar = progressBar;
		
		return this;
	}

	/**
	 * A button holds one listener, so when several units share it, refresh and cancel act on the
	 * unit that set them last, normally the newest.
	 */
	public WebUnit setBtnRefresh(Button btnRefresh){
		this.btnRefresh = btnRefresh;
		
		if(this.btnRefresh != null){
			this.btnRefresh.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(urlForm != null){
						hideKeyBoard(urlForm);
					}

			        reload();
				}
			});
		}
		
		return this;
	}
	
	public WebUnit setBtnCancel(Button btnCancel){
		this.btnCancel = btnCancel;
		
		if(this.btnCancel != null){
			this.btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					stopLoading();
				}
			});
		}
		
		return this;
	}
	
	
	public WebUnit setMultiWebView(MultiWebView multiWebView){
		this.multiWebView = multiWebView;
		return this;
	}
	
	public WebUnit getParentUnit(){
		return parent;
	}
	
	public WebUnit setParentUnit(WebUnit parent){
		this.parent = parent;
		return this;
	}
	
	public WebUnit setUserAgent(String appInfo){
		WebSettings settings = getSettings();
		
		String userAgent = getSettings().getUserAgentString();
		
		// Appends appInfo only when the current agent is non-empty and does not already contain
		// it, so repeated calls add it once; it is appended directly, with no separator.
		if(! userAgent.equals("") && ! userAgent.contains(appInfo)){
			settings.setUserAgentString(userAgent + appInfo);
		}

		return this;
	}

	public void hideKeyBoard(View view){
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Leaves fullscreen video first, then goes back in history, and returns false when neither
	 * applies so the caller can handle back.
	 */
	public boolean backPressed(){
		boolean handled = true;
		
		if(mCustomView != null){
			//full screen
			wcClient.onHideCustomView();
		}else if(canGoBack()){
			goBack();
		}else{
			handled = false;
		}

		return handled;
	}

}
