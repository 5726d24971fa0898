/*
 * Shows the result of a lesson test from the star counts in the launching intent, and decides what
 * the single continue button does. onCreate calls initView, initData and initListener in that
 * order. initView reads the finished lesson. initData grades the score and calls
 * initContinueStatus, which fills the reward and unlock rows and picks nextLesson from the shared
 * StudyConstantUtils lesson list. The currentStatus those steps leave behind is what the click
 * handler switches on: retake the test, open the next lesson or a purchase screen, or just close.
 */
package com.teldaza.life.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldaza.life.R;
import com.teldaza.life.bean.LessonBaseBean;
import com.teldaza.life.bean.LessonDbBean;
import com.teldaza.life.utils.StudyConstantUtils;
import com.teldaza.life.utils.UserInfoUtil;

import java.io.File;
import java.util.List;

public class StudyTestResultActivity extends BaseActivity {

	private TextView mRewardHsNum;//奖励汉石数量
	private Button mContinue;//下一课与重做测试按钮
	private TextView mRewardLock;//解锁的下一课文字
	private LessonBaseBean lesson;//已经完成的课程
	/**
	 * Set by initContinueStatus when a later lesson exists, and cleared again by initData after a
	 * failed test.
	 */
	private LessonBaseBean nextLesson;//下一课
	
