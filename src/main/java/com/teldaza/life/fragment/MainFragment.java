package com.teldaza.life.fragment;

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

import com.teldaza.life.R;
import com.teldaza.life.activity.BuyGoodsActivity;
import com.teldaza.life.activity.CourseSelectActivity;
import com.teldaza.life.activity.LessonActivity;
import com.teldaza.life.activity.MessageListActivity;
import com.teldaza.life.activity.MyApplication;
import com.teldaza.life.activity.VipBuyActivity;
import com.teldaza.life.adapter.CourseSelectAdapter;
import com.teldaza.life.adapter.MainFragmentAdapter;
import com.teldaza.life.bean.LessonBaseBean;
import com.teldaza.life.bean.LessonBean;
import com.teldaza.life.bean.LessonDbBean;
import com.teldaza.life.bean.MessageList;
import com.teldaza.life.bean.UserStudyRecord;
import com.teldaza.life.bean.VersionBean;
import com.teldaza.life.db.LessonDbHelper;
import com.teldaza.life.db.MessageListDbHelper;
import com.teldaza.life.db.UserLaterRecordDbHelper;
import com.teldaza.life.service.CourseService;
import com.teldaza.life.service.NetWorkService;
import com.teldaza.life.utils.AppLogger;
import com.teldaza.life.utils.GsonUtils;
import com.teldaza.life.utils.LessonUtils;
import com.teldaza.life.utils.SharedPreferenceUtils;
import com.teldaza.life.utils.StudyConstantUtils;
import com.teldaza.life.utils.ThreadPoolUtil;
import com.teldaza.life.utils.UIUtils;
import com.teldaza.life.utils.UserInfoUtil;
import com.teldaza.life.widget.FancyTextView;
import com.teldaza.life.widget.HsDialog;
import com.teldaza.life.widget.StringUtil;
import com.teldaza.life.widget.pinnedlistview.PinnedHeaderListView;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "NewApi" })
public class MainFragment extends Fragment implements View.OnClickListener {
    private View view;
    private MainFragmentAdapter mAdapter;
    private PinnedHeaderListView mLv;
    private FancyTextView mContinueBtn;
    private List<LessonDbBean> lessons;
    private LinearLayout mLoadingLin;
    private HsDialog mDialog;
    private TextView mTitle;
    private GetLessonTask getLessonsTask;
    private LessonBaseBean course;
    private TextView newMsgCountTv;
    private VersionBean courseVersionBean = null;
    private GetUpdateMessageTask getUpdateMsgCountTask;
    private UserStudyRecord mRecord;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // course must be passed as a serializable argument. initView and every load read it
        // directly.
        course = (LessonBaseBean) getArguments().getSerializable("course");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (view == null) {
            view = inflater
                    .inflate(R.layout.fragment_main, container, false);
            initView(view);
            initHeadView();
            initListener(view);
            getUserLaterRecord();
            getLessons(0);
        } else {
            // The view is kept across onCreateView calls, so the list, adapter and receiver are
            // set up only once. A reused view must first be detached from its old parent, because
            // a View can have only one parent and adding it again would throw.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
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
        mAdapter = new MainFragmentAdapter(getActivity(), lessons, mLv);
        mAdapter.setOnItemClickListener(new CourseSelectAdapter.LessonsAdapterItem() {
            
            @Override
            public void onItemClick(int courseIndex, int lessonIndex, boolean isVip) {
                LessonBaseBean lesson = (LessonBaseBean) lessons.get(courseIndex).getSubs()
                        .get(lessonIndex);
                int lStatus = lesson.getlStatus();
                // The first lesson of the first chapter always opens. Any other lesson opens only
                // when its lStatus is above 0 and not 3. Otherwise VIP users get a toast and
                // others are sent to the VIP purchase screen.
                if ((courseIndex == 0 && lessonIndex == 0) || (lStatus > 0 && lStatus != 3)) {
                    // LessonActivity works on this shared list, and the parent and sub indexes
                    // locate the lesson in it. onResume and onDestroy clear it again.
                    StudyConstantUtils.getInstance().setLessonDbBeans(lessons);
                    lesson.setParentIndex(courseIndex);
                    lesson.setSubIndex(lessonIndex);
                    startActivity(new Intent(getActivity(),
                            LessonActivity.class).putExtra("lesson",
                            lesson));
                } else {
                    if(isVip) {
                        UIUtils.showToast(getActivity(), getString(R.string.no_unlock), 0);
                    } else {
                        startActivity(new Intent(getActivity(),VipBuyActivity.class));
                    }
                }
            }
        });
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the course picker started from answer_lin. Lessons are reloaded only
        // when a different cid was picked.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            LessonBaseBean tempCourse = (LessonBaseBean) data.getSerializableExtra("course");
            if (tempCourse != null && !tempCourse.getCid().equals(course.getCid())) {
                course = tempCourse;
                mTitle.setText(course.getTranslation().getName());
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
    
    private void initHeadView() {
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_fragment_more_headview, null);
        mContinueBtn = (FancyTextView) headView.findViewById(R.id.more_continue_btn);
        
        TextView mTv = new TextView(getActivity());
        
        // Header and footer are added before setAdapter, because older ListView versions throw
        // when a header is added after an adapter is set.
        mLv.addHeaderView(headView);
        mLv.addFooterView(mTv);
        
        mLv.setAdapter(mAdapter);
    }
    
    private void initListener(View view) {
        view.findViewById(R.id.topbar_right_btn).setOnClickListener(this);
        view.findViewById(R.id.topbar_left_btn).setOnClickListener(this);
        view.findViewById(R.id.main).setOnClickListener(this);
        mContinueBtn.setOnClickListener(this);
        // Stays disabled until the study record has been read, since its action depends on
        // mRecord. Message 2 enables it.
        mContinueBtn.setClickable(false);
        view.findViewById(R.id.answer_lin).setOnClickListener(this);
        // Registered once per created view and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, new IntentFilter("com.hs.life.lesson.cpoint.progress"));
    }
    
    private void getUserLaterRecord() {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            
            @Override
            public void run() {
                if (getActivity() != null) {
                    UserLaterRecordDbHelper userLaterRecordDb = 
                            new UserLaterRecordDbHelper(MyApplication.getInstance());
                    // mRecord is written on a pool thread and read on the main thread only after
                    // message 2 arrives.
                    mRecord = userLaterRecordDb.getUserStudyRecord(MyApplication.getInstance().getUid(), 
                            course.getCid());
                    mHandler.sendEmptyMessage(2);
                }
            }
        });
        
    }
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.hs.life.lesson.cpoint.progress".equals(action)) {
                int flag = intent.getIntExtra("flag", 0);
                // Flag 0 only redraws. 1 refreshes VIP state and reloads lessons from the database
                // without a dialog. 2 rereads the study record. 3 redraws only when the VIP state
                // changed.
                if (flag == 0) {
                    mAdapter.notifyDataSetChanged();
                } else if(flag == 1){
                    boolean isVip = UserInfoUtil.getInstance(getActivity()).getVipStatusResult();
                    if (mAdapter != null) {
                        mAdapter.setVip(isVip);
                    }
                    getLessons(1);
                } else if (flag == 2) {
                    getUserLaterRecord();
                } else if(flag == 3) {
                    boolean isVip = UserInfoUtil.getInstance(getActivity()).getVipStatusResult();
                    if(mAdapter != null && isVip != mAdapter.isVip()) {
                        if (mAdapter != null) {
                            mAdapter.setVip(isVip);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.topbar_left_btn:
            startActivity(new Intent(getActivity(), MessageListActivity.class));
            break;
        case R.id.topbar_right_btn:
            startActivity(new Intent(getActivity(), BuyGoodsActivity.class));
            break;
        case R.id.answer_lin:
            startActivityForResult(new Intent(getActivity(), CourseSelectActivity.class).putExtra("flag", 1), 0);
            break;
        case R.id.main:
            showDialog();
            getWebCourses(0);
            break;
        case R.id.more_continue_btn:
            if (lessons != null && lessons.size() > 0) {
                if (mRecord != null) {
                    String parentId = mRecord.getuLid();
                    String lid = mRecord.getLid();
                    
                    int size = lessons.size();
                    for (int i=0; i<size; i++) {
                        LessonDbBean lessonDbBean = lessons.get(i);
                        // The record names the chapter by uLid and the lesson by lid. If no match
                        // is found, nothing opens.
                        if (parentId.equals(lessonDbBean.getLid())) {
                            List<LessonBaseBean> subBaseBean = lessonDbBean.getSubs();
                            int subSize = subBaseBean.size();
                            for(int j = 0; j < subSize; j++) {
                                LessonBaseBean lesson = subBaseBean.get(j);
                                if (lid.equals(lesson.getLid())) { //继续学习的Lid
                                    StudyConstantUtils.getInstance().setLessonDbBeans(lessons);
                                    lesson.setParentIndex(i);   //大章节索引
                                    lesson.setSubIndex(j);  //小章节索引
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("course_record", mRecord);
                                    // CONTINUE_FLAG 1 marks a resume with the saved record. 2
                                    // marks a start from the first lesson.
                                    startActivity(new Intent(getActivity(),
                                            LessonActivity.class).putExtra("lesson",
                                            lesson).putExtras(bundle).putExtra("CONTINUE_FLAG", 1));
                                    break;
                                }
                            } 
                        }
                    }
                } else {     //没有学习记录，从第一课开始
                        // Without a record, study starts at chapter 0, lesson 0. This needs the
                        // first chapter to hold at least one lesson.
                        LessonBaseBean temp = (LessonBaseBean) lessons.get(0).getSubs().get(0);
                        StudyConstantUtils.getInstance().setLessonDbBeans(lessons);
                        temp.setParentIndex(0);   //大章节索引
                        temp.setSubIndex(0);  //小章节索引
                        startActivity(new Intent(getActivity(),
                                LessonActivity.class).putExtra("lesson",
                                temp).putExtra("CONTINUE_FLAG", 2));
                }
            }
            break;

        default:
            break;
        }
    }
    
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if ( what == 0) {
                if (isAdded()) {
                    getWebCourses(1);
                }
            } else if (what == 1) {
                List<LessonDbBean> tempCourses = (List<LessonDbBean>) msg.obj;
                int flag = msg.arg1;
                if (tempCourses != null && tempCourses.size() > 0) {
                    synchronized (lessons) {
                        lessons.clear();
                        lessons.addAll(tempCourses);
                    }
                    mAdapter.setList(lessons);
                    mAdapter.notifyDataSetChanged();
                    clearDialog();
                     
                    // Only flag 0 (first load or course change) checks the server version and
                    // syncs progress. Flag 1 reloads come from a broadcast and skip both.
                    if (flag == 0) {
                        sysLessons();
                        LessonUtils.getInstance().sysLessonproTask(course.getCid());
                    }
                } else {
                    // An empty local database falls back to the server with the same flag. For
                    // flag 0 the dialog stays open until GetLessonTask finishes.
                    getWebCourses(flag);
                }
            } else if (what == 2) {
                if (mContinueBtn != null) {
                    mContinueBtn.setClickable(true);
                    if (mRecord == null) {
                        mContinueBtn.setText(R.string.word_p_start_study);
                    } else {
                        mContinueBtn.setText(R.string.word_p_keep_study);
                    }
                }
            }

        };
    };
    
    // Deletes from the database every chapter or lesson shown now whose lid is absent from the
    // server list. Example: shown A, A1, A2 and server returns A, A1 gives one delete, for A2.
    // Nothing is deleted while the shown list is empty. Cost is shown count times server count.
    private void deleteExcessLesson(List<LessonBaseBean> dbLessons,
            LessonDbHelper dbHelper) {
        if (lessons != null && lessons.size() > 0) {
            List<LessonBaseBean> tempLessons = new ArrayList<LessonBaseBean>();
            synchronized (lessons) {
                for (LessonDbBean course : lessons) {
                    tempLessons.add(course);
                    tempLessons.addAll(course.getSubs());
                }
            }
            
            for (LessonBaseBean lesson : tempLessons) {
                boolean isExists = true;
                for (LessonBaseBean lessond : dbLessons) {
                    if (lesson.getLid().equals(lessond.getLid())) {
                        isExists = false;
                        break;
                    }
                }
                if (isExists) {
                    dbHelper.deleteLessonByLid(lesson.getLid());
                }
            }
        }
    }

    private void showLoadingLin() {
        // The placeholder is shown only when nothing is listed, so an older list stays visible
        // after a failed refresh.
        if (lessons == null || lessons.size() == 0) {
            mLoadingLin.setVisibility(View.VISIBLE);
        }
    }

    private void clearDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private void showDialog() {
        mDialog = new HsDialog(getActivity(),
                R.style.pop_dialog, "",
                true, false);
        // Cancelling the dialog cancels the running web fetch. The placeholder appears only if no
        // lessons are shown.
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

    private void getLessons(int flag) {
        // Flag 0 shows the blocking dialog, while flag 1 reloads silently.
        if (flag == 0) {
            showDialog();
        }
        getLocalLessons(flag);
    }
    
    private void sysLessons() {
        ThreadPoolUtil.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                String uid = MyApplication.getInstance().getUid();
                CourseService mService = new CourseService();
                Call call = mService.getOkLessonVersionByCid(uid, "LiveCourse_Android",
                        course.getCid(), "0");
                if (isAdded()) {
                    try {
                        Response response = call.execute();
                        if (response.isSuccessful() && isAdded()) {
                            String result = response.body().string();
                            AppLogger.e("sysLessons result", result + "");
                            if (StringUtil.isNotEmpty(result)) {
                                // Kept in a field so that GetLessonTask can write this version to
                                // the database and to course after it reloads the lessons.
                                courseVersionBean = (VersionBean) GsonUtils.getInstance().fromJson(result, VersionBean.class);
                                
                                if (courseVersionBean != null && courseVersionBean.isSuccess()) {
                                    if (!courseVersionBean.getVersion().equals(course.getVersion())) { //版本号不一致，重新拉取课程
                                        // A different version leads through message 0 to a silent
                                        // web reload with flag 1. That reload does not start the
                                        // version check again.
                                        mHandler.sendEmptyMessage(0);
                                    }
                                }
                            }
                        } else {
                            response.body().close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void getLocalLessons(final int flag) {
        ThreadPoolUtil.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                LessonDbHelper mDbHelper = new LessonDbHelper(getActivity());
                String language = MyApplication.getInstance().getLanguage();
                List<LessonDbBean> tempCourses = mDbHelper.queryAllLesson(language, course.getCid(), MyApplication.getInstance().getUid());

                Message msg = new Message();
                msg.what = 1;
                msg.obj = tempCourses;
                msg.arg1 = flag;
                mHandler.sendMessage(msg);
            }
        });
    }

    private void getWebCourses(int flag) {
        // A new task replaces the field, so only the latest fetch can be cancelled from the dialog
        // or onDestroy.
        getLessonsTask = new GetLessonTask(flag);
        getLessonsTask.execute();
    }

    private class GetLessonTask extends AsyncTask<Void, Void, Boolean> {
        private LessonBean lessonBean = null;
        private Call call;
        private List<LessonDbBean> tempLessons = null;
        private int flag = 0;

        public GetLessonTask(int flag) {
            this.flag = flag;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Each slow step is followed by this check. When the fragment is no longer added, the
            // task cancels itself so its result is dropped.
            if (isCancelled() || !isAdded()) {
                if (!isCancelled()) {
                    cancel(true);
                }
                return false;
            }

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
                    "LiveCourse_Android", course.getCid());
            try {
                Response response = call.execute();
                if (isCancelled() || !isAdded()) {
                    if (!isCancelled()) {
                        cancel(true);
                    }
                    return false;
                }
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    AppLogger.e("GetLessonTask result", result + "");
                    if (StringUtil.isNotEmpty(result)) {
                        lessonBean = (LessonBean) GsonUtils.getInstance().fromJson(result,
                                LessonBean.class);
                        if (lessonBean != null && lessonBean.isSuccess()) {
                            List<LessonBaseBean> temp = lessonBean.getRecords();
                            if (temp != null && temp.size() > 0) {
                                LessonDbHelper helper = new LessonDbHelper(
                                        MyApplication.getInstance());
                                // Order matters: stale rows are removed before the new records are
                                // saved, then the list is read back from the database so the UI
                                // shows what was stored. The version is written only after a
                                // successful save, so a failed fetch keeps the old version and the
                                // next check fetches again.
                                deleteExcessLesson(temp, helper);
                                helper.saveLessons(temp);
                                tempLessons = helper.queryAllLesson(language,
                                        course.getCid(), uid);
                                if (courseVersionBean != null && courseVersionBean.isSuccess()) { //拉取到的最新的课程版本号
                                    String version = courseVersionBean.getVersion();
                                    helper.alterLessonVersionByCid(courseVersionBean.getVersion(), course.getCid());
                                    course.setVersion(version); //刷新版本号
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // false is returned only after the task has been cancelled, and a cancelled AsyncTask
            // calls onCancelled instead of onPostExecute. A network or parse failure still returns
            // true and shows up as lessonBean being null.
            if (isCancelled() || !isAdded()) {
                if (!isCancelled()) {
                    cancel(true);
                }
                return false;
            } else {
                return true;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Cancelling the OkHttp call makes a blocked execute() in doInBackground fail with
            // IOException, so a cancelled fetch stops instead of waiting for the response.
            if (call != null) {
                call.cancel();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            clearDialog();
            if (result) {
                // lessonBean null means no usable response (I/O error, HTTP failure or empty
                // body). This is the only case that shows the network toast.
                if (lessonBean != null) {
                    if (lessonBean.isSuccess()) {
                        if (tempLessons != null && tempLessons.size() > 0) {
                            mLoadingLin.setVisibility(View.GONE);
                            synchronized (lessons) {
                                lessons.clear();
                                lessons.addAll(tempLessons);
                            }
                            mAdapter.setList(lessons);
                            mAdapter.notifyDataSetChanged();
                            // Progress sync runs only for flag 0, so version-triggered reloads
                            // skip it.
                            if (flag == 0) {
                                LessonUtils.getInstance().sysLessonproTask(
                                            course.getCid());
                            }
                        } else {
                            showLoadingLin();
                        }
                    } else {
                        showLoadingLin();
                    }
                } else {
                    showLoadingLin();
                    UIUtils.showToast(getActivity(),
                            getString(R.string.error_network_unavailable), 0);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending fetch so it does not write into this fragment after destruction.
        if (getLessonsTask != null) {
            getLessonsTask.cancel(true);
        }
        
        StudyConstantUtils.getInstance().setNull();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from LessonActivity lands here, so the shared lesson state set before
        // launching it is cleared.
        StudyConstantUtils.getInstance().setLessonCheckPoints(null);
        StudyConstantUtils.getInstance().setNull();
        int count = SharedPreferenceUtils.getInstance(getActivity())
                .getSharedKeyInt("msg_count");
        if (count > 0) {
            newMsgCountTv.setVisibility(View.VISIBLE);
            newMsgCountTv.setText(count + "");
        } else {
            newMsgCountTv.setVisibility(View.GONE);
        }

        // The cached count is shown at once. The server is asked again only when more than 100000
        // ms (100 s) have passed since the last valid answer. The default 0 means the first resume
        // always asks.
        if (System.currentTimeMillis()
                - SharedPreferenceUtils.getInstance(getActivity())
                        .getSharedLongKey("getMessageTime", 0L) > 100000L) {
            getUpdateMsgCount();
        }
    }
    
    @TargetApi(11)
    private void getUpdateMsgCount() {
        // Only one count request runs at a time, so an older answer cannot overwrite a newer one.
        if (getUpdateMsgCountTask != null
                && getUpdateMsgCountTask.getStatus() == AsyncTask.Status.RUNNING) {
            getUpdateMsgCountTask.cancel(true);
        }
        getUpdateMsgCountTask = new GetUpdateMessageTask();
        // executeOnExecutor runs this in parallel rather than queueing it behind GetLessonTask on
        // the serial executor that execute() uses from API 11 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getUpdateMsgCountTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
        } else {
            getUpdateMsgCountTask.execute(new String[] {});
        }
    }
    
    public class GetUpdateMessageTask extends AsyncTask<String, Void, Integer> {
        /**
         * -1 means no valid answer. onPostExecute tests this field, not the returned value, so the
         * 0 returned on cancel is never stored.
         */
        private int count = -1;
        private Call call;

        @Override
        protected Integer doInBackground(String... params) {
            try {
                String uid = MyApplication.getInstance().getUid();
                if (isCancelled()) {
                    return 0;
                }
                MessageListDbHelper mHelper = new MessageListDbHelper(
                        getActivity());
                List<MessageList> updateMsgLists = mHelper
                        .queryUpdateMsgListByUid(uid);
                if (isCancelled()) {
                    return 0;
                }
                NetWorkService mService = new NetWorkService();
                call = mService.updateMsg(updateMsgLists,
                        "LiveCourse_Android", MyApplication.getInstance()
                                .getUid(), MyApplication.getInstance()
                                .getLanguage(), "2");
                Response response = call.execute();
                if (isCancelled()) {
                    return 0;
                }
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    if (StringUtil.isNotEmpty(result)) {
                        AppLogger.e("GetUpdateMessageTask result", result);
                        try {
                            JSONObject jsonObj = new JSONObject(result);
                            // Quantity is read only when Success is true, and otherwise count
                            // stays -1.
                            if (jsonObj.getBoolean("Success")) {
                                count = jsonObj.getInt("Quantity");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (isCancelled()) {
                    return 0;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return count;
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
            // Count and timestamp are saved only for a valid answer, so a failed request is
            // retried on the next resume.
            if (!isCancelled() && -1 != count) {
                SharedPreferenceUtils.getInstance(getActivity()).setSharedKey(
                        "msg_count", count);
                SharedPreferenceUtils.getInstance(getActivity())
                        .setSharedLongKey("getMessageTime",
                                System.currentTimeMillis());
                if (count > 0) {
                    newMsgCountTv.setVisibility(View.VISIBLE);
                    newMsgCountTv.setText(count + "");
                } else {
                    newMsgCountTv.setVisibility(View.GONE);
                }
            }
        }
    }
}
