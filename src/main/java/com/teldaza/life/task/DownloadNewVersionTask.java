/*
 * Downloads an update package from a URL into a fixed folder on external storage. While it runs, a
 * horizontal progress dialog shows the kilobytes received; at the end the byte count and file path
 * go to the hosting context's installNewVersion. The constructor builds the dialog and wires its
 * cancel button, onPreExecute shows it, doInBackground streams the body through copy, and
 * onPostExecute or onCancelled clean up. The notCanceled flag is shared between the dialog
 * callbacks on the main thread and the copy loop on the worker thread, so pressing cancel stops
 * the loop at the next buffer.
 */
package com.teldaza.life.task;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.teldaza.life.R;
import com.teldaza.life.service.Actions;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadNewVersionTask extends AsyncTask<String, Integer, Long> {

	private Context mContext;
	private ProgressDialog mDialog;
	private String destination;
	private String fileName = "HSK.apk";
	private boolean notCanceled = true ;

	public DownloadNewVersionTask(Context context) {

		mContext = context;
		mDialog = new ProgressDialog(context);
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog.setProgress(0);
		mDialog.setMax(1);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling the dialog also triggers the OnCancelListener below, which
						// cancels the task and reports back.
						mDialog.cancel() ;
						notCanceled = false ;
					}
				});
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Stops the task and reports -1 with a null path to the context, which must
				// implement Actions because it is cast.
				cancel(true);
				notCanceled = false ;
				((Actions) mContext).installNewVersion(-1L, null);
			}
		});
		destination = Environment.getExternalStorageDirectory().getAbsolutePath() + "/teldaZa/life/" + "temp/";

	}

	@Override
	protected void onPreExecute() {

		File file = new File(destination);
		if (file.exists())
			file.delete(); // delete the old version
		if (mDialog != null) {
			setNumberFormat();
			mDialog.show();
		}
	}

	@Override
	protected Long doInBackground(String... sUrl) {

		long count = isCancelled() ? 0 : downloadFile(sUrl[0]);
		return count;
	}

	@Override
	protected void onPostExecute(Long result) {

		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
		// A count of 0 means the content length was unknown, the task was cancelled before
		// starting, or an IOException occurred, so any partial file is removed.
		if (result <= 0) {
			File file = new File(destination + fileName);
			file.delete(); // if exception then delete temp file
		}
		// "result" is the file size
		if (!isCancelled())
			((Actions) mContext).installNewVersion(result, destination + fileName);

	}

	@Override
	protected void onCancelled() {
		// After cancel(true) onPostExecute is skipped and this runs instead, so the partial file
		// has to be removed here.
		File file = new File(destination + fileName);
		if (file.exists())
			file.delete(); // delete temp file when canceled
		super.onCancelled();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

		if (mDialog != null) {
			// A two-value update only switches the bar to indeterminate when the second value is
			// -1; a single value is the number of kilobytes copied.
			if (values.length > 1) {
				if (values[1] == -1) {
					mDialog.setIndeterminate(true);
				}
			} else {
				mDialog.setProgress(values[0]);
			}
		}
	}

	private long downloadFile(String u) {

		int count = 0;
		File folder = new File(destination);
		try {
			URL url = new URL(u);
			URLConnection conection = url.openConnection();
			int contentLength = conection.getContentLength();
			// Without a content length the dialog maximum cannot be set, so nothing is downloaded
			// and 0 is returned.
			if (contentLength != -1) { // -1 can not find content length
				if (!folder.exists()) {
					folder.mkdirs();
				}
				// 定义输入输出流
				mDialog.setMax(contentLength / 1024);
				// The maximum is in kilobytes: a 2,500,000 byte body gives 2441, which matches the
				// count/1024 progress values published by copy.
				InputStream iStream = conection.getInputStream();
				OutputStream oStream = new FileOutputStream(destination + fileName);
				publishProgress(0, contentLength);
				count = copy(iStream, oStream);
			}
		} catch (IOException e) {
			e.printStackTrace();
			count = 0;
		}

		return count;
	}

	private int copy(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[8192];
		BufferedInputStream in = new BufferedInputStream(input, 8192);
		BufferedOutputStream out = new BufferedOutputStream(output, 8192);
		int count = 0, n = 0;
		try {
			// notCanceled is checked before each read so that the cancel button ends the loop; the
			// returned count is then the number of bytes written so far.
			while (notCanceled && (n = in.read(buffer, 0, 8192)) != -1) {
				out.write(buffer, 0, n);
				count += n;
				publishProgress(count / 1024);
			}
			out.flush();
			return count;
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@TargetApi(11)
	private void setNumberFormat() {

		if (android.os.Build.VERSION.SDK_INT >= 11)
			mDialog.setProgressNumberFormat("%1d kb/%2d kb");
	}
}
