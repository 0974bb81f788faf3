/*
 * Displays a title and long text passed as intent extras, with a close button that finishes the
 * screen.
 */
package com.bravelor.spottoon.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseActivity;

/**
 * Shows a long text in full: the title comes under "TITLE" and the text under "MORE".
 */
public class DescriptionMoreActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_description_more);

		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		// A missing extra gives null, which setText shows as empty text.
		txt_title.setText(getIntent().getStringExtra("TITLE"));
		TextView txt_more = (TextView) findViewById(R.id.txt_more);
		txt_more.setText(getIntent().getStringExtra("MORE"));

		// setTitle is not called, so this screen uses only its own close button.
		Button btn_close = (Button) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
