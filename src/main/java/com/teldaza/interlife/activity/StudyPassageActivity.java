/*
 * Shows one study passage for the current lesson checkpoint: the Chinese text with an optional
 * pinyin line, a translation that can be shown or hidden, the passage audio played through the
 * parent's bound audio service, and a video on the back of a flippable card. onCreate reads the
 * checkpoint, wires the listeners and starts a worker-thread text query, which posts message 0 to
 * mHandler. showData then fills the views and posts message 1, which starts the audio if it is
 * paused. Local broadcasts named "info", "current" and "ACTION_PLAY_COMPLETE" drive the seek bar
 * and the remaining-time label. isFront records which face of the card is showing, and isPause
 * records whether the audio is stopped.
 */
package com.teldaza.interlife.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teldaza.interlife.R;
import com.teldaza.interlife.bean.LessonBaseBean;
import com.teldaza.interlife.bean.LessonCheckPoint;
import com.teldaza.interlife.bean.LessonDbBean;
import com.teldaza.interlife.bean.TextBaseBean;
import com.teldaza.interlife.db.LessonDataDbHelper;
import com.teldaza.interlife.db.LessonDbHelper;
import com.teldaza.interlife.utils.AnimationListener;
import com.teldaza.interlife.utils.DensityUtil;
import com.teldaza.interlife.utils.LessonUtils;
import com.teldaza.interlife.utils.StudyConstantUtils;
import com.teldaza.interlife.utils.ThreadPoolUtil;
import com.teldaza.interlife.utils.Utils;
import com.teldaza.interlife.widget.PinyinView;
import com.teldaza.interlife.widget.StringUtil;
import com.teldaza.interlife.widget.videoview.MediaController;
import com.teldaza.interlife.widget.videoview.VideoView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.File;
import java.util.List;

