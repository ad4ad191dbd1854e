/*
 * Downloads an update APK on a background thread while a horizontal progress dialog that cannot be
 * cancelled shows the percentage, then opens the system package installer for the saved file. The
 * worker thread posts every UI change through a main-looper Handler, because the dialog and the
 * toast are only touched from the main thread. On any exception the dialog is dismissed and a
 * network-error toast is shown instead of installing.
 */
package com.s.core.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.s.core.common.SLog;
import com.s.core.common.SUtils;
import com.s.core.entity.SAppUpdateInfo;
import com.s.core.language.SLanguage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 游戏自更新：下载APK后打开系统安装界面
 */
public final class SAPKUpdateHelper {

	private SAPKUpdateHelper() {
	}

	/**
	 * 在子线程中把info.url下载到filePath（显示进度），完成后打开安装界面，失败时Toast提示
	 */
	public static void downloadAPK(final Context context, final String filePath, final SAppUpdateInfo info) {
		final Handler handler = new Handler(Looper.getMainLooper());
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage(SLanguage.getInstance().getLocalizedString("loading"));
		dialog.setMax(100);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean downloaded = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(info.url).openConnection();
					conn.setConnectTimeout(30 * 1000);
					conn.setReadTimeout(30 * 1000);
					// getContentLength returns -1 when the server sends no length; the total > 0
					// check below then skips every progress update, and the bar stays at 0 until
					// it is dismissed.
					final int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(filePath);
					byte[] buffer = new byte[8192];
					long done = 0;
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						done += len;
						if (total > 0) {
							// done is a long, so done * 100 does not overflow for large files; for
							// example 3,000,000 of 12,000,000 bytes gives 25.
							final int progress = (int) (done * 100 / total);
							handler.post(new Runnable() {
								@Override
								public void run() {
									dialog.setProgress(progress);
								}
							});
						}
					}
					out.close();
					in.close();
					conn.disconnect();
					downloaded = true;
				} catch (Exception e) {
					SLog.e("downloadAPK error:" + e.toString());
				}

				// The result is copied into a final local so the posted Runnable can capture it.
				final boolean success = downloaded;
				handler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						if (success) {
							installAPK(context, filePath);
						} else {
							SUtils.showToast(context, SLanguage.getInstance().getLocalizedString("error_network"));
						}
					}
				});
			}
		}).start();
	}

	private static void installAPK(Context context, String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		// NEW_TASK lets startActivity work when the given context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
