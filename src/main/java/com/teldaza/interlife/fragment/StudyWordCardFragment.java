/*
 * Shows one vocabulary card that flips between a word face (pinyin, characters, picture,
 * translation) and a sentence face (the first example sentence and its translation), and
 * auto-plays the audio of whichever face is showing. The arguments supply the Word, a media folder
 * prefix and the card's position in the pager. Handler message 0 plays audio only when the card is
 * not paused and its position equals the hosting StudyWordActivity's current item, so only the
 * visible card speaks. Playback goes through the hosting StudyPlayAudioActivity, and the
 * "ACTION_PLAY_COMPLETE" local broadcast resets the horn icons.
 */
package com.teldaza.interlife.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.teldaza.interlife.R;
import com.teldaza.interlife.activity.StudyPlayAudioActivity;
import com.teldaza.interlife.activity.StudyWordActivity;
import com.teldaza.interlife.bean.Sentence;
import com.teldaza.interlife.bean.Translation;
import com.teldaza.interlife.bean.Word;
import com.teldaza.interlife.utils.AnimationListener;
import com.teldaza.interlife.utils.DensityUtil;
import com.teldaza.interlife.widget.PinyinView;
import com.teldaza.interlife.widget.StringUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.File;
import java.util.List;

@SuppressLint({"NewApi", "HandlerLeak"})
public class StudyWordCardFragment extends BaseTestFragment implements View.OnClickListener
{

	private Word word;
	// Prefix joined directly to audio and picture file names with no separator added, so it has to
	// carry its own trailing separator.
	private String folder;
	private ImageView mSentenceHolnImg, mWordHolnImg;
	private FrameLayout mRotateFl;
	private RelativeLayout mWordRel;
	private RelativeLayout mSentenceRel;
	private PinyinView mSentenceTv;
	// True while the word face shows; flipped only at the midpoint of rotateView and forced back
	// to true by resetAnimation, and it picks both the visible face and the audio to play.
	private boolean isFront = true;
	private boolean isPause = false; // 由于存在联播，所以当界面停止是声音也应该停止，用于区分此时停止状态
	private Handler mHandler;
	private int currentItem = 0;//此单词卡在StudyWordActivity中所在位置
	// Set to true by setVoiceImg when a horn animation starts and to false when the icons reset;
	// voicePlay uses it as a play/stop toggle.
	private boolean isPlay =false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		word = (Word) bundle.getSerializable("word");
		folder = bundle.getString("folder");
		currentItem=getArguments().getInt("point");
		// The handler has to exist before onCreateView, because initListener sends message 0
		// straight away.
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
		SimpleDraweeView mImg = (SimpleDraweeView) view.findViewById(R.id.study_word_top_img);
		mWordHolnImg = (ImageView) view.findViewById(R.id.word_holn_img);
        mSentenceHolnImg = (ImageView) view.findViewById(R.id.holn_img);
        TextView mSentenceSearchTV= ((TextView) view.findViewById(R.id.study_search_sentence));
        mSentenceSearchTV.setOnClickListener(this);

