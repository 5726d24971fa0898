/*
 * Shows a true/false judgment: subject and question text plus two radio buttons. Checking a button
 * stores 0 for the ok button, or 1 otherwise, in currentSelect. showResult disables the buttons,
 * compares currentSelect with the exercise's answer parsed as an integer, colours the buttons and
 * reports progress and a star.
 */
package com.teldaza.interlife.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teldaza.interlife.R;
import com.teldaza.interlife.activity.StudyTestActivity;
import com.teldaza.interlife.bean.Exercise;
import com.teldaza.interlife.utils.HsSoundUtil;

public class JZPDDCFragment extends BaseTestFragment {
	private TextView mContent;
	private TextView mTitle;
	private TextView mProblem;

	private RadioGroup mSelectRg;

	private RadioButton mOkRb;

	private RadioButton mWrongRb;

	// -1: nothing selected yet
	private int currentSelect = -1;

	private Exercise exercise;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		exercise = (Exercise) getArguments().getSerializable("exercise");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_jzpddc, container, false);
		initView(view);
		initListener();
		initData();
		return view;
	}

	private void initView(View view) {
		mTitle = (TextView) view.findViewById(R.id.answer_title);
		mContent = (TextView) view.findViewById(R.id.answer_content);
		mProblem = (TextView) view.findViewById(R.id.answer_problem);
		mSelectRg = (RadioGroup) view.findViewById(R.id.answer_rg);
		mOkRb = (RadioButton) view.findViewById(R.id.answer_ok_btn);
		mWrongRb = (RadioButton) view.findViewById(R.id.answer_wrong_btn);
	}

	private void initListener() {
		mSelectRg
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Any other id maps to 1, including -1, which RadioGroup passes when its
						// check is cleared.
						if (checkedId == R.id.answer_ok_btn) {
							currentSelect = 0;
						} else {
							currentSelect = 1;
						}
						((StudyTestActivity) getActivity())
								.alterContinueStatus();
					}
				});
	}

	private void initData() {

		if (exercise != null) {
			mTitle.setText(exercise.getTranslation().getTypeAlias());
			mContent.setText(exercise.getSubject());
			mProblem.setText(exercise.getQuestion());
		}
	}

	@Override
	public void startPlayTask() {

	}

	@Override
	public void showResult() {
		mWrongRb.setEnabled(false);
		mOkRb.setEnabled(false);
		mSelectRg.setEnabled(false);
		// The answer must parse as an integer, where 0 means the ok button and 1 the other button.
		int result = Integer.valueOf(exercise.getAnswer());
		if (result == currentSelect) {
			HsSoundUtil.play(getActivity(), R.raw.right);
			// Only the chosen, correct button turns green, and the recorded string is the chosen
			// value.
			if (currentSelect == 0) {
				mOkRb.setBackgroundResource(R.drawable.share_full_5green);
				mOkRb.setTextColor(getResources().getColor(R.color.white));
				((StudyTestActivity) getActivity()).addTopicProgress(
						exercise.getEid(), 1, "0");
			} else {
				mWrongRb.setBackgroundResource(R.drawable.share_full_5green);
				mWrongRb.setTextColor(getResources().getColor(R.color.white));
				((StudyTestActivity) getActivity()).addTopicProgress(
						exercise.getEid(), 1, "1");
			}
			((StudyTestActivity) getActivity()).addResultStar(1, 1);
		} else {
			// Both texts turn white because both buttons get a coloured background below.
			HsSoundUtil.play(getActivity(), R.raw.wrong);
			mOkRb.setTextColor(getResources().getColor(R.color.white));
			mWrongRb.setTextColor(getResources().getColor(R.color.white));
			// The chosen button turns red and the other green; a currentSelect of -1, meaning
			// nothing was chosen, also lands in the else branch and is shown and recorded as "1".
			if (currentSelect == 0) {
				mOkRb.setBackgroundResource(R.drawable.share_full_5red);
				mWrongRb.setBackgroundResource(R.drawable.share_full_5green);
				((StudyTestActivity) getActivity()).addTopicProgress(
						exercise.getEid(), 0, "0");
			} else {
				mOkRb.setBackgroundResource(R.drawable.share_full_5green);
				mWrongRb.setBackgroundResource(R.drawable.share_full_5red);
				((StudyTestActivity) getActivity()).addTopicProgress(
						exercise.getEid(), 0, "1");
			}
			((StudyTestActivity) getActivity()).addResultStar(0, 1);
		}
	}

	@Override
	public void resetResult() {
	}

	@Override
	public void stopPlay() {
	}
}
