/*
 * Pages through Knowledge items, building a fresh StudyKnowledgeCardFragment for each position the
 * pager requests. Each fragment receives its position under "point" and its Knowledge under
 * "knowledge" as arguments, and the page count follows the list size.
 */
package com.teldaza.life.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.teldaza.life.bean.Knowledge;
import com.teldaza.life.fragment.StudyKnowledgeCardFragment;

import java.util.List;

public class StudyKnowledgeAdapter extends FragmentStatePagerAdapter {

	private List<Knowledge> knowledges;

	public StudyKnowledgeAdapter(FragmentManager fm,
			List<Knowledge> tempKnowledges) {
		super(fm);
		this.knowledges = tempKnowledges;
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
