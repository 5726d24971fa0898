/*
 * Pages through Word items. Type 0 gives a StudyWordCardFragment with the word; any other type
 * gives a StudyWordQuestionFragment with both the word and the whole list. A new fragment is built
 * on each request, and every fragment carries "point" and "folder".
 */
package com.teldaza.life.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.teldaza.life.bean.Word;
import com.teldaza.life.fragment.StudyWordCardFragment;
import com.teldaza.life.fragment.StudyWordQuestionFragment;

import java.io.Serializable;
import java.util.List;

public class StudyWordAdapter extends FragmentStatePagerAdapter {

	private List<Word> words;
	private String folder;

	public StudyWordAdapter(FragmentManager fm, List<Word> tempWords,
			String tempFolder) {
		super(fm);
		this.words = tempWords;
		this.folder = tempFolder;
	}

	@Override
	public Fragment getItem(int position) {
		Word word = words.get(position);
		Fragment fragment;
		int type = word.getType();
		Bundle bundle = new Bundle();
		bundle.putInt("point", position);
		bundle.putString("folder", folder);
		if (type == 0) {
			fragment = new StudyWordCardFragment();
			bundle.putSerializable("word", word);
			fragment.setArguments(bundle);
		} else {
			fragment = new StudyWordQuestionFragment();
			// The cast requires the list given to the constructor to be Serializable, such as an
			// ArrayList; otherwise it throws ClassCastException.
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
