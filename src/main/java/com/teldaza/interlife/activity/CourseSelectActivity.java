/*
 * Shows the course catalogue as grouped sections and lets the user pick a lesson. Courses are
 * first read from the local database on a thread pool and shown if any exist. A GetCourseTask then
 * fetches the server list, deletes local courses the server no longer lists, saves the rest,
 * re-reads the database and replaces the shared courses list. With flag 0 (the default) the screen
 * is an entry point: no back button, a chosen lesson opens MainActivity, and back must be pressed
 * twice to exit; otherwise the chosen lesson is returned as the result.
 */
package com.teldaza.interlife.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.teldaza.interlife.R;
import com.teldaza.interlife.adapter.CourseSelectAdapter;
import com.teldaza.interlife.bean.LessonBaseBean;
import com.teldaza.interlife.bean.LessonBean;
import com.teldaza.interlife.bean.LessonDbBean;
import com.teldaza.interlife.db.CourseDbHelper;
import com.teldaza.interlife.service.CourseService;
import com.teldaza.interlife.utils.HttpUtils;
import com.teldaza.interlife.utils.ThreadPoolUtil;
import com.teldaza.interlife.utils.UIUtils;
import com.teldaza.interlife.widget.HsDialog;
import com.teldaza.interlife.widget.pinnedlistview.PinnedHeaderListView;
import com.squareup.okhttp.Call;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 课程选择界面
 * */
public class CourseSelectActivity extends BaseActivity {
	private List<LessonDbBean> courses;
	private CourseSelectAdapter mAdapter;
	private PinnedHeaderListView mListView;

	private LinearLayout mLoadingLin;
	private GetCourseTask getCourseTask;
	/**
	 * Launch mode from the intent extra "flag": 0 makes this an entry screen, any other value a
	 * picker that returns its choice.
	 */
	private int flag = 0;

