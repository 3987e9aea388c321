/*
 * Opens a downloaded document file in a DJContentView placed inside the layout's container, and
 * frees the view's resources when the screen goes.
 */
package com.pelronor.android.ui.oa;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.caltemex.showpdf.DJContentView;
import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.ui.kmoa.R;

/**
 * 文件预览: shows the downloaded .aip file of the "filepath" extra on the document view.
 */
public class AipPreviewActivity extends BaseActivity {
	private LinearLayout contentLayout;
	private DJContentView contentView;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Called only if the manifest lets this activity handle configuration changes itself; the
		// view is then not rebuilt, so it is told the screen changed.
		contentView.setScreeanChange(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = new DJContentView(This);
		// The font folder is set before the file is opened.
		contentView.setValue("SET_FONTFILES_PATH", "/storage/emulated/0/fonts/");
		contentView.openTempFile(getIntent().getStringExtra("filepath"));
		contentLayout.addView(contentView);
	}

	@Override
	protected void onDestroy() {
		// Released before super.onDestroy, while the view still exists.
		contentView.disposeResource();
		super.onDestroy();
	}

	@Override
	protected Activity initialize() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.aip);
		setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "文件预览", 0, "");
		return this;
	}

	@Override
	protected void findViews() {
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout1);
	}

	@Override
	protected void initListener() {
	}
}
