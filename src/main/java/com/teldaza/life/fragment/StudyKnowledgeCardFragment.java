/*
 * Shows one knowledge card with a front side (title, a quote with pinyin, a description and its
 * translation) and a back side listing example sentences and grammar notes. onCreate reads the
 * Knowledge object from the fragment arguments, and onCreateView binds views, listeners and data
 * in that order. Tapping either search control flips the card through rotateView, and isFront
 * records which side is showing. When the page stops being visible to the user, resetAnimation
 * snaps the card back to its front side without animating.
 */
package com.teldaza.life.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldaza.life.R;
import com.teldaza.life.bean.Grammar;
import com.teldaza.life.bean.Knowledge;
import com.teldaza.life.bean.KnowledgeSentence;
import com.teldaza.life.bean.Translation;
import com.teldaza.life.utils.AnimationListener;
import com.teldaza.life.widget.PinyinView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.List;

@SuppressLint("NewApi")
public class StudyKnowledgeCardFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * True while mWordRel (the front side) is showing; only the flip's end listener and
	 * resetAnimation change it.
	 */
	private boolean isFront = true;
	private FrameLayout mRotateFl;
	private RelativeLayout mWordRel;
	private RelativeLayout mSentenceRel;
	private LinearLayout sentenceShowLin;
	
	private TextView mTitle;
	private PinyinView mQuote;
	private TextView mFyQuote;
	private TextView mDesTv;
	private TextView mDesfyTv;
	private Knowledge knowledge;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with an arguments Bundle, since b is used without a null
		// check; a missing "knowledge" entry leaves knowledge null and initData then binds
		// nothing.
		Bundle b = getArguments();
		knowledge = (Knowledge) b.getSerializable("knowledge");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_study_knowledgecard, container, false);
		initView(rootView);
		initListener(rootView);
		initData();
		return rootView;
	}
	
	private void initView(View rootView){
		mRotateFl = (FrameLayout) rootView.findViewById(R.id.rotate_fl);
		mWordRel = (RelativeLayout) rootView.findViewById(R.id.word_rel);
		mSentenceRel = (RelativeLayout) rootView.findViewById(R.id.sentence_rel);
		sentenceShowLin = (LinearLayout) rootView.findViewById(R.id.sentence_show_lin);
		mDesTv = (TextView) rootView.findViewById(R.id.kd_descption_tv);
		mDesfyTv = (TextView) rootView.findViewById(R.id.kd_descptionf_tv);
		mTitle = (TextView) rootView.findViewById(R.id.kd_title_tv);
		mQuote = (PinyinView) rootView.findViewById(R.id.kd_quote_tv);
		mFyQuote = (TextView) rootView.findViewById(R.id.kd_quotefy_tv);
	}
	
	private void initListener(View rootView) {
		rootView.findViewById(R.id.study_search_sentence).setOnClickListener(this);
		rootView.findViewById(R.id.study_search_word).setOnClickListener(this);
	}
	
	private void initData(){
		if(knowledge!=null){
			String title = knowledge.getTitle();
			// The title view stays in its layout-default visibility unless a non-empty title
			// arrives.
			if(!TextUtils.isEmpty(title)){
				mTitle.setVisibility(View.VISIBLE);
				mTitle.setText(title);
			}
			// Chinese text and its pinyin are joined with a caret, the single-string form every
			// PinyinView in this file is given.
			mQuote.setText(knowledge.getQuote()+"^"+knowledge.getQpinyin());
			mDesTv.setText(knowledge.getDescription());
			Translation tran = knowledge.getTranslation();
			// Without a translation, the translated description and quote views keep their layout
			// defaults.
			if(tran!=null){
				mDesfyTv.setText(tran.getDescription());
				String quote = tran.getQuote();
				if(!TextUtils.isEmpty(quote)){
					mFyQuote.setVisibility(View.VISIBLE);
					mFyQuote.setText(tran.getQuote());
				}
			}
			// The back side is filled only when knowledge is present.
			addSentence();
		}
	}
	
	/**
	 * Fills the back side in a fixed order: every standalone example sentence first, then for each
	 * grammar item its translated description followed by its own example sentences, all appended
	 * to the one sentenceShowLin container.
	 */
	private void addSentence() {
		List<KnowledgeSentence> sentences = knowledge.getSentences();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		if(sentences!=null&&sentences.size()>0){
			for(KnowledgeSentence knowledgeSentence:sentences){
				// Inflated with a null parent, so each row is attached only by the addView call
				// below.
				View view = inflater.inflate(R.layout.item_knowledge_sentence, null);
				TextView fy = (TextView) view.findViewById(R.id.kd_sentencefy_tv);
				PinyinView py = (PinyinView) view.findViewById(R.id.kd_sentence_py_tv);
				fy.setText(knowledgeSentence.getTranslation().getChinese());
				py.setText(knowledgeSentence.getChinese()+"^"+knowledgeSentence.getPinyin());
				sentenceShowLin.addView(view);
			}
		}
		List<Grammar> grammars = knowledge.getGrammar();
		if(grammars!=null&&grammars.size()>0){
			for(Grammar grammar:grammars){
				View view = inflater.inflate(R.layout.item_knowledge_sentence_grammar, null);
				TextView grammarTv = (TextView) view.findViewById(R.id.kd_grammar_tv);
				grammarTv.setText(grammar.getTranslation().getDescription());
				sentenceShowLin.addView(view);
				List<KnowledgeSentence> l = grammar.getSentences();
				if(l!=null&&l.size()>0){
					for(KnowledgeSentence knowledgeSentence:l){
						View gview = inflater.inflate(R.layout.item_knowledge_sentence, null);
						TextView fy = (TextView) gview.findViewById(R.id.kd_sentencefy_tv);
						PinyinView py = (PinyinView) gview.findViewById(R.id.kd_sentence_py_tv);
						fy.setText(knowledgeSentence.getTranslation().getChinese());
						py.setText(knowledgeSentence.getChinese()+"^"+knowledgeSentence.getPinyin());
						sentenceShowLin.addView(gview);
					}
				}
			}
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Resets only when the page leaves view, so the next time it is shown it starts on its
		// front side.
		if (!isVisibleToUser) {
			resetAnimation();
		}
	}
	
	// Instantly undo any rotation/scale so the card shows its front side again.
	private void resetAnimation() {
		// mRotateFl is null until onCreateView has run, and the visibility hint can arrive before
		// that.
		if(mRotateFl!=null){
			isFront = true;
			// The end listener is cleared before cancelling so a half-finished flip cannot swap
			// the sides again after this reset.
			ViewPropertyAnimator.animate(mRotateFl).setListener(null).cancel();
			float rotate = mRotateFl.getRotationY();
			float scale = mRotateFl.getScaleX();
			// Negating the current angle undoes it: after one full flip the angle is -180 or 180,
			// and rotating by 180 or -180 returns it to 0.
			if(rotate!=0){
				if(rotate>0){
					rotate = rotate*-1;
				}else{
					rotate = Math.abs(rotate);
				}
				ViewPropertyAnimator.animate(mRotateFl).rotationYBy(rotate).setDuration(0);
				// A scale of 0.6 gives a step of 0.4, bringing both axes back to 1; the scale is
				// restored only when the card was also rotated.
				if(1!=scale){
					scale = 1-scale;
					ViewPropertyAnimator.animate(mRotateFl).scaleYBy(scale).scaleXBy(scale).setDuration(0);
				}
				mWordRel.setVisibility(View.VISIBLE);
				mSentenceRel.setVisibility(View.GONE);
			}
		}
	}
	
	// Flip the card: shrink and turn it edge-on, swap the visible side, then turn it back and restore size.
	 private void rotateView(final int rotate){
		 // Shrinking while turning is what makes the card look as if it flips away from the
		 // viewer.
		 ViewPropertyAnimator.animate(mRotateFl).scaleYBy(-0.4f).scaleXBy(-0.4f).setDuration(50);
		 // The first call turns the card by rotate degrees (edge-on for ±90); the end listener
		 // swaps the sides and turns it the same amount again, so each flip adds 180 degrees in
		 // total.
		 ViewPropertyAnimator
			.animate(mRotateFl)
			.rotationYBy(rotate)
			.setDuration(200).setListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					if (isFront) {
						isFront = false;
						mWordRel.setVisibility(View.GONE);
						mSentenceRel.setVisibility(View.VISIBLE);
					} else {
						isFront = true;
						mWordRel.setVisibility(View.VISIBLE);
						mSentenceRel.setVisibility(View.GONE);
					}
					ViewPropertyAnimator.animate(mRotateFl).scaleYBy(0.4f).scaleXBy(0.4f).setDuration(300);
					ViewPropertyAnimator.animate(mRotateFl).rotationYBy(rotate).setListener(null).setDuration(200);
				}
			});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.study_search_word:
			// The two controls flip in opposite directions: -90 for the word control and 90 for
			// the sentence control.
			rotateView(-90);
			break;
		case R.id.study_search_sentence:
			rotateView(90);
			break;
		}
	}
}
