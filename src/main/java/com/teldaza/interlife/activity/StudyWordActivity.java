/*
 * Runs one word-study checkpoint as a swipeable pager with one fragment per word, plus a counter
 * and a progress bar. onCreate reads the lesson and the current checkpoint from the intent and the
 * StudyConstantUtils singleton. A pool thread then loads the checkpoint's words and hands them to
 * mHandler, which fills the adapter's list and the counters. An unfinished word locks paging and
 * the button until alterContinueStatus records an answer, and the next click shows the result.
 * After the last word's result, checkpoint progress is saved in the background, and finish starts
 * the LessonUtils sync tasks.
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
import com.teldaza.interlife.adapter.StudyWordAdapter;
import com.teldaza.interlife.bean.LessonBaseBean;
import com.teldaza.interlife.bean.LessonCheckPoint;
import com.teldaza.interlife.bean.LessonDbBean;
import com.teldaza.interlife.bean.Word;
import com.teldaza.interlife.db.LessonDataDbHelper;
import com.teldaza.interlife.db.LessonDbHelper;
import com.teldaza.interlife.fragment.BaseTestFragment;
import com.teldaza.interlife.fragment.StudyWordQuestionFragment;
import com.teldaza.interlife.utils.LessonUtils;
import com.teldaza.interlife.utils.StudyConstantUtils;
import com.teldaza.interlife.utils.ThreadPoolUtil;
import com.teldaza.interlife.widget.jazzyviewpager.JazzyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class StudyWordActivity extends StudyPlayAudioActivity {
	/**
	 * The label switches between the check text and the continue text, and every click goes
	 * through selectPagerItem.
	 */
	private Button mContinueTv;
	// 0: continue, 1: waiting for an answer, 2: answer given, next click checks it
	private int btnStatus=0;
	private TextView allPointTv;
	private TextView currentPointTv;
	private ProgressBar mProgress;
	private JazzyViewPager mPager;
	private StudyWordAdapter mAdapter;
	/**
	 * This is the same list instance that setupJazziness hands to the adapter, and mHandler
	 * appends loaded words to it.
	 */
	private List<Word> words;
	/**
	 * Index of the page selected last; onPageSelected reads it to reach the previous fragment
	 * before overwriting it.
	 */
	private int currentItem=0;
	// last scroll state reported by the pager
	int pageStatus=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study);
		// initView must run first: it sets cpid, which setupJazziness uses for the folder path and
		// getWordData uses for the query.
		initView();
		initListener();
		saveUserLaterRecord();
		setupJazziness();
		// This must follow setupJazziness, because mHandler appends to words and notifies
		// mAdapter, both created there.
		getWordData(); 	
		
		setFinish(true);
	}
	private void initView() {
		orgId=getIntent().getStringExtra("courseParentId");
		lesson=(LessonBaseBean) getIntent().getSerializableExtra("lesson");
		TextView mTitle=(TextView) findViewById(R.id.couse_name);
		// The checkpoint is picked by the singleton's current index; its cpid and translated name
		// drive the rest of the screen.
		LessonCheckPoint lcp=StudyConstantUtils.getInstance().getLessonCheckPoints()
				.get(StudyConstantUtils.getInstance().getCurrentIndex());
		cpid=lcp.getCpid();
		mTitle.setText(lcp.getTranslation().getName());
		mPager = (JazzyViewPager) findViewById(R.id.study_pager);
		mContinueTv=(Button) findViewById(R.id.continue_btn);
		allPointTv=(TextView) findViewById(R.id.all_point_tv);
		currentPointTv=(TextView) findViewById(R.id.current_point_tv);
		// Shows page 1 before any data arrives; mHandler resets this to "0" if nothing loads.
		currentPointTv.setText("1");
		mProgress=(ProgressBar) findViewById(R.id.study_progress);
		mProgress.setProgress(1);
	}
	private void setupJazziness(){		
		 words=new ArrayList<Word>();
		// The media folder is the singleton's base folder followed by cpid and a separator, so
		// cpid 7 gives the base folder plus "7/".
		String folder=StudyConstantUtils.getInstance().getFloder().append(cpid).append(File.separator).toString();
		mAdapter=new StudyWordAdapter(getSupportFragmentManager(), words, folder);
		mPager.setAdapter(mAdapter);
	}
   
		private  void getWordData() {
			ThreadPoolUtil.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					// The database query runs on a pool thread, and its result is passed back as a
					// what=0 message.
					LessonDataDbHelper mHelper = new LessonDataDbHelper(getBaseContext());
					String language = MyApplication.getInstance().getLanguage();
					List<Word> tempWords = mHelper.queryWordByCpid(language, cpid);
					Message msg = new Message();
					msg.obj = tempWords;
					msg.what = 0;
					mHandler.sendMessage(msg);
				}
			});
			
		}
		/**
		 * Built while the activity is constructed on the main thread, so handleMessage runs there
		 * and can update views.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					List<Word> tempWords = (List<Word>) msg.obj;
				    if(tempWords!=null&&tempWords.size()>0){
				    	words.addAll(tempWords);
				    	// For example, 12 loaded words give a progress max of 12 and a total label
				    	// of "/12".
				    	int size=words.size();
				    	mProgress.setMax(size);
				    	allPointTv.setText("/"+size);
					    mAdapter.notifyDataSetChanged();
				    }else{
				    	// With no rows the counter reads 0 of 0 and the adapter is not notified,
				    	// so the pager stays empty.
				    	currentPointTv.setText("0");
				    	mProgress.setMax(10);
				    	allPointTv.setText("/0");
				    	mProgress.setProgress(0);
				    }
				}
			}
		};
	
	private void initListener(){
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {			
			@Override
			public void onPageSelected(int position) {
				// Starts at state 0 (continue) and drops to 1 below if the word still needs an
				// answer.
				btnStatus=0;
				
				Word word=words.get(position);
				int point=position+1;
				 currentPointTv.setText(""+point);
				 mProgress.setProgress(point);
				 // A finished word re-enables paging and the button; the label is left as it is.
				 if(word.isFinish()){
						mPager.setPagingEnabled(true);
						mContinueTv.setEnabled(true);
					}else{
					   btnStatus=1;
					   mContinueTv.setText(getString(R.string.check_str));
					   mContinueTv.setEnabled(false);
					   mPager.setPagingEnabled(false);
					}
				// Stops audio on the page being left, using currentItem before it is overwritten.
				BaseTestFragment previousFragment=(BaseTestFragment)mAdapter.instantiateItem(mPager, currentItem);
				if(previousFragment!=null){
					previousFragment.stopPlay();
				}
				currentItem=position;
				// 2 is ViewPager's settling state; the new page's audio starts on its own only
				// while the pager is settling.
				if(pageStatus==2){
					BaseTestFragment fragment=(BaseTestFragment)mAdapter.instantiateItem(mPager, position);
				   fragment.startPlayTask();
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				pageStatus=arg0;
			}
			
		});
		mContinueTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPagerItem();
			}
		});
	}
	/**
	 * Public hook that moves to state 2, so the next click reveals the result instead of paging.
	 */
	public void alterContinueStatus(){
		 btnStatus=2;
		 mContinueTv.setEnabled(true);
	}
	private void selectPagerItem(){
		// State 2 reveals the answer; otherwise the click advances, or on the last page leaves via
		// startActivityByType.
		if(btnStatus==2){
			showResult();
		}else{
			// With 5 words, pages 0 to 3 advance by one and page 4 ends the checkpoint.
			if(mPager.getCurrentItem()!=words.size()-1){
				mPager.setCurrentItem(mPager.getCurrentItem()+1);
			}else{
				startActivityByType();
			}
		}
	}
	private void showResult(){
		// The cast assumes every page fragment is a StudyWordQuestionFragment.
		StudyWordQuestionFragment fragment=(StudyWordQuestionFragment)mAdapter.instantiateItem(mPager, mPager.getCurrentItem());
		   if(fragment!=null){
		   	fragment.showResult();
		   	 btnStatus=0;
		   	 mContinueTv.setText(getString(R.string.continue_str));
		   	 mContinueTv.setEnabled(true);
		   	 // Progress is written only after the last word's result is shown, not when the page
		   	 // is merely reached.
		   	 if(currentItem==words.size()-1){
		   		alterLessonCpointStatus();
		   	 }
		   }
	}
	private void alterLessonCpointStatus(){
   	 	ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				StudyConstantUtils sc=StudyConstantUtils.getInstance();
				List<LessonCheckPoint> cps=sc.getLessonCheckPoints();
				int currentIndex=sc.getCurrentIndex();
				LessonCheckPoint currentCpoint=cps.get(currentIndex);
				LessonCheckPoint nextCPoint=null;
				// Guards the next checkpoint lookup; when the current checkpoint is last,
				// nextCPoint stays null.
				if(cps.size()>currentIndex+1){
					nextCPoint=cps.get(currentIndex+1);
				}
				// Writes only when the lesson list is loaded and this checkpoint is below status 2
				// or the next one is below 1.
				// nextCPoint stays null when this is the last checkpoint.
				if(sc.getLessonDbBeans()!=null&&(currentCpoint.getCpStatus()<2||(nextCPoint!=null&&nextCPoint.getCpStatus()<1))){
					LessonDbHelper mHelper=new LessonDbHelper(MyApplication.getInstance());
					mHelper.saveCPointPro(MyApplication.getInstance().getUid(),currentCpoint,nextCPoint,
							StudyConstantUtils.getInstance().getLessonDbBeans().get(lesson.getParentIndex()).getSubs().get(lesson.getSubIndex()),cps.size());
					// Local broadcast with flag 0 announcing that checkpoint progress was saved.
					Intent intent=new Intent();
					intent.setAction("com.hs.life.lesson.cpoint.progress");
					intent.putExtra("flag", 0);
					LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
				}	
			}
	   	  });
	  }
	public int getCurrentItem() {
		return currentItem;
	}
	public List<Word> getWords() {
		return words;
	}
	public void setWords(List<Word> words) {
		this.words = words;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the word-study state held in the singleton once the screen is destroyed.
		StudyConstantUtils.getInstance().clearStudyWord();
	}
	@Override
    public void finish(){
    	super.finish();
    	// Lesson progress sync runs after super.finish and uses the same LessonDbBeans null guard
    	// as the checkpoint write.
    	LessonUtils.getInstance().sysLessonproCpTask(lesson.getLid());
    	if(StudyConstantUtils.getInstance().getLessonDbBeans()!=null){
    		LessonUtils.getInstance().sysSingleLessonproTask(StudyConstantUtils.getInstance().getLessonDbBeans().
    				get(lesson.getParentIndex()).getSubs().get(lesson.getSubIndex()));
    	}
    }
	@Override
	public void subFinish() {
		super.subFinish();
		finish();
	}
}
