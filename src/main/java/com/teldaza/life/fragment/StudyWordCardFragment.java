/*
 * Shows a flip card for one word: the front holds the word's pinyin, characters, translation and
 * picture, and the back holds its first example sentence with the word highlighted. The search
 * buttons turn the card in two half turns and swap faces at the midpoint. The card then stops
 * playback and posts message 0, so the handler plays the audio of the side now showing. Playback
 * runs in the host activity. The horn icons animate while isPlay is set and are reset by
 * setVoiceImg(null) on pause, on a completion broadcast or before new audio.
 */
package com.teldaza.life.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldaza.life.R;
import com.teldaza.life.activity.MyApplication;
import com.teldaza.life.activity.StudyPlayAudioActivity;
import com.teldaza.life.activity.StudyWordActivity;
import com.teldaza.life.bean.Sentence;
import com.teldaza.life.bean.Translation;
import com.teldaza.life.bean.Word;
import com.teldaza.life.utils.AnimationListener;
import com.teldaza.life.utils.ImageLoderUtil;
import com.teldaza.life.widget.PinyinView;
import com.teldaza.life.widget.PorterImageView.PorterShapeImageView;
import com.teldaza.life.widget.StringUtil;
import com.nineoldandroids.animation.Animator;

import static com.nineoldandroids.view.ViewPropertyAnimator.animate;

