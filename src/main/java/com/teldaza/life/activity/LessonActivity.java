/*
 * Shows one lesson's checkpoints in a three-column grid with a progress ring, loading them from
 * the local database first and falling back to a server download when nothing is stored. After a
 * local load succeeds, a background version check against the server can start a fresh download.
 * The download task saves the server's checkpoints and drops stored ones the server no longer
 * returns. The shared lessonCheckPoints list backs the adapter and is refilled in place on the UI
 * thread. The isGoContinue flag stops the task from running the resume-where-you-left-off jump a
 * second time.
 */
package com.teldaza.life.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldaza.life.R;
import com.teldaza.life.adapter.LessonAdapter;
import com.teldaza.life.bean.LessonBaseBean;
import com.teldaza.life.bean.LessonCheckPoint;
import com.teldaza.life.bean.LessonCheckPointBean;
import com.teldaza.life.bean.LessonDbBean;
import com.teldaza.life.bean.UserStudyRecord;
import com.teldaza.life.bean.VersionBean;
import com.teldaza.life.db.LessonDataDbHelper;
import com.teldaza.life.db.LessonDbHelper;
import com.teldaza.life.interfaces.OnItemClickListener;
import com.teldaza.life.service.CourseService;
import com.teldaza.life.utils.AppLogger;
import com.teldaza.life.utils.GsonUtils;
import com.teldaza.life.utils.LessonUtils;
import com.teldaza.life.utils.StudyConstantUtils;
import com.teldaza.life.utils.ThreadPoolUtil;
import com.teldaza.life.utils.UIUtils;
import com.teldaza.life.utils.Utils;
import com.teldaza.life.widget.HsDialog;
import com.teldaza.life.widget.RoundProgressBar;
import com.teldaza.life.widget.StringUtil;
import com.teldaza.life.widget.throughgridview.widget.AsymmetricGridView;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LessonActivity extends StudyBaseActivity implements
		View.OnClickListener {

	/**
	 * The same list instance is handed to the adapter, so it is cleared and refilled rather than
	 * reassigned; goDetails also publishes it to StudyConstantUtils.
	 */
	private List<LessonCheckPoint> lessonCheckPoints;

	private LessonAdapter mAdapter;

	/**
	 * Set in finish(); the download task checks it between steps and stops early once the activity
	 * is closing.
	 */
	private boolean isFinish = false;

	private AsymmetricGridView mGV;

	/**
	 * Once true, onPostExecute skips initContinue. Both initContinue and showLoadingLin set it.
	 */
	private boolean isGoContinue;

	private LinearLayout mLoadingLin;

	/**
	 * Kept so that cancelling the loading dialog can cancel the running download; each
	 * getWebLessonCps call replaces it with a new task.
	 */
	private GetLessonCheckPointTask getLessonCheckPointTask;

	/**
	 * Written by the sysLessonCps pool thread and read by the download task. The task copies its
	 * version into the database and into lesson, then nulls it so it is applied only once.
	 */
	private VersionBean lessonVersionBean;

	private RoundProgressBar mPro;

	private TextView mProTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before getLessonCheckPoint, because it reads the lesson extra and
		// creates the list and adapter that the loaders fill.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lesson);
		isFinish = false;
		initView();
		initListener();
		getLessonCheckPoint();
	}

	private void initView() {
		lesson = (LessonBaseBean) getIntent().getSerializableExtra(
				"lesson");
		mGV = (AsymmetricGridView) findViewById(R.id.lesson_gv);
		mLoadingLin = (LinearLayout) findViewById(R.id.lin_loading);
		TextView mTitle = (TextView) findViewById(R.id.topbar_center_txt);
		mTitle.setText(lesson.getTranslation().getName());
		TextView mStudyEffect = (TextView) findViewById(R.id.study_effect);
		mPro = (RoundProgressBar) findViewById(R.id.test_result_pro);
		mProTv = (TextView) findViewById(R.id.test_result_tv);
		// The progress fraction becomes a whole percent by truncation: for example 0.456 gives
		// 45.6, then 45, shown as "45%".
		int progress = (int) (lesson.getProgress() * 100.0F);
		mPro.setProgress(progress);
		mProTv.setText(new StringBuilder(String.valueOf(progress)).append("%").toString());

		lessonCheckPoints = new ArrayList<LessonCheckPoint>();

		mAdapter = new LessonAdapter(this, mGV, lessonCheckPoints);
		mAdapter.setInteface(new OnItemClickListener() {
			
			@Override
			public void onItemClick(int position, int type) {
				// Type 0 from the adapter means a normal tap that opens the checkpoint; any other
				// type is handled as a long press.
				if (type == 0) {
					goDetails(position, type);
				} else {
					onItemLongClick(position);
				}
			}
		});
		mGV.setRequestedColumnCount(3);
		mGV.setAdapter(mAdapter);
		initEffect(mStudyEffect);
		// Registered here and unregistered in onDestroy, so updates arrive only while the activity
		// exists.
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
				new IntentFilter("com.hs.life.lesson.cpoint.progress"));
	}

	/**
	 * Like goDetails, the first checkpoint is always allowed and the others only when cpStatus is
	 * above zero. A locked item is ignored silently here, with no toast.
	 */
	private void onItemLongClick(int position) {
		final LessonCheckPoint checkPoint = lessonCheckPoints.get(position);
		if (position == 0 || checkPoint.getCpStatus() > 0) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(new StringBuilder(getString(R.string.clear_buffer)).append("-").append(checkPoint.getTranslation().getName()).toString());
			dialog.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					clearBuffer(checkPoint);
				}
			});
			dialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
	
	/**
	 * File deletion and database clearing run on a pool thread. The dialog is dismissed on the UI
	 * thread only after both are done.
	 */
	private void clearBuffer(final LessonCheckPoint checkPoint) {
		mDialog = new HsDialog(this, R.style.pop_dialog, "", false, false);
		mDialog.show();
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				String cpid = checkPoint.getCpid();
				// Cached files sit under external storage in
				// teldaZa/life/cid/parentID/lid/cpid/. Both the folder and the database rows for
				// that cpid are cleared.
				StringBuffer folder = new StringBuffer(Environment
						.getExternalStorageDirectory().getAbsolutePath())
						.append("/teldaZa/life/")
						.append(lesson.getCid()).append(File.separator)
						.append(lesson.getParentID()).append(File.separator)
						.append(lesson.getLid()).append(File.separator)
						.append(cpid).append(File.separator);
				File file = new File(folder.toString());
				if (file.exists()) {
					Utils.recursiveDel(file);
				}
				
				LessonDataDbHelper dbHelper = new LessonDataDbHelper(getBaseContext());
				// Picks the database table by checkpoint type: 0 words, 1 sentences, 2 text, 3
				// knowledge, 4 exercises. Any other type only has its folder removed.
				switch (checkPoint.getType()) {
				case 0:
					dbHelper.clearWordByCpid(cpid);
					break;
				case 1:
					dbHelper.clearSentenceByCpid(cpid);
					break;
				case 2:
					dbHelper.deleteTextByCpid(cpid);
					break;
				case 3:
					dbHelper.clearKnowledgeByCpid(cpid);
					break;
				case 4:
					dbHelper.clearExerciseByCpid(cpid);
					break;
				}

				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						clearDialog();
					}
				});
			}
		});
	}
	
	/**
	 * For an unlocked checkpoint, the type 0 path stores the list, index and type in fields the
	 * detail loaders read, then dispatches by type. A nonzero type does nothing, and a locked
	 * checkpoint shows a toast.
	 */
	private void goDetails(int position, int type) {
		currentCheckPoint = lessonCheckPoints.get(position);
		if (position == 0 || currentCheckPoint.getCpStatus() > 0) {
			if (type == 0) {
				StudyConstantUtils.getInstance().setLessonCheckPoints(
						lessonCheckPoints);
				currentIndex = position;
				currentType = currentCheckPoint.getType();
				switch (currentType) {
				case 0:
					getWord();
					break;
				case 1:
					getSentence();
					break;
				case 2:
					getText();
					break;
				case 3:
					getKnowledge();
					break;
				case 4:
					getTest();
					break;
				}
			}
		} else {
			UIUtils.showToast(getBaseContext(), getString(R.string.no_unlock),
					Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Splits the pipe-separated "obtain" text into numbered lines: "a|b" becomes "1:a" and "2:b"
	 * on separate lines. An empty value leaves the view's text unchanged.
	 */
	private void initEffect(TextView mStudyEffect) {
		String effect = lesson.getTranslation().getObtain();

		if (StringUtil.isNotEmpty(effect)) {
			String[] effects = effect.split("\\|");
			StringBuffer efferctBuffer = new StringBuffer();
			int length = effects.length;
			for (int i = 0; i < length; i++) {
				efferctBuffer.append(i + 1).append(":").append(effects[i]);
				if (i != length - 1) {
					efferctBuffer.append("\n");
				}
			}
			mStudyEffect.setText(efferctBuffer);
		}
	}

	private void initListener() {
		findViewById(R.id.main).setOnClickListener(this);

	}

	/**
	 * Flag 1 opens the checkpoint whose cpid matches the saved study record, and does nothing if
	 * none matches. Flag 2 opens the first checkpoint, and any other value only marks continuation
	 * as handled.
	 */
	private void initContinue() {
		isGoContinue = true;
		int flag = getIntent().getIntExtra("CONTINUE_FLAG", 0);
		// 继续学习
		if (flag == 1) {
			UserStudyRecord record = (UserStudyRecord) getIntent().getExtras()
					.getSerializable("course_record");
			String cpid = record.getCpid();

			int size = lessonCheckPoints.size();
			for (int i = 0; i < size; i++) {
				if (cpid.equals(lessonCheckPoints.get(i).getCpid())) {
					goDetails(i, 0);
					break;
				}
			}
		} else if (flag == 2) {
			goDetails(0, 0);
		}
	}

	/**
	 * Runs before the server's records are saved. Each checkpoint in the current list whose cpid
	 * is absent from the server list is deleted from the database; the flag stays true only when
	 * no server record matches. Example: current a, b, c and server a, c deletes b.
	 */
	private void deleteExcessLessonCp(List<LessonCheckPoint> dbLessonCps,
			LessonDbHelper dbHelper) {
		if (lessonCheckPoints != null && lessonCheckPoints.size() > 0) {
			for (LessonCheckPoint lessonCpd : lessonCheckPoints) {
				boolean isExists = true;
				for (LessonCheckPoint dbLessonCp : dbLessonCps) {
					if (lessonCpd.getCpid().equals(dbLessonCp.getCpid())) {
						isExists = false;
						break;
					}
				}
				if (isExists) {
					dbHelper.deleteLessonCheckPointByCpid(lessonCpd.getCpid());
				}
			}
		}
	}

	/**
	 * Shows the cancellable loading dialog, then tries the database with flag 0, which allows the
	 * continue jump and the progress sync.
	 */
	private void getLessonCheckPoint() {
		showDialog();
		getLocalLessonCheckPoint(0);
	}

	/**
	 * The database query runs on a pool thread and the results are applied on the UI thread. On an
	 * empty result the dialog stays up and the same flag is passed to the download task, whose
	 * onPostExecute dismisses it.
	 */
	private void getLocalLessonCheckPoint(final int flag) {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				LessonDbHelper mDbHelper = new LessonDbHelper(LessonActivity.this);
				String language = MyApplication.getInstance().getLanguage();
				final List<LessonCheckPoint> tempLessonCps = mDbHelper.queryAllLessonCheckPoints(language, lesson.getLid(), 
						MyApplication.getInstance().getUid());
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (tempLessonCps != null && tempLessonCps.size() > 0) {
							lessonCheckPoints.clear();
							lessonCheckPoints.addAll(tempLessonCps);
							mAdapter.recalculateItemsPerRow();
							clearDialog();
							// Starts the server version check after every non-empty local load,
							// including reloads triggered by the broadcast with flag 1.
							sysLessonCps();
							if (flag == 0) {
								initContinue();
								LessonUtils.getInstance().sysLessonproCpTask(lesson.getLid());
							}
						} else {
							getWebLessonCps(flag);
						}
					}
				});
				
			} 
		});
	}

	/**
	 * An AsyncTask can run only once, so each call creates a new task.
	 */
	private void getWebLessonCps(int flag) {
		getLessonCheckPointTask = new GetLessonCheckPointTask(flag);
		getLessonCheckPointTask.execute();
	}

	/**
	 * Marks continuation as done so a later download won't jump into a checkpoint. The empty-state
	 * layout shows only when no checkpoints are loaded; tapping the main view retries the
	 * download.
	 */
	private void showLoadingLin() {
		isGoContinue = true;
		if (lessonCheckPoints == null || lessonCheckPoints.size() == 0) {
			mLoadingLin.setVisibility(View.VISIBLE);
		}
	}

	private void showDialog() {
		mDialog = new HsDialog(this, R.style.pop_dialog, "", true, false);
		// Cancelling the dialog cancels the download only if a task has been created, and shows
		// the empty-state layout if nothing is loaded yet.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (getLessonCheckPointTask != null) {
					getLessonCheckPointTask.cancel(true);
					showLoadingLin();
				}
			}
		});
		mDialog.show();
	}
	
	/**
	 * Asks the server for the lesson's version on a pool thread. If it differs from
	 * lesson.getVersion(), a download with flag 1 starts on the UI thread, and that task then
	 * writes the new version. On IOException the stack trace is printed and nothing else happens.
	 */
	private void sysLessonCps() {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String uid = MyApplication.getInstance().getUid();
				CourseService mService = new CourseService();
				Call call = mService.getOkLessonVersionByCid(uid,
						"LiveCourse_Android",
						lesson.getLid(),
						"1");
				Response response = null;
				if(LessonActivity.this!=null){
					try {
						response = call.execute();
						if (response.isSuccessful()) {
							if(LessonActivity.this!=null){
								String result = response.body().string();
								if (StringUtil.isNotEmpty(result)) {
									lessonVersionBean = GsonUtils.getInstance()
											.fromJson(result, VersionBean.class);
									if (lessonVersionBean != null&& lessonVersionBean.isSuccess()) {
										if (!lessonVersionBean.getVersion()
												.equals(lesson.getVersion())) {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if(LessonActivity.this!=null){
														getWebLessonCps(1);
													}
												}
											});
										}
									}
								}
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
	}
	
	@Override
	public void finish() {
		super.finish();
		// Set after super.finish() so any download still running sees it at its next check and
		// returns false.
		isFinish = true;
	}

	private class GetLessonCheckPointTask extends
			AsyncTask<Void, Void, Boolean> {
		private LessonCheckPointBean lessonCheckPointBean = null;
		private int flag;
		private Call call;
		private List<LessonCheckPoint> tempLessonCps = null;

		public GetLessonCheckPointTask(int flag) {
			this.flag = flag;
		}

		/**
		 * The isCancelled/isFinish check repeats before and after the network call, because the
		 * user can leave at any time. Network errors still return true; onPostExecute tells them
		 * apart by lessonCheckPointBean being null.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			if (isCancelled() || isFinish) {
				if (!isCancelled()) {
					cancel(true);
				}
				return false;
			}
			MyApplication application = MyApplication.getInstance();
			String language = application.getLanguage();
			if (isCancelled() || isFinish) {
				if (!isCancelled()) {
					cancel(true);
				}
				return false;
			}
			String uid = application.getUid();
			CourseService mService = new CourseService();
			call = mService.getOkLessonCpListByLid(uid, language,
					"LiveCourse_Android", lesson.getLid());
			Response response = null;
			try {
				response = call.execute();
				if (isCancelled() || isFinish) {
					if (!isCancelled()) {
						cancel(true);
					}
					return false;
				}
				if (response.isSuccessful()) {
					String result = response.body().string();
					AppLogger.e("GetLessonCheckPointTask", "result:"
							+ result);
					if (StringUtil.isNotEmpty(result)) {
						lessonCheckPointBean = GsonUtils.getInstance()
								.fromJson(result, LessonCheckPointBean.class);
						if (lessonCheckPointBean != null
								&& lessonCheckPointBean.isSuccess()) {
							List<LessonCheckPoint> temp = lessonCheckPointBean
									.getRecords();
							if (temp != null && temp.size() > 0) {
								LessonDbHelper helper = new LessonDbHelper(
										LessonActivity.this);
								// Deletes stale rows, saves the server rows, then re-queries by
								// language, lid and uid. The list shown is therefore the stored,
								// per-user form and not the raw response.
								deleteExcessLessonCp(temp, helper);
								helper.saveLessonCheckPoints(temp);
								tempLessonCps = helper
										.queryAllLessonCheckPoints(language,
												lesson.getLid(), uid);
								// The version is applied only if sysLessonCps already stored a
								// successful version response.
								if (lessonVersionBean != null && lessonVersionBean.isSuccess()) {
									String version = lessonVersionBean.getVersion();
									helper.alterLessonCheckPointVersionByCid(lessonVersionBean.getVersion(),
											lesson.getLid());
									lesson.setVersion(version);
									lessonVersionBean = null;
								}
							}

						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (isCancelled() || isFinish) {
				if (!isCancelled()) {
					cancel(true);
				}
				return false;
			}

			return true;
		}

		/**
		 * Also cancels the HTTP call, so a request still in flight is aborted along with the task.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (call != null) {
				call.cancel();
			}
		}

		/**
		 * The dialog is always dismissed first. With no parsed response (HTTP error, empty body or
		 * IOException), the empty state and a network toast appear. A parsed response that failed
		 * or had no records shows the empty state without a toast.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			clearDialog();
			if (result) {
				if (lessonCheckPointBean != null) {
					if (lessonCheckPointBean.isSuccess() && tempLessonCps!=null
							&& tempLessonCps.size() > 0) {
						mLoadingLin.setVisibility(View.GONE);
						lessonCheckPoints.clear();
						lessonCheckPoints.addAll(tempLessonCps);
						mAdapter.recalculateItemsPerRow();
						// Runs the continue jump only if neither initContinue nor showLoadingLin
						// has run yet, so a flag 1 refresh after a local load won't navigate
						// again.
						if (!isGoContinue) {
							initContinue();
						}
						// Only downloads started with flag 0 (first load or a tap on the main
						// view) start the checkpoint progress sync; version-driven refreshes use
						// flag 1 and skip it.
						if (flag == 0) {
							LessonUtils.getInstance().sysLessonproCpTask(lesson.getLid());
						}
					} else {
						showLoadingLin();
					}
				} else {
					showLoadingLin();
					UIUtils.showToast(LessonActivity.this,
							LessonActivity.this
									.getString(R.string.error_network_unavailable),
							Toast.LENGTH_SHORT);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main:
			showDialog();
			getWebLessonCps(0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialogs before the window goes away and removes the receiver registered in
		// initView.
		if (mPDialog != null) {
			mPDialog.cancel();
		}
		if (mDialog != null) {
			mDialog.dismiss();
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Asks for a garbage collection on every resume; the VM may ignore the request.
		System.gc();
	}

	@Override
	public void subFinish() {
		finish();
	}

	/**
	 * Flag 0 re-lays out the grid and reads this lesson's progress from StudyConstantUtils at its
	 * parent and sub indexes; for example 0.75 shows "75%". Flag 2 reloads from the database with
	 * flag 1, which skips the continue jump.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.hs.life.lesson.cpoint.progress".equals(action)) {
				int flag = intent.getIntExtra("flag", 0);
				if (flag == 0) {
					mAdapter.recalculateItemsPerRow();
					int progress = (int) (((LessonBaseBean) ((LessonDbBean) StudyConstantUtils.getInstance().getLessonDbBeans().get(lesson.getParentIndex())).getSubs().get(lesson.getSubIndex())).getProgress() * 100.0F);
					mPro.setProgress(progress);
					mProTv.setText(new StringBuilder(String.valueOf(progress)).append("%").toString());
				} else if (flag == 2) {
					getLocalLessonCheckPoint(1);
				}
			}
		}
	};
	
	@Override
	protected void onStop() {
		super.onStop();
		// Starts LessonUtils' sysLessonproTask for the course cid on every stop, whereas the
		// checkpoint sync after loading is keyed by lid.
		LessonUtils.getInstance().sysLessonproTask(lesson.getCid());
	}
}
