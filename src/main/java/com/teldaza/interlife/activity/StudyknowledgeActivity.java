/*
 * Shows a checkpoint's knowledge items in a pager with a counter and a progress bar, advancing one
 * page per button click. Setup follows the word screen: the intent and the StudyConstantUtils
 * singleton give the lesson and checkpoint, and a pool thread loads the knowledge rows. mHandler
 * appends those rows to the adapter's list on the main thread. Reaching the last page, by swipe or
 * by button, saves checkpoint progress in the background and broadcasts it; a click on the last
 * page also calls startActivityByType. There is no answer state, and this class never locks
 * paging.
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
import com.teldaza.interlife.adapter.StudyKnowledgeAdapter;
import com.teldaza.interlife.bean.Knowledge;
import com.teldaza.interlife.bean.LessonBaseBean;
import com.teldaza.interlife.bean.LessonCheckPoint;
import com.teldaza.interlife.bean.LessonDbBean;
import com.teldaza.interlife.db.LessonDataDbHelper;
import com.teldaza.interlife.db.LessonDbHelper;
import com.teldaza.interlife.utils.LessonUtils;
import com.teldaza.interlife.utils.StudyConstantUtils;
import com.teldaza.interlife.utils.ThreadPoolUtil;
import com.teldaza.interlife.widget.jazzyviewpager.JazzyViewPager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class StudyknowledgeActivity extends StudyBaseActivity {
	private TextView allPointTv;
	private TextView currentPointTv;
	private ProgressBar mProgress;
	private Button mContinueTv;
	private JazzyViewPager mPager;
	private StudyKnowledgeAdapter mAdapter;
	private List<Knowledge> knowledges;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study);
		// initView sets cpid, which getKnowledgeData needs; setupJazziness creates the list and
		// adapter that mHandler fills.
		initView();
		initListener();
		saveUserLaterRecord();
		setupJazziness();
		getKnowledgeData();
		setFinish(true);
	}
	private void initView() {
		orgId=getIntent().getStringExtra("courseParentId");
		lesson=(LessonBaseBean) getIntent().getSerializableExtra("lesson");
		TextView mTitle=(TextView) findViewById(R.id.couse_name);
		LessonCheckPoint lcp=StudyConstantUtils.getInstance().getLessonCheckPoints()
				.get(StudyConstantUtils.getInstance().getCurrentIndex());
		cpid=lcp.getCpid();
		mTitle.setText(lcp.getTranslation().getName());
		mPager = (JazzyViewPager) findViewById(R.id.study_pager);
		mContinueTv=(Button) findViewById(R.id.continue_btn);
		
		allPointTv=(TextView) findViewById(R.id.all_point_tv);
		// Until data arrives, the screen shows a placeholder total of 10 and page 1.
		allPointTv.setText("/10");
		currentPointTv=(TextView) findViewById(R.id.current_point_tv);
		currentPointTv.setText("1");
		mProgress=(ProgressBar) findViewById(R.id.study_progress);
		mProgress.setMax(10);
		mProgress.setProgress(1);
	}
	private void setupJazziness(){		
		knowledges=new ArrayList<Knowledge>();
		mAdapter=new StudyKnowledgeAdapter( getSupportFragmentManager(),knowledges);
		mPager.setAdapter(mAdapter);
	}
	
	private void initListener(){
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {			
			@Override
			public void onPageSelected(int position) {
				int point=position+1;
				 currentPointTv.setText(""+point);
				 mProgress.setProgress(point);
				 // Just reaching the last page counts as completing the checkpoint, so progress is
				 // saved then.
				 if(position==knowledges.size()-1){
					 alterLessonCpointStatus();
				 }
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			
		});
		mContinueTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPagerItem();
			}
		});
	}
	 private  void alterLessonCpointStatus() {
		 	ThreadPoolUtil.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					StudyConstantUtils sc=StudyConstantUtils.getInstance();
					List<LessonCheckPoint> cps=sc.getLessonCheckPoints();
					int currentIndex=sc.getCurrentIndex();
					LessonCheckPoint currentCpoint=cps.get(currentIndex);
					LessonCheckPoint nextCPoint=null;
					// With 3 checkpoints and current index 2, no next checkpoint exists and
					// nextCPoint stays null.
					if(cps.size()>currentIndex+1){
						nextCPoint=cps.get(currentIndex+1);
					}
					// Writes only when the lesson list is loaded and either this checkpoint is
					// below status 2 or the next one is below 1.
					if(sc.getLessonDbBeans()!=null&&(currentCpoint.getCpStatus()<2||(nextCPoint!=null&&nextCPoint.getCpStatus()<1))){
						LessonDbHelper mHelper=new LessonDbHelper(MyApplication.getInstance());
						mHelper.saveCPointPro(MyApplication.getInstance().getUid(),currentCpoint,nextCPoint,
								StudyConstantUtils.getInstance().getLessonDbBeans().get(lesson.getParentIndex()).getSubs().get(lesson.getSubIndex()),cps.size());
						Intent intent=new Intent();
						intent.setAction("com.hs.life.lesson.cpoint.progress");
						intent.putExtra("flag", 0);
						LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
					}	
				}
		   	  });
		  }
		/**
		 * Runs the query off the main thread and posts the rows as a what=0 message to mHandler.
		 */
		private  void getKnowledgeData() {
				ThreadPoolUtil.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						LessonDataDbHelper mHelper = new LessonDataDbHelper(getBaseContext());
						String language = MyApplication.getInstance().getLanguage();
						List<Knowledge> tempKnowledges = mHelper.queryKnowledgeByCpid(language, cpid);
						Message msg = new Message();
						msg.obj = tempKnowledges;
						msg.what = 0;
						mHandler.sendMessage(msg);
					}
				});	
			}
		/**
		 * Created on the main thread during construction, so handleMessage can update views
		 * directly.
		 */
		private Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						List<Knowledge> tempKnowledges = (List<Knowledge>) msg.obj;
					    if(tempKnowledges!=null&&tempKnowledges.size()>0){
					    	knowledges.addAll(tempKnowledges);
					    	// The list starts empty and is filled once, so this equals
					    	// knowledges.size(); for example, 8 rows give "/8".
					    	int size=tempKnowledges.size();
					    	mProgress.setMax(size);
					    	allPointTv.setText("/"+size);
						    mAdapter.notifyDataSetChanged();
					    }else{
					    	// With no rows the counter shows 0 of 0, the placeholder max of 10 is
					    	// kept, and the pager stays empty.
					    	currentPointTv.setText("0");
					    	mProgress.setMax(10);
					    	allPointTv.setText("/0");
					    	mProgress.setProgress(0);
					    }
					}
				}
			};
	
	private void selectPagerItem(){
		// Any page before the last one moves forward by one on each click.
		if(mPager.getCurrentItem()!=knowledges.size()-1){
			mPager.setCurrentItem(mPager.getCurrentItem()+1);
		}else{
			// The same write may already have run from onPageSelected; both calls pass through the
			// same status check.
			alterLessonCpointStatus();
			startActivityByType();
		}
	}
	@Override
	public void finish(){
		super.finish();
		// Sync tasks start after super.finish; the per-lesson task runs only when the lesson list
		// is loaded.
		LessonUtils.getInstance().sysLessonproCpTask(lesson.getLid());
		if(StudyConstantUtils.getInstance().getLessonDbBeans()!=null){
    		LessonUtils.getInstance().sysSingleLessonproTask(StudyConstantUtils.getInstance().getLessonDbBeans().
    				get(lesson.getParentIndex()).getSubs().get(lesson.getSubIndex()));
    	}
    }
	@Override
	public void subFinish() {
		// Calls finish directly, without super.subFinish.
		finish();
	}
}
