/*
 * Shows a single-choice question as a ListView of shuffled options under a header holding the
 * pinyin subject. initData shuffles the "|"-separated items, finds where the correct one landed
 * and passes that index to the adapter. Taps set the adapter's selection, and showResult compares
 * the selection with the correct index, records the result and locks the list.
 */
package com.teldaza.interlife.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldaza.interlife.R;
import com.teldaza.interlife.activity.StudyTestActivity;
import com.teldaza.interlife.adapter.GJQJXZDAAdapter;
import com.teldaza.interlife.bean.Exercise;
import com.teldaza.interlife.utils.HsSoundUtil;
import com.teldaza.interlife.widget.PinyinView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GJQJXZDAFragment extends BaseTestFragment {

	private TextView mTitle;
	private ListView mGv;
	/**
	 * initHeadView replaces this with the header's own view, and initData then fills that one.
	 */
	private PinyinView mContent;
	private GJQJXZDAAdapter mAdapter;
	private Exercise exercise;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		exercise = (Exercise) getArguments().getSerializable("exercise");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_xzzqda, container, false);
		initView(view);
		initListener();
		initData();
		return view;
	}

	private void initView(View view) {
		mTitle = (TextView) view.findViewById(R.id.answer_title);
		mGv = (ListView) view.findViewById(R.id.answer_lv);
		mContent = (PinyinView) view.findViewById(R.id.answer_content);

		// Runs inside initView, so the header is added before initData sets the adapter.
		initHeadView();

	}

	private void initListener() {

		mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				position -= 1; // 减去ListView的HeaderView
				// Position -1 is the header; tapping the option that is already selected changes
				// nothing.
				if (position >= 0 && mAdapter.getSelectItem() != position) {
					((StudyTestActivity) getActivity()).alterContinueStatus();
					mAdapter.setSelectItem(position);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void initData() {
		if (exercise != null) {
			List<String> items;
			mTitle.setText(exercise.getTranslation().getTypeAlias());
			mContent.setText(exercise.getSubject());
			items = Arrays.asList(exercise.getItems().split("\\|"));
			// The answer index refers to the unshuffled order, so the answer text is taken before
			// the shuffle and looked up after it. Example: items A|B|C with answer 1 gives "B",
			// and after a shuffle to C, A, B, newAnswerIndex is 2. If two items have the same
			// text, indexOf marks the first one.
			int answerIndex = Integer.valueOf(exercise.getAnswer());
			String answer = items.get(answerIndex);
			// Arrays.asList gives a fixed-size list, which shuffle can still reorder because it
			// only swaps elements.
			Collections.shuffle(items);
			int newAnswerIndex = items.indexOf(answer);
			if (items.size() > 0) {
				mAdapter = new GJQJXZDAAdapter(getActivity(), items);
				mAdapter.setOkItem(newAnswerIndex);
				mGv.setAdapter(mAdapter);
			}
		}
	}

	@SuppressLint("InflateParams")
	private void initHeadView() {
		View headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_gjqjxzda_top, null);
		mContent = (PinyinView) headView.findViewById(R.id.answer_content);
		mGv.addHeaderView(headView);
	}

	@Override
	public void startPlayTask() {
	}

	@Override
	public void showResult() {
		// The recorded value is the selected index in shuffled order, not the original one.
		if (mAdapter.getOkItem() == mAdapter.getSelectItem()) {
			HsSoundUtil.play(getActivity(), R.raw.right);
			((StudyTestActivity) getActivity()).addTopicProgress(
					exercise.getEid(), 1, mAdapter.getSelectItem() + "");
			((StudyTestActivity) getActivity()).addResultStar(1, 1);
		} else {
			HsSoundUtil.play(getActivity(), R.raw.wrong);
			((StudyTestActivity) getActivity()).addTopicProgress(
					exercise.getEid(), 0, mAdapter.getSelectItem() + "");
			((StudyTestActivity) getActivity()).addResultStar(0, 1);
		}
		mAdapter.setShowResult(true);
		mAdapter.notifyDataSetChanged();
		mGv.setEnabled(false);
	}

	@Override
	public void resetResult() {
	}

	@Override
	public void stopPlay() {
	}

}
