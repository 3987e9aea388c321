/*
 * Shows the zxing_act layout under a custom title bar titled "二维码" with a back-button drawable;
 * findViews and initListener are empty, so the activity adds no behaviour of its own.
 */
package com.pelronor.android.ui.oa;

import android.app.Activity;
import android.view.Window;

import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.ui.kmoa.R;

public class ZxingActivity extends BaseActivity {

	@Override
	    protected Activity initialize() {
	        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	        setContentView(R.layout.zxing_act);
	        setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "二维码", 0, "");
	    return this;
	}

	@Override
	protected void findViews() {
	}

	@Override
	protected void initListener() {
	}

}
