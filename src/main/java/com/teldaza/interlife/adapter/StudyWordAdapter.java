/*
 * Pages through words, building a new StudyWordCardFragment for type 0 and a new
 * StudyWordQuestionFragment for any other type. Both receive the position as "point", the folder
 * and the word, and question pages also get the whole list. Unlike the sentence adapter, this one
 * caches no fragments.
 */
package com.teldaza.interlife.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.teldaza.interlife.bean.Word;
import com.teldaza.interlife.fragment.StudyWordCardFragment;
import com.teldaza.interlife.fragment.StudyWordQuestionFragment;

import java.io.Serializable;
import java.util.List;

public class StudyWordAdapter extends FragmentStatePagerAdapter {
	private List<Word> words;
	private String folder;

	public StudyWordAdapter(FragmentManager fm, List<Word> tempWords,
			String tempFolder) {
		super(fm);
		words = tempWords;
		folder = tempFolder;
	}

	@Override
	public Fragment getItem(int position) {
		Word word = words.get(position);
		int type = word.getType();

		Fragment fragment;
		Bundle bundle = new Bundle();
		bundle.putInt("point", position);
		bundle.putString("folder", folder);
		if (type == 0) {
			fragment = new StudyWordCardFragment();
			bundle.putSerializable("word", word);
			fragment.setArguments(bundle);
		} else {
			fragment = new StudyWordQuestionFragment();
			// The cast requires the list's runtime class to be Serializable, such as ArrayList;
			// any other class throws ClassCastException here.
			bundle.putSerializable("words", (Serializable) words);
			bundle.putSerializable("word", word);
			fragment.setArguments(bundle);
		}

		return fragment;
	}

	@Override
	public int getCount() {
		return words.size();
	}

}
