/*
 * Plays a text checkpoint. It loads the dialogue lines and audio file names for the current
 * checkpoint, lists them with pinyin and an optional translation, and plays the clips one after
 * another, with a flip to a video side. onCreate reads the checkpoint from StudyConstantUtils;
 * getTextData then queries the database on a pool thread and posts message 0 to mHandler. showData
 * builds the list and posts message 1 to start playback. Each ACTION_PLAY_COMPLETE broadcast
 * advances currentPlay and schedules the next message 1 while auto play is on. The handler, the
 * receiver, the lifecycle callbacks and the click handlers all share currentPlay, isAutoPlay,
 * isPause and isFront.
 */
package com.teldaza.life.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldaza.life.R;
import com.teldaza.life.adapter.StudyTextAdapter;
import com.teldaza.life.bean.LessonBaseBean;
import com.teldaza.life.bean.LessonCheckPoint;
import com.teldaza.life.bean.TextBaseBean;
import com.teldaza.life.bean.TextItemBean;
import com.teldaza.life.db.LessonDataDbHelper;
import com.teldaza.life.db.LessonDbHelper;
import com.teldaza.life.utils.AnimationListener;
import com.teldaza.life.utils.Constant;
import com.teldaza.life.utils.LessonUtils;
import com.teldaza.life.utils.StudyConstantUtils;
import com.teldaza.life.utils.ThreadPoolUtil;
import com.teldaza.life.widget.StringUtil;
import com.teldaza.life.widget.VideoView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class StudyTextActivity extends StudyPlayAudioActivity implements
		View.OnClickListener {
	private StudyTextAdapter mAdapter;
	private String[] playStrs;
	private LinearLayout mTopLin;
	private Button mContinueTv;
	private Button mFyTv;
	private ListView mTextLv;
	private TextView mBackgroup;
	// True while the text list is showing, and false after rotateView has flipped to the video
	// side.
	private boolean isFront = true;
	private FrameLayout mRotateFl;
	private RelativeLayout mVideoRel;
	private VideoView mVideoView;
	private String folder;// 资源文件夹名字
	private List<TextItemBean> items;
	private TextBaseBean textBase;
	private ImageView mPlayBtn;
	// Index into playStrs of the clip to play. -1 means nothing is queued, and message 1 is
	// ignored while it is -1.
	private int currentPlay = -1;
	// While true, each finished clip schedules the next one. Tapping a line, reaching the end or
	// stopping the screen clears it.
	private boolean isAutoPlay = true;
	private boolean isPause = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		initView();
		initListener();
		saveUserLaterRecord();
		getTextData();
		setFinish(true);
		alterLessonCpointStatus();
	}
	

	private void initView() {
		lesson = (LessonBaseBean) getIntent().getSerializableExtra("lesson");
		TextView mTitle = (TextView) findViewById(R.id.couse_name);
		// The checkpoint at the shared current index supplies cpid, the title and the audio
		// folder.
		LessonCheckPoint lcp = StudyConstantUtils.getInstance()
				.getLessonCheckPoints().get(StudyConstantUtils.getInstance().getCurrentIndex());
		cpid = lcp.getCpid();
		mTitle.setText(lcp.getTranslation().getName());
		// Audio names from the database are resolved against this path: the shared folder plus
		// cpid plus a separator.
		folder = StudyConstantUtils.getInstance().getFloder().append(cpid)
						.append(File.separator).toString();

		mRotateFl = (FrameLayout) findViewById(R.id.rotate_fl);
		mVideoRel = (RelativeLayout) findViewById(R.id.video_rel);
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
	
	/**
	 * 在后台修改数据库中检查点的状态
	 */
	private void alterLessonCpointStatus() {
		// Runs on a pool thread, so the database write does not block the UI.
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				StudyConstantUtils sc = StudyConstantUtils.getInstance();
				List<LessonCheckPoint> cps = sc.getLessonCheckPoints();
				int currentIndex = sc.getCurrentIndex();
				LessonCheckPoint currentCpoint = cps.get(currentIndex);
				LessonCheckPoint nextCPoint = null;
				if(cps.size() > currentIndex+1) {
					nextCPoint = cps.get(currentIndex+1);
				}
				//只要当前检测点状态小于2，或者下一个检测点不为空切小于1，数据库就需要更改。
				if(currentCpoint.getCpStatus()<2 || nextCPoint!=null && nextCPoint.getCpStatus()<1) {
					// Because && binds tighter than ||, a current status of 2 with a next
					// checkpoint at 0 still writes. A current status of 2 with the next at 1, or
					// with no next checkpoint, skips both the write and the broadcast.
					LessonDbHelper mHelper = new LessonDbHelper(MyApplication.getInstance());
					mHelper.saveCPointPro(MyApplication.getInstance().getUid(), 
							currentCpoint, nextCPoint, (LessonBaseBean)StudyConstantUtils.getInstance().getLessonDbBeans()
							.get(lesson.getParentIndex()).getSubs().get(lesson.getSubIndex()), cps.size());
					
					// The progress broadcast with flag 0 is sent only after the write has
					// finished.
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
		mTextLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a line plays only that clip, because auto chaining is switched off
				// first.
				isAutoPlay = false;
				currentPlay = position;
				play();
			}
		});

		// Unregistered in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mReceiver, new IntentFilter("ACTION_PLAY_COMPLETE"));
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The video view is paused only while the video side is showing.
		if (!isFront) {
			 mVideoView.onPause();
		}
		isPause = true;
		// Passing the current isAutoPlay leaves both the mode and the clip index unchanged, while
		// playback stops.
		pausePlay(isAutoPlay);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isFront) {
			mVideoView.onResume();
		} 
		isPause = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the index and the auto mode means the sequence does not continue when the
		// screen comes back.
		currentPlay = -1;
		pausePlay(false);
	}

	private void getTextData() {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				LessonDataDbHelper mHelper = new LessonDataDbHelper(
						getBaseContext());
				String language = MyApplication.getInstance()
						.getLanguage();
				textBase = mHelper.queryTextByCpid(language, cpid);
				// A local copy is taken because onDestroy sets mHandler to null; the check keeps a
				// finished query from posting to a destroyed screen.
				Handler handler = mHandler;
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
			}
		});
	}

	private void showData() {
		// Each field is split on "|", so index i in every array refers to the same dialogue line.
		if (textBase != null) {
			mBackgroup.setText(textBase.getTranslation().getBackground());
			String playStr = textBase.getAudio();
			if(StringUtil.isNotEmpty(playStr)) {
				// If the audio field is empty, playStrs stays null and play() does nothing.
				playStrs = playStr.split("\\|");
			}
			
			String[] hzStrs = textBase.getChinese().split("\\|");

			String[] pyStrs = textBase.getPinyin().split("\\|");

			String[] fyStrs = textBase.getTranslation().getChinese()
					.split("\\|");
			int size = hzStrs.length;
			for (int i = 0; i < size; i++) {
				TextItemBean itemBean = new TextItemBean();
				String hzStr = hzStrs[i];
				String pyStr = pyStrs[i];
				// Full-width colons become ASCII colons, so "A：你好" and "A:你好" split the same way.
				hzStr = hzStr.replace("：", ":");
				pyStr = pyStr.replace("：", ":");
				String[] names = hzStr.split(":");
				// With "A:你好" and pinyin "A: nǐ hǎo", the item gets name "A" and pyName "你好^nǐ
				// hǎo". A line with no colon adds an empty item, which keeps the list aligned with
				// the audio index.
				if (names.length > 1) {
					String fyStr = fyStrs[i];
					if (StringUtil.isNotEmpty(fyStr)) {
						String[] fs = fyStrs[i].split(":");
						// A translation line with no colon gives an empty translation.
						itemBean.setFyName(fs.length > 1 ? fs[1] : "");
					}
					itemBean.setName(names[0].replace(" ",""));
					itemBean.setPyName(new StringBuilder(names[1].trim()).append("^").append(
							pyStr.split(":")[1].trim()).toString());
					
				}
				items.add(itemBean);
			}
			
			mAdapter.notifyDataSetChanged();
		}
		
		// This moves currentPlay from -1 to 0, so message 1 plays the first clip. It runs even
		// when textBase is null, in which case play() finds no clips.
		currentPlay++;
		mHandler.sendEmptyMessage(1);
	}


	@Override
	protected void onDestroy() {
		mVideoView.stopPlayback();
		super.onDestroy();
		// Nulling the handler makes a query still running in getTextData skip its post.
		mHandler = null;
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					mReceiver);
		}
		
	}

	@Override
	public void finish() {
		super.finish();
		// The lesson id and the shared bean at the lesson's indices are handed to LessonUtils. The
		// second call is skipped when the shared list is null.
		LessonUtils.getInstance().sysLessonproCpTask(
				lesson.getLid());
		if(StudyConstantUtils.getInstance().getLessonDbBeans() != null) {
			LessonUtils.getInstance().sysSingleLessonproTask((LessonBaseBean)StudyConstantUtils.getInstance().getLessonDbBeans()
					.get(lesson.getParentIndex()).getSubs().get(lesson.getSubIndex()));
		}
		
	}
	
	/**
	 * @param rotate
	 *            90,-90
	 */
	private void rotateView(final int rotate) {
		// The panel shrinks by 0.4 and turns 90 degrees. At the edge-on point, the end listener
		// swaps which side is visible, then the panel grows back and turns a further 90 degrees. A
		// rotate of 90 flips to the video side, and -90 flips back.
		ViewPropertyAnimator.animate(mRotateFl).scaleYBy((float) -0.4)
				.scaleXBy((float) -0.4).setDuration(50);
		ViewPropertyAnimator.animate(mRotateFl).rotationYBy(rotate)
				.setDuration(200).setListener(new AnimationListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						if (isFront) {
							isFront = false;
							mTopLin.setVisibility(View.GONE);
							mVideoRel.setVisibility(View.VISIBLE);
						} else {
							isFront = true;
							mTopLin.setVisibility(View.VISIBLE);
							mVideoRel.setVisibility(View.GONE);
						}
						ViewPropertyAnimator.animate(mRotateFl)
								.scaleYBy((float) 0.4).scaleXBy((float) 0.4)
								.setDuration(300);
						ViewPropertyAnimator
								.animate(mRotateFl)
								.rotationYBy(rotate)
								.setListener(new AnimationListener() {
									@Override
									public void onAnimationEnd(Animator animation) {
										super.onAnimationEnd(animation);
										if (!isFront) {
											// On the video side, audio stops but keeps its mode,
											// so that flipping back with auto play on resumes the
											// sequence at the same index.
											pausePlay(isAutoPlay);
											mVideoView.start(textBase.getVideo());
										} else if(isAutoPlay){
											// Back on the text side, auto play resumes from the
											// kept currentPlay.
											mHandler.sendEmptyMessage(1);
										}
									}
								}).setDuration(200);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.answer_btn:
			if (mAdapter != null) {
				// This toggles whether the adapter shows translations and keeps the button label
				// in step.
				if (mAdapter.isFy()) {
					mAdapter.setFy(false);
					mFyTv.setText(R.string.text_show_fy_str);
				} else {
					mAdapter.setFy(true);
					mFyTv.setText(R.string.text_hidden_fy_str);
				}
				mAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.continue_btn:
			// Audio is fully stopped, with auto play off, before the next screen starts.
			pausePlay(false);
			startActivityByType();
			break;
		case R.id.addbtn:
			if (isFront) {
				rotateView(90);
				mFyTv.setVisibility(View.GONE);
				mPlayBtn.setImageResource(R.drawable.video_text_img);
			} else {
				// The video is reset before the flip back so that it does not keep playing behind
				// the list.
				mVideoView.resetPlayback();
				rotateView(-90);
				mFyTv.setVisibility(View.VISIBLE);
				mPlayBtn.setImageResource(R.drawable.video_play_img);
			}
			break;
		}

	}

	private void play() {
		if (playStrs != null && playStrs.length > 0) {
			int length = playStrs.length;
			// Any index below the clip count plays that clip. When auto play reaches one past the
			// last clip, the sequence ends. With 3 clips, after clip 2 finishes the receiver
			// raises the index to 3, and 3 == length turns auto play off, sets the index to -1 and
			// refreshes the highlight.
			if (currentPlay < length) {
				voicePlay(playStrs[currentPlay]);
			} else if (isAutoPlay && currentPlay == length) {
				isAutoPlay = false;
				currentPlay = -1;
				setView();
			}
		}

	}

	private void setView(){
		// This passes currentPlay, including -1, to the adapter as the item to highlight.
		mAdapter.setCurrentItem(currentPlay);
		mAdapter.notifyDataSetChanged();
	}
	
	private void autoPlay(long time) {
		mHandler.sendEmptyMessageDelayed(1, time);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 means the text data is loaded. Message 1 means play currentPlay, and it is
			// ignored while paused or while the index is -1.
			if (msg.what == 0) {
				StudyTextActivity.this.showData();
			} else if (msg.what == 1) {
				if (!isPause && currentPlay > -1 ) {
					play();
				}
			}

		}
	};

	private void voicePlay(String audio) {
		if (StringUtil.isNotEmpty(audio)) {
			// An empty name, or a file that is not on disk, is skipped without playing anything.
			String s = new StringBuilder(folder).append(audio).toString();
			File file = new File(s);
			if (file.exists()) {
				play(s);
			}
		}
	}

	private void play(String addr) {
		// The row is highlighted before the audio starts, so the list marks the line being heard.
		mAdapter.setCurrentItem(currentPlay);
		mAdapter.notifyDataSetChanged();
		playAudio(addr);
	}

	private void pausePlay(boolean isAuto) {
		pausePlayer();
		isAutoPlay = isAuto;
		// Only a non-auto stop clears the index; an auto pause keeps it so that playback can
		// resume.
		if (!isAutoPlay) {
			currentPlay = -1;
		}
		setView();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_PLAY_COMPLETE")) {
				// A missing extra counts as true, that is, a completed clip.
				boolean result = intent.getBooleanExtra(
						"ACTION_PLAY_COMPLETE", true);
				if (result) {
					pausePlay(isAutoPlay);
					if (!isPause && isAutoPlay && isFront) {
						// The next clip is chained only while the screen is not paused, auto play
						// is on and the text side is showing. It is scheduled after
						// Constant.PAUSE_TIME_MEDIUM.
						currentPlay++;
						autoPlay(Constant.PAUSE_TIME_MEDIUM);
					}
				}
			}
		}
	};
	
	@Override
	public void subFinish() {
		super.subFinish();
		// Going through finish() also runs the LessonUtils calls in the finish override.
		finish();
	}
}
