/*
 * Offers an update in a dialog, downloads the package with a progress bar and starts the system
 * installer. checkUpdateInfo is the entry point; its positive button leads to showDownloadDialog,
 * whose success callback calls installApk. When forceUpdate is set, neither dialog can be
 * dismissed or cancelled, so the user can only go on.
 */
package com.pelronor.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.pelronor.android.service.HttpService;
import com.pelronor.android.util.Constant;
import com.pelronor.xutils.http.HttpHandler;
import com.pelronor.xutils.http.RequestCallBack;

import java.io.File;

/**
 * 版本更新: asks whether to update (no choice when the update is forced), downloads the package
 * to Constant.savePath + Constant.apkName with its progress and hands it to the installer.
 */
public class UpdateManager {

	/** 用户放弃更新时回调 */
	public interface UpdateCallBack {
		void callBack();
	}

	private Context context;
	private String updateMsg;
	private String apkUrl;
	private boolean forceUpdate;
	/**
	 * Kept so the cancel button can stop the running download.
	 */
	private HttpHandler<File> handler;

	public UpdateManager(Context context, String updateMsg, String apkUrl, boolean forceUpdate) {
		this.context = context;
		// null or empty text falls back to Constant.message.
		this.updateMsg = updateMsg == null || updateMsg.length() == 0 ? Constant.message : updateMsg;
		this.apkUrl = apkUrl;
		this.forceUpdate = forceUpdate;
	}

	public void checkUpdateInfo(final UpdateCallBack callBack) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("软件版本更新");
		builder.setMessage(updateMsg);
		builder.setCancelable(!forceUpdate);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		if (!forceUpdate) {
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// callBack runs only from this button; a dialog closed with the back key does
					// not call it.
					callBack.callBack();
				}
			});
		}
		builder.show();
	}

	private void showDownloadDialog() {
		final ProgressDialog progress = new ProgressDialog(context);
		progress.setTitle("正在下载");
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setMax(100);
		progress.setCancelable(false);
		if (!forceUpdate) {
			progress.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clicks arrive on the same thread after showDownloadDialog returns, so
					// handler is set by then.
					handler.cancel();
				}
			});
		}
		progress.show();
		new File(Constant.savePath).mkdirs();
		handler = HttpService.getInstance(context).download(apkUrl, Constant.savePath + Constant.apkName,
				new RequestCallBack<File>() {
					@Override
					public void onLoading(long total, long current) {
						// Multiplies in long before the cast, so large sizes don't overflow: total
						// 2,000,000 and current 500,000 give 25; an unknown total (0 or less)
						// shows 0.
						progress.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
					}

					@Override
					public void onSuccess(File result) {
						progress.dismiss();
						installApk(result);
					}

					@Override
					public void onFailure(Throwable error, String msg) {
						progress.dismiss();
						Toast.makeText(context, "下载失败:" + msg, Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void installApk(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// This MIME type is what routes the file to the package installer.
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK lets context be something other than an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
