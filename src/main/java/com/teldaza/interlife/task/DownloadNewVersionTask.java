/*
 * Downloads one file from the URL passed to execute into a fixed folder on external storage and
 * shows a horizontal progress dialog counted in kilobytes. When the download ends or is cancelled,
 * it hands the outcome to the context, which must implement Actions, through installNewVersion.
 * The constructor builds the dialog and onPreExecute shows it. doInBackground calls downloadFile,
 * which reads the content length, sizes the dialog and lets copy stream bytes while the shared
 * notCanceled flag stays true. A result of zero or less means failure, and onPostExecute then
 * deletes the file.
 */
package com.teldaza.interlife.task;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.KeyEvent;

import com.teldaza.interlife.R;
import com.teldaza.interlife.activity.MyApplication;
import com.teldaza.interlife.service.Actions;
import com.teldaza.interlife.utils.ThreadPoolUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.LinkedList;

public class DownloadNewVersionTask extends AsyncTask<String, Integer, Long> {
	private ProgressDialog mDialog;
	/**
	 * Written on the UI thread by the dialog button and the cancel listener, and read by the copy
	 * loop on the background thread; once it is false, the loop stops after the current buffer.
	 */
	private boolean notCanceled = true;
	private boolean isNotCanceled;
	private String destination;
	/**
	 * Appended to destination to form the target path that downloadFile writes and that
	 * onPostExecute and onCancelled delete.
	 */
	private String fileName = "HSK.apk";
	private Context mContext;

	public DownloadNewVersionTask(Context context, final boolean isNotCanceled) {
		mContext = context;
		mDialog = new ProgressDialog(context);
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog.setProgress(0);
		mDialog.setMax(1);
		mDialog.setCanceledOnTouchOutside(false);
		// The button shows the exit label when isNotCanceled is true, otherwise the cancel label.
		mDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
						isNotCanceled ? context.getString(R.string.setting_exit) : 
							context.getString(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Dialog.cancel() also runs the OnCancelListener below, so this click
						// cancels the task and reports -1 before the exit branch runs.
						mDialog.cancel();
						notCanceled = false;
						if(isNotCanceled){
							// Exit path: stops the shared thread pool, finishes every activity
							// tracked by MyApplication, then kills the process.
							ThreadPoolUtil.getInstance().shutdownNow();
							//退出程序
                            LinkedList<Activity> allAtys = MyApplication.getInstance().getAllAtys();
                            Iterator<Activity> it = allAtys.iterator();
                            while (it.hasNext()) {
                                Activity activity = (Activity) it.next();
                                activity.finish();
                            }
                            android.os.Process.killProcess(android.os.Process.myPid());
						}
					}
				});
		mDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// cancel(true) interrupts the worker, and AsyncTask then calls onCancelled instead
				// of onPostExecute. That makes installNewVersion(-1L, null) the only report the
				// context receives on a cancel.
				cancel(true);
				notCanceled = false;
				((Actions)mContext).installNewVersion(-1L, null);
			}
		});
		// When isNotCanceled is set, the back key and outside touches cannot close the dialog,
		// because every key event is consumed; only the button closes it.
		if(isNotCanceled){
			//不可取消
			mDialog.setCancelable(false);
			mDialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return true;
				}
			});
		}
		// Ends with a slash so fileName can be appended directly.
		destination = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/teldaZa/life/temp/";
	}

	@Override
	protected void onPreExecute() {
		// Removes whatever exists at the folder path; File.delete fails on a non-empty directory,
		// so in practice only an empty folder or a plain file there is removed.
		File file = new File(destination);
		if (file.exists()) {
			file.delete();
		}
		if (mDialog != null) {
			setNumberFormat();
			mDialog.show();
		}
	}

	@Override
	protected Long doInBackground(String... aurl) {
		// Returns 0 without opening any connection if the task was cancelled before it started.
		if (isCancelled()) {
			return 0l;
		}
		long length = 0;
		// Only the first URL passed to execute is used.
		length = downloadFile(aurl[0]);
		return length;
	}

	protected void onPostExecute(Long result) {
		if (mDialog != null&&mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
		// Zero means the length was unknown, an IOException occurred or the byte count did not
		// match. The file is removed, but installNewVersion is still called with that zero unless
		// the task was cancelled.
		if (result <= 0) {
			new File(destination + fileName).delete();
		}
		if(!isCancelled()){
			((Actions)mContext).installNewVersion(result, destination + fileName);
		}
	};
	
	@Override
	protected void onCancelled() {
		File file = new File(destination + fileName);
		if (file.exists()) {
			file.delete();
		}
		super.onCancelled();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (mDialog != null) {
			// The two-value call is only the start signal (0, length); since downloadFile never
			// publishes when the length is -1, the dialog stays determinate. A single value is the
			// kilobytes copied so far.
			if (values.length > 1) {
				if (values[1] == -1) {
					mDialog.setIndeterminate(true);
				}
			} else {
				mDialog.setProgress(values[0]);
			}
		}
	}

	private long downloadFile(String address) {
		int count;
		File folder = new File(destination);
		try {
			URL url = new URL(address);
			URLConnection conn = url.openConnection();
			// getContentLength returns -1 when the server gives no length, and the download is
			// refused with 0.
			int lenghtOfFile = conn.getContentLength();
			if(lenghtOfFile == -1){
				return 0l;
			}
			if (!folder.exists()) {
				folder.mkdirs();
			}
			// Max is in whole kilobytes to match copy's count / 1024 progress; for example,
			// 2,500,000 bytes gives a max of 2441.
			mDialog.setMax(lenghtOfFile / 1024);
			OutputStream output = new FileOutputStream(destination + fileName);
			publishProgress(0, lenghtOfFile);
			InputStream input;
			try {
				// If opening the input fails, the output stream is closed before rethrowing; the
				// outer catch then turns the failure into 0.
				input = conn.getInputStream();
			} catch (IOException e) {
				output.close();
				throw e;
			}
			count = copy(input, output);
			// A short copy, such as a stop through notCanceled after 40,960 of 100,000 bytes, is
			// reported as 0 so the partial file gets deleted.
			if (count != lenghtOfFile) {
				count = 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			count = 0;
		}

		return count;
	}

	/**
	 * Returns the total bytes written and stops at end of stream or when notCanceled turns false.
	 * Both streams are closed in finally, and a failed close is only logged.
	 */
	private int copy(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024 * 8];
		BufferedInputStream in = new BufferedInputStream(input, 1024 * 8);
		BufferedOutputStream out = new BufferedOutputStream(output, 1024 * 8);
		int count = 0, n = 0;
		try {
			while (notCanceled) {
				n = in.read(buffer, 0, 1024 * 8);
				if (n == -1) {
					break;
				}
				out.write(buffer, 0, n);
				count += n;
				// Progress is published after every read, in kilobytes, to match the dialog max.
				publishProgress(count / 1024);
			}
			out.flush();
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
		return count;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setNumberFormat() {
		// setProgressNumberFormat exists only from API 11; older versions keep the default format.
		// Both numbers shown are kilobytes.
		if (Build.VERSION.SDK_INT >= 11) {
			mDialog.setProgressNumberFormat("%1d kb/%2d kb");
		}
	}

}
