/*
 * Shows one knowledge point as a two-sided card. onCreate reads the serialized Knowledge from the
 * arguments, and onCreateView fills the front with title and description and the back with quotes,
 * example sentences and grammar entries. Two buttons flip the FrameLayout around its Y axis: the
 * first half-turn ends in a callback that swaps which pane is visible and toggles isFront, then
 * the second half-turn finishes the flip. When the page is hidden, resetAnimation cancels any flip
 * and undoes rotation and scale so the card shows its front again.
 */
package com.teldaza.interlife.fragment;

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

import com.teldaza.interlife.R;
import com.teldaza.interlife.activity.MyApplication;
import com.teldaza.interlife.bean.Grammar;
import com.teldaza.interlife.bean.Knowledge;
import com.teldaza.interlife.bean.KnowledgeSentence;
import com.teldaza.interlife.bean.Translation;
import com.teldaza.interlife.utils.AnimationListener;
import com.teldaza.interlife.widget.PinyinView;
import com.teldaza.interlife.widget.StringUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.List;

@SuppressLint("NewApi")
public class StudyKnowledgeCardFragment extends Fragment implements View.OnClickListener {
	private boolean isFront = true; // 当前试图是否是正面
	private FrameLayout mRotateFl;
	private RelativeLayout mWordRel, mSentenceRel;
	private LinearLayout quoteLin;
	private LinearLayout sentenceShowLin;
	private TextView mDesfyTv, mTitle;
	private Knowledge knowledge;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null here; if the "knowledge" entry is missing, knowledge
		// stays null and initData builds nothing.
		knowledge=(Knowledge) getArguments().getSerializable("knowledge");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_study_knowledgecard, container, false);
		initView(view);
		initListener(view);
		initData();
		return view;
	}

	private void initView(View view) {
		mRotateFl = (FrameLayout)view.findViewById(R.id.rotate_fl);
		mWordRel = (RelativeLayout)view.findViewById(R.id.word_rel);
		mSentenceRel = (RelativeLayout)view.findViewById(R.id.sentence_rel);
		sentenceShowLin=(LinearLayout)view.findViewById(R.id.sentence_show_lin);
		mDesfyTv = (TextView)view.findViewById(R.id.kd_descptionf_tv);
		mTitle = (TextView)view.findViewById(R.id.kd_title_tv);
		quoteLin=(LinearLayout) view.findViewById(R.id.kd_quote_lin);
	}

	private void initListener(View view) {
		view.findViewById(R.id.study_search_sentence).setOnClickListener(this);
		view.findViewById(R.id.study_search_word).setOnClickListener(this);
	}

	private void initData() {
		if(knowledge!=null){
			String title=knowledge.getTitle();
			Translation tran=knowledge.getTranslation();
			// The translated title is used only when the language is not "zh-hans" and that title
			// is non-empty. The int sum is evaluated before the string join, so point 2 with title
			// "X" displays "3.X".
			if(!MyApplication.getInstance().getLanguage().equals("zh-hans")&&tran!=null&&!TextUtils.isEmpty(tran.getTitle())){
				mTitle.setText(getArguments().getInt("point")+1+"."+tran.getTitle());
			}else{
				mTitle.setText(getArguments().getInt("point")+1+"."+title);
			}
			// The translated description is taken whenever a translation exists and the language
			// is not "zh-hans", even if its text is empty.
			if(tran!=null&&!MyApplication.getInstance().getLanguage().equals("zh-hans")){
				mDesfyTv.setText(tran.getDescription());
			}else{
				mDesfyTv.setText(knowledge.getDescription());
			}
			// One inflater serves both builders, and the quotes are appended before the sentences.
			LayoutInflater inflater=(LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			addQuotes(inflater);
			addSentence(inflater);
		}
	}
	
	private void addQuotes(LayoutInflater inflater){
		String quoteStr=knowledge.getQuote();
		if(!TextUtils.isEmpty(quoteStr)){
			// Quotes and their pinyin are parallel lists split on CRLF. The loop runs over the
			// quote count and pairs line i of each, using empty pinyin where it has fewer lines.
			String[] quotes=quoteStr.split("\\r\\n");
			if(quotes.length>0){
				String qpinyin=knowledge.getQpinyin();
				String[] quotePys=TextUtils.isEmpty(qpinyin)?new String[0]:qpinyin.split("\\r\\n");
				int quoteLength=quotes.length;
				for(int i=0;i<quoteLength;i++){
					// Each row is inflated without a parent and only attached by addView, so the
					// layout's root params are not applied against quoteLin.
					View gview=inflater.inflate(R.layout.item_knowledge_qoute, null);
					PinyinView py=(PinyinView) gview.findViewById(R.id.kd_sentence_py_tv);
					// A lone quote gets no "(n)" label; with two or more quotes, each row is
					// numbered from (1).
					if(quoteLength > 1) {
						((TextView)gview.findViewById(R.id.sentence_no)).setText("("+(i+1)+")");
					}
					// PinyinView takes "hanzi^pinyin". With two quotes and one pinyin line, the
					// second row gets "quote2^", which has an empty pinyin part.
					py.setText(quotes[i]+"^"+(i<quotePys.length?quotePys[i]:""));
					quoteLin.addView(gview);
				}
			}
		}

	}
	
	/**
	 * Appends every example sentence to sentenceShowLin, then each grammar description followed by
	 * that grammar's own sentences.
	 */
	private void addSentence(LayoutInflater inflater){
		List<KnowledgeSentence> sentences=knowledge.getSentences();
		if(sentences!=null&&sentences.size()>0){
			int sentenceSize=sentences.size();
			for(int i=0;i<sentenceSize;i++){
				KnowledgeSentence knowledgeSentence=sentences.get(i);
				// A sentence with empty Chinese is skipped, but labels still use i. If the second
				// of three sentences is empty, the labels read (1) and (3).
				if(StringUtil.isEmpty(knowledgeSentence.getChinese())) continue;
				View view;
				//单行句子与多行句子使用不同的布局
				if (knowledgeSentence.getChinese().indexOf("\r\n") == -1) {
					view = inflater.inflate(R.layout.item_knowledge_sentence, null);
					PinyinView py=(PinyinView) view.findViewById(R.id.kd_sentence_py_tv);
					py.setText(knowledgeSentence.getChinese()+"^"+knowledgeSentence.getPinyin());
				} else {
					view = inflater.inflate(R.layout.item_knowledge_sentence_new, null);
					LinearLayout pyContainer = (LinearLayout)view.findViewById(R.id.sentence_container);
					String[] chineseArray = knowledgeSentence.getChinese().split("\r\n");
					String[] pyArray = TextUtils.isEmpty(knowledgeSentence.getPinyin()) ? new String[0] : knowledgeSentence.getPinyin().split("\r\n");
					// Rows run to the longer of the two arrays, and the shorter side is padded
					// with "". Three Chinese lines and two pinyin lines give a third row of
					// "line3^".
					int biggerSize = 0;
					if (chineseArray.length >= pyArray.length) {
						biggerSize = chineseArray.length;
					} else {
						biggerSize = pyArray.length;
					}
					for (int j=0;j<biggerSize;j++){
						StringBuffer textBuffer = new StringBuffer();
						textBuffer.append((j < chineseArray.length) ? chineseArray[j] : "").append("^").append((j < pyArray.length) ? pyArray[j] : "");
						PinyinView spy = (PinyinView)inflater.inflate(R.layout.item_single_pinyin, null);
						spy.setText(textBuffer.toString());
						pyContainer.addView(spy);
					}
				}
				((TextView)view.findViewById(R.id.sentence_no)).setText("("+(i+1)+")");
				sentenceShowLin.addView(view);
			}
		}
		List<Grammar> grammars=knowledge.getGrammar();
		if(grammars!=null&&grammars.size()>0){
			for(int j=0;j<grammars.size();j++){
				Grammar grammar=grammars.get(j);
				TextView view=(TextView) inflater.inflate(R.layout.item_knowledge_sentence_grammar, null);
				// The grammar's translation must be non-null. Its description wins only when it is
				// non-empty and the language is not "zh-hans".
				String grammarStr=grammar.getTranslation().getDescription();
				if(!TextUtils.isEmpty(grammarStr)&&!MyApplication.getInstance().getLanguage().equals("zh-hans")){
					view.setText(grammarStr);
				}else{
					view.setText(grammar.getDescription());
				}
				sentenceShowLin.addView(view);
				List<KnowledgeSentence> grammarSentences=grammar.getSentences();
				if(grammarSentences!=null&&grammarSentences.size()>0){
					// Grammar sentences are numbered from (1) again under each grammar. They
					// always use the single-line, coloured layout and are not filtered for empty
					// Chinese.
					for(int i=0;i<grammarSentences.size();i++){
						KnowledgeSentence knowledgeSentence=grammarSentences.get(i);
						View gview=inflater.inflate(R.layout.item_knowledge_sentence, null);
						PinyinView py=(PinyinView) gview.findViewById(R.id.kd_sentence_py_tv);
						py.setIsColor(true);
						((TextView)gview.findViewById(R.id.sentence_no)).setText("("+(i+1)+")");
						py.setText(knowledgeSentence.getChinese()+"^"+knowledgeSentence.getPinyin());
						sentenceShowLin.addView(gview);
					}
				}
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser){
		super.setUserVisibleHint(isVisibleToUser);
		// A page that goes off-screen is flipped back to its front, so returning to it never shows
		// the back side.
		if(!isVisibleToUser){
			resetAnimation();
		}
	}
	
	private void resetAnimation(){
		if(mRotateFl != null) {
			isFront = true;
			// Clearing the listener before cancelling keeps a pending onAnimationEnd from toggling
			// isFront and the panes after the reset.
			ViewPropertyAnimator.animate(mRotateFl).setListener(null).cancel();
			float rotate = mRotateFl.getRotationY();
			float scale = mRotateFl.getScaleX();
			// The current rotation is negated to bring rotationY back to 0. A turned card at 180
			// gets rotationYBy(-180), and one at -90 gets +90. Panes and scale are only restored
			// when some rotation is left.
			if(rotate != 0.0f) {
				if(rotate > 0.f) {
					rotate *= -1.f;
				} else {
					rotate = Math.abs(rotate);
				}
				ViewPropertyAnimator.animate(mRotateFl).rotationYBy(rotate).setDuration(0);
				if(1.0f != scale) {
					// Scale grows by the missing amount. A card caught at 0.6 gets scaleBy(0.4),
					// which returns it to 1.0.
					scale = 1.0f - scale;
					ViewPropertyAnimator.animate(mRotateFl).scaleYBy(scale).scaleXBy(scale).setDuration(0);
				}
				
				mWordRel.setVisibility(View.VISIBLE);
				mSentenceRel.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Shrinks the card by 0.4 in 50 ms while turning it by rotate in 200 ms. At the edge-on point
	 * the panes swap, then the card grows back over 300 ms and turns by rotate again, so 90 gives
	 * 180 in total. The second turn clears the listener so it does not trigger another swap.
	 */
	private void rotateView(final int rotate) {
		ViewPropertyAnimator.animate(mRotateFl).scaleYBy(-0.4f).scaleXBy(-0.4f).setDuration(50);
		ViewPropertyAnimator.animate(mRotateFl).rotationYBy(rotate).setDuration(200)
		.setListener(new AnimationListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				if(isFront) {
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
		// The sentence button turns in +90 steps and the word button in -90 steps, so going to the
		// back and then to the front nets zero rotation.
		switch (v.getId()) {
		case R.id.study_search_sentence:
			rotateView(90);
			break;
		case R.id.study_search_word:
			rotateView(-90);
			break;
		default:
			break;
		}
	}
	
}
