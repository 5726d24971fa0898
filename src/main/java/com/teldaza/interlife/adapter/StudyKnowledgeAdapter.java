/*
 * Pages through a list of Knowledge items. For each page it builds a new
 * StudyKnowledgeCardFragment whose arguments carry its position under "point" and the item under
 * "knowledge". FragmentStatePagerAdapter calls getItem only when it needs a fragment it has not
 * kept or restored.
 */
package com.teldaza.interlife.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.teldaza.interlife.bean.Knowledge;
import com.teldaza.interlife.fragment.StudyKnowledgeCardFragment;

import java.util.List;

public class StudyKnowledgeAdapter extends FragmentStatePagerAdapter {
	private List<Knowledge> knowledges;

	public StudyKnowledgeAdapter(FragmentManager fm,
			List<Knowledge> tempKnowledges) {
		super(fm);
		knowledges = tempKnowledges;
	}

	@Override
	public Fragment getItem(int position) {
		Knowledge knowledge = knowledges.get(position);
		Fragment fragment = new StudyKnowledgeCardFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("point", position);
		bundle.putSerializable("knowledge", knowledge);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getCount() {
		return knowledges.size();
	}

}
