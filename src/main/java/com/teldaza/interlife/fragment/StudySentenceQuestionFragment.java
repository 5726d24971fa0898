/*
 * A word-ordering exercise for one sentence. On creation it picks an answer sentence at random
 * from a slice of the passed list and splits its Chinese and pinyin into paired tokens. It
 * shuffles the tokens and shows each as a tappable chip. Tapping a chip hides it, adds a copy to
 * the chosen row and appends its text to resultStrs, whose Chinese parts form the top line;
 * tapping the copy undoes this. Checking is enabled only once every chip is placed, and compares
 * the top line with the answer's Chinese. Audio is played through the host activity, with the horn
 * icon animated while isPlay is set.
 */
package com.teldaza.interlife.fragment;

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
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldaza.interlife.R;
import com.teldaza.interlife.activity.StudyPlayAudioActivity;
import com.teldaza.interlife.activity.StudySentenceActivity;
import com.teldaza.interlife.bean.Sentence;
import com.teldaza.interlife.utils.HsSoundUtil;
import com.teldaza.interlife.utils.StudyConstantUtils;
import com.teldaza.interlife.widget.BlockPinyinView;
import com.teldaza.interlife.widget.StringUtil;
import com.teldaza.interlife.widget.flowLayout.FlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

//选词完成句子
@SuppressLint("HandlerLeak")
public class StudySentenceQuestionFragment extends BaseTestFragment implements View.OnClickListener{
	/**
	 * The inflated root is kept so that a later onCreateView reuses the built chips and chosen
	 * answers instead of inflating again.
	 */
	private  View view;

	/**
	 * Number of chips created; showClickResult compares the size of resultStrs against it.
	 */
	private int currentAllSize = 0; // 当前的空的总数量
	private Sentence sentence;
	private TextView topView;//句子答题显示
	private TextView resetView;// 重置按钮