	private int currentStatus = 0;//当前状态，0表示测试失败，1表示测试成功，2表示测试成功并且当前，或者所有课程都完成测试，
	//默认为0
	private TextView mStar;
	private ImageView centerImg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_result);
		initView();
		initData();
		initListener();
	
	 }

	private void initView() {
		// When this extra is missing, lesson is null and initContinueStatus fills neither the
		// reward row nor the unlock row.
		lesson = (LessonBaseBean) getIntent().getSerializableExtra("lesson");
		centerImg = (ImageView) findViewById(R.id.answer_center_img);
		mStar = (TextView) findViewById(R.id.answer_str1);
		mRewardHsNum = (TextView) findViewById(R.id.reword_num);
		mRewardLock = (TextView) findViewById(R.id.reword_result);
		mContinue = (Button) findViewById(R.id.continue_btn);
	}

	private void initData() {
		Intent intent = getIntent();
		int currentStar = intent.getIntExtra("currentStar", 0);
		int allStar = intent.getIntExtra("allStar", 0);
		
		// Shown as earned over total, for example "8/10".
		mStar.setText(currentStar + "/" +allStar);
		TextView answerTitle = (TextView) findViewById(R.id.answer_title);
		//获取的星星大于或者等于80%时
		if(currentStar*1.0/allStar >= 0.8) {
			// Multiplying by 1.0 forces floating-point division. For example, 8 of 10 gives 0.8
			// and passes, while 7 of 10 gives 0.7 and fails. With both extras missing, 0.0/0 is
			// NaN, which fails the comparison.
			currentStatus = 1;
			centerImg.setImageResource(R.drawable.result_trophy);
			
			answerTitle.setText(R.string.test_success);
			mContinue.setText(R.string.next_course_str);
			// initContinueStatus may turn this back into a retake (status 0) when no later lesson
			// exists, so it has to run after the pass settings above.
			initContinueStatus();
		}else {
			currentStatus = 0;
			answerTitle.setTextColor(getResources().getColor(R.color.black));
			mRewardHsNum.setTextColor(getResources().getColor(R.color.grey));
			mRewardLock.setTextColor(getResources().getColor(R.color.grey));
			
			answerTitle.setText(R.string.test_fail);
			mContinue.setText(R.string.reset_test_str);
			
			centerImg.setImageResource(R.drawable.result_fail);
			((ImageView)findViewById(R.id.result_num_img)).setImageResource(R.drawable.test_result_num_false);
			((ImageView)findViewById(R.id.result_lock_img)).setImageResource(R.drawable.test_result_lock_false);
			// A failed test still fills the reward and unlock texts, which the lines above have
			// greyed out.
			initContinueStatus();
			// Whatever initContinueStatus found is dropped, so a failed test never carries a next
			// lesson.
			nextLesson = null;
		}
	}
	
	/**
	 * 确定课程完成、解锁汉石的显示状态。
	 */
	private void initContinueStatus() {
		if(lesson!=null) {
			int parentIndex = lesson.getParentIndex();
			int subIndex = lesson.getSubIndex();
			// The shared list is indexed by group (parentIndex) and then by position in the
			// group's subs (subIndex).
			List<LessonDbBean> lessons = StudyConstantUtils.getInstance().getLessonDbBeans();
			
			//用于判断当前课程的状态，如果当前课程已经完成，则不显示汉石数量
			int currentCpStatus =  getIntent().getIntExtra("currentCpStatus", 0);
			
			//当前课程还没完成
			if(currentCpStatus < 2) {
				// A currentCpStatus of 0 or 1 shows the reward row; 2 or more hides it, and the
				// extra defaults to 0.
				findViewById(R.id.result_lin1).setVisibility(View.VISIBLE);
				// The resource string holds a "*" placeholder, which is replaced by the lesson's
				// reward count.
				mRewardHsNum.setText(getResources().getString(R.string.test_result_hsnum).replace("*", String.valueOf(lesson.getReward())));
			}else {
				findViewById(R.id.result_lin1).setVisibility(View.GONE);
			}
			
			//判断当前课程已经是最后一课，如果还有下一课，则解锁了下一课，如果没有这重做测试。
			
			if(lessons.get(parentIndex).getSubs().size() - 1 > subIndex) {
				// There is still a later lesson in the same group. For example, subIndex 2 in a
				// group of 5 subs (4 > 2) gives nextSubIndex 3. The indices are stored on the bean
				// so that the click handler can test them and the next screen receives them.
				int nextSubIndex = subIndex+1;
				nextLesson = lessons.get(parentIndex).getSubs().get(nextSubIndex);
				nextLesson.setParentIndex(parentIndex);
				nextLesson.setSubIndex(nextSubIndex);
				// The "^" placeholder in the resource string is replaced by the next lesson's
				// translated name.
				mRewardLock.setText(getResources().getString(R.string.test_result_lock).replace("^", nextLesson.getTranslation().getName()));
			}else {
				int lessonSize = lessons.size();
				//表明已经不是最后一课
				if(lessonSize -1 > parentIndex) {
					int nextParentIndex = parentIndex + 1;
					// The scan skips later groups whose subs are null or empty and takes the first
					// lesson of the first non-empty one. For example, from the last lesson of
					// group 1, with group 2 empty, it lands on group 3, index 0.
					for (int i = nextParentIndex; i < lessonSize; i++) {
						List<LessonBaseBean> lbbs = lessons.get(i).getSubs();
						if(lbbs!=null && lbbs.size() > 0) {
							nextLesson = lessons.get(i).getSubs().get(0);
								nextLesson.setParentIndex(i);
								nextLesson.setSubIndex(0);
								mRewardLock.setText(getResources().getString(R.string.test_result_lock).replace("^", nextLesson.getTranslation().getName()));
								break;
						}
					}
				}
				if(nextLesson == null) {
					// No later lesson was found. Even a passed test now offers
					// only a retake, and the unlock row is hidden.
					nextLesson = null;
					currentStatus = 0;
					((TextView)findViewById(R.id.answer_title)).setText(R.string.course_finish_str);
					findViewById(R.id.result_lin2).setVisibility(View.GONE);
					mContinue.setText(R.string.reset_test_str);
					
					if(currentStatus!=0) {
						currentStatus = 2;
					}
				}
			}
		}
		
	}

	private void initListener() {
		mContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 下一课，已完成的最后一课不做处理
				 */
				switch (currentStatus) {
				case 0://测试失败时，再做测试。
					// Rebuilds the resource folder as external storage +
					// /teldaZa/life/cid/parentID/lid/. It ends with a separator so a checkpoint
					// id can be appended to it.
					StringBuffer folder = new StringBuffer(
							Environment.getExternalStorageDirectory()
									.getAbsolutePath()).append("/teldaZa/life/")
							.append(lesson.getCid()).append(
									File.separator).append(
									lesson.getParentID()).append(
									File.separator).append(lesson.getLid())
							.append(File.separator);
					// StudyTextActivity later appends a checkpoint id and a separator to what
					// getFloder returns, which is why the path ends with a separator.
					StudyConstantUtils.getInstance().setFloder(folder);
					startActivity(new Intent(getBaseContext(),StudyTestActivity.class).
							putExtra("lesson", lesson));
					// Closing the result screen keeps it from staying under the restarted test.
					StudyTestResultActivity.this.finish();
					break;

				case 1://测试成功时，进入下一课
					// The next lesson opens when it is the very first lesson (group 0, index 0),
					// or when its lStatus is above 0 but not 3, or when the user is a VIP.
					// Otherwise the purchase screen opens.
					int lStatus = nextLesson.getlStatus();
					if((nextLesson.getParentIndex()==0 &&
							nextLesson.getSubIndex()==0) || lStatus>0 && lStatus!=3 || 
							UserInfoUtil.getInstance(getBaseContext()).getVipStatusResult()) {
						// Any LessonActivity passed to removeAndFinish is dealt with before a new
						// one is started with nextLesson.
						MyApplication.getInstance().removeAndFinish(LessonActivity.class);
						startActivity(new Intent(getBaseContext(),LessonActivity.class).
							putExtra("lesson", nextLesson));
						finish();
					}else {
						// On this path the result screen stays open, so returning from the
						// purchase screen lands back here.
						startActivity(new Intent(getBaseContext(),VipBuyActivity.class));
						if(!UserInfoUtil.getInstance(getBaseContext()).getVipStatusResult()) {
							Intent intent = new Intent();
							// Uses the same progress action that StudyTextActivity sends, here
							// with flag 3, and only when the VIP check still fails.
							intent.setAction("com.hs.life.lesson.cpoint.progress");
							intent.putExtra("flag", 3);
							LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
						}
					}
					break;
				case 2:
					// Status 2 just closes the screen without starting anything.
					finish();
					break;
				}
			}
		});
		
	}

}