@SuppressLint({
    "NewApi", "HandlerLeak"
})
public class StudyPassageActivity extends StudyPlayAudioActivity implements View.OnClickListener {
    /**
     * 组件
     */
    private Button mContinueTv, mFyTv;
    private ImageButton mPlayImgBtn;
    private TextView tranView, allTimeTv;
    private LinearLayout mTopLin;
    private VideoView mVideoView;
    private FrameLayout mRotateFl, mVideoFl;
    private ImageView mPlayBtn;
    private PinyinView contentTv;
    private SeekBar mediaSeekBar;
    /**
     * 标识量
     */
    private TextBaseBean textBase;
    // True while the text face is showing; rotateView flips it only when the first half of the
    // animation ends, so during a flip it still holds the old face.
    private boolean isFront = true;
    // True when the audio is not playing; play(String) and seekTo clear it, and pausePlay and
    // onResume set it.
    private boolean isPause = true;
    // Set once an "info" broadcast has supplied the duration; until then "current" broadcasts are
    // ignored, so the seek bar is never moved before its max is set.
    boolean isd = false;
    // Directory of this checkpoint's files, ending in a separator; the audio file name from
    // textBase is appended to it to build the path to play.
    private String folder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must exist before initListener attaches to them, and
        // getTextData's result is shown through those same views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passage);
        initView();
        initListener();
        saveUserLaterRecord();
        getTextData();
        setFinish(true);
        alterLessonCpointStatus();
    }

    private void initView() {
        // The "lesson" extra must be present, because finish and alterLessonCpointStatus
        // dereference it without a null check.
        orgId = getIntent().getStringExtra("courseParentId");
        lesson = (LessonBaseBean) getIntent().getSerializableExtra("lesson");
        TextView mTitle = (TextView) findViewById(R.id.couse_name);
        // The checkpoint is taken from the shared StudyConstantUtils list at its current index, so
        // that index must be valid before this activity starts.
        LessonCheckPoint lcp = StudyConstantUtils.getInstance().getLessonCheckPoints()
                .get(StudyConstantUtils.getInstance().getCurrentIndex());
        cpid = lcp.getCpid();
        mTitle.setText(lcp.getTranslation().getName());
        folder = StudyConstantUtils.getInstance().getFloder().append(cpid).append(File.separator).toString();
        mRotateFl = (FrameLayout) findViewById(R.id.rotate_fl);
        mVideoFl = (FrameLayout) findViewById(R.id.video_fl);
        mContinueTv = (Button) findViewById(R.id.continue_btn);
        mFyTv = (Button) findViewById(R.id.answer_btn);
        mVideoView = (VideoView) findViewById(R.id.study_videoview);
        tranView = (TextView) findViewById(R.id.text_tran_tv);
        contentTv = (PinyinView) findViewById(R.id.text_content_tv);
        contentTv.setIsColor(true);
        mTopLin = (LinearLayout) findViewById(R.id.answer_lin);
        mPlayBtn = (ImageView) findViewById(R.id.addbtn);
        mediaSeekBar = (SeekBar) findViewById(R.id.seekbar_media);
        allTimeTv = (TextView) findViewById(R.id.media_time);
        mPlayImgBtn = (ImageButton) findViewById(R.id.player_btn);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById(R.id.top_layout).setVisibility(View.GONE);
            findViewById(R.id.bottom_layout).setVisibility(View.GONE);
            findViewById(R.id.lin_loading).setVisibility(View.GONE);
            mVideoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
        } else {
            findViewById(R.id.top_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.lin_loading).setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(230));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mVideoView.setLayoutParams(params);
        }
    }

    private void alterLessonCpointStatus() {
        // Runs on a pool thread. Progress is saved only if the current checkpoint's status is
        // below 2 or the next one's status is below 1. For example, a current status of 2 with a
        // next status of 0 is still saved. After saving, the progress broadcast with flag 0 lets
        // listeners refresh.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                StudyConstantUtils sc = StudyConstantUtils.getInstance();
                List<LessonCheckPoint> cps = sc.getLessonCheckPoints();
                int currentIndex = sc.getCurrentIndex();
                LessonCheckPoint currentCpoint = cps.get(currentIndex);
                LessonCheckPoint nextCPoint = null;
                // On the last checkpoint nextCPoint stays null, so only the current checkpoint's
                // status is tested.
                if (cps.size() > currentIndex + 1) {
                    nextCPoint = cps.get(currentIndex + 1);
                }
                if (sc.getLessonDbBeans() != null && (currentCpoint.getCpStatus() < 2
                        || ((null != nextCPoint) && nextCPoint.getCpStatus() < 1))) {
                    LessonDbHelper mHelper = new LessonDbHelper(MyApplication.getInstance());
                    // The lesson's parentIndex and subIndex select the sub-lesson record that is
                    // saved along with the checkpoint count.
                    mHelper.saveCPointPro(MyApplication.getInstance().getUid(), currentCpoint, nextCPoint,
                            StudyConstantUtils.getInstance().getLessonDbBeans().get(lesson.getParentIndex()).getSubs()
                                    .get(lesson.getSubIndex()), cps.size());
                    Intent intent = new Intent();
                    intent.setAction("com.hs.life.lesson.cpoint.progress");
                    intent.putExtra("flag", 0);
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                }
            }
        });
    }

    private void initListener() {
        mPlayBtn.setOnClickListener(this);
        mContinueTv.setOnClickListener(this);
        mFyTv.setOnClickListener(this);
        mPlayImgBtn.setOnClickListener(this);
        // The orientation and the FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS flags are switched
        // together; the resulting rotation reaches onConfigurationChanged, which resizes the
        // video.
        mVideoView.setOnFullScreenListener(new VideoView.OnFullScreenListener() {
            @Override
            public void onFullScreenListener(boolean isFull) {
                if (isFull) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    getWindow().setAttributes(params);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    getWindow().setAttributes(params);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                }
            }
        });
        this.mediaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The seek happens only when the drag ends. The progress is in the units of the "info"
            // duration, which is the seek bar's max, and is stored in currentProgress, which the
            // parent passes to the service as the start position.
            public void onStopTrackingTouch(SeekBar seekBar) {
                currentProgress = seekBar.getProgress();
                seekTo(textBase.getAudio());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        // These actions feed mReceiver; the registration is undone in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_PLAY_COMPLETE");
        filter.addAction("info");
        filter.addAction("current");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The video is paused only when its face is showing, while the audio is paused in every
        // case.
        if (!isFront) {
            mVideoView.pause();
        }
        pausePlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isFront) {
            mVideoView.resume();
        }
        // Resuming does not restart the audio; isPause is set so that the next button press plays.
        isPause = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // super.onStop has already unbound the service and cleared mBound, so here pausePlay
        // mostly resets isPause, the seek bar and the button icon.
        pausePlay();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ACTION_PLAY_COMPLETE")) {
                // The extra defaults to true. On completion the progress is reset to 0, so the
                // next play starts from the beginning, and the label shows the full duration
                // again.
                boolean result = intent.getBooleanExtra("ACTION_PLAY_COMPLETE", true);
                if (result) {
                    pausePlay();
                    playerState = -1;
                    currentProgress = 0;
                    allTimeTv.setText(Utils.GetFormatTime(durationAll));
                }
            }
            if (action.equals("info")) {
                // The duration becomes the seek bar's max, and the label shows the total time.
                durationAll = intent.getIntExtra("duration", 0);
                mediaSeekBar.setMax(durationAll);
                mediaSeekBar.setProgress(0);
                allTimeTv.setText(Utils.GetFormatTime(durationAll));
                isd = true;
            }
            if (intent.getAction().equals("current")) {
                if (isd) {
                    currentProgress = intent.getIntExtra("current", 0);
                    // The label shows the remaining time; for example, a duration of 90000 with
                    // current at 30000 formats 60000.
                    allTimeTv.setText(Utils.GetFormatTime(durationAll - currentProgress).toString());
                    mediaSeekBar.setProgress(currentProgress);
                }
            }
        }
    };

    private void getTextData() {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            public void run() {
                // textBase is written on the pool thread and read on the main thread only after
                // message 0 arrives. mHandler is copied to a local, so that if onDestroy nulls the
                // field, the worker skips posting.
                LessonDataDbHelper mHelper = new LessonDataDbHelper(getBaseContext());
                String language = MyApplication.getInstance().getLanguage();
                textBase = mHelper.queryTextByCpid(language, cpid);
                Handler handler = mHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 means the text query has finished. Message 1, sent from showData or
            // autoPlay, starts the audio only if it is paused.
            if (msg.what == 0) {
                showData();
            } else if (msg.what == 1) {
                if (isPause) {
                    play();
                }
            }
        }
    };

    private void showData() {
        // When the query finds no text the views stay empty, but message 1 is still sent; play()
        // then does nothing because textBase is null.
        if (textBase != null) {
            if (StringUtil.isEmpty(textBase.getVideo())) {
                // With no video path the flip button is hidden, so the video face cannot be
                // reached.
                mPlayBtn.setVisibility(View.INVISIBLE);
            } else {
                mVideoView.setMediaController((MediaController) findViewById(R.id.mediacontroller));
                mVideoView.setMediaBufferingIndicator(findViewById(R.id.buffering_indicator));
                mVideoView.setVideoPath(textBase.getVideo());
            }
            String pyStr = textBase.getPinyin();
            // The PinyinView text is the Chinese text, followed only when pinyin exists by '^' and
            // the pinyin, each part preceded by five spaces.
            contentTv.setText(
                    "     " + textBase.getChinese() + (TextUtils.isEmpty(pyStr) ? "" : "^     " + pyStr));
            // Every '|' is removed from the translation before it is displayed.
            tranView.setText(textBase.getTranslation().getChinese().replace("|", ""));
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onDestroy() {
        // Playback stops before the base teardown. mHandler is nulled so that the text worker's
        // null check skips posting afterwards.
        mVideoView.stopPlayback();
        super.onDestroy();
        mHandler = null;
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // After finishing, the checkpoint progress for this lesson id is handed to LessonUtils,
        // and so is the sub-lesson record when the lesson list is loaded.
        LessonUtils.getInstance().sysLessonproCpTask(lesson.getLid());
        if (StudyConstantUtils.getInstance().getLessonDbBeans() != null) {
            LessonUtils.getInstance().sysSingleLessonproTask(StudyConstantUtils.getInstance().getLessonDbBeans()
                    .get(lesson.getParentIndex()).getSubs().get(lesson.getSubIndex()));
        }
    }

    private void rotateView(final int rotate) {
        // The flip has two halves. First the view shrinks by 0.4 and rotates `rotate` degrees;
        // then it swaps faces, scales back and rotates the same amount again. With 90 the Y
        // rotation goes 0→90→180, and with -90 it returns 180→90→0.
        ViewPropertyAnimator.animate(mRotateFl).scaleYBy(-0.4f).scaleXBy(-0.4f).setDuration(50);
        ViewPropertyAnimator.animate(mRotateFl).rotationYBy(rotate).setDuration(200)
                .setListener(new AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        super.onAnimationEnd(arg0);
                        if (isFront) {
                            isFront = false;
                            mTopLin.setVisibility(View.GONE);
                            mVideoFl.setVisibility(View.VISIBLE);
                        } else {
                            isFront = true;
                            mTopLin.setVisibility(View.VISIBLE);
                            mVideoFl.setVisibility(View.GONE);
                        }

                        ViewPropertyAnimator.animate(mRotateFl).scaleYBy(0.4f).scaleXBy(0.4f).setDuration(300);
                        ViewPropertyAnimator.animate(mRotateFl).rotationYBy(rotate)
                                .setListener(new AnimationListener() {
                                    @Override
                                    public void onAnimationEnd(Animator arg0) {
                                        super.onAnimationEnd(arg0);
                                        // The video starts only after the flip to the video face
                                        // has finished, and the audio is paused first so that both
                                        // never play at once.
                                        if (!isFront) {
                                            pausePlay();
                                            mVideoView.requestLayout();
                                            mVideoView.start();
                                        }
                                    }
                                }).setDuration(200);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.addbtn) {
            // Flipping to the video hides the translation button. Flipping back pauses the video
            // before the animation and restores the button.
            if (isFront) {
                rotateView(90);
                mFyTv.setVisibility(View.GONE);
                mPlayBtn.setImageResource(R.drawable.video_text_img);
            } else {
                mVideoView.pause();
                rotateView(-90);
                mFyTv.setVisibility(View.VISIBLE);
                mPlayBtn.setImageResource(R.drawable.video_play_img);
            }

        } else if (i == R.id.continue_btn) {
            // The audio is paused before startActivityByType moves on to the next study step.
            pausePlay();
            startActivityByType();

        } else if (i == R.id.answer_btn) {
            // Whether the translation is visible decides the toggle direction, and focus moves to
            // whichever text view remains in view.
            if (tranView.isShown()) {
                mFyTv.setText(R.string.text_show_fy_str);
                tranView.setVisibility(View.GONE);
                contentTv.setFocusable(true);
                contentTv.setFocusableInTouchMode(true);
                contentTv.requestFocus();
            } else {
                mFyTv.setText(R.string.text_hidden_fy_str);
                tranView.setVisibility(View.VISIBLE);
                tranView.setFocusable(true);
                tranView.setFocusableInTouchMode(true);
                tranView.requestFocus();
            }

        } else if (i == R.id.player_btn) {
            playMedia();

        }
    }

    private void playMedia() {
        // isPause alone decides whether the press plays or pauses.
        if (isPause) {
            play();
        } else {
            pausePlay();
        }
    }

    private void play() {
        // Does nothing until the text query has loaded textBase.
        if (textBase != null) {
            voicePlay(textBase.getAudio());
        }
    }

    private void seekTo(String audio) {
        // The seek happens only if the audio file exists under folder; otherwise isPause and the
        // player stay unchanged.
        if (StringUtil.isNotEmpty(audio)) {
            String s = folder + audio;
            File file = new File(s);
            if (file.exists()) {
                isPause = false;
                seekToAudio(s, true);
            }
        }
    }

    private void autoPlay(long time) {
        // Message 1 is handled by mHandler, which starts the audio after `time` if it is still
        // paused.
        mHandler.sendEmptyMessageDelayed(1, time);
    }

    private void voicePlay(String audio) {
        // The seek bar is enabled and the icon changed only when the file exists, so a missing
        // file leaves the UI in its paused state.
        if (StringUtil.isNotEmpty(audio)) {
            String s = folder + audio;
            File file = new File(s);
            if (file.exists()) {
                play(s);
                mPlayImgBtn.setImageResource(R.drawable.text_player);
                mediaSeekBar.setEnabled(true);
            }
        }
    }

    private void play(String addr) {
        // The parent starts from currentProgress, so playback resumes where it paused, or from 0
        // after a completion broadcast.
        isPause = false;
        playAudio(addr, true);
    }

    private void pausePlay() {
        // The seek bar is disabled while paused, so it can be dragged only during playback.
        isPause = true;
        mediaSeekBar.setEnabled(false);
        mPlayImgBtn.setImageResource(R.drawable.text_pause);
        pausePlayer();
    }

    @Override
    public void subFinish() {
        // The parent's subFinish does nothing; here it also finishes this activity.
        super.subFinish();
        finish();
    }

}