	/**
	 * Chosen tokens in tap order, each "汉字^pinyin", or bare Chinese when that token had no pinyin;
	 * index i matches the i-th child of mChoseLayout.
	 */
	private ArrayList<String> resultStrs; // 答案容器
	/**
	 * Keyed by the original chip's id, which is its index in the shuffled token array; the value
	 * is its copy in the chosen row.
	 */
	private SparseArray<View> tempViews; // 已选答案的view
	private FlowLayout choosableItemContainer; // 可选择项的容器
	private FlowLayout mChoseLayout;
	private TextView mAnswerShow;
	private TextView checkView;// 查看结果按钮
	private int answerIndex;
	private Sentence answerSentence;
	private ImageView mWordHolnImg;
	/**
	 * Page position from the "point" argument; autoplay happens only when it equals the activity's
	 * current item.
	 */
	private int currentItem = 0;
	private Handler mHandler;
	private String folder;
	/**
	 * True between onPause and onResume; it blocks autoplay and the broadcast-driven icon reset.
	 */
	private boolean isPause = false;
	/**
	 * True while the horn animation runs; voicePlay uses it to toggle between pausing and playing.
	 */
	private boolean isPlay = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		sentence = (Sentence) bundle.getSerializable("sentence");
		currentItem = bundle.getInt("point");
		folder = bundle.getString("folder");
		List<Sentence> sentences = (List<Sentence>) bundle.getSerializable("sentences");
		if(answerSentence == null){
			//从范围内模式大于0的句子中随机抽取一条作为答案句子
			List<Sentence> tempSentences = sentences.subList(sentence.getFrontIndex(), sentence.getType());
			List<Sentence> questionSentences = new ArrayList<Sentence>();
			for(Sentence sentence:tempSentences){
				if(sentence.getMode()>0){
					questionSentences.add(sentence);
				}
			}
			// answerIndex is a position within the filtered candidates, not within the full list.
			answerIndex = StudyConstantUtils.getInstance().getRandomInt(questionSentences.size());
			answerSentence = questionSentences.get(answerIndex);
		}
		initHandler();
	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(view ==null){
			view = inflater.inflate(R.layout.fragment_study_sentencequestion, container, false);
			initView(view);
			initData();
			initListener();
		}else{
			//缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。 
			if(view.getParent()!=null){
				((ViewGroup)view.getParent()).removeView(view);
			}
		}
		return view;
	}


	/**
	 * 初始化布局
	 * @param view
	 */
	private void initView(View view) {
		mChoseLayout = (FlowLayout) view.findViewById(R.id.chosen_items);
		choosableItemContainer = (FlowLayout) view.findViewById(R.id.choosable_items);
		topView = (TextView) view.findViewById(R.id.chose_tv);
		resetView = (TextView) view.findViewById(R.id.reset_btn);
		checkView =  (TextView) view.findViewById(R.id.continue_btn);
		mAnswerShow =(TextView) view.findViewById(R.id.answer_show);
		mWordHolnImg = (ImageView) view.findViewById(R.id.holn_img);
	}


	/**
	 * 初始化事件监听
	 */
	private void initListener() {
		resetView.setOnClickListener(this);
		checkView.setOnClickListener(this);
		mWordHolnImg.setOnClickListener(this);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(  //注册广播 
    			mReceiver, new IntentFilter("ACTION_PLAY_COMPLETE")); 
		// Message 0 only asks for autoplay; the handler re-checks the pause flag and page
		// position, so it may play nothing.
		mHandler.sendEmptyMessage(0);//播放句子音频
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		//初始化数据
		tempViews = new SparseArray<View>();
		final LayoutInflater inflater = (LayoutInflater) 
				getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//分好词的中文或拼音为空或不含|时，改用完整的中文和拼音并按空白拆分
		boolean isFlag = true;
		String tChinese = answerSentence.getTChinese();
		String tPinyin = answerSentence.getTPinyin();
		if(StringUtil.isEmpty(tChinese) || StringUtil.isEmpty(tPinyin)
				|| !tChinese.contains("|") || !tPinyin.contains("|")){
			isFlag = false;
			tChinese = answerSentence.getChinese();
			tPinyin = answerSentence.getPinyin();
		}
		// With isFlag true tokens are split on "|", otherwise on each single whitespace character.
		String[] items = shuffleChoseItem(tChinese,tPinyin,isFlag);
		currentAllSize = items.length;
		resultStrs = new ArrayList<String>();		
		for (int i = 0; i < items.length; i++) {
			String text = items[i];
			View choiceItem = createChoiceItem(text,inflater);
			// The index id is later read back from tag_one so reset and AnswerItemClickListener
			// can find this chip with findViewById.
			choiceItem.setId(i);

			choiceItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BlockPinyinView curView = (BlockPinyinView) v.findViewById(R.id.answer_content);
					String chosenText = curView.getText().toString();

					resultStrs.add(chosenText);
					topView.setText(array2String());
					View newItem = createChoiceItem(chosenText,inflater);
					newItem.setTag(R.id.tag_one, v.getId()); // 对应可选项的id
					// This is the full "汉字^pinyin" text of the chosen item. Removal from
					// resultStrs uses the view's position in the chosen layout.
					newItem.setTag(R.id.tag_two, chosenText); // 删除已选答案时使用
					newItem.setOnClickListener(new AnswerItemClickListener());
					mChoseLayout.addView(newItem);
					tempViews.put(v.getId(), newItem);
					// INVISIBLE rather than GONE keeps the chip's slot, so the remaining chips do
					// not shift.
					v.setEnabled(false);	
					v.setVisibility(android.view.View.INVISIBLE);
					
					showClickResult();
				}
			});
			choosableItemContainer.addView(choiceItem);
		}

	}

	@SuppressLint("InflateParams")
	private View createChoiceItem(String text, LayoutInflater inflater) {
		View choiceItem = inflater.inflate(R.layout.layout_item_sentence, null);
		BlockPinyinView py = (BlockPinyinView) choiceItem.findViewById(R.id.answer_content);
		py.setText(text);
		return choiceItem;
	}

	/**
	 * 数组转字符串，用于显示
	 * @return
	 */
	private String array2String() {
		StringBuffer result = new StringBuffer();
		for (String item : resultStrs) {
			// Only the part before "^" is shown, so "我^wǒ" then "爱^ài" gives "我爱".
			result.append(item == null ? "" :item.split("\\^")[0]);
		}
		return result.toString();
	}

	/**
	 * 拿到选词后打乱顺序
	 * @param hzStr
	 * @param pyStr
	 * @param flag
	 * @return
	 */
	private String[] shuffleChoseItem(String hzStr, String pyStr,boolean flag) {
		String spilt;
		if(flag == true){
			spilt = "\\|";
		}else{
			spilt = "\\s";
		}
		String[] hzStrs = hzStr.split(spilt);
		String[] pyStrs = pyStr.split(spilt);
		Random random = new Random();
		int size = hzStrs.length;
		// Both arrays are swapped at the same random index on each step, so every Chinese token
		// stays paired with its pinyin. pyStrs needs at least as many tokens as hzStrs, or the
		// swap indexes past its end.
		for (int i = size - 1; i >= 0; i--) {
			int index = random.nextInt(size);
			//交换中文位置
			String hzTemp = hzStrs[i];
			hzStrs[i] = hzStrs[index];
			hzStrs[index] = hzTemp;
			//交换拼音位置
			String pyTemp = pyStrs[i];
			pyStrs[i] = pyStrs[index];
			pyStrs[index] = pyTemp;
		}
		//把拼音和汉字拼接起来
		String[] results = new String[size];
		for (int i = 0; i < size; i++) {
			// 拼接在一起
			String pys = pyStrs[i].trim();
			// Blank pinyin yields bare Chinese with no "^", e.g. "，" with "" gives "，"; "好" with "
			// hǎo " gives "好^hǎo".
			if(StringUtil.isEmpty(pys)) {
				results[i] = hzStrs[i].trim();
			} else {
				results[i] = hzStrs[i].trim() + "^" + pys;
			}
		}
		return results;
	}
	/**
	 * 根据答案的个数显示是否显示继续按钮的颜色
	 */
	public void showClickResult() {
		// This is an exact match, e.g. 5 chips and 5 chosen enables the button, and removing one
		// disables it again.
		if(resultStrs.size() == currentAllSize) {
			checkView.setBackgroundResource(R.drawable.share_blue);
			checkView.setTextColor(getActivity().getResources().getColor(R.color.dark_blue));
			checkView.setEnabled(true);
		}else{
			checkView.setBackgroundResource(R.drawable.shape_blue_empty_full_btn_drawable);
			checkView.setTextColor(getActivity().getResources().getColor(R.color.grey));
			checkView.setEnabled(false);
		}
		
	}

	@Override
	public void showResult() {
		sentence.setFinish(true);
		mChoseLayout.setEnabled(false);
		choosableItemContainer.setEnabled(false);		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//重置
		case R.id.reset_btn:
			reset();
			break;
		case R.id.continue_btn:
			checkResult();
			break;
		case R.id.holn_img:
			String audio = answerSentence.getAudio();
			voicePlay(audio);
			break;
		}
	}

	/**
	 * 检查答案并显示结果
	 */
	private void checkResult() {
		((StudySentenceActivity)getActivity()).alterContinueStatus();
		sentence.setFinish(true);
		// Plain spaces are stripped from both sides, so "我 爱 你" matches a top line of "我爱你".
		String result = answerSentence.getChinese().replace(" ","");
		int white = getResources().getColor(R.color.white);
		if(result.equals(topView.getText().toString().replace(" ",""))) {
			HsSoundUtil.play(getActivity(), R.raw.right);
			// Each chosen copy is disabled and recoloured, green when the answer is right and red
			// when it is wrong; on a wrong answer the space-free correct sentence is also shown.
			for (int i = 0, size = tempViews.size(); i < size; i++) {
				View view = tempViews.valueAt(i);
				BlockPinyinView pv = (BlockPinyinView) view.findViewById(R.id.answer_content);
				pv.setEnabled(false);
				pv.setBackgroundResource(R.drawable.share_full_5green);
				pv.setTextColor(white);
			}
		} else {
			HsSoundUtil.play(getActivity(), R.raw.wrong);
			for (int i = 0, size = tempViews.size(); i < size; i++) {
				View view = tempViews.valueAt(i);
				BlockPinyinView pv = (BlockPinyinView) view.findViewById(R.id.answer_content);
				pv.setEnabled(false);
				pv.setBackgroundResource(R.drawable.share_full_5red);
				pv.setTextColor(white);
				mAnswerShow.setVisibility(View.VISIBLE);
				mAnswerShow.setText(result);
			}
		}
		// The bottom bar is hidden after either outcome.
		this.view.findViewById(R.id.lin_bottom).setVisibility(View.GONE);
	}

	/**
	 * 重置按钮，执行所有恢复为原始状态
	 */
	private void reset(){
		for (int i = 0, size = tempViews.size(); i < size; i++) {
			View v = tempViews.valueAt(i);
			// tag_one holds the original chip id; resolving it through getView() needs the
			// fragment's view to exist.
			int referenceViewId = Integer.parseInt(v.getTag(R.id.tag_one).toString());
			View pyView = getView().findViewById(referenceViewId);
			pyView.setEnabled(true);
			pyView.setVisibility(View.VISIBLE);
			resultStrs.clear();
			topView.setText(array2String());
			// The parent check skips a copy that is already detached.
			ViewGroup vg = ((ViewGroup) v.getParent());
			if(vg != null) {
				vg.removeView(v);
			}
		}
		tempViews.clear();
		showClickResult();
	}

	@Override
	public void resetResult() {
		
	}

	/**
	 * 初始化Handler
	 */
	private void initHandler() {
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Playback needs an answer, no pause, and this fragment being the activity's
					// current page, so other pages' instances stay silent.
					if((answerSentence != null) && (!isPause) && (currentItem == ((StudySentenceActivity)getActivity()).getCurrentItem())){
						String audio = answerSentence.getAudio();
						voicePlay(audio);
					}
					break;

				}
			}
		};
	}
	/**
	 * 播放录音
	 * @param audio
	 */
	private void voicePlay(String audio) {
		// A second tap while playing pauses instead of restarting.
		if(isPlay){
			pausePlay();
		}else{
			if(StringUtil.isNotEmpty(audio)){
				setVoiceImg(null);
				// The path is folder and file name joined directly, so folder must end with a
				// separator; a missing file leaves the icon static and nothing plays.
				String s = folder+audio;
				File file = new File(s);
				if(file.exists()){
					play(s,mWordHolnImg);
				}
			}
		}
	}
	
	/**
	 * 设置动画控制
	 * @param voiceView
	 */
	private void setVoiceImg(ImageView voiceView){
		// Null resets to the static horn and clears isPlay; a non-null view starts the frame
		// animation and sets isPlay.
		if(voiceView == null){
			isPlay = false;
			mWordHolnImg.setImageResource(R.drawable.horn_2);
		}
		if (voiceView != null) {
			isPlay = true;
	        voiceView.setImageResource(R.drawable.horn_anim_list);
	        AnimationDrawable draw = (AnimationDrawable) voiceView.getDrawable();
	        draw.start();
	        
	    }
	}
	
	/**
	 * 执行播放录音
	 * @param addr
	 */
	private void play(String addr,ImageView img){
		// The icon is set before playback starts; the host activity must be a
		// StudyPlayAudioActivity.
		setVoiceImg(img);
		((StudyPlayAudioActivity)getActivity()).playAudio(addr,false);
	}

	@Override
	public void startPlayTask() {
		// Going through the handler applies the same pause and page checks as autoplay.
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
        // Only the icon and flag are reset here; stopping audio is left to pausePlay and the
        // activity.
        setVoiceImg(null);
        isPause = true;
     } 
    
    private void pausePlay(){
    	setVoiceImg(null);
    	// The isAdded check keeps getActivity from being used once the fragment is detached, when
    	// it returns null.
    	if(isAdded()){
			((StudyPlayAudioActivity)getActivity()).pausePlayer();
    	}
    }
    
    @Override
   	public void stopPlay() {
   		pausePlay();
   	}
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		mHandler = null;
		if(mReceiver!=null){
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver); 
		}
	}
    
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {  				
		@Override  
		public void onReceive(Context context, Intent intent) { 
			if(intent.getAction().equals("ACTION_PLAY_COMPLETE")){
				// The extra defaults to true when absent, so a bare completion broadcast also
				// resets the icon.
				boolean result = intent.getBooleanExtra("ACTION_PLAY_COMPLETE",true);
				if(result&&!isPause){
					setVoiceImg(null);
				}
			}
		}  
	};
	
	/**
	 * 为已选择答案的view添加点击事件的监听器
	 */
	private class AnswerItemClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int referenceViewId = Integer.parseInt(v.getTag(R.id.tag_one).toString());
			View pyView = getView().findViewById(referenceViewId);
			pyView.setEnabled(true);
			pyView.setVisibility(View.VISIBLE);
			ViewGroup vg = ((ViewGroup) v.getParent());
			// The copy's index in the chosen row is read before removeView, because removing it
			// shifts later indexes.
			resultStrs.remove(vg.indexOfChild(v));
			topView.setText(array2String());
			vg.removeView(v);
			// The key is the original chip id, matching the key used when the copy was stored.
			tempViews.remove(referenceViewId);
			
			showClickResult();
		}
	
	}
}
