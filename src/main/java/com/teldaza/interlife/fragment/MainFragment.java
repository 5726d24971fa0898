/*
 * Shows the lesson list for one course: it loads the list from the local database first, then
 * refreshes it from the server when the database is empty, the server version differs or the user
 * asks. onCreateView calls getLessons(0), and getLocalLessons reads the database on a pool thread
 * and posts the result to mHandler. The handler fills the shared lessons list, or starts
 * GetLessonTask, which downloads the records, rewrites the database and refills the list. The
 * lessons list, course, courseVersionBean and mRecord are shared between pool threads, AsyncTasks
 * and the main thread, and only lessons is guarded by its own monitor. Local broadcasts trigger
 * redraws and reloads, and onResume shows the unread message badge and refreshes it through
 * GetUpdateMessageTask.
 */
package com.teldaza.interlife.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldaza.interlife.R;
import com.teldaza.interlife.activity.BuyVipActivity;
import com.teldaza.interlife.activity.CourseSelectActivity;
import com.teldaza.interlife.activity.LessonActivity;
import com.teldaza.interlife.activity.MessageListActivity;
import com.teldaza.interlife.activity.MyApplication;
import com.teldaza.interlife.adapter.CourseSelectAdapter;
import com.teldaza.interlife.adapter.MainFragmentAdapter;
import com.teldaza.interlife.bean.LessonBaseBean;
import com.teldaza.interlife.bean.LessonBean;
import com.teldaza.interlife.bean.LessonDbBean;
import com.teldaza.interlife.bean.MessageCountBean;
import com.teldaza.interlife.bean.MessageList;
import com.teldaza.interlife.bean.UserStudyRecord;
import com.teldaza.interlife.bean.VersionBean;
import com.teldaza.interlife.db.LessonDbHelper;
import com.teldaza.interlife.db.MessageListDbHelper;
import com.teldaza.interlife.db.UserLaterRecordDbHelper;
import com.teldaza.interlife.service.CourseService;
import com.teldaza.interlife.service.NetWorkService;
import com.teldaza.interlife.utils.HttpUtils;
import com.teldaza.interlife.utils.LessonUtils;
import com.teldaza.interlife.utils.SharedPreferenceUtils;
import com.teldaza.interlife.utils.StudyConstantUtils;
import com.teldaza.interlife.utils.ThreadPoolUtil;
import com.teldaza.interlife.utils.UIUtils;
import com.teldaza.interlife.utils.UserInfoUtil;
import com.teldaza.interlife.widget.FancyTextView;
import com.teldaza.interlife.widget.HsDialog;
import com.teldaza.interlife.widget.pinnedlistview.PinnedHeaderListView;
import com.squareup.okhttp.Call;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "HandlerLeak", "NewApi" })
public class MainFragment extends Fragment implements View.OnClickListener {

