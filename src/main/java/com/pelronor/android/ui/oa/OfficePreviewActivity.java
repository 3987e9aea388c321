/*
 * Downloads an attachment into a local folder unless a complete copy is already there, shows
 * progress while it loads, then opens the file with a viewer chosen by its extension and finishes.
 * The work starts the first time the window gains focus. The "file" SharedPreferences store the
 * expected total size for each file name so that partial downloads can be detected and fetched
 * again.
 */
package com.pelronor.android.ui.oa;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.service.HttpService;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.util.OpenIntentUtils;
import com.pelronor.xutils.http.LoadingParams;
import com.pelronor.xutils.http.RequestCallBack;
import com.pelronor.xutils.http.client.RequestParams;

import java.io.File;

public class OfficePreviewActivity extends BaseActivity {

	private RelativeLayout RLDown = null;
	private ProgressBar pb = null;
	private TextView pressText = null;
	// 文档在本地存储的文件夹,附件下到本地打开
	private String docPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                 + "/yhoa/office" + "/document" + "/";

	/**
	 * Last percentage reported by onLoading. onSuccess treats the download as complete only when
	 * this is at least 100.
	 */
	private  int progress;

	/**
	 * Ensures only the first onLoading callback of this instance writes the total size.
	 */
	private boolean hasCommit;
	private SharedPreferences preferences;



	/**
	 * Stays true until init runs, so the download starts only on the first focus gain.
	 */
	private boolean isFlash = true;
	/**
	 * True between onStop and onStart. While it is true, dispatchTouchEvent swallows all touches.
	 */
	private boolean mPaused;

	private void init(){
		isFlash = false;

		docPath = getIntent().getStringExtra("docPath");
		String fileUrl = getIntent().getStringExtra("url");
		String id = getIntent().getStringExtra("id");
		String userId = getIntent().getStringExtra("userId");
		String type = getIntent().getStringExtra("type");
		// The "format" extra is required, because a null value throws a NullPointerException here.
		final String format = getIntent().getStringExtra("format").toLowerCase();
		// For example, userId "u1", id "7", type "2" and format "PDF" give "u1_7_2.pdf".
		final String fileName = userId + "_" + id + "_" + type + "."+format;
		File file = new File(docPath);
		if (!file.exists()){
			file.mkdirs();
		}
		final File files = new File(docPath + fileName);
		// A value of 0 means no size has been recorded for this name yet.
		long length = preferences.getLong(fileName, 0L);
		
		Log.e("length", length+"");
		// Evaluated as (exists and empty) or shorter than the recorded size. For example, with
		// 2048 recorded and a local length of 1024, the file is deleted and downloaded again. With
		// nothing recorded, only an empty file is deleted.
		if (files.exists() && files.length() == 0L ||files.length()<length) {
			files.delete();
        }
		// 本地无存储的附件情况，文件下载处理部分
		if (!new File(docPath + fileName).exists()) {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("filename", fileUrl);
			HttpService.getInstance(context).download("downloadFile", params, docPath + fileName,
					new RequestCallBack<File>() {
						@Override
						public LoadingParams onStart() {
							RLDown.setVisibility(View.VISIBLE);
							pb.setProgress(0);
							return null;
						}

						@Override
						public void onFailure(Throwable error, String msg) {
							showToastText(msg);
							// Removes the partial file so that the next attempt starts clean.
							if(files.exists()){
								files.delete();
							}
						}

						@Override
						public void onSuccess(File result) {
							// Both conditions must hold. A non-empty file whose progress stopped
							// below 100 is also deleted.
							if(result.length()!=0 && progress>=100){
								openMSOffice(result.getPath(), format);
							}else{
								showToastText("文件下载失败!");
								if(files.exists()){
									files.delete();
								}
							}
						}
						@Override
						public void onLoading(long totalSize, long currentSize) {
                            // For example, 512 of 2048 bytes gives 0.25, which becomes 25. When
                            // totalSize is 0 the float division produces NaN or infinity, which
                            // the cast turns into 0 or Integer.MAX_VALUE.
                            float fraction =  (float)currentSize/(float)totalSize;
                            progress = (int) (fraction*100);
                            pb.setProgress(progress);
                            pressText.setText(progress+"%");
                            if(!hasCommit){
                            	// Records the full size under the file name so that a later visit
                            	// can recognise a truncated copy.
                            	preferences.edit().putLong(fileName, totalSize).commit();
                            	hasCommit =true;
                            }
						}

					});
		} else {
			openMSOffice(docPath + fileName, format);
		}
	}
	@Override
    public void onWindowFocusChanged(boolean hasFocus){ 
        super.onWindowFocusChanged(hasFocus);
        // Focus arrives after onCreate, so preferences is already set when init runs.
        if(hasFocus && isFlash){
            System.out.println("获得焦点");
        	init();
        }else{
            System.out.println("失去焦点");
        }
    }
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        preferences =getSharedPreferences("file", Activity.MODE_PRIVATE);
	}

	private void openMSOffice(String filePath,String format) {
		// format is already lower-cased. Every matched branch finishes this activity, but an
		// unmatched format does nothing and the screen stays open.
		if ("png".equals(format) || "jpg".equals(format) || "jpeg".equals(format) || "bmp".equals(format) || "gif".equals(format)) {
			Intent intent = OpenIntentUtils.getImageFileIntent(filePath);
			startActivity(intent);
			finish();
		} else if ("doc".equals(format) || "docx".equals(format)) {
			Intent intent = OpenIntentUtils.getWordFileIntent(filePath);
			startActivity(intent);
			finish();
		} else if ("xls".equals(format) || "xlsx".equals(format)) {
			Intent intent = OpenIntentUtils.getExcelFileIntent(filePath);
			startActivity(intent);
			finish();
		} else if ("ppt".equals(format) || "pptx".equals(format)) {
			Intent intent = OpenIntentUtils.getPptFileIntent(filePath);
			startActivity(intent);
			finish();
		} else if ("pdf".equals(format)) {
			Intent intent = OpenIntentUtils.getPdfFileIntent(filePath);
			startActivity(intent);
			finish();
		} else if ("chm".equals(format)) {
			Intent intent = OpenIntentUtils.getChmFileIntent(filePath);
			startActivity(intent);
			finish();
		} else if ("txt".equals(format)) {
			Intent intent = OpenIntentUtils.getTextFileIntent(filePath, true);
			startActivity(intent);
			finish();
		} else if ("aip".equals(format)) {
			Intent intent = new Intent();
			intent.setClass(this,AipPreviewActivity.class);
			// AipPreviewActivity receives the path under the key "filepath".
			intent.putExtra("filepath",filePath);
			startActivity(intent);
			finish();
		}
	}


	@Override
	protected Activity initialize() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.officepreview);
		setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "附件预览", 0, "");
		return this;
	}

	@Override
	protected void findViews() {
		RLDown = (RelativeLayout) findViewById(R.id.office_down);
		pb = (ProgressBar) findViewById(R.id.office_progress);
		pressText = (TextView) findViewById(R.id.office_text);
	}

	@Override
	protected void initListener() {
	}


	/**
	 * While mPaused is set, returning true drops the touch without passing it to any view.
	 */
	@Override public boolean dispatchTouchEvent(MotionEvent ev) {
		return mPaused ? true : super.dispatchTouchEvent(ev);
	}

	public void onStart() {
		super.onStart();
		mPaused = false;
	}

	public void onStop() {
		super.onStop();
		mPaused = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
