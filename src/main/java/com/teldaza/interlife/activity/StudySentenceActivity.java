/*
 * Shows one checkpoint's sentences as pages of a pager, one sentence per page. onCreate reads the
 * lesson and checkpoint, builds the adapter over an empty list and starts a background database
 * query; the handler then appends the rows on the main thread and refreshes the counters. Swiping
 * is allowed only on sentences already marked finished. The continue button moves forward, and on
 * the last page it hands off to startActivityByType. Finishing the last sentence updates
 * checkpoint progress in the database off the main thread and sends a local broadcast.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldaza.interlife.R;
import com.teldaza.interlife.adapter.StudySentenceAdapter;
import com.teldaza.interlife.bean.LessonBaseBean;
import com.teldaza.interlife.bean.LessonCheckPoint;
import com.teldaza.interlife.bean.Sentence;
import com.teldaza.interlife.db.LessonDataDbHelper;
import com.teldaza.interlife.db.LessonDbHelper;
import com.teldaza.interlife.fragment.BaseTestFragment;
import com.teldaza.interlife.utils.LessonUtils;
import com.teldaza.interlife.utils.StudyConstantUtils;
import com.teldaza.interlife.utils.ThreadPoolUtil;
import com.teldaza.interlife.widget.jazzyviewpager.JazzyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class StudySentenceActivity extends StudyPlayAudioActivity {

	private JazzyViewPager mPager;
    private TextView allPointTv;
    private TextView currentPointTv;
    private Button mContinueTv;
    private ProgressBar mProgress;

    private List<Sentence> sentences;
    
    private StudySentenceAdapter mAdapter;
    
    private int currentItem = 0;
    
    int pageStatus = 0;
    
    /**
     * Built with no Looper argument while the activity is being constructed, so it runs on the
     * main thread and may touch views. The null check on mAdapter drops a query result that
     * arrives after onDestroy has cleared the adapter.
     */
    private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && mAdapter != null) {
                @SuppressWarnings("unchecked")
				List<Sentence> tempSentences = (List<Sentence>) msg.obj;
                // An empty or null result leaves the placeholder counters from initView unchanged
                // (max 10, page "1").
                if (tempSentences != null && tempSentences.size() > 0) {
                	sentences.addAll(tempSentences);
                    int size = sentences.size();
                    mProgress.setMax(size);
                    allPointTv.setText("/" + size);
                    mAdapter.notifyDataSetChanged();
                }
            }
		}
    	
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study);
		initView();
		initListener();
		saveUserLaterRecord();
		setupJazziness();
		// Must come after setupJazziness, because the handler appends into the sentences list and
		// adapter that it creates.
		getSentenceData();
		setFinish(true);
	}

	/**
	 * Reads the current checkpoint from the StudyConstantUtils singleton at getCurrentIndex, so
	 * that index must already be set before this activity starts.
	 */
	private void initView() {
		orgId = getIntent().getStringExtra("courseParentId");
		lesson = (LessonBaseBean) getIntent().getSerializableExtra("lesson");
		TextView mTitle = (TextView) findViewById(R.id.couse_name);
        LessonCheckPoint lcp = StudyConstantUtils.getInstance().getLessonCheckPoints()
                .get(StudyConstantUtils.getInstance().getCurrentIndex());
        cpid = lcp.getCpid();
        mTitle.setText(lcp.getTranslation().getName());
        mPager = (JazzyViewPager) findViewById(R.id.study_pager);
        allPointTv = (TextView) findViewById(R.id.all_point_tv);
        currentPointTv = (TextView) findViewById(R.id.current_point_tv);
        mContinueTv = (Button) findViewById(R.id.continue_btn);
        currentPointTv.setText("1");
        mProgress = (ProgressBar) findViewById(R.id.study_progress);
        mProgress.setMax(10);
        mProgress.setProgress(1);
	}
	
	private void setupJazziness() {
        sentences = new ArrayList<Sentence>();
        // Media folder for this checkpoint: the shared base folder plus cpid and a separator; the
        // adapter's pages load their files from it.
        String folder = StudyConstantUtils.getInstance().getFloder().append(cpid).append(File.separator).toString();
        mAdapter = new StudySentenceAdapter(getSupportFragmentManager(), sentences, folder);
        mPager.setAdapter(mAdapter);
    }
	
	private void initListener() {
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			// Order matters: the fragment at currentItem is still the page being left, so its
			// playback is stopped before currentItem moves to position. Example: with 12
			// sentences, selecting position 3 shows "4" and sets the progress to 4 of 12.
			public void onPageSelected(int position) {
				Sentence sentence = sentences.get(position);
				int point = position + 1;
				currentPointTv.setText("" + point);
				mProgress.setProgress(point);
				if (sentence.isFinish()) {
					mPager.setPagingEnabled(true);
					mContinueTv.setVisibility(View.VISIBLE);
				} else {
					mContinueTv.setVisibility(View.GONE);
					mPager.setPagingEnabled(false);
				}
				BaseTestFragment fragmentd = ((BaseTestFragment) mAdapter.instantiateItem(mPager, currentItem));
	            if(fragmentd!=null){
	            	fragmentd.stopPlay();
	            }
				currentItem = position;
				// Scroll state 2 is ViewPager's settling state; playback starts automatically only
				// when the selection comes from a settling scroll.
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
		mContinueTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectPagerItem();
			}
		});
	}
	
	private void getSentenceData() {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				LessonDataDbHelper mHelper = new LessonDataDbHelper(getBaseContext());
				String language = MyApplication.getInstance().getLanguage();
				List<Sentence> tempSentences = mHelper.querySentenceByCpid(language, cpid);
				Message msg = new Message();
				msg.obj = tempSentences;
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * Shows the continue button. When the current page is the last sentence, it also records that
	 * the checkpoint is complete.
	 */
	public void alterContinueStatus() {
		mContinueTv.setVisibility(View.VISIBLE);
		if (currentItem == sentences.size() - 1) {
			alterLessonCpointStatus();
		}
	}
	
	private void alterLessonCpointStatus() {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				StudyConstantUtils sc = StudyConstantUtils.getInstance();
				List<LessonCheckPoint> cps = sc.getLessonCheckPoints();
				int currentIndex = sc.getCurrentIndex();
				LessonCheckPoint currentCpoint = cps.get(currentIndex);
				LessonCheckPoint nextCPoint = null;
				// On the last checkpoint (for example currentIndex 4 of 5), nextCPoint stays null
				// and is passed as null to saveCPointPro.
				if (cps.size() > currentIndex + 1) {
					nextCPoint = cps.get(currentIndex + 1);
				}
				// Writes only when the lesson list is loaded and progress would move forward:
				// either the current checkpoint's status is below 2 or the next one's is below 1.
				if (sc.getLessonDbBeans() != null && (currentCpoint.getCpStatus() < 2 || (nextCPoint != null && nextCPoint.getCpStatus() < 1))) {
					LessonDbHelper mHelper = new LessonDbHelper(MyApplication.getInstance());
					mHelper.saveCPointPro(MyApplication.getInstance().getUid(), currentCpoint, nextCPoint, 
							StudyConstantUtils.getInstance().getLessonDbBeans().get(lesson.getParentIndex())
								.getSubs().get(lesson.getSubIndex()), cps.size());
					// 发送广播，通知刷新进度
					Intent intent = new Intent();
			        intent.setAction("com.hs.life.lesson.cpoint.progress");
			        intent.putExtra("flag", 0);
			        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
				}
			}
		});
	}
	
	/**
	 * Compares against the pager's own position rather than currentItem. On the last page it
	 * leaves the pager through startActivityByType.
	 */
	public void selectPagerItem() {
		if (mPager.getCurrentItem() != sentences.size() - 1) {
			mPager.setCurrentItem(mPager.getCurrentItem() + 1);
		} else {
			startActivityByType();
		}
	}
	
	public int getCurrentItem() {
		return this.currentItem;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAdapter = null;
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
