/*
 * Pages through Sentence items. Type 0 yields a new StudySentenceCardFragment; any other type
 * yields a StudySentenceQuestionFragment that also receives the whole sentence list. Every page
 * gets "folder" and "point" arguments.
 */
package com.teldaza.life.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.teldaza.life.bean.Sentence;
import com.teldaza.life.fragment.StudySentenceCardFragment;
import com.teldaza.life.fragment.StudySentenceQuestionFragment;

import java.io.Serializable;
import java.util.List;

public class StudySentenceAdapter extends FragmentStatePagerAdapter {

	private List<Sentence> sentences;
	// save answers
	private SparseArray<Fragment> answerFragments;

	private String folder;

	public StudySentenceAdapter(FragmentManager fm,
			List<Sentence> tempSentences, String tempFolder) {
		super(fm);
		this.sentences = tempSentences;
		this.folder = tempFolder;
		this.answerFragments = new SparseArray<Fragment>();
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
			// Question fragments are kept by position, so a second request for the same position
			// returns the same instance with its state instead of a new one; card fragments are
			// created fresh on every request.
			fragment = answerFragments.get(position);
			if (fragment == null) {
				fragment = new StudySentenceQuestionFragment();
				bundle.putSerializable("sentence", sentence);
				// The cast requires the list passed to the constructor to be Serializable, such as
				// an ArrayList; otherwise it throws ClassCastException.
				bundle.putSerializable("sentences", (Serializable) sentences);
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
