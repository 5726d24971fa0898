/*
 * Pages through sentences, using a card fragment for type 0 and a question fragment for any other
 * type. Question fragments are cached by position in answerFragments and returned again on later
 * getItem calls, while card fragments are built anew each time. Every fragment receives the folder
 * and its position.
 */
package com.teldaza.interlife.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.teldaza.interlife.bean.Sentence;
import com.teldaza.interlife.fragment.StudySentenceCardFragment;
import com.teldaza.interlife.fragment.StudySentenceQuestionFragment;

import java.io.Serializable;
import java.util.List;

public class StudySentenceAdapter extends FragmentStatePagerAdapter {
	private List<Sentence> sentences;
	private String folder;
	/**
	 * Maps each pager position to its question fragment. The map is never cleared, so a position
	 * must keep the same sentence for as long as the adapter lives.
	 */
	private SparseArray<Fragment> answerFragments;

	public StudySentenceAdapter(FragmentManager fm,
			List<Sentence> tempSentences, String tempFolder) {
		super(fm);
		sentences = tempSentences;
		folder = tempFolder;
		answerFragments = new SparseArray<Fragment>();
	}

	@Override
	public Fragment getItem(int position) {
		Sentence sentence = sentences.get(position);
		int type = sentence.getType();

		Fragment fragment;
		Bundle bundle = new Bundle();
		bundle.putString("folder", folder);
		bundle.putInt("point", position);
		if (type == 0) {
			fragment = new StudySentenceCardFragment();
			bundle.putSerializable("sentence", sentence);
			fragment.setArguments(bundle);
		} else {
			fragment = answerFragments.get(position);
			if (fragment == null) {
				fragment = new StudySentenceQuestionFragment();
				bundle.putSerializable("sentence", sentence);
				// The whole list is passed along. The cast needs the list's runtime class to be
				// Serializable, such as ArrayList; any other class throws ClassCastException.
				bundle.putSerializable("sentences",
						(Serializable) sentences);
				fragment.setArguments(bundle);
				answerFragments.put(position, fragment);
			}
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return sentences.size();
	}
}
