/*
 * Shows one lesson's checkpoints in a three-column grid, along with the lesson's progress ring and
 * its numbered study effects. Checkpoints load from the local database on a pool thread first; the
 * network task runs only when no rows are stored. When local rows exist, a version check runs, and
 * a newer server version triggers a network reload. The network task prunes stored checkpoints the
 * server no longer lists, saves the new ones and re-reads them, so the grid always shows database
 * rows. The lessonCheckPoints list is shared with the adapter, and isFinish is checked by
 * background work so it stops once the activity finishes.
 */
package com.teldaza.interlife.activity;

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
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldaza.interlife.R;
import com.teldaza.interlife.adapter.LessonAdapter;
import com.teldaza.interlife.bean.LessonBaseBean;
import com.teldaza.interlife.bean.LessonCheckPoint;
import com.teldaza.interlife.bean.LessonCheckPointBean;
import com.teldaza.interlife.bean.LessonDbBean;
import com.teldaza.interlife.bean.UserStudyRecord;
import com.teldaza.interlife.bean.VersionBean;
import com.teldaza.interlife.db.LessonDataDbHelper;
import com.teldaza.interlife.db.LessonDbHelper;
import com.teldaza.interlife.interfaces.OnItemClickListener;
import com.teldaza.interlife.service.CourseService;
import com.teldaza.interlife.utils.HttpUtils;
import com.teldaza.interlife.utils.LessonUtils;
import com.teldaza.interlife.utils.StudyConstantUtils;
import com.teldaza.interlife.utils.ThreadPoolUtil;
import com.teldaza.interlife.utils.UIUtils;
import com.teldaza.interlife.utils.Utils;
import com.teldaza.interlife.widget.HsDialog;
import com.teldaza.interlife.widget.RoundProgressBar;
import com.teldaza.interlife.widget.StringUtil;
import com.teldaza.interlife.widget.throughgridview.widget.AsymmetricGridView;
import com.squareup.okhttp.Call;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LessonActivity extends StudyBaseActivity implements View.OnClickListener {

	/**
	 * Handed to the adapter at construction and always refilled in place with clear and addAll, so
	 * the same list object stays in use.
	 */
	private List<LessonCheckPoint> lessonCheckPoints;
	private LessonAdapter mAdapter;
	private AsymmetricGridView mGV;
	private LinearLayout mLoadingLin;
	private RoundProgressBar mPro;
	private TextView mProTv;
	/**
	 * Set by initContinue and showLoadingLin; the network task's onPostExecute only calls
	 * initContinue while this is still false.
	 */
	private boolean isGoContinue;// 是否已经进入自动继续
	/**
	 * Set in finish and polled by the pool threads and the network task, which return early once
	 * it is true.
	 */
	private boolean isFinish = false;
	/**
	 * Written by the version-check thread; the network task writes its version to the stored
	 * checkpoints and the lesson, then sets it to null so it is applied only once.
	 */
	private VersionBean lessonVersionBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before getLessonCheckPoint, because it reads the lesson extra that
		// every later step uses.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lesson);
		isFinish = false;
		initView();
		initListener();
		getLessonCheckPoint();
	}

	private void initView() {
		// The "lesson" extra is required: the title, progress and all database and network calls
		// dereference it.
		lesson = (LessonBaseBean) getIntent().getSerializableExtra("lesson");
		orgId = getIntent().getStringExtra("courseParentId");
		mGV = (AsymmetricGridView) findViewById(R.id.lesson_gv);
		mLoadingLin = (LinearLayout) findViewById(R.id.lin_loading);

		TextView mTitle = (TextView) findViewById(R.id.topbar_center_txt);
		mTitle.setText(lesson.getTranslation().getName());
		TextView mStudyEffect = (TextView) findViewById(R.id.study_effect);
		mPro = (RoundProgressBar) findViewById(R.id.test_result_pro);
		mProTv = (TextView) findViewById(R.id.test_result_tv);
		// The float progress is scaled and truncated, so 0.426 gives 42 and shows "42%".
		int progress = (int) (lesson.getProgress() * 100);
		mPro.setProgress(progress);
		mProTv.setText(progress + "%");

		lessonCheckPoints = new ArrayList<LessonCheckPoint>();
		mAdapter = new LessonAdapter(this, mGV, lessonCheckPoints);
		mAdapter.setInteface(new OnItemClickListener() {

			@Override
			public void onItemClick(int id, int flag) {
				// A flag of 0 means a tap and opens the checkpoint; any other flag shows the
				// clear-cache prompt. In both cases id is the position in lessonCheckPoints.
				if (flag == 0) {
					goDetails(id, flag);
				} else {
					onItemLongClick(id);
				}
			}
		});
		mGV.setRequestedColumnCount(3);
		mGV.setAdapter(mAdapter);
		// The progress receiver registered below is unregistered in onDestroy.
		initEffect(mStudyEffect);
		// 注册进度更新广播
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
				new IntentFilter("com.hs.life.lesson.cpoint.progress"));
	}

	private void onItemLongClick(int position) {
		final LessonCheckPoint checkPoint = lessonCheckPoints.get(position);
		// Same unlock rule as goDetails: position 0 is always allowed, and other checkpoints only
		// when cpStatus is not negative.
		if (position == 0 || checkPoint.getCpStatus() >= 0) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(getString(R.string.clear_buffer) + "-"
					+ checkPoint.getTranslation().getName());
			dialog.setPositiveButton(R.string.btn_confirm,
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							clearBuffer(checkPoint);
						}
					});
			dialog.setNegativeButton(R.string.btn_cancel,
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog.show();
		}
	}

	/**
	 * 清除缓存内容
	 * 
	 * @param checkPoint
	 */
	private void clearBuffer(final LessonCheckPoint checkPoint) {
		// Deletion runs on a pool thread while the dialog is up; clearDialog is posted back to the
		// UI thread once the files and rows are gone.
		mDialog = new HsDialog(this, R.style.pop_dialog, "", false, false);
		mDialog.show();
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String cpid = checkPoint.getCpid();
				// 删除本地存储
				StringBuffer folder = new StringBuffer(Environment
						.getExternalStorageDirectory().getAbsolutePath())
						.append("/teldaZa/life/").append(lesson.getCid())
						.append(File.separator).append(lesson.getParentID())
						.append(File.separator).append(lesson.getLid())
						.append(File.separator).append(cpid)
						.append(File.separator);
				// Path is external storage + /teldaZa/life/cid/parentID/lid/cpid/, so only this
				// checkpoint's folder is removed.
				File file = new File(folder.toString());
				if (file.exists()) {
					Utils.recursiveDel(file);
				}
				LessonDataDbHelper dbHelper = new LessonDataDbHelper(
						getBaseContext());
				// Type codes match goDetails: 0 word, 1 sentence, 2 text, 3 knowledge, 4 exercise.
				// Any other type removes only the files and leaves the database rows.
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

	// 点击了子view
	private void goDetails(int id, int flag) {
		// currentCheckPoint is assigned even when the checkpoint turns out to be locked and
		// nothing is opened.
		currentCheckPoint = lessonCheckPoints.get(id);
		if (id != 0 && currentCheckPoint.getCpStatus() < 0) {
			UIUtils.showToast(getBaseContext(),
					getString(R.string.no_unlock), Toast.LENGTH_SHORT);
		} else if (flag == 0) {
			// The full list is published to the StudyConstantUtils singleton before the
			// type-specific loader runs, and currentIndex and currentType are set just before it.
			StudyConstantUtils.getInstance().setLessonCheckPoints(
					lessonCheckPoints);
			currentIndex = id;
			currentType = currentCheckPoint.getType();
			Log.e("cpid", currentCheckPoint.getCpid() + "");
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
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.hs.life.lesson.cpoint.progress".equals(action)) {
				// A missing flag counts as 0, which re-lays out the grid and re-reads the lesson
				// progress from the shared lesson beans by parentIndex and subIndex. Flag 2
				// reloads from the database with flag 1, which skips auto-continue and the
				// progress sync.
				int flag = intent.getIntExtra("flag", 0);
				if (flag == 0) {
					mAdapter.recalculateItemsPerRow();
					int progress = (int) (StudyConstantUtils.getInstance()
							.getLessonDbBeans().get(lesson.getParentIndex())
							.getSubs().get(lesson.getSubIndex())
							.getProgress() * 100);
					mPro.setProgress(progress);
					mProTv.setText(progress + "%");
				} else if (flag == 2) {
					getLocalLessonCheckPoint(1);
				}
			}
		}

	};

	private void initEffect(TextView mStudyEffect) {
		String effect = lesson.getTranslation().getObtain();
		if (StringUtil.isNotEmpty(effect)) {
			// The obtain text is split on literal pipes and numbered, so "a|b" becomes "1.a" and
			// "2.b" on separate lines. An empty value leaves the TextView unchanged.
			String[] effects = effect.split("\\|");
			StringBuffer efferctBuffer = new StringBuffer();
			int length = effects.length;
			for (int i = 0; i < length; i++) {
				efferctBuffer.append(i + 1).append(".").append(effects[i]);
				if (i != length - 1) {
					efferctBuffer.append("\n");
				}
			}
			mStudyEffect.setText(efferctBuffer);

		}
	}

	private void initListener() {
		// Tapping the main view re-fetches the checkpoint list from the network behind a fresh
		// dialog.
		findViewById(R.id.main).setOnClickListener(this);
	}

	/**
	 * 进入上次离开学习内容
	 */
	private void initContinue() {
		// Set before any branch, so even flag 0 marks auto-continue as done.
		isGoContinue = true;
		int flag = getIntent().getIntExtra("CONTINUE_FLAG", 0); // 0:不进入上次离开学习内容 1：进入上次离开学习内容
		if (flag == 1) {
			// Flag 1 opens the checkpoint whose cpid matches the saved record; if none matches,
			// nothing opens. Flag 2 opens the first checkpoint, and any other value does nothing.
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
		} else if (flag == 2) {// 进入到第一节
			goDetails(0, 0);
		}
	}

	/**
	 * 删除多余的课时
	 * 
	 * @param dbLessonCps
	 *            从网络加载的课程单元
	 * @param dbHelper
	 *            数据库类工具
	 */
	private void deleteExcessLessonCp(List<LessonCheckPoint> dbLessonCps,
			LessonDbHelper dbHelper) {
		// isExists stays true only when a stored cpid is absent from the network list, and those
		// rows are deleted. For example, with local A, B, C and network A, C, only B is removed.
		List<LessonCheckPoint> localCps = dbHelper.queryAllLessonCheckPoints(
				MyApplication.getInstance().getLanguage(), lesson.getLid(),
				MyApplication.getInstance().getUid());
		if (localCps != null && localCps.size() > 0) {
			for (LessonCheckPoint lessonCpd : localCps) {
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

	private void getLessonCheckPoint() {
		// The dialog is dismissed by whichever path finishes the load: the local success branch or
		// the network task.
		showDialog();
		getLocalLessonCheckPoint(0);
	}

	/**
	 * 尝试加载本地数据
	 * 
	 * @param flag
	 *            0 表示首次加载
	 */
	private void getLocalLessonCheckPoint(final int flag) {
		// Database access runs on a pool thread and the result is applied on the UI thread. An
		// empty or null result falls through to the network with the same flag.
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				LessonDbHelper mDbHelper = new LessonDbHelper(LessonActivity.this);
				String language = MyApplication.getInstance().getLanguage();
				final List<LessonCheckPoint> tempLessonCps = mDbHelper
						.queryAllLessonCheckPoints(language,
								lesson.getLid(), MyApplication.getInstance()
										.getUid());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (tempLessonCps != null && tempLessonCps.size() > 0) {
							lessonCheckPoints.clear();
							lessonCheckPoints.addAll(tempLessonCps);
							mAdapter.recalculateItemsPerRow();
							clearDialog();
							// 检测是否有新版本可用
							sysLessonCps();
							// 进入上次学习内容
							if (flag == 0) {
								initContinue();
								LessonUtils.getInstance().sysLessonproCpTask(
										lesson.getLid());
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
	 * Kept so the dialog's cancel listener can cancel the newest task; each getWebLessonCps call
	 * replaces it.
	 */
	private GetLessonCheckPointTask getLessonCheckPointTask;// 下载课程单元后台任务

	/*
	 * 获取课程单元列表
	 */
	private void getWebLessonCps(int flag) {
		getLessonCheckPointTask = new GetLessonCheckPointTask(flag);
		getLessonCheckPointTask.execute();
	}

	/**
	 * 显示加载bar
	 */
	private void showLoadingLin() {
		// Marks auto-continue as done so a later successful load won't open a checkpoint. The
		// loading bar appears only when nothing is shown yet.
		isGoContinue = true;
		if (lessonCheckPoints == null || lessonCheckPoints.size() == 0) {
			mLoadingLin.setVisibility(View.VISIBLE);
		}
	}

	private class GetLessonCheckPointTask extends
			AsyncTask<Void, Void, Boolean> {

		private LessonCheckPointBean lessonCheckPointBean = null;
		private List<LessonCheckPoint> tempLessonCps = null;
		private int flag;
		private Call call;

		public GetLessonCheckPointTask(int flag) {
			this.flag = flag;
		}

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
					MyApplication.getInstance().getProductId(), lesson.getLid());
			if (isCancelled() || isFinish) {
				if (!isCancelled()) {
					cancel(true);
				}
				return false;
			}
			lessonCheckPointBean = HttpUtils.getResult(
					LessonCheckPointBean.class, call);
			// Only a successful, non-empty response changes the database: prune stale checkpoints,
			// save the new ones, then re-read the stored rows for display.
			if (lessonCheckPointBean != null && lessonCheckPointBean.isSuccess()) {
				List<LessonCheckPoint> temp = lessonCheckPointBean.getRecords();

				if (temp != null && temp.size() > 0) {
					LessonDbHelper helper = new LessonDbHelper(LessonActivity.this);
					deleteExcessLessonCp(temp, helper);
					helper.saveLessonCheckPoints(temp);
					tempLessonCps = helper.queryAllLessonCheckPoints(language,
							lesson.getLid(), uid);
					// A version fetched by sysLessonCps is stored against this lesson's
					// checkpoints and copied onto the lesson.
					if (lessonVersionBean != null
							&& lessonVersionBean.isSuccess()) {
						String version = lessonVersionBean.getVersion();
						helper.alterLessonCheckPointVersionByCid(
								lessonVersionBean.getVersion(),
								lesson.getLid());
						lesson.setVersion(version);
						lessonVersionBean = null;
					}
				}
			}
			if (isCancelled() || isFinish) {
				if (!isCancelled()) {
					cancel(true);
				}
				return false;
			}
			return true;

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// call is null if cancellation came before the request was built.
			if (call != null) {
				call.cancel();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			clearDialog();
			// A null response means a network failure: it shows the toast plus the loading bar. A
			// response that failed or came back empty only shows the loading bar.
			if (!result) {
				return;
			}
			if (lessonCheckPointBean != null) {
				if (lessonCheckPointBean.isSuccess()
						&& tempLessonCps != null && tempLessonCps.size() > 0) {
					mLoadingLin.setVisibility(View.GONE);
					lessonCheckPoints.clear();
					lessonCheckPoints.addAll(tempLessonCps);
					mAdapter.recalculateItemsPerRow();
					if (!isGoContinue) {
						initContinue();
					}
					if (flag == 0) {
						LessonUtils.getInstance().sysLessonproCpTask(
								lesson.getLid());
					}
				} else {
					showLoadingLin();
				}
			} else {
				showLoadingLin();
				UIUtils.showToast(LessonActivity.this,
						getString(R.string.error_network_unavailable),
						Toast.LENGTH_SHORT);
			}

		}
	}

	// 弹出等待框
	private void showDialog() {
		// The wait dialog is cancelable; cancelling it aborts the network task if one exists.
		// During the local database phase there is no task yet, so cancelling only closes the
		// dialog.
		mDialog = new HsDialog(this, R.style.pop_dialog, "", true, false);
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

	/*
	 * 检测课程单元是否有更新,若有更新则重新获取数据
	 */
	private void sysLessonCps() {
		// 检测版本
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String uid = MyApplication.getInstance().getUid();
				CourseService mService = new CourseService();
				Call call = mService.getOkLessonVersionByCid(uid,
						MyApplication.getInstance().getProductId(),
						lesson.getLid(), "1");
				if (isFinish) {
					return;
				}
				// The fetched bean is kept in the field so the reload task can write its version.
				// A reload starts only when the server version differs from the lesson's current
				// version.
				lessonVersionBean = HttpUtils.getResult(VersionBean.class, call);
				if (!isFinish && lessonVersionBean != null
						&& lessonVersionBean.isSuccess()
						&& !lessonVersionBean.getVersion().equals(lesson.getVersion())) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isFinish) {
								getWebLessonCps(1);
							}
						}
					});
				}
			}
		});

	}

	@Override
	public void finish() {
		super.finish();
		// Set after super.finish so pending background work sees it and stops.
		isFinish = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main:
			showDialog();
			getWebLessonCps(0);
			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialogs are dismissed so they don't outlive the window. The receiver registered in
		// initView is unregistered here.
		if (mPDialog != null) {
			mPDialog.cancel();
		}
		if (mDialog != null) {
			mDialog.dismiss();
		}
		// 注销广播
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
	}

	@Override
	public void subFinish() {
		// Goes through finish so isFinish is set for the background work.
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Progress for the whole course (cid) is synced each time the activity stops.
		LessonUtils.getInstance().sysLessonproTask(lesson.getCid());
	}
}