	// Root view cached across onCreateView calls, so the list and its loading work are built only
	// once per fragment instance.
	private View view;
	private PinnedHeaderListView mLv;
	private MainFragmentAdapter mAdapter;
	// The same list instance is handed to the adapter; its contents are replaced in place under
	// its monitor, because deleteExcessLesson reads it from a background thread.
	private List<LessonDbBean> lessons;
	private TextView mTitle, newMsgCountTv;
	private LinearLayout mLoadingLin;
	private HsDialog mDialog;
	// Taken from the arguments and replaced in onActivityResult when the user picks a different
	// course.
	private LessonBaseBean course;
	// Latest network load; cancelled when the loading dialog is cancelled and in onDestroy.
	private GetLessonTask getLessonsTask;
	// Written by sysLessons on a pool thread and read by GetLessonTask to stamp the new version
	// after saving.
	private VersionBean courseVersionBean = null;
	private GetUpdateMessageTask getUpdateMsgCountTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must hold a LessonBaseBean under "course"; initView reads its translation
		// name straight away.
		course = (LessonBaseBean) getArguments().getSerializable("course");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// First call inflates the view and starts the loads; later calls reuse the cached view.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_main, container, false);
			initView(view);
			initHeadView();
			initListener(view);
			getUserLaterRecord();
			// Flag 0 shows the blocking dialog and, after a non-empty local load, starts the
			// version check and the progress sync.
			getLessons(0);
		} else {
			// A view can have only one parent, so the cached view is detached from its old
			// container before it is returned.
			if (view.getParent() != null) {
				ViewGroup group = (ViewGroup) view.getParent();
				group.removeView(view);
			}
		}
		return view;
	}

	private void initView(View view) {
		mLv = (PinnedHeaderListView) view.findViewById(R.id.main_lv);
		mTitle = (TextView) view.findViewById(R.id.topbar_center_txt);
		mTitle.setText(course.getTranslation().getName());
		newMsgCountTv = (TextView) view.findViewById(R.id.topbar_flag);
		mLoadingLin = (LinearLayout) view.findViewById(R.id.lin_loading);
		lessons = new ArrayList<LessonDbBean>();
		// The adapter shares the lessons instance, so refilling it and calling
		// notifyDataSetChanged keeps the adapter in step.
		mAdapter = new MainFragmentAdapter(getActivity(), lessons, mLv);
		mAdapter.setOnItemClickListener(new CourseSelectAdapter.LessonsAdapterItem() {

			@Override
			public void onItemClick(int courseIndex, int lessonIndex,
					boolean isVip) {
				// courseIndex selects the section and lessonIndex selects the sub-lesson inside
				// it.
				LessonBaseBean lesson = lessons.get(courseIndex).getSubs()
						.get(lessonIndex);
				// A lesson whose getFree() is anything but 1 opens the purchase screen for a
				// non-VIP user.
				if (lesson.getFree() != 1 && !isVip) {
					startActivity(new Intent(getActivity(),
							BuyVipActivity.class));
				} else {
					// Publishes the whole list and stamps the indices so LessonActivity can locate
					// the lesson among its neighbours; onResume clears the shared state again.
					StudyConstantUtils.getInstance().setLessonDbBeans(lessons);
					lesson.setParentIndex(courseIndex);
					lesson.setSubIndex(lessonIndex);
					startActivity(new Intent(getActivity(),
							LessonActivity.class).putExtra("lesson", lesson)
							.putExtra("courseParentId", course.getParentID()));
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the startActivityForResult call made for answer_lin in onClick.
		if (resultCode == Activity.RESULT_OK && requestCode == 0) {
			LessonBaseBean tempCourse = (LessonBaseBean) data
					.getSerializableExtra("course");
			// Choosing the same course id keeps the current list; only a different course reloads.
			if (tempCourse != null && !tempCourse.getCid().equals(course.getCid())) {
				course = tempCourse;
				mTitle.setText(course.getTranslation().getName());
				// Clears the old course's lessons at once, then reloads with flag 0 and rereads
				// the continue record for the new course.
				synchronized (lessons) {
					lessons.clear();
				}
				mAdapter.setList(lessons);
				mAdapter.notifyDataSetChanged();
				getLessons(0);
				getUserLaterRecord();
			}
		}
	}

	@SuppressLint("InflateParams")
	private void initHeadView() {
		View headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_fragment_more_headview, null);
		mContinueBtn = (FancyTextView) headView
				.findViewById(R.id.more_continue_btn);
		TextView mTv = new TextView(getActivity());
		// The header and footer are added before setAdapter, which older ListView versions
		// require.
		mLv.addHeaderView(headView);
		mLv.addFooterView(mTv);
		mLv.setAdapter(mAdapter);
	}

	private void initListener(View view) {
		view.findViewById(R.id.topbar_right_btn).setOnClickListener(this);
		view.findViewById(R.id.topbar_left_btn).setOnClickListener(this);
		view.findViewById(R.id.main).setOnClickListener(this);
		mContinueBtn.setOnClickListener(this);
		// The continue button stays disabled until mHandler receives message 2 after the study
		// record has been read.
		mContinueBtn.setClickable(false);
		view.findViewById(R.id.answer_lin).setOnClickListener(this);
		// Registered here and unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.hs.life.lesson.cpoint.progress");
		intentFilter.addAction("ACTION_SYNC_PRACTICE_RECORD_COMPLETE");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mReceiver, intentFilter);
	}

	// Re-reads the VIP status and redraws the list only when it differs from the adapter's current
	// value.
	private void vipNotify() {
		boolean isVip = UserInfoUtil.getInstance(getActivity()).getVipStatusResult();
		if (mAdapter != null && isVip != mAdapter.isVip()) {
			if (mAdapter != null) {
				mAdapter.setVip(isVip);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Flag 0 redraws the list, 1 updates VIP and silently reloads from the database, 2
			// rereads the continue record, and 3 rechecks VIP; other flags are ignored.
			if ("com.hs.life.lesson.cpoint.progress".equals(action)) {
				int flag = intent.getIntExtra("flag", 0);
				if (flag == 0) {
					mAdapter.notifyDataSetChanged();
				} else if (flag == 1) {
					boolean isVip = UserInfoUtil.getInstance(getActivity()).getVipStatusResult();
					if (mAdapter != null) {
						mAdapter.setVip(isVip);
					}
					getLessons(1);
				} else if (flag == 2) {
					getUserLaterRecord();
				} else if (flag == 3) {
					vipNotify();
				}
			} else if (action.equals("ACTION_SYNC_PRACTICE_RECORD_COMPLETE")) {
				vipNotify();
			}
		}
	};
	// Runs on the main thread. Message 0 means the server version changed, 1 carries a database
	// result and 2 means the study record has been read.
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			if (what == 0) {
				// A message can arrive after the fragment has been detached, so the network reload
				// is skipped then.
				if (isAdded()) {
					getWebCourses(1);
				}
			} else if (what == 1) {
				@SuppressWarnings("unchecked")
				List<LessonDbBean> tempCourses = (List<LessonDbBean>) msg.obj;
				int flag = msg.arg1;
				// An empty database result falls through to a network load with the same flag.
				if (tempCourses != null && tempCourses.size() > 0) {
					synchronized (lessons) {
						lessons.clear();
						lessons.addAll(tempCourses);
					}
					mAdapter.setList(lessons);
					mAdapter.notifyDataSetChanged();
					mLoadingLin.setVisibility(View.GONE);
					clearDialog();
					// Only a flag 0 load checks the server version and syncs progress; a flag 1
					// reload skips both.
					if (flag == 0) {
						sysLessons();
						LessonUtils.getInstance().sysLessonproTask(
								course.getCid());
					}
				} else {
					getWebCourses(flag);
				}
			} else if (what == 2) {
				if (mContinueBtn != null) {
					mContinueBtn.setClickable(true);
					// A null record means no stored progress for this user and course, so the
					// button offers to start rather than continue.
					if (mRecord == null) {
						mContinueBtn.setText(R.string.word_p_start_study);
					} else {
						mContinueBtn.setText(R.string.word_p_keep_study);
					}
				}
			}
		};
	};
	private UserStudyRecord mRecord;
	private FancyTextView mContinueBtn;

	// Reads the record on a pool thread, stores it in mRecord and signals the handler with message
	// 2.
	private void getUserLaterRecord() {
		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}
				UserLaterRecordDbHelper userLaterRecordDb = new UserLaterRecordDbHelper(
						MyApplication.getInstance());
				mRecord = userLaterRecordDb.getUserStudyRecord(MyApplication
						.getInstance().getUid(), course.getCid());
				mHandler.sendEmptyMessage(2);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.topbar_right_btn) {
			startActivity(new Intent(getActivity(), BuyVipActivity.class));
		} else if (viewId == R.id.topbar_left_btn) {
			startActivity(new Intent(getActivity(), MessageListActivity.class));
		} else if (viewId == R.id.more_continue_btn) {
			// The button does nothing while the list is empty.
			if (lessons != null && lessons.size() > 0) {
				// Finds the section whose lid equals the record's uLid, then the sub-lesson whose
				// lid equals the record's lid. For example, uLid "A" with lid "A2" opens section
				// A's lesson A2 with CONTINUE_FLAG 1; if nothing matches, nothing is launched.
				if (mRecord != null) {
					String parentId = mRecord.getuLid();
					String lid = mRecord.getLid();
					for (int i = 0, size = lessons.size(); i < size; i++) {
						LessonDbBean lessonDbBean = lessons.get(i);
						if (parentId.equals(lessonDbBean.getLid())) {
							List<LessonBaseBean> subBaseBean = lessonDbBean
									.getSubs();
							for (int j = 0, size2 = subBaseBean.size(); j < size2; j++) {
								LessonBaseBean lesson = subBaseBean.get(j);
								if (lid.equals(lesson.getLid())) {
									StudyConstantUtils.getInstance()
											.setLessonDbBeans(lessons);
									lesson.setParentIndex(i);
									lesson.setSubIndex(j);
									Bundle bundle = new Bundle();
									bundle.putSerializable("course_record",
											mRecord);
									startActivity(new Intent(getActivity(),
											LessonActivity.class)
											.putExtra("lesson", lesson)
											.putExtra("courseParentId",
													course.getParentID())
											.putExtras(bundle).putExtra(
													"CONTINUE_FLAG",
													1));

									// Leaves only the inner loop; the outer loop keeps scanning
									// the remaining sections.
									break;
								}
							}
						}
					}
				} else {
					// Without a record, the first lesson of the first section opens with
					// CONTINUE_FLAG 2, so the first section must have at least one sub-lesson.
					LessonBaseBean lesson = lessons.get(0).getSubs().get(0);
					StudyConstantUtils.getInstance().setLessonDbBeans(lessons);
					lesson.setParentIndex(0);
					lesson.setSubIndex(0);
					startActivity(new Intent(getActivity(), LessonActivity.class)
							.putExtra("lesson", lesson).putExtra(
									"courseParentId", course.getParentID())
							.putExtra("CONTINUE_FLAG", 2));
				}

			}
		} else if (viewId == R.id.answer_lin) {
			startActivityForResult(new Intent(getActivity(),
					CourseSelectActivity.class).putExtra("flag", 1), 0);
		} else if (viewId == R.id.main) {
			// Forces a network reload with the blocking dialog and flag 0.
			showDialog();
			getWebCourses(0);
		}
	}

	// Snapshots every section and sub-lesson of the in-memory list under its lock, then deletes
	// from the database each lid absent from the server list. isExists is true when no match was
	// found. For example, with in-memory A, A1, A2 and server lids A, A1, only A2 is deleted; an
	// empty in-memory list deletes nothing.
	private void deleteExcessLesson(List<LessonBaseBean> dbLessons,
			LessonDbHelper dbHelper) {
		List<LessonBaseBean> tempLessons = new ArrayList<LessonBaseBean>();
		if (lessons != null) {
			synchronized (lessons) {
				for (LessonDbBean lessond : lessons) {
					tempLessons.add(lessond);
					tempLessons.addAll(lessond.getSubs());
				}
			}
		}
		if (tempLessons.size() > 0) {
			boolean isExists;
			for (LessonBaseBean lessond : tempLessons) {
				isExists = true;
				for (LessonBaseBean dbLesson : dbLessons) {
					if (lessond.getLid().equals(dbLesson.getLid())) {
						isExists = false;
						break;
					}
				}
				if (isExists) {
					dbHelper.deleteLessonByLid(lessond.getLid());
				}
			}
		}
	}

	// Shows the loading view only when nothing is listed, so a failed refresh keeps existing
	// lessons visible.
	private void showLoadingLin() {
		if (lessons == null || lessons.size() == 0) {
			mLoadingLin.setVisibility(View.VISIBLE);
		}
	}

	private void clearDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	// Builds a new dialog on each call and replaces mDialog. Cancelling it aborts only the network
	// task, not a database load already in flight.
	private void showDialog() {
		mDialog = new HsDialog(getActivity(), R.style.pop_dialog, "", true,
				false);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (getLessonsTask != null) {
					getLessonsTask.cancel(true);
					showLoadingLin();
				}
			}
		});
		mDialog.show();
	}

	// Flag 0 shows the blocking dialog; any other flag loads silently.
	private void getLessons(final int flag) {
		if (flag == 0) {
			showDialog();
		}
		getLocalLessons(flag);
	}

	// Asks the server for the course version. If it differs from course.getVersion(), message 0
	// starts a flag 1 network load, and that task then stores the new version.
	private void sysLessons() {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String uid = MyApplication.getInstance().getUid();
				CourseService mService = new CourseService();
				Call call = mService.getOkLessonVersionByCid(uid,
						MyApplication.getInstance().getProductId(),
						course.getCid(), "0");
				// Checked after building the call but before executing it, so a detached fragment
				// sends no request.
				if (isAdded()) {
					courseVersionBean = HttpUtils.getResult(VersionBean.class,
							call);
					if (courseVersionBean != null
							&& courseVersionBean.isSuccess()
							&& !courseVersionBean.getVersion().equals(
									course.getVersion())) {
						mHandler.sendEmptyMessage(0);
					}
				}
			}
		});
	}

	// The database result, which may be empty, goes to the handler as message 1 with the flag in
	// arg1.
	private void getLocalLessons(final int flag) {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				LessonDbHelper mDbHelper = new LessonDbHelper(getActivity());
				String language = MyApplication.getInstance().getLanguage();
				List<LessonDbBean> tempCourses = mDbHelper.queryAllLesson(
						language, course.getCid(), MyApplication.getInstance().getUid());
				Message msg = new Message();
				msg.what = 1;
				msg.obj = tempCourses;
				msg.arg1 = flag;
				mHandler.sendMessage(msg);
			}
		});
	}

	private void getWebCourses(final int flag) {
		// Each call replaces getLessonsTask, so only the latest task can be cancelled through the
		// field.
		getLessonsTask = new GetLessonTask(flag);
		getLessonsTask.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		clearDialog();
		if (getLessonsTask != null) {
			getLessonsTask.cancel(true);
		}
		// Clears the shared lesson data and stops the local broadcasts once the fragment is gone.
		StudyConstantUtils.getInstance().setNull();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the shared study state when the user returns from a lesson; each launch sets it
		// again.
		StudyConstantUtils.getInstance().setLessonCheckPoints(null);
		StudyConstantUtils.getInstance().setNull();
		int count = SharedPreferenceUtils.getInstance(getActivity())
				.getSharedKeyInt("msg_count");
		if (count > 0) {
			newMsgCountTv.setVisibility(View.VISIBLE);
			newMsgCountTv.setText("" + count);
		} else {
			newMsgCountTv.setVisibility(View.GONE);
		}
		// Refreshes the unread count at most once per 100000 ms. If the last successful fetch was
		// 60000 ms ago, only the stored count is shown.
		if (System.currentTimeMillis()
				- SharedPreferenceUtils.getInstance(getActivity())
						.getSharedLongKey("getMessageTime",
								0L) > 100000L) {
			getUpdateMsgCount();
		}
	}

	// Downloads the lesson list, saves it to the database and rereads it in the background;
	// onPostExecute then replaces the list on the main thread. Between steps it checks for
	// cancellation or detachment and cancels itself, so onCancelled aborts the HTTP call instead
	// of onPostExecute running.
	private class GetLessonTask extends AsyncTask<Void, Void, Boolean> {

		private LessonBean lessonBean = null;
		private List<LessonDbBean> tempLessons = null;
		/**
		 * Kept so onCancelled can abort the request in flight.
		 */
		private Call call;
		/**
		 * Flag 0 starts the progress sync after a successful load.
		 */
		private int flag;

		public GetLessonTask(int flag) {
			this.flag = flag;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (isCancelled() || !isAdded()) {
				if (!isCancelled()) {
					cancel(true);
				}
				return false;
			} else {
				MyApplication application = MyApplication.getInstance();
				String language = application.getLanguage();
				String uid = application.getUid();
				if (isCancelled() || !isAdded()) {

					if (!isCancelled()) {
						cancel(true);
					}
					return false;
				}

				CourseService mService = new CourseService();
				call = mService.getOkLessonListByCid(uid, language,
						MyApplication.getInstance().getProductId(),
						course.getCid());
				lessonBean = HttpUtils.getResult(LessonBean.class, call);
				if (lessonBean != null && lessonBean.isSuccess()) {
					List<LessonBaseBean> temp = lessonBean.getRecords();
					if (temp != null && temp.size() > 0) {
						LessonDbHelper helper = new LessonDbHelper(
								MyApplication.getInstance());
						// Stale rows are deleted before saving so the database matches the server
						// set. The list is then reread so it has the database's section-with-subs
						// shape.
						deleteExcessLesson(temp, helper);
						helper.saveLessons(temp);
						tempLessons = helper.queryAllLesson(language,
								course.getCid(), uid);
						// Stamps the version fetched by sysLessons onto the database rows and the
						// course, so the next version check matches and does not fetch again.
						if (courseVersionBean != null
								&& courseVersionBean.isSuccess()) {
							String version = courseVersionBean.getVersion();
							helper.alterLessonVersionByCid(
									courseVersionBean.getVersion(),
									course.getCid());
							course.setVersion(version);
						}
					}
				}
				if (isCancelled() || !isAdded()) {

					if (!isCancelled()) {
						cancel(true);
					}
					return false;
				}

			}
			// True even when the request failed; onPostExecute tells the cases apart through
			// lessonBean.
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
			clearDialog();
			if (result) {
				// A null lessonBean means no parsed response, which shows a network toast. An
				// unsuccessful or empty response only shows the loading view.
				if (lessonBean != null) {
					if (lessonBean.isSuccess() && tempLessons != null
							&& tempLessons.size() > 0) {
						mLoadingLin.setVisibility(View.GONE);
						synchronized (lessons) {
							lessons.clear();
							lessons.addAll(tempLessons);
						}
						mAdapter.setList(lessons);
						mAdapter.notifyDataSetChanged();
						if (flag == 0) {
							LessonUtils.getInstance().sysLessonproTask(
									course.getCid());
						}
					} else {
						showLoadingLin();
					}
				} else {
					showLoadingLin();
					UIUtils.showToast(
							getActivity(),
							getString(R.string.error_network_unavailable), 0);
				}
			}

		}
	}

	@TargetApi(11)
	private void getUpdateMsgCount() {
		// Cancels a running count request, then starts a new one on the parallel pool executor
		// rather than the default executor on API 11 and above.
		if (getUpdateMsgCountTask != null
				&& getUpdateMsgCountTask.getStatus() == AsyncTask.Status.RUNNING) {
			getUpdateMsgCountTask.cancel(true);
		}
		getUpdateMsgCountTask = new GetUpdateMessageTask();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getUpdateMsgCountTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			getUpdateMsgCountTask.execute();
		}
	}

	// Sends the locally pending message updates for the user to the server and reads back the
	// unread quantity.
	public class GetUpdateMessageTask extends AsyncTask<String, Void, Integer> {
		private Call call;
		/**
		 * -1 means no successful response; onPostExecute then leaves the stored count and time
		 * untouched, so the next onResume tries again.
		 */
		private int count = -1;

		@Override
		protected Integer doInBackground(String... params) {
			String uid = MyApplication.getInstance().getUid();
			// The 0 returned on cancellation is not shown, because onPostExecute does not run for
			// a cancelled task.
			if (isCancelled()) {
				return 0;
			} else {
				MessageListDbHelper mHelper = new MessageListDbHelper(
						getActivity());
				List<MessageList> updateMsgLists = mHelper
						.queryUpdateMsgListByUid(uid);
				if (isCancelled()) {
					return 0;
				} else {
					NetWorkService mService = new NetWorkService();
					call = mService.updateMsg(updateMsgLists,
							MyApplication.getInstance().getProductId(),
							MyApplication.getInstance().getUid(),
							MyApplication.getInstance().getLanguage(), "2");
					if (isCancelled()) {
						return 0;
					} else {
						MessageCountBean countBean = HttpUtils.getResult(
								MessageCountBean.class, call);
						if (countBean != null && countBean.isSuccess()) {
							count = countBean.getQuantity();
						}
						if (isCancelled()) {
							return 0;
						} else {
							return count;
						}
					}
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (call != null) {
				call.cancel();
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				// On success, stores the count and the time, which starts the 100000 ms window
				// checked in onResume, and updates the badge.
				if (-1 != count) {
					SharedPreferenceUtils.getInstance(getActivity())
							.setSharedKey("msg_count", count);
					SharedPreferenceUtils.getInstance(getActivity())
							.setSharedLongKey(
									"getMessageTime",
									System.currentTimeMillis());
					if (count > 0) {
						newMsgCountTv.setVisibility(View.VISIBLE);
						newMsgCountTv.setText("" + count);
					} else {
						newMsgCountTv.setVisibility(View.GONE);
					}
				}
			}
		}
	}
}
