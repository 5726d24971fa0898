/*
 * Shows the score of a lesson test and lets the user retake it or move to the next lesson. The
 * star counts, the lesson bean and the checkpoint status all come from the launching intent. The
 * score decides the title, the images and the reward text. The next lesson is looked up in the
 * lesson list held by StudyConstantUtils, and that lookup controls whether the next button is
 * shown. The next button opens the lesson only when it is the first lesson, is already unlocked,
 * or the user is VIP; otherwise it opens the purchase screen.
 */
package com.teldaza.interlife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldaza.interlife.R;
import com.teldaza.interlife.bean.LessonBaseBean;
import com.teldaza.interlife.bean.LessonDbBean;
import com.teldaza.interlife.utils.StudyConstantUtils;
import com.teldaza.interlife.utils.UserInfoUtil;

import java.io.File;
import java.util.List;

/**
 * 课程测试成绩
 *
 */
public class StudyTestResultActivity extends BaseActivity {

    /**
     * The tested lesson, read from the "lesson" extra; its indexes locate it in the shared lesson
     * list.
     */
    private LessonBaseBean lesson;
    private ImageView centerImg;
    private TextView mStar;
    private Button mContinue;
    private TextView failMsgTv;
    private Button mNextBtn;
    private TextView mRewardHsNum;
    /**
     * Stays null when no later lesson with content exists; the next button is hidden in that case.
     */
    private LessonBaseBean nextLesson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_result);
        // initView must run first because initData and the listeners use the views and the lesson
        // it sets.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        this.lesson = (LessonBaseBean) getIntent().getSerializableExtra("lesson");
        this.centerImg = (ImageView) findViewById(R.id.answer_center_img);
        this.mStar = (TextView) findViewById(R.id.answer_str1);
        this.mRewardHsNum = (TextView) findViewById(R.id.reword_num);
        this.mContinue = (Button) findViewById(R.id.continue_btn);
        mNextBtn = (Button) findViewById(R.id.next_btn);

        this.failMsgTv = (TextView) findViewById(R.id.seleted_layout);
    }

    private void initData() {
        Intent intent = getIntent();
        int currentStar = intent.getIntExtra("currentStar", 0);
        int allStar = intent.getIntExtra("allStar", 0);
        mStar.setText(currentStar + "/" + allStar);
        TextView answerTitle = (TextView) findViewById(R.id.answer_title);
        // A pass needs at least 80 percent, so 4/5 = 0.8 passes and 3/5 = 0.6 fails. If allStar is
        // 0, a zero score gives NaN and fails, while a positive score gives Infinity and passes.
        if (1.0 * currentStar / allStar >= 0.8) {
            showPromtMsg(true);
            answerTitle.setText(R.string.test_success);
            // This runs after the title is set so that the course-finished text can replace the
            // pass or fail title.
            initContinueStatus();
        } else {
            answerTitle.setTextColor(getResources().getColor(R.color.black));
            answerTitle.setText(R.string.test_fail);
            showPromtMsg(false);
            centerImg.setImageResource(R.drawable.result_fail);
            initContinueStatus();
        }
    }

    /**
     * @param currentStatus true if the test was passed
     */
    private void showPromtMsg(boolean currentStatus) {
        // A checkpoint status of 2 hides the reward row and the message entirely; any other value,
        // including the default 0, shows them.
        int currentStatus1 = getIntent().getIntExtra("currentCpStatus", 0);
        if (currentStatus1 == 2) {
            failMsgTv.setVisibility(View.GONE);
            findViewById(R.id.result_lin1).setVisibility(View.GONE);
        } else {
            findViewById(R.id.result_lin1).setVisibility(View.VISIBLE);
            // Every "*" in the string resource is replaced by the lesson reward, so a reward of 5
            // puts "5" in its place.
            mRewardHsNum.setText(getResources().getString(R.string.test_result_hsnum).replace("*", String.valueOf(lesson.getReward())));
            if (currentStatus) {
                centerImg.setImageResource(R.drawable.result_trophy);
                failMsgTv.setText(R.string.reward_str);
            } else {
                mRewardHsNum.setTextColor(getResources().getColor(R.color.grey));
                ImageView imageView = (ImageView) findViewById(R.id.result_num_img);
                imageView.setImageResource(R.drawable.test_result_num_false);
                failMsgTv.setText(R.string.fail_promt);
            }
        }
    }

    /**
     * Finds the lesson after the current one: first the next sub-lesson under the same parent,
     * then the first sub-lesson of a later parent.
     */
    private void initContinueStatus() {
        // With no lesson extra nothing is looked up, nextLesson stays null and the next button
        // stays visible.
        if (lesson != null) {
            int parentIndex = lesson.getParentIndex();
            int subIndex = lesson.getSubIndex();
            List<LessonDbBean> lessons = StudyConstantUtils.getInstance().getLessonDbBeans();
            if (lessons == null) {
                mNextBtn.setVisibility(View.GONE);
                return;
            }
            // With 3 sub-lessons and subIndex 1, 2 > 1 picks sub-lesson 2; with subIndex 2, 2 > 2
            // is false and the search moves on to later parents.
            if (lessons.get(parentIndex).getSubs().size() - 1 > subIndex) {
                int sub_index = subIndex + 1;
                nextLesson = lessons.get(parentIndex).getSubs().get(sub_index);
                // The indexes are written onto the bean taken from the list so the next screen can
                // locate it in turn.
                nextLesson.setParentIndex(parentIndex);
                nextLesson.setSubIndex(sub_index);
            } else {
                int lessonSize = lessons.size();
                if (lessonSize - 1 > parentIndex) {
                    int parent_index = parentIndex + 1;
                    List<LessonBaseBean> lbbs;
                    // Parents whose sub list is null or empty are skipped, so the first later
                    // parent with content wins.
                    for (int i = parent_index; i < lessonSize; i++) {
                        lbbs = lessons.get(i).getSubs();
                        if (lbbs != null && lbbs.size() > 0) {
                            nextLesson = lessons.get(i).getSubs().get(0);
                            nextLesson.setParentIndex(i);
                            nextLesson.setSubIndex(0);
                            break;
                        }
                    }
                    // Every later parent was empty, so the course counts as finished.
                    if (nextLesson == null) {
                        TextView answerTitle = (TextView) findViewById(R.id.answer_title);
                        answerTitle.setText(R.string.course_finish_str);
                        mNextBtn.setVisibility(View.GONE);
                    }
                } else {
                    // The current parent is the last one, so there is no next lesson.
                    nextLesson = null;
                    TextView answerTitle = (TextView) findViewById(R.id.answer_title);
                    answerTitle.setText(R.string.course_finish_str);
                    mNextBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    private void initListener() {
        mContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the retake folder as <external
                // storage>/teldaZa/life/<cid>/<parentID>/<lid>/, with a trailing separator. It
                // is set before the test activity starts.
                StringBuffer sdcardPath0 = new StringBuffer(Environment.getExternalStorageDirectory().getAbsolutePath());
                sdcardPath0.append("/teldaZa/life/")
                        .append(lesson.getCid()).append(File.separator)
                        .append(lesson.getParentID()).append(File.separator)
                        .append(lesson.getLid()).append(File.separator);
                StudyConstantUtils.getInstance().setFloder(sdcardPath0);
                // The same lesson and courseParentId are passed on, and the result screen is
                // finished so it does not stay under the retaken test.
                startActivity(new Intent(getBaseContext(), StudyTestActivity.class)
                        .putExtra("lesson", lesson).putExtra("courseParentId", getIntent().getStringExtra("courseParentId")));
                finish();
            }
        });
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int lStatus = nextLesson.getlStatus();
                // The next lesson opens if it is the very first lesson (parent 0, sub 0), if its
                // lStatus is positive but not 3, or if the user is VIP.
                if ((nextLesson.getParentIndex() == 0 && nextLesson.getSubIndex() == 0)
                        || ((lStatus > 0) && (lStatus != 3))
                        || UserInfoUtil.getInstance(getBaseContext()).getVipStatusResult()) {
                    // Any LessonActivity already open is removed before the new one starts, so
                    // only one lesson screen remains.
                    MyApplication.getInstance().removeAndFinish(LessonActivity.class);
                    startActivity(new Intent(getBaseContext(), LessonActivity.class).putExtra("lesson", nextLesson).putExtra("courseParentId", getIntent().getStringExtra("courseParentId")));
                    finish();
                } else {
                    startActivity(new Intent(getBaseContext(), BuyVipActivity.class));
                    if (!UserInfoUtil.getInstance(getBaseContext()).getVipStatusResult()) {
                        Intent updateProtressIntent = new Intent();
                        // A non-VIP user also triggers a local broadcast on this action with flag
                        // 3, telling receivers to update checkpoint progress.
                        updateProtressIntent.setAction("com.hs.life.lesson.cpoint.progress");
                        updateProtressIntent.putExtra("flag", 3);
                        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(
                                updateProtressIntent);
                    }
                }
            }
        });
    }
}