		// 设置内容
		if (word != null) {
			List<Sentence> sentences = word.getSentences();
			if (sentences != null && sentences.size() > 0) {
				Sentence sen = sentences.get(0);
				mSentenceTv.setHighLight(true);// 这里需要高亮单词
				mSentenceTv.setHightLightStr(word.getChinese());
				// PinyinView takes characters and pinyin joined by '^', and the word's own
				// characters are highlighted inside the sentence.
				mSentenceTv.setText(sen.getChinese() + "^" + sen.getPinyin());

				mSenFyView.setText(sen.getTranslation().getChinese().trim());
				String audio = sen.getAudio();

				// The sentence horn stays visible only when an audio name is set and that file
				// exists under folder.
				if (StringUtil.isEmpty(audio)) {
					mSentenceHolnImg.setVisibility(View.INVISIBLE);
				} else {
					File file = new File(folder + audio);
					if (!file.exists()) {
						mSentenceHolnImg.setVisibility(View.INVISIBLE);
					}
				}
			}else{
                // With no sentences the sentence face cannot be reached, which keeps the get(0)
                // calls in onClick and in the handler from running on an empty list.
                mSentenceSearchTV.setVisibility(View.GONE);
            }

			mPyView.setText(word.getPinyin());
			mHzView.setText(word.getChinese());
            mImg.setImageURI(Uri.parse("file://"+folder + word.getPicture()));

			Translation tran = word.getTranslation();
			if (tran != null) {
				String property = tran.getProperty();
				if (!TextUtils.isEmpty(property)) {

					// The span covers only the part of speech, e.g. property "n." with Chinese "书"
					// gives "n. 书", and characters 0 to 2 are drawn at 14sp.
					SpannableString str = new SpannableString(
							property + " " + tran.getChinese());
					str.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(14)), 0,
							property.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					mFyView.setText(str);
				} else {
					mFyView.setText(tran.getChinese());
				}
			}
		}
	}

	private void initListener(View view) {
		view.findViewById(R.id.study_search_word).setOnClickListener(this);
		
		mWordHolnImg.setOnClickListener(this);
        mSentenceHolnImg.setOnClickListener(this);

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mReceiver, new IntentFilter("ACTION_PLAY_COMPLETE"));
		
		// Auto-play on view creation; the handler's position check stops preloaded neighbour cards
		// from playing.
		mHandler.sendEmptyMessage(0);

	}

	private void initData(){
	}
	
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A card scrolled away is turned back to its word face so it reappears unflipped.
		if (!isVisibleToUser) { // 切换到其他界面，数据复位
			resetAnimation();
		}
	}

	// Cancels any running flip and removes its listener so the midpoint callback cannot toggle
	// isFront again, then undoes the angle with a zero-length rotation, e.g. rotationY 180 gets
	// rotationYBy(-180) and scale 0.6 gets scaleBy(0.4); nothing happens when the angle is already
	// 0.
	private void resetAnimation() {
		if (mRotateFl != null) {
			isFront = true;
			ViewPropertyAnimator.animate(mRotateFl).setListener(null).cancel();
			float rotate = mRotateFl.getRotationY();
			float scale = mRotateFl.getScaleX();
			if (rotate != 0) {
				if (rotate > 0) {
					rotate = rotate * -1;
				}else{
					rotate = Math.abs(rotate);
				}
				ViewPropertyAnimator.animate(mRotateFl).rotationYBy(rotate).setDuration(0);
				if (1 != scale) {
					scale = 1 - scale;
					ViewPropertyAnimator.animate(mRotateFl).scaleYBy(scale)
							.scaleXBy(scale).setDuration(0);
				}
				mWordRel.setVisibility(View.VISIBLE);
				mSentenceRel.setVisibility(View.GONE);
			}
		}
	}

	// 90代表翻转到背面显示句子，-90代表翻转到正面显示字词
	private void rotateView(final int rotate) {
		// Each flip shrinks the card by 0.4 and turns it by rotate, swaps faces at the midpoint,
		// then grows it back and turns it by rotate again, so one flip is 180 degrees in total.
		ViewPropertyAnimator.animate(mRotateFl).scaleYBy(-0.4f).scaleXBy(-0.4f)
				.setDuration(50);
		ViewPropertyAnimator.animate(mRotateFl).rotationYBy(rotate)
				.setDuration(200).setListener(new AnimationListener() {
					@Override
					public void onAnimationEnd(Animator animator) {
						super.onAnimationEnd(animator);
						if (isFront) {
							isFront = false;
							mWordRel.setVisibility(View.GONE);
							mSentenceRel.setVisibility(View.VISIBLE);
						} else {
							isFront = true;
							mWordRel.setVisibility(View.VISIBLE);
							mSentenceRel.setVisibility(View.GONE);
						}
						ViewPropertyAnimator.animate(mRotateFl)
								.scaleYBy(0.4f).scaleXBy(0.4f).setDuration(300);
						ViewPropertyAnimator.animate(mRotateFl)
								.rotationYBy(rotate)
								.setListener(new AnimationListener() {
									@Override
									public void onAnimationEnd(
											Animator animation) {
										super.onAnimationEnd(animation);
										// Stops the old face's audio first so isPlay is false;
										// otherwise voicePlay would treat the new message as a
										// stop request instead of playing the new face's audio.
										pausePlay();
										mHandler.sendEmptyMessage(0);
									}
								}).setDuration(200);
					}
				});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.study_search_sentence) {
			rotateView(90);

		} else if (id == R.id.study_search_word) {
			rotateView(-90);

		} else if (id == R.id.word_holn_img) {
            // A tap while audio is playing stops it rather than restarting it, because of the
            // toggle in voicePlay.
            String audio = word.getAudio();
            voicePlay(audio);

		} else if (id == R.id.holn_img) {
            String sentenceAudio = word.getSentences().get(0).getAudio();
            voicePlay(sentenceAudio);

		}
	}

	private void initHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// The cast requires the host to be StudyWordActivity; the sentence audio is
					// chosen when the back face is showing.
					if (!isPause&&currentItem == ((StudyWordActivity) getActivity())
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
	
	private void voicePlay(String audio) {
		// While playing, any call only stops playback and ignores the requested audio; otherwise
		// the icons are reset and the file plays only if it exists, animating the horn of the
		// current face.
		if(isPlay){ // 如果正在播放，就先停止播放
			pausePlay();
		}else if (StringUtil.isNotEmpty(audio)) {	
			setVoiceImg(null);
			String path = folder + audio;
			File file = new File(path);
			if (file.exists()) {
				if (isFront) {
					play(path, mWordHolnImg);
				} else {
					play(path, mSentenceHolnImg);
				}
			}
		}
	}
	
	// Null resets both horns and clears isPlay; a view gets the frame animation, which requires
	// horn_anim_list to inflate as an AnimationDrawable.
	private void setVoiceImg(ImageView voiceView){
		if(voiceView == null){
			isPlay = false;
			mWordHolnImg.setImageResource(R.drawable.horn_2);
			mSentenceHolnImg.setImageResource(R.drawable.horn_2);
		}
		if(voiceView != null){
			isPlay = true;
			voiceView.setImageResource(R.drawable.horn_anim_list);
			AnimationDrawable draw = (AnimationDrawable) voiceView.getDrawable();
			draw.start();
		}
	}

	private void play(String addr,ImageView img) {
		setVoiceImg(img);
		((StudyPlayAudioActivity) getActivity()).playAudio(addr, false);
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra counts as finished; while paused the broadcast is ignored, since
			// onPause has already reset the icons.
			if (intent.getAction().equals("ACTION_PLAY_COMPLETE")) {
				boolean result = intent.getBooleanExtra(
						"ACTION_PLAY_COMPLETE", true);
				if (result && !isPause) {
					setVoiceImg(null);
				}
			}
		}
	};

	@Override
	public void startPlayTask() {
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
		// Icons are reset before isPause is set, so later handler messages and completion
		// broadcasts do nothing until onResume clears it.
		setVoiceImg(null);
		isPause = true;
	}

	@Override
	public void showResult() {

	}

	@Override
	public void resetResult() {

	}
	
	private void pausePlay(){
		setVoiceImg(null);
		// The guard matters because this also runs from the flip animation callback, which can
		// fire after the fragment is detached and getActivity returns null.
		if(isAdded())
			((StudyPlayAudioActivity) getActivity()).pausePlayer();
	}
	
	@Override
	public void stopPlay() {
		pausePlay();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mRotateFl != null) {
			// The listener is removed before cancelling so that no end callback reaches the
			// handler after it is nulled below.
			ViewPropertyAnimator.animate(mRotateFl).setListener(null).cancel();
		}
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(mReceiver);
		}
	}
}