import java.io.File;
import java.util.List;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class StudyWordCardFragment extends BaseTestFragment implements
		View.OnClickListener {
	private RelativeLayout mWordRel, mSentenceRel;
	private PinyinView mSentenceTv;
	private Word word;
	// File paths are built by joining this prefix and a file name directly, with no separator
	// added.
	private String folder;
	
	private FrameLayout mRotateFl;
	// True while the word side faces up; it picks which audio the handler plays and which horn
	// animates, and it flips at the midpoint of each turn.
	private boolean isFront = true;
	private ImageView mWordHolnImg, mSentenceHolnImg;
	private Handler mHandler;
	// Set between onPause and onResume; it blocks auto-play and keeps completion broadcasts from
	// touching the icons.
	private boolean isPause = false;
	// This card's page position from the "point" argument, compared with the activity's current
	// item so that only the page on screen auto-plays.
	private int currentItem = 0;
	// Tracks whether a horn is animating; voicePlay treats a call while it is set as a request to
	// stop.
	private boolean isPlay = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		word = (Word) bundle.getSerializable("word");
		folder = bundle.getString("folder");
		currentItem = getArguments().getInt("point");
		// Created here, before onCreateView, because initListener posts to it.
		initHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_study_wordcard,
				container, false);
		initView(view);
		initListener(view);
		initData();
		return view;
	}

	private void initView(View view) {
		mRotateFl = (FrameLayout) view.findViewById(R.id.rotate_fl);
		mWordRel = (RelativeLayout) view.findViewById(R.id.word_rel);
		TextView mPyView = (TextView) view.findViewById(R.id.word_py_tv);
		TextView mHzView = (TextView) view.findViewById(R.id.word_hz_tv);
		TextView mFyView = (TextView) view.findViewById(R.id.word_fy_tv);
		TextView mSenFyView = (TextView) view.findViewById(R.id.bottom_sentence_sv);
		mSentenceRel = (RelativeLayout) view.findViewById(R.id.sentence_rel);
		mSentenceTv = (PinyinView) view.findViewById(R.id.sentence_tv);
		
		PorterShapeImageView mImg = (PorterShapeImageView)view.findViewById(R.id.study_word_top_img);
		mWordHolnImg = (ImageView) view.findViewById(R.id.word_holn_img);
		mSentenceHolnImg = (ImageView) view.findViewById(R.id.holn_img);
		TextView mSentenceSearchTV = (TextView)view.findViewById(R.id.study_search_sentence);
		mSentenceSearchTV.setOnClickListener(this);
		if (word != null) {
			List<Sentence> sentences = word.getSentences();
			//没有例句时隐藏句子搜索
			if (sentences != null && sentences.size() > 0) {
				Sentence sen = sentences.get(0);
				mSentenceTv.setHighLight(true);
				mSentenceTv.setHightLightStr(word.getChinese());
				// PinyinView takes the characters and the pinyin joined by a caret.
				mSentenceTv.setText(sen.getChinese() + "^" + sen.getPinyin());
				mSenFyView.setText(sen.getTranslation().getChinese().trim());
				String audio = sen.getAudio();
				if(StringUtil.isEmpty(audio)){
					mSentenceHolnImg.setVisibility(View.INVISIBLE);
				}else{
					// The sentence horn stays visible only when the audio name is non-empty and
					// that file exists under folder.
					if(!new File(folder+audio).exists()){
						mSentenceHolnImg.setVisibility(View.INVISIBLE);
					}
				}
			}else{
				mSentenceSearchTV.setVisibility(View.GONE);
			}
			mPyView.setText(word.getPinyin());
			mHzView.setText(word.getChinese());
			MyApplication.getInstance().getImageLoader().displayImage("file://" + folder
					+ word.getPicture(), mImg, ImageLoderUtil.getImageOptions(R.drawable.img_placeholder));
			Translation tran = word.getTranslation();
			if (tran != null) {
				String cx = tran.getProperty();
				// With a part of speech, e.g. "n." and "book", the line reads "n. book"; otherwise
				// it shows only the translation.
				if (!TextUtils.isEmpty(cx)) {
					mFyView.setText(cx + " " + tran.getChinese());
				} else {
					mFyView.setText(tran.getChinese());
				}
			}
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_PLAY_COMPLETE")) {
				// The extra defaults to true, so a broadcast without it still resets both horns
				// unless the fragment is paused.
				boolean result = intent.getBooleanExtra("ACTION_PLAY_COMPLETE",
						true);
				if (result && !isPause) {
					setVoiceImg(null);
				}
			}
		}
	};

	private void initListener(View view) {
		view.findViewById(R.id.study_search_word).setOnClickListener(this);
		mWordHolnImg.setOnClickListener(this);
		mSentenceHolnImg.setOnClickListener(this);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mReceiver, new IntentFilter("ACTION_PLAY_COMPLETE"));
		// Asks for the word audio as soon as the view is built; the handler plays it only if this
		// page is current.
		mHandler.sendEmptyMessage(0);
	}

	private void initData() {

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Leaving the page turns the card back to its word side.
		if (!isVisibleToUser) {
			resetAnimation();
		}
	}

	// Cancels any running turn with its end listener detached, so the faces are not swapped again.
	// It then undoes the rotation and shrink in zero-length steps. The angle is negated: 180 gives
	// rotationYBy(-180), and -180 gives +180. A scale of 0.6 gives scaleBy(0.4), back to 1.
	// Nothing is undone when the rotation is already 0.
	private void resetAnimation() {
		if (mRotateFl != null) {
			isFront = true;
			animate(mRotateFl).setListener(null).cancel();
			float rotate = mRotateFl.getRotationY();
			float scale = mRotateFl.getScaleX();
			if (rotate != 0) {
				if (rotate > 0) {
					rotate = rotate * -1;
				} else {
					rotate = Math.abs(rotate);
				}
				animate(mRotateFl).rotationYBy(rotate).setDuration(0);
				if (1 != scale) {
					scale = 1 - scale;
					animate(mRotateFl).scaleYBy(scale).scaleXBy(scale)
							.setDuration(0);
				}
				mWordRel.setVisibility(View.VISIBLE);
				mSentenceRel.setVisibility(View.GONE);
			}
		}
	}

	// Shrinks the card by 0.4 and turns it by the given angle. When that half turn ends, the faces
	// swap, the card grows back by 0.4 and turns the same angle again. So 90 gives a 180-degree
	// flip and -90 turns it back.
	private void rotateView(final int rotate) {
		animate(mRotateFl).scaleYBy(-0.4f).scaleXBy(-0.4f).setDuration(50);
		animate(mRotateFl).rotationYBy(rotate).setDuration(200)
				.setListener(new AnimationListener() {
					@Override
					public void onAnimationEnd(Animator arg0) {
						super.onAnimationEnd(arg0);
						if (isFront) {
							isFront = false;
							mWordRel.setVisibility(View.GONE);
							mSentenceRel.setVisibility(View.VISIBLE);
						} else {
							isFront = true;
							mWordRel.setVisibility(View.VISIBLE);
							mSentenceRel.setVisibility(View.GONE);
						}
						animate(mRotateFl).scaleYBy(0.4f).scaleXBy(0.4f)
								.setDuration(300);
						animate(mRotateFl).rotationYBy(rotate)
								.setListener(new AnimationListener() {
									@Override
									public void onAnimationEnd(Animator arg0) {
										super.onAnimationEnd(arg0);
										// Stopping first clears isPlay, so the handler's voicePlay
										// starts the new side's audio instead of treating the call
										// as a stop.
										pausePlay();
										if (mHandler != null) {
											mHandler.sendEmptyMessage(0);
										}
									}

								}).setDuration(200);
					}
				});

	}

	@Override
	public void onClick(View v) {
		// The two search buttons turn in opposite directions: +90 toward the sentence and -90 back
		// to the word.
		switch (v.getId()) {
		case R.id.holn_img:
			Sentence sentence = word.getSentences().get(0);
			String sentenceAudio = sentence.getAudio();
			voicePlay(sentenceAudio);
			break;
		case R.id.study_search_sentence:
			rotateView(90);
			break;
		case R.id.word_holn_img:
			String audio = word.getAudio();
			voicePlay(audio);
			break;

		case R.id.study_search_word:
			rotateView(-90);
			break;

		default:
			break;
		}
	}
	
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message 0 plays the word audio on the front or the first sentence's audio on the
				// back, only when not paused and this position equals the activity's current item;
				// the cast needs a StudyWordActivity host.
				if (msg.what == 0) {
					if (!isPause
							&& currentItem == ((StudyWordActivity) getActivity())
									.getCurrentItem()) {
						String audio = word.getAudio();
						if (!isFront) {
							audio = word.getSentences().get(0).getAudio();
						}
						voicePlay(audio);
					}
				}
			}
		};
	}
	
	// Acts as a toggle: while a horn animates it stops playback. Otherwise it resets both horns
	// and, if folder plus the name is an existing file, plays it with the visible side's horn
	// animating. Empty names and missing files leave nothing playing.
	private void voicePlay(String audio) {
		if (isPlay) {
			pausePlay();
		} else {
			if (StringUtil.isNotEmpty(audio)) {
				setVoiceImg(null);
				String s = folder + audio;
				File file = new File(s);
				if (file.exists()) {
					if (isFront) {
						play(s, mWordHolnImg);	
					} else {
						play(s, mSentenceHolnImg);	
					}

				}

			}
		}

	}
	
	// A null view resets both horns to the still image and clears isPlay; a given view gets the
	// animation list started and sets isPlay.
	private void setVoiceImg(ImageView voiceView) {
		if (voiceView == null) {
			isPlay = false;
			mWordHolnImg.setImageResource(R.drawable.horn_2);
			mSentenceHolnImg.setImageResource(R.drawable.horn_2);
		}
		if (voiceView != null) {
			isPlay = true;
			voiceView.setImageResource(R.drawable.horn_anim_list);
			AnimationDrawable draw = (AnimationDrawable) voiceView
					.getDrawable();
			draw.start();
		}
	}

	private void play(String addr, ImageView img) {
		// The icon starts before the host, cast to StudyPlayAudioActivity, is asked to play the
		// path.
		setVoiceImg(img);
		((StudyPlayAudioActivity) getActivity()).playAudio(addr);
	}
	
	
	@Override
	public void showResult() {
	}

	@Override
	public void resetResult() {
	}

	@Override
	public void startPlayTask() {
		// Called when this page should start its audio; the handler still checks the position and
		// the pause state.
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		isPause = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Icons are reset here because completion broadcasts are ignored once isPause is set.
		setVoiceImg(null);
		isPause = true;
	}

	private void pausePlay() {
		setVoiceImg(null);
		// Skipped when the fragment is not attached, since there is then no host player to pause.
		if(isAdded()){
			((StudyPlayAudioActivity) getActivity()).pausePlayer();
		}
	}

	@Override
	public void stopPlay() {
		pausePlay();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A null handler makes the flip listener skip its post after destruction.
		mHandler = null;
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(mReceiver);
		}
	}
}
