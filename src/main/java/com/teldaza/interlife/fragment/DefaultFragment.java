/*
 * Fallback test page. onCreate takes the exercise from the arguments, and onCreateView shows its
 * translated type alias and its subject. A tap anywhere on the page calls the host activity's
 * alterContinueStatus. The play, result and reset hooks required by BaseTestFragment are left
 * empty, so nothing is played or scored.
 */
package com.teldaza.interlife.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldaza.interlife.R;
import com.teldaza.interlife.activity.StudyTestActivity;
import com.teldaza.interlife.bean.Exercise;

/**
 * 未知题型的默认页：只显示题目，不计分。点击页面后可检查并继续下一题。
 */
public class DefaultFragment extends BaseTestFragment {

	private Exercise exercise;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must be set before onCreate runs. A missing "exercise" key leaves the
		// field null, which onCreateView tolerates by skipping the text.
		exercise = (Exercise) getArguments().getSerializable("exercise");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_default, container, false);
		if (exercise != null) {
			// Without a translation the title keeps the layout's own text.
			if (exercise.getTranslation() != null) {
				((TextView) view.findViewById(R.id.answer_title)).setText(exercise.getTranslation().getTypeAlias());
			}
			((TextView) view.findViewById(R.id.answer_content)).setText(exercise.getSubject());
		}
		// The page must be hosted by StudyTestActivity, because the click casts getActivity() to
		// that class.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((StudyTestActivity) getActivity()).alterContinueStatus();
			}
		});
		return view;
	}

	@Override
	public void startPlayTask() {
	}

	@Override
	public void stopPlay() {
	}

	@Override
	public void showResult() {
	}

	@Override
	public void resetResult() {
	}
}
