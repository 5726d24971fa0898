/*
 * Runs a checkpoint's exercises as pages in a pager with swiping turned off, so pages change only
 * through the buttons. A background query fills the exercise list, and the handler updates the
 * counters on the main thread. Each exercise type picks its button layout, and answer callbacks
 * then enable the check or continue buttons. Stars and per-topic answers build up in fields while
 * the test runs. On the last exercise, enough stars unlock progress in the database, and leaving
 * the last page opens the result screen.
 */
package com.teldaza.interlife.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldaza.interlife.R;
import com.teldaza.interlife.adapter.StudyTestAdapter;
import com.teldaza.interlife.bean.Exercise;
import com.teldaza.interlife.bean.LessonBaseBean;
import com.teldaza.interlife.bean.LessonCheckPoint;
import com.teldaza.interlife.bean.LessonDbBean;
import com.teldaza.interlife.bean.TopicProgressBean;
import com.teldaza.interlife.db.LessonDataDbHelper;
import com.teldaza.interlife.db.LessonDbHelper;
import com.teldaza.interlife.fragment.BaseTestFragment;
import com.teldaza.interlife.utils.LessonUtils;
import com.teldaza.interlife.utils.StudyConstantUtils;
import com.teldaza.interlife.utils.ThreadPoolUtil;
import com.teldaza.interlife.utils.UserInfoUtil;
import com.teldaza.interlife.utils.Utils;
import com.teldaza.interlife.widget.jazzyviewpager.JazzyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class StudyTestActivity extends StudyPlayAudioActivity implements View.OnClickListener {

	private JazzyViewPager mPager;
    private TextView allPointTv;
    private TextView currentPointTv;
    private Button mContinueTv;
    private LinearLayout mLinBottom;
    private Button mCheckBtn;
    private Button mResetBtn;
    private ProgressBar mProgress;
    private TextView mStarTv;
    /**
     * Button state: 2 means the next continue click reveals the result, and 0 means it advances to
     * the next page.
     */
    private int btnStatus = 0;

    private List<Exercise> exercises;
    private List<TopicProgressBean> topicProgressBeans;
    
    private StudyTestAdapter mAdapter;
    
    private int currentItem = 0;
    private int currentStart = 0;
    private int allStar = 0;
    
    /**
     * Checkpoint status captured when the activity opens, before any background update changes it;
     * it is passed to the result screen.
     */
    private int currentCpStatus = 0;
    
    private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// An empty or null result sets every counter to zero, replacing the "/5" placeholder
			// set in initView.
			if (msg.what == 0) {
                @SuppressWarnings("unchecked")
				List<Exercise> tempExercises = (List<Exercise>) msg.obj;
                if (tempExercises != null && tempExercises.size() > 0) {
                	exercises.addAll(tempExercises);
                    int size = exercises.size();
                    mProgress.setMax(size);
                    allPointTv.setText("/" + size);
                    mAdapter.notifyDataSetChanged();
                    alterStatus(exercises.get(0).getType());
                } else {
                	currentPointTv.setText("0");
                	mProgress.setMax(10);
                    allPointTv.setText("/0");
                    mProgress.setProgress(0);
                }
            }
		}
    	
    };
    
    int pageStatus = 0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		initView();
		initListener();
		saveUserLaterRecord();
		setupJazziness();
		getExerciseData();
		setFinish(true);
	}

	private void initView() {
		topicProgressBeans = new ArrayList<TopicProgressBean>();
		lesson = (LessonBaseBean) getIntent().getSerializableExtra("lesson");
		orgId = getIntent().getStringExtra("courseParentId");
		TextView mTitle = (TextView) findViewById(R.id.couse_name);
        LessonCheckPoint lcp = StudyConstantUtils.getInstance().getLessonCheckPoints()
                .get(StudyConstantUtils.getInstance().getCurrentIndex());
        cpid = lcp.getCpid();
        currentCpStatus = lcp.getCpStatus();
        mTitle.setText(lcp.getTranslation().getName());
        mPager = (JazzyViewPager) findViewById(R.id.study_pager);
        // Swiping stays disabled for the whole test; only nextFragment changes the page.
        mPager.setPagingEnabled(false);
        // Button Layout
        mContinueTv = (Button) findViewById(R.id.continue_btn);
        mLinBottom = (LinearLayout) findViewById(R.id.lin_bottom);
        mCheckBtn = (Button) findViewById(R.id.check_btn);
        mResetBtn = (Button) findViewById(R.id.reset_btn);
        
        mProgress = (ProgressBar) findViewById(R.id.test_progress);
        mProgress.setProgress(1);
        allPointTv = (TextView) findViewById(R.id.all_point_tv);
        allPointTv.setText("/5");
        currentPointTv = (TextView) findViewById(R.id.current_point_tv);
        currentPointTv.setText("1");
        mStarTv = (TextView) findViewById(R.id.current_star_tv);
		
	}
	
	private void setupJazziness() {
        String folder = StudyConstantUtils.getInstance().getFloder().append(cpid)
        		.append(File.separator).toString();
        exercises = new ArrayList<Exercise>();
        mAdapter = new StudyTestAdapter(getSupportFragmentManager(), exercises, folder);
        mPager.setAdapter(mAdapter);
	}
	
	private void getExerciseData() {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				LessonDataDbHelper mHelper = new LessonDataDbHelper(getBaseContext());
				String language = MyApplication.getInstance().getLanguage();
				List<Exercise> tempExercises = mHelper.queryExerciseByCpid(language, cpid);
				Message msg = new Message();
				msg.obj = tempExercises;
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		});
	}
	
	private void initListener() {
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			public void onPageSelected(int position) {
				int point = position + 1;
				currentPointTv.setText("" + point);
				mProgress.setProgress(point);
				// 每页第一次作答，Button状态变为Check
				btnStatus = 0;
				alterStatus(exercises.get(position).getType());
				BaseTestFragment fragmentd = ((BaseTestFragment) mAdapter.instantiateItem(mPager, currentItem));
	            if(fragmentd!=null){
	            	fragmentd.stopPlay();
	            }
				currentItem = position;
				// Scroll state 2 is ViewPager's settling state; only a selection that arrives
				// while settling starts the new page's playback.
				if(pageStatus==2){
					BaseTestFragment fragment = (BaseTestFragment) mAdapter.instantiateItem(mPager, position);
					fragment.startPlayTask();
				}
				
			}
			
			public void onPageScrolled(int state, float arg0, int arg1) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				pageStatus = state;
			}
			
		});
		mContinueTv.setOnClickListener(this);
		mCheckBtn.setOnClickListener(this);
		mResetBtn.setOnClickListener(this);
	}
	
	/**
	 * For the "xz", "dc" and "tpxz" types, the single continue button starts disabled and reads
	 * "check". Every other type hides it and shows the check/reset row with check disabled.
	 */
	private void alterStatus(String type) {
		if ("xz".equals(type) || "dc".equals(type) 
				|| "tpxz".equals(type)) {
			mContinueTv.setEnabled(false);
			mContinueTv.setText(R.string.check_str);
		} else {
			mContinueTv.setVisibility(View.GONE);
			mLinBottom.setVisibility(View.VISIBLE);
			alterCheckStatus();
		}
	}
	
	/**
	 * Enables whichever button the current layout uses and sets btnStatus to 2. For choice types,
	 * the next continue click goes through selectPagerItem to showResult.
	 */
	public void alterContinueStatus() {
		btnStatus = 2;
		mContinueTv.setEnabled(true);
		mCheckBtn.setEnabled(true);
		mCheckBtn.setTextColor(getResources().getColor(R.color.blue_to_white));
	}
	
	private void alterLessonCpointStatus() {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				StudyConstantUtils sc = StudyConstantUtils.getInstance();
				List<LessonCheckPoint> cps = sc.getLessonCheckPoints();
				List<LessonDbBean> lessons = sc.getLessonDbBeans();
				if (lessons == null) {
					return;
				}
				int currentIndex = sc.getCurrentIndex();
				LessonCheckPoint currentCpoint = cps.get(currentIndex);
				String uid = MyApplication.getInstance().getUid();
				LessonDbHelper mHelper = new LessonDbHelper(MyApplication.getInstance());
				LessonBaseBean currentLessonBaseBean = lessons.get(lesson.getParentIndex())
								.getSubs().get(lesson.getSubIndex());
				// Set when either the checkpoint or the next lesson is written, so the broadcast
				// is sent only when something changed.
				boolean isAlter = false;
				if ((currentCpoint.getCpStatus() < 2 || currentCpoint.getCpStatus() == 3
						|| currentLessonBaseBean.getlStatus() < 2)) {
					isAlter = true;
					// Keeps the better of the stored and current star counts. A stored 5 against a
					// current 3 stays 5, and a stored 2 against 3 becomes 3; the total star count
					// is always overwritten.
					int star = currentLessonBaseBean.getStudyStar();
					if (currentStart > star) {
						star = currentStart;
					}
					currentLessonBaseBean.setStudyStar(star);
					currentLessonBaseBean.setAllStar(allStar);
					mHelper.saveCPointPro(uid, currentCpoint, null, currentLessonBaseBean, cps.size());
				}
				
				int parentIndex = lesson.getParentIndex();
				int subIndex = lesson.getSubIndex();
				LessonBaseBean nextLesson = null;
				// Example: with units holding 3, 0 and 2 lessons, finishing unit 0's lesson index
				// 2 skips the empty unit 1 and picks unit 2's first lesson. When no later unit has
				// a lesson, nextLesson stays null.
				if (lessons.get(parentIndex).getSubs().size() - 1 > subIndex) {
					// 下一课在同一单元内
					int nextSubIndex = subIndex + 1;
					nextLesson = lessons.get(parentIndex).getSubs().get(nextSubIndex);
				} else {// 否则取后续单元中第一个有课的单元的第一课
					int lessonSize = lessons.size();
					if (lessonSize - 1 > parentIndex) {
						int nextParentIndex = parentIndex + 1;
						for (int i = nextParentIndex; i < lessonSize; i++) {
		        			List<LessonBaseBean> lbbs = lessons.get(i).getSubs();
		        			if (lbbs != null && lbbs.size() > 0) {
		        				nextLesson = lessons.get(i).getSubs().get(0);
		        				break;
		        			}
		        		}
					}
				}
				if (nextLesson != null && nextLesson.getlStatus() < 1) {
					isAlter = true;
					// The next lesson is only touched if its status is below 1; it then gets 1 or
					// 3 depending on the VIP status result.
					nextLesson.setlStatus(UserInfoUtil.getInstance(getBaseContext()).getVipStatusResult() ? 1 : 3);
					mHelper.saveNextLessonPro(nextLesson, uid);
				}
				if (isAlter) {
					Intent intent = new Intent();
			        intent.setAction("com.hs.life.lesson.cpoint.progress");
			        intent.putExtra("flag", 0);
			        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
				}
			}
		});
	}
	
	public void alterCheckStatus() {
		mCheckBtn.setEnabled(false);
		mCheckBtn.setTextColor(getResources().getColor(R.color.grey));
		btnStatus = 0;
	}
	
	/**
	 * Asks the visible fragment to show its answer and switches the bottom area to a plain
	 * continue button. On the last exercise, checkpoint progress is saved only when at least 80%
	 * of the stars are earned (for example 8 of 10 gives 0.8 and passes), and the collected topic
	 * answers are synced either way.
	 */
	private void showResult() {
		BaseTestFragment fragmentd = ((BaseTestFragment) mAdapter.instantiateItem(mPager, mPager.getCurrentItem()));
		if(fragmentd!=null){
			fragmentd.showResult();
			alterContinue();
		}
		if (currentItem == exercises.size() - 1) {
			if (((double) currentStart / (double) allStar) >= 0.8) {
				alterLessonCpointStatus();
			}
			LessonUtils.getInstance().sysTopicProTask(topicProgressBeans);
		}
	}
	
	private void alterContinue() {
		btnStatus = 0;
		mLinBottom.setVisibility(View.GONE);
		mContinueTv.setVisibility(View.VISIBLE);
        mContinueTv.setText(getString(R.string.continue_str));
        mContinueTv.setEnabled(true);
	}
	
	public void nextFragment() {
		if (mPager.getCurrentItem() != exercises.size() - 1) {
			mPager.setCurrentItem(mPager.getCurrentItem() + 1);
		} else {
			// Passes the accumulated stars and the status captured at open time, then finishes, so
			// the back button does not return to the test.
			startActivity(new Intent(getBaseContext(), StudyTestResultActivity.class).
					putExtra("currentStar", currentStart).putExtra("allStar", allStar)
					.putExtra("lesson", lesson).putExtra("currentCpStatus", currentCpStatus)
					.putExtra("courseParentId", orgId));
			finish();
		}
	}
	
	private void resetResult() {
		BaseTestFragment fragmentd = ((BaseTestFragment) mAdapter.instantiateItem(mPager, mPager.getCurrentItem()));
		if(fragmentd!=null){
			fragmentd.resetResult();
		}
	}
	
	private void selectPagerItem() {
		if (btnStatus == 2) {
			showResult();
		} else {
			nextFragment();
		}
	}
	
	public int getCurrentItem() {
		return this.currentItem;
	}
	
	/**
	 * Called once per answered exercise. The earned stars and the maximum possible stars add up
	 * separately, and their ratio decides progress in showResult.
	 */
	public void addResultStar(int addStar, int subAllStar) {
		currentStart += addStar;
		allStar += subAllStar;
		mStarTv.setText("" + currentStart);
	}
	
	/**
	 * Adds one record per call, stamped with the current time; all records are synced together
	 * when the last exercise's result is shown.
	 */
	public void addTopicProgress(String topicId, int answerResult, String answer) {
		TopicProgressBean bean = new TopicProgressBean();
		bean.setCategoryId(orgId);
		bean.setCourseId(lesson.getCid());
		bean.setLessonId(lesson.getLid());
		bean.setTopicId(topicId);
		bean.setEndAnswerResult(answerResult);
		bean.setEndAnswer(answer);
		bean.setTimeStamp(Utils.getTimestamp());
		topicProgressBeans.add(bean);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.continue_btn:
			selectPagerItem();
			break;
		case R.id.check_btn:
			showResult();
			break;
		case R.id.reset_btn:
			resetResult();
			break;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		LessonUtils.getInstance().sysLessonproCpTask(lesson.getLid());
        if (StudyConstantUtils.getInstance().getLessonDbBeans() != null) {
            LessonUtils.getInstance().sysSingleLessonproTask(StudyConstantUtils.getInstance().getLessonDbBeans()
                    .get(lesson.getParentIndex()).getSubs().get(lesson.getSubIndex()));
        }
	}
	
	@Override
	public void subFinish() {
		super.subFinish();
		finish();
	}

}
