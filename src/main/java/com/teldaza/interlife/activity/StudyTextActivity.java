/*
 * Shows a lesson checkpoint's text as a list of lines (speaker, text with pinyin, translation),
 * reads the lines aloud one after another, and can flip to a video face. The text is loaded from
 * the lesson database on a pool thread and passed to the main thread through mHandler message 0.
 * There it is parsed from '|'-separated fields into adapter items, and auto-play starts at row 0.
 * Playback runs as a loop: message 1 plays row currentPlay, then the ACTION_PLAY_COMPLETE local
 * broadcast advances currentPlay and re-posts message 1 after a delay, until the audio list runs
 * out. Tapping a row, onStop and the continue button switch auto-play off. Checkpoint progress is
 * written in the background on create and synced again in finish.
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
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldaza.interlife.R;
import com.teldaza.interlife.adapter.StudyTextAdapter;
import com.teldaza.interlife.bean.LessonBaseBean;
import com.teldaza.interlife.bean.LessonCheckPoint;
import com.teldaza.interlife.bean.LessonDbBean;
import com.teldaza.interlife.bean.TextBaseBean;
import com.teldaza.interlife.bean.TextItemBean;
import com.teldaza.interlife.db.LessonDataDbHelper;
import com.teldaza.interlife.db.LessonDbHelper;
import com.teldaza.interlife.utils.AnimationListener;
import com.teldaza.interlife.utils.Constant;
import com.teldaza.interlife.utils.DensityUtil;
import com.teldaza.interlife.utils.LessonUtils;
import com.teldaza.interlife.utils.StudyConstantUtils;
import com.teldaza.interlife.utils.ThreadPoolUtil;
import com.teldaza.interlife.widget.StringUtil;
import com.teldaza.interlife.widget.videoview.MediaController;
import com.teldaza.interlife.widget.videoview.VideoView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * playerState, playAudio and pausePlayer are inherited from StudyPlayAudioActivity; this class
 * only decides which row plays and when.
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class StudyTextActivity extends StudyPlayAudioActivity implements View.OnClickListener {
	private TextView mBackgroup;
	private ListView mTextLv;
	private FrameLayout mRotateFl, mVideoFl;
	private LinearLayout mTopLin;
	private RelativeLayout mVidelRel;
	private Button mContinueTv;
	private Button mFyTv;
	private VideoView mVideoView;

	// Null until the background query in getTextData returns; showData and the video face read it.
	private TextBaseBean textBase;
	// Checkpoint directory built as the study folder plus cpid plus a separator; voicePlay joins
	// audio file names onto it.
	private String folder;
	private List<TextItemBean> items;
	private StudyTextAdapter mAdapter;
	private ImageView mPlayBtn;
	// Audio file names, one per '|' segment; stays null when the text has no audio, which makes
	// play() a no-op.
	private String[] playStrs;
	// True while the text list face is shown, false while the video face is shown; rotateView
	// flips it halfway through the animation.
	private boolean isFront = true;
	// Index of the row being played or highlighted, -1 for none; showData moves it from -1 to 0 to
	// start auto-play.
	private int currentPlay = -1;
	// Starts true so the first load plays every line in order without a tap.
	private boolean isAutoPlay = true;
	// Set between onPause and onResume so queued play messages and nextPlay do nothing while the
	// activity is in the background.
	private boolean isPause = false;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_PLAY_COMPLETE")) {
				// The extra defaults to true, so a completion broadcast without it still advances.
				boolean result = intent.getBooleanExtra("ACTION_PLAY_COMPLETE", true);
				if (result) {
					// Keeps the current auto mode and refreshes the highlight before nextPlay
					// moves on.
					pausePlay(isAutoPlay);
					nextPlay();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		// initView must run first: it sets cpid and folder, which getTextData and voicePlay use,
		// and it reads the lesson extra that alterLessonCpointStatus and finish dereference.
		initView();
		initListener();
		saveUserLaterRecord();
		getTextData();
		this.setFinish(true);
		alterLessonCpointStatus();
	}

	private void initView() {
		orgId = getIntent().getStringExtra("courseParentId");
		lesson = (LessonBaseBean) getIntent().getSerializableExtra("lesson");
		TextView mTitle = (TextView) findViewById(R.id.couse_name);
		// The current checkpoint is taken from the shared StudyConstantUtils list at its current
		// index.
		LessonCheckPoint lcp = StudyConstantUtils.getInstance().getLessonCheckPoints().get(StudyConstantUtils.getInstance().getCurrentIndex());
		cpid = lcp.getCpid();
		mTitle.setText(lcp.getTranslation().getName());
		folder = StudyConstantUtils.getInstance().getFloder().append(cpid).append(File.separator).toString();
		mRotateFl = (FrameLayout) findViewById(R.id.rotate_fl);
		mVideoFl = (FrameLayout) findViewById(R.id.video_fl);
		mVidelRel = (RelativeLayout) findViewById(R.id.video_rel);
		mContinueTv = (Button) findViewById(R.id.continue_btn);
		mFyTv = (Button) findViewById(R.id.answer_btn);
		mVideoView = (VideoView) findViewById(R.id.study_videoview);
		mTopLin = (LinearLayout) findViewById(R.id.answer_lin);
		mTextLv = (ListView) findViewById(R.id.answer_lv);
		mBackgroup = (TextView) findViewById(R.id.answer_title);
		mPlayBtn = (ImageView) findViewById(R.id.addbtn);

		items = new ArrayList<TextItemBean>();
		mAdapter = new StudyTextAdapter(this, items);
		mTextLv.setAdapter(mAdapter);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 检测当前屏幕方向
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 隐藏标题栏
            findViewById(R.id.top_layout).setVisibility(View.GONE);
            findViewById(R.id.bottom_layout).setVisibility(View.GONE);
            findViewById(R.id.lin_loading).setVisibility(View.GONE);
            // In landscape the video fills the whole layout; the portrait branch restores a
            // 230dp-high, centered frame with 5dp top and bottom margins.
            mVideoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        } else {
            // 显示标题栏
            findViewById(R.id.top_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.lin_loading).setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(230));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.bottomMargin = DensityUtil.dip2px(5);
            params.topMargin = DensityUtil.dip2px(5);
            mVideoView.setLayoutParams(params);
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
				// nextCPoint stays null on the last checkpoint.
				if (cps.size() > currentIndex + 1) {
					nextCPoint = cps.get(currentIndex + 1);
				}
				// Skips the database write when the current checkpoint's status is already 2 or
				// more and the next one is absent or already at least 1; it also needs the lesson
				// DB beans to be loaded.
				if (sc.getLessonDbBeans() != null && (currentCpoint.getCpStatus() < 2 || (nextCPoint != null && nextCPoint.getCpStatus() < 1))) {
					LessonDbHelper mHelper = new LessonDbHelper(MyApplication.getInstance());
					// The sub-lesson record is looked up through the lesson's parentIndex and
					// subIndex.
					mHelper.saveCPointPro(MyApplication.getInstance().getUid(), currentCpoint, nextCPoint, StudyConstantUtils.getInstance().getLessonDbBeans().get(lesson.getParentIndex()).getSubs().get(lesson.getSubIndex()), cps.size());
					Intent intent = new Intent();
					intent.setAction("com.hs.life.lesson.cpoint.progress");
					intent.putExtra("flag", 0);
					// Flag 0 progress broadcast, sent only after the save.
					LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
				}
			}
		});
	}

	private void initListener() {
		mPlayBtn.setOnClickListener(this);
		mContinueTv.setOnClickListener(this);
		mFyTv.setOnClickListener(this);
		mTextLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any tap ends auto mode, so finishing this line won't advance to the next.
				isAutoPlay = false;
				// Tapping the current row while playerState is 0 stops it, and pausePlay(false)
				// clears currentPlay; any other tap jumps to that row.
				if (playerState == 0 && currentPlay == position) {
					pausePlay(isAutoPlay);
				} else {
					currentPlay = position;
					play();
				}
			}
		});
        mVideoView.setOnFullScreenListener(new VideoView.OnFullScreenListener() {
            @Override
            public void onFullScreenListener(boolean isFull) {
                if (isFull) {
                    // Forcing landscape triggers the orientation change that
                    // onConfigurationChanged handles by resizing the video.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    getWindow().setAttributes(params);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().setAttributes(params);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                }
            }
        });
		// Unregistered in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("ACTION_PLAY_COMPLETE"));

	}

	private void nextPlay() {
		// Advances only in auto mode, with the activity in the foreground and on the text face;
		// the next row plays after Constant.PAUSE_TIME_MEDIUM ms through message 1.
		if (!isPause && isAutoPlay && isFront) {
			currentPlay++;
			autoPlay(Constant.PAUSE_TIME_MEDIUM);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The video is only active on the back face, so it is paused or resumed only when isFront
		// is false.
		if (!isFront) {
			mVideoView.pause();
		}
		isPause = true;
		// Audio stops but the auto flag is kept; onResume clears isPause without restarting audio.
		pausePlay(isAutoPlay);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isFront) {
			mVideoView.resume();

		}
		isPause = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Resetting to -1 before pausePlay(false) clears the highlight and ends auto mode.
		currentPlay = -1;
		pausePlay(false);
	}

	private void getTextData() {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				LessonDataDbHelper mHelper = new LessonDataDbHelper(getBaseContext());
				String language = MyApplication.getInstance().getLanguage();
				textBase = mHelper.queryTextByCpid(language, cpid);
				// Copied into a local because onDestroy nulls mHandler; a result arriving after
				// destroy is dropped.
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
			if (msg.what == 0) {
				showData();
			} else if (msg.what == 1) {
				// Message 1 is ignored while paused or when no row is selected.
				if (!isPause && currentPlay > -1) {
					play();
				}
			}
		}
	};

	private void showData() {
		if (textBase != null) {
			String txtBackground = textBase.getTranslation().getBackground();
			if(TextUtils.isEmpty(txtBackground)){
				mBackgroup.setVisibility(View.GONE);
			}else{
				// Each '|' in the background text becomes a line break plus a tab.
				txtBackground = txtBackground.replace("|", "\n\t");
				mBackgroup.setText(txtBackground);
			}
			if (StringUtil.isEmpty(textBase.getVideo())) {
				mPlayBtn.setVisibility(View.INVISIBLE);
			} else {
				Log.e("videoPlay", "" + textBase.getVideo());
			}
			String playStr = textBase.getAudio();
			if (StringUtil.isNotEmpty(playStr)) {
				// '|' is escaped because String.split takes a regex.
				playStrs = playStr.split("\\|");
			}
			// pyStrs is indexed by i, so the pinyin needs at least as many segments as the text;
			// translations may have fewer.
			String[] hzStrs = textBase.getChinese().split("\\|");
			String[] pyStrs = textBase.getPinyin().split("\\|");
			String[] fyStrs = textBase.getTranslation().getChinese().split("\\|");
			int fyLength = fyStrs.length;
			int i = 0, size = hzStrs.length;
			for (; i < size; i++) {
				TextItemBean itemBean = new TextItemBean();
				String hzStr = hzStrs[i];
				String pyStr = pyStrs[i];
				// Full-width colons are normalised to ':' so both kinds split speaker from line.
				hzStr = hzStr.replace("：", ":");
				pyStr = pyStr.replace("：", ":");
				String[] names = hzStr.split(":");
				String[] pys = pyStr.split(":");
				// Example: "A:你好" with pinyin "A: nǐ hǎo" gives name "A" and pyName "你好^nǐ hǎo". A
				// line such as "A:" splits to one element because split drops trailing empty
				// strings, so it takes the single-segment branch.
				if (names.length > 1) {
					// A colon line wrapped in parentheses is a remark: the whole text plus the raw
					// pinyin, with no speaker name.
					if (judgeContain(hzStr)) {
						itemBean.setIsRemark(true);
						itemBean.setPyName(hzStr.trim() + (StringUtil.isEmpty(pyStr) ? "" : pyStr));
					} else {
						itemBean.setName(names[0].replace(" ", ""));
						itemBean.setPyName(names[1].trim() + (pys.length > 1 ? "^" + pys[1].trim() : ""));
					}
				} else if (names.length > 0) {
					// No colon: the whole text, plus "^" and the pinyin when the pinyin segment
					// isn't empty.
					itemBean.setPyName(names[0].trim() + (pys.length > 0 && !StringUtil.isEmpty(pys[0]) ? "^" + pys[0].trim() : ""));
					if (judgeContain(hzStr)) {
						itemBean.setIsRemark(true);
					}
				}
				if (fyLength > i) {
					String fyStr = fyStrs[i];
					if (StringUtil.isNotEmpty(fyStr)) {
						if (judgeContain(fyStr)) {
							itemBean.setFyName(fyStr);
						} else {
							// Parenthesised translations are kept whole; otherwise everything
							// after the first colon is kept, leading space included ("A: Hello"
							// gives " Hello").
							if (fyStrs[i].indexOf(":") != -1 && fyStrs[i].indexOf(":") < fyStrs[i].length()) {
								itemBean.setFyName(fyStrs[i].substring(fyStrs[i].indexOf(":") + 1));
							} else {
								itemBean.setFyName(fyStrs[i]);
							}
						}
					}

				}
				items.add(itemBean);
			}
			mAdapter.notifyDataSetChanged();
		}
		// Runs even when textBase is null; the play message then ends early in play() because
		// playStrs is null.
		currentPlay += 1;
		if (mHandler != null) {
			mHandler.sendEmptyMessage(1);
		}
	}

	private boolean judgeContain(String hzStr) {
		// True only when the string starts and ends with matching ASCII or full-width parentheses,
		// e.g. "(笑)"; an empty string gives false.
		if (hzStr.startsWith("(") && hzStr.endsWith(")")) {
			return true;
		} else if (hzStr.startsWith("（") && hzStr.endsWith("）")) {
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		mVideoView.stopPlayback();
		super.onDestroy();
		// Nulled after super.onDestroy so any background load finishing later skips showData.
		mHandler = null;
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);

		}
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish(); the per-sub sync uses the same null guard and lookup as
		// alterLessonCpointStatus.
		LessonUtils.getInstance().sysLessonproCpTask(lesson.getLid());
		if (StudyConstantUtils.getInstance().getLessonDbBeans() != null) {
			LessonUtils.getInstance().sysSingleLessonproTask(StudyConstantUtils.getInstance().getLessonDbBeans().get(lesson.getParentIndex()).getSubs().get(lesson.getSubIndex()));
		}
	}

	private void rotateView(final int rotate) {
		// The flip has two halves. The frame shrinks by 0.4 (1.0 to 0.6) and turns by rotate
		// degrees to edge-on; the faces are swapped; then it grows back and turns again. With 90
		// the total turn is 0 to 180, and with -90 it goes from 180 back to 0.
		ViewPropertyAnimator.animate(mRotateFl).scaleYBy(-0.4f).scaleXBy(-0.4f).setDuration(50l);
		ViewPropertyAnimator.animate(mRotateFl).rotationYBy(rotate).setDuration(200).setListener(new AnimationListener() {
			@Override
			public void onAnimationEnd(Animator animator) {
				super.onAnimationEnd(animator);
				if (isFront) {
					isFront = false;
					mTopLin.setVisibility(View.GONE);
					mVideoFl.setVisibility(View.VISIBLE);
				} else {
					isFront = true;
					mTopLin.setVisibility(View.VISIBLE);
					mVideoFl.setVisibility(View.GONE);
				}
				// Restores the scale that the first half took away.
				ViewPropertyAnimator.animate(mRotateFl).scaleYBy(0.4f).scaleXBy(0.4f).setDuration(300l);
				ViewPropertyAnimator.animate(mRotateFl).rotationYBy(rotate).setListener(new AnimationListener() {
					@Override
					public void onAnimationEnd(Animator animator) {
						super.onAnimationEnd(animator);
						if (!isFront) {
							// Reaching the video face stops audio but keeps the auto flag, so
							// returning to the text face can resume through message 1.
							pausePlay(isAutoPlay);
							mVideoView.setMediaController((MediaController) findViewById(R.id.mediacontroller));
							mVideoView.setMediaBufferingIndicator(findViewById(R.id.buffering_indicator));
							mVideoView.setVideoPath(textBase.getVideo());
							mVideoView.requestLayout();
							mVideoView.start();
						} else if (isAutoPlay) {
							mHandler.sendEmptyMessage(1);
						}
						// Re-enabled only here, because onClick disables the button so taps during
						// the animation can't start a second flip.
						mPlayBtn.setEnabled(true);
					}
				}).setDuration(200);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.addbtn) {
			if (isFront) {
				mPlayBtn.setEnabled(false);
				rotateView(90);
				mFyTv.setVisibility(View.GONE);
				mPlayBtn.setImageResource(R.drawable.video_text_img);
			} else {
				mPlayBtn.setEnabled(false);
				// The video is paused before the flip back; rotateView's second half only resumes
				// audio in auto mode.
				mVideoView.pause();
				rotateView(-90);
				mFyTv.setVisibility(View.VISIBLE);
				mPlayBtn.setImageResource(R.drawable.video_play_img);
			}

		} else if (i == R.id.continue_btn) {
			// pausePlay(false) ends auto mode and stops audio before the next study step is
			// opened.
			pausePlay(false);
			startActivityByType();

		} else if (i == R.id.answer_btn) {
			if (mAdapter == null) {
				return;
			}
			// Toggles translation visibility in the adapter and switches the button label to the
			// opposite action.
			if (mAdapter.isFy()) {
				mAdapter.setFy(false);
				mFyTv.setText(R.string.text_show_fy_str);
			} else {
				mAdapter.setFy(true);
				mFyTv.setText(R.string.text_hidden_fy_str);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	private void play() {
		if (playStrs == null || playStrs.length <= 0) {
			return;
		}
		int length = playStrs.length;
		// currentPlay may exceed the number of rows because the audio list is counted separately
		// from the text lines.
		if (currentPlay < length) {
			voicePlay(playStrs[currentPlay]);
		} else {
			if (isAutoPlay) {
				// Auto mode ends exactly one step past the last audio file: currentPlay resets to
				// -1 and the highlight clears.
				if (currentPlay == length) {
					isAutoPlay = false;
					currentPlay = -1;
					setView();
				}
			}
		}
	}

	private void setView() {
		// Receives -1 after a stop, or the playing row otherwise.
		mAdapter.setCurrentItem(currentPlay);
		mAdapter.notifyDataSetChanged();
	}

	private void autoPlay(long time) {
		// Re-posts message 1 after time ms; handleMessage checks isPause again when it fires.
		mHandler.sendEmptyMessageDelayed(1, time);
	}

	private void voicePlay(String audio) {
		if (StringUtil.isNotEmpty(audio)) {
			String s = folder + audio;
			File file = new File(s);
			// A missing file or an empty audio entry plays nothing and, in auto mode, skips to the
			// next row, so one gap doesn't stop the sequence.
			if (file.exists()) {
				play(s);
			} else {
				if (isAutoPlay) {
					nextPlay();
				}
			}
		} else {
			if (isAutoPlay) {
				nextPlay();
			}
		}

	}

	private void play(String addr) {
		mAdapter.setCurrentItem(currentPlay);
		if (isAutoPlay) {
			// getChildAt takes a visible-child index, hence the first visible position is
			// subtracted; a null view means the row is off screen.
			View view = mTextLv.getChildAt(currentPlay - mTextLv.getFirstVisiblePosition());
			int containerHeight = mRotateFl.getHeight();
			if (view != null) {
				int currentItemBottom = view.getBottom();
				int buttonContainerHeight = (findViewById(R.id.bottom_layout)).getHeight();
				// Available height is the rotating frame minus the bottom bar and the background
				// header. When the row's bottom reaches that limit, the row is scrolled to the
				// top.
				if (containerHeight - buttonContainerHeight - mBackgroup.getHeight() <= currentItemBottom) {
					mTextLv.smoothScrollToPositionFromTop(currentPlay, 0);
				}
			} else {
				mTextLv.smoothScrollToPositionFromTop(currentPlay, 0);
			}
		}
		mAdapter.notifyDataSetChanged();
		playAudio(addr, false);
	}

	// With isAuto false the selection is also cleared; with true the row stays highlighted so
	// nextPlay can advance from it.
	private void pausePlay(final boolean isAuto) {
		pausePlayer();
		isAutoPlay = isAuto;
		if (!isAutoPlay) {
			currentPlay = -1;
		}
		setView();
	}

	@Override
	public void subFinish() {
		// The inherited hook also closes this activity, which triggers the progress sync in
		// finish.
		super.subFinish();finish();
	}
}
