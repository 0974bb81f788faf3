/*
 * Stacks WebUnit browser views in one layout so that a page opening a new window gets its own
 * view, while only the main unit is visible. The constructor always creates a first unit, and
 * loads, posts and the WebViewClient go to whichever unit is main at call time. Shared controls
 * and the JavaScript bridge are stored here and copied to every unit, both current and later.
 * Closing a unit shows its opener again, or a neighbour in the list.
 */
package com.bravelor.spottoon.payment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

@SuppressWarnings("all")
public class MultiWebView extends RelativeLayout {
	/**
	 * Units in creation order; the last one added becomes main, and the list is never left empty
	 * because removing the last unit creates a fresh one.
	 */
	private ArrayList<WebUnit> webUnitArr;
	private WebUnit mainWebUnit;
	
	private EditText urlForm;
	private View indicator;
	private ProgressBar progressBar;
	private Button btnRefresh;
	private Button btnCancel;
	
	private Object mObject;
	private String mObjName;
	
	public MultiWebView(Context context) {
		super(context);
		init();
	}
	
	public MultiWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public MultiWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Only the unit that is main now gets this client; units created later keep the client that
	 * WebUnit installs for itself.
	 */
	public void setWebViewClient(WebViewClient webViewClient){
		mainWebUnit.setWebViewClient(webViewClient); 
	}
	
	public void init(){
		webUnitArr = new ArrayList<WebUnit>();
		createWebUnit();
	}
	
	public void loadUrl(String url){
		mainWebUnit.loadUrl(url);
	}
	
	public void postUrl(String url, byte[] postByte){
		mainWebUnit.postUrl(url, postByte);
	}
	
	
	/**
	 * Goes back in the main unit's history first, then closes a popup unit, and returns false only
	 * for a single unit with no history, so the caller can run its own back handling.
	 */
	public boolean backPressed(){
		boolean handled = true;
		
		if(mainWebUnit.canGoBack()){
			mainWebUnit.goBack();
		} else if(webUnitArr.size() > 1){
			removeWebUnit(mainWebUnit);
		} else {
			handled = false;
		}

		return handled;
	}
	
	/**
	 * A key outside the list hides every unit and leaves mainWebUnit as it was.
	 */
	public void setMainWebUnit(int key){
		for(int i=0; i<webUnitArr.size(); i++){
			WebUnit webUnit = webUnitArr.get(i);
			
			if(i == key){
				webUnit.setVisibility(View.VISIBLE);
				mainWebUnit = webUnit;
			} else {
				webUnit.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Returns whether the unit was found, so removeWebUnit can fall back to an index when the
	 * opener is already gone.
	 */
	public boolean setMainWebUnit(WebUnit webUnit){
		boolean state = false;
		
		for(int i=0; i<webUnitArr.size(); i++){
			WebUnit tmpUnit = webUnitArr.get(i);
			
			if(tmpUnit.equals(webUnit)){
				webUnit.setVisibility(View.VISIBLE);
				mainWebUnit = webUnit;
				state = true;
			} else {
				tmpUnit.setVisibility(View.GONE);
			}
		}
		
		return state;
	}
	
	public void removeWebUnit(WebUnit webUnit){
		WebUnit parentUnit = webUnit.getParentUnit();
		// The neighbour index is taken before removal: with A, B, C, removing C (index 2) selects
		// index 1, which is B, and removing A (index 0) keeps index 0, which is B after the shift.
		int key = webUnitArr.indexOf(webUnit);
		
		if(key > 0){
			key--; // set the previous index
		}
		
		webUnitArr.remove(webUnit);
		removeView(webUnit);
		
		if(webUnitArr.size() == 0){
			createWebUnit();
		} else if (parentUnit != null){
			if(! setMainWebUnit(parentUnit)){
				setMainWebUnit(key);
			}
		} else {
			setMainWebUnit(key);
		}
	}
	
	/**
	 * The new unit gets the controls and bridge set so far, is appended and made main, so the
	 * returned mainWebUnit is always the new unit.
	 */
	public WebUnit createWebUnit(){
		WebUnit webUnit = new WebUnit(getContext());
		webUnit.setMultiWebView(this);
		webUnit.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		if(urlForm != null){
			webUnit.setUrlForm(urlForm);
		}
		
		if(indicator != null) {
			webUnit.setIndicator(indicator);
		}
		
		if(progressBar != null){
			webUnit.setProgressBar(progressBar);
		}
		
		if(btnRefresh != null){
			webUnit.setBtnRefresh(btnRefresh);
		}
		
		if(btnCancel != null){
			webUnit.setBtnCancel(btnCancel);
		}
		webUnit.addJavascriptInterface(mObject, mObjName);

		webUnitArr.add(webUnit);
		addView(webUnit);
		setMainWebUnit(webUnitArr.size()-1);
		
		return mainWebUnit;
	}
	
	/**
	 * Stores the control for later units and pushes it to current ones; each setter returns this
	 * for chaining.
	 */
	public MultiWebView setUrlForm(EditText urlForm){
		this.urlForm = urlForm;
		
		for(WebUnit webUnit : webUnitArr){
			webUnit.setUrlForm(this.urlForm);
		}
		
		return this;
	}
	
	public MultiWebView setIndicator(View indicator) {
		this.indicator = indicator;
		
		for(WebUnit webUnit : webUnitArr){
			webUnit.setIndicator(this.indicator);
		}
		
		return this;
	}
	
	public MultiWebView setProgressBar(ProgressBar progressBar){
		this.progressBar = progressBar;
		
		for(WebUnit webUnit : webUnitArr){
			webUnit.setProgressBar(this.progressBar);
		}
		
		return this;
	}
	
	public MultiWebView setBtnRefresh(Button btnRefresh){
		this.btnRefresh = btnRefresh;
		
		for(WebUnit webUnit : webUnitArr){
			webUnit.setBtnRefresh(this.btnRefresh);
		}
		
		return this;
	}
	
	public MultiWebView setBtnCancel(Button btnCancel){
		this.btnCancel = btnCancel;
		
		for(WebUnit webUnit : webUnitArr){
			webUnit.setBtnCancel(this.btnCancel);
		}
		
		return this;
	}

	public void setJavascriptInterface(Object object, String name){
		mObject = object;
		mObjName = name;

		for(WebUnit webUnit : webUnitArr) {
			webUnit.addJavascriptInterface(mObject, mObjName);
		}
	}
}