	/**
	 * True for two seconds after the first back press; a second press in that window finishes
	 * every tracked activity.
	 */
	private boolean wantExit = false;
	private HsDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_select);
		initView();
		initListener();
		getCourses();
	}

	private void initView() {
		flag = getIntent().getIntExtra("flag", 0);
		if (flag == 0) {
			findViewById(R.id.back).setVisibility(View.GONE);
		}
		mListView = (PinnedHeaderListView) findViewById(R.id.course_lv);
		mLoadingLin = (LinearLayout) findViewById(R.id.lin_loading);
		courses = new ArrayList<LessonDbBean>();
		mAdapter = new CourseSelectAdapter(this, courses);
		mAdapter.setOnLessonAdapterItemClick(new CourseSelectAdapter.LessonsAdapterItem() {
			@Override
			public void onItemClick(int parentPosition, int childPosition, boolean isVip) {
				
				// parentPosition indexes a course group in courses and childPosition one of that
				// group's subs.
				LessonBaseBean course = courses.get(parentPosition).getSubs()
						.get(childPosition);
				// The record is written on a separate thread that is not awaited, so finish()
				// below does not wait for the write.
				saveCourseRecord(course.getCid());
				if (flag != 0) {
					setResult(Activity.RESULT_OK,
							new Intent().putExtra("course", course));
				} else {
					startActivity(new Intent(getBaseContext(),
							MainActivity.class).putExtra("course", course));
				}
				finish();
			}
		});
		mListView.setAdapter(mAdapter);
	}

	private void saveCourseRecord(final String cid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				CourseDbHelper helper = new CourseDbHelper(getBaseContext());
				helper.saveCourseRecord(MyApplication.getInstance().getUid(),
						cid);
			}
		}).start();
	}

	private void initListener() {
		findViewById(R.id.main).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the main view retries the server fetch, for example after the empty
				// placeholder has been shown.
				showDialog();
				getWebCourses();
			}
		});
	}

	private void getCourses() {
		showDialog();
		getLocalCourses();
	}

	private void getLocalCourses() {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				CourseDbHelper mDbHelper = new CourseDbHelper(getBaseContext());
				String language = MyApplication.getInstance().getLanguage();
				// The query runs off the main thread; its result is applied on the main thread.
				final List<LessonDbBean> tempCourses = mDbHelper.queryAllCourse(language);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// An empty or null local result leaves the list as is; the server fetch
						// starts either way, from the UI thread.
						if (tempCourses != null && tempCourses.size() > 0) {
							courses.clear();
							courses.addAll(tempCourses);
							mAdapter.setList(courses);
							mAdapter.notifyDataSetChanged();
						}
						getWebCourses();
					}
				});
			}
		});
	}

	private void getWebCourses() {
		getCourseTask = new GetCourseTask();
		getCourseTask.execute();
	}

	/**
	 * 删除非法课程数据
	 * */
	private void deleteExcessCourse(List<LessonBaseBean> dbCourses, CourseDbHelper dbHelper) {
		// 将数据库中的数据和当前课程数据做比较，看是否有不存在的课程，如果有则删除
		if (courses != null && courses.size() > 0) {
			// Flattens each course group and its subs into one list so both levels are checked.
			List<LessonBaseBean> lessons = new ArrayList<LessonBaseBean>();
			for (LessonDbBean course : courses) {
				lessons.add(course);
				if (course.getSubs() != null) {
					lessons.addAll(course.getSubs());
				}
			}
			// isExists stays true only when no server course has this cid, and that local cid is
			// then deleted; e.g. local cids A and B against a server list holding only A delete B.
			for (LessonBaseBean coursed : lessons) {
				boolean isExists = true;
				for (LessonBaseBean dbCourse : dbCourses) {
					if (coursed.getCid().equals(dbCourse.getCid())) {
						isExists = false;
						break;
					}
				}
				if (isExists) {
					dbHelper.deleteCourseByCid(coursed.getCid());
				}
			}
		}
	}

	/**
	 * The placeholder is shown only while there is nothing to list.
	 */
	private void showLoadingLin() {
		if (courses == null || courses.size() == 0) {
			mLoadingLin.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Creates a new dialog on each call. If the user cancels it, the fetch is cancelled, and
	 * because onPostExecute then never runs, the placeholder is shown here instead.
	 */
	private void showDialog() {
		mDialog = new HsDialog(this, R.style.pop_dialog, "", true, false);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (getCourseTask != null) {
					getCourseTask.cancel(true);
					showLoadingLin();
				}
			}
		});
		mDialog.show();
	}

	private void clearDialog() {
		if (mDialog != null)
			mDialog.dismiss();
	}

	private class GetCourseTask extends AsyncTask<Void, Void, Boolean> {
		private Call call;
		private LessonBean courseBean = null;
		private List<LessonDbBean> tempCourses = null;

		public GetCourseTask() {
			super();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (isCancelled())
				return false;
			MyApplication application = MyApplication.getInstance();
			String language = application.getLanguage();
			String uid = application.getUid();
			if (isCancelled()) {
				return false;
			}
			CourseService mService = new CourseService();
			call = mService.getOkCourseList(uid, language, MyApplication.getInstance().getProductId());
			if (isCancelled()) {
				return false;
			}
			courseBean = HttpUtils.getResult(LessonBean.class, call);
			// Only a successful, non-empty server list touches the database: stale rows are
			// removed, the list is saved, then re-read so the screen shows what the database
			// holds.
			if (courseBean != null && courseBean.isSuccess()) {
				List<LessonBaseBean> temp = courseBean.getRecords();
				if (temp != null && temp.size() > 0) {
					CourseDbHelper helper = new CourseDbHelper(getBaseContext());
					deleteExcessCourse(temp, helper);
					helper.saveCourse(temp);
					// 再次从数据库获取数据
					tempCourses = helper.queryAllCourse(language);
				}
			}
			if (isCancelled()) {
				return false;
			}
			// True even when the request failed; onPostExecute tells the cases apart by
			// courseBean.
			return true;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (call != null) {
				call.cancel();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The dialog is closed whatever the outcome.
			clearDialog();
			if (result) {
				// No bean (failed request) shows the placeholder and a network toast; an
				// unsuccessful or empty reply shows only the placeholder.
				if (courseBean != null) {
					if (courseBean.isSuccess() && tempCourses != null
							&& tempCourses.size() > 0) {
						mLoadingLin.setVisibility(View.GONE);
						courses.clear();
						courses.addAll(tempCourses);
						mAdapter.setList(courses);
						mAdapter.notifyDataSetChanged();
					} else {
						showLoadingLin();
					}
				} else {
					showLoadingLin();
					UIUtils.showToast(CourseSelectActivity.this,
							getString(R.string.error_network_unavailable), 0);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before teardown; a still-running fetch is then cancelled.
		clearDialog();
		super.onDestroy();
		if (getCourseTask != null
				&& getCourseTask.getStatus() == AsyncTask.Status.RUNNING) {
			getCourseTask.cancel(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Double-press exit applies only in entry mode; the first press shows a hint and returns
		// false.
		if (keyCode == KeyEvent.KEYCODE_BACK && flag == 0) {
			if (!wantExit) {
				wantExit = true;
				Toast.makeText(getApplicationContext(),
						R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						wantExit = false;
					}
				}, 2 * 1000);
				return result;
			} else {
				// A second press finishes every activity MyApplication tracks, then falls through
				// to the default handling.
				LinkedList<Activity> allAtys = MyApplication.getInstance()
						.getAllAtys();
				for (Activity activity : allAtys) {
					activity.finish();
				}
			}
		}
		result = super.onKeyDown(keyCode, event);
		return result;
	}
}
