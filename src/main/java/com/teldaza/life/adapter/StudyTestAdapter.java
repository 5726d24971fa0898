/*
 * Maps each Exercise to a question fragment chosen by its type string, with category and audio
 * deciding between two fragments for two of the types. All fragments receive the same arguments:
 * the position as "point", the exercise itself, and the folder.
 */
package com.teldaza.life.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.teldaza.life.bean.Exercise;
import com.teldaza.life.fragment.DefaultFragment;
import com.teldaza.life.fragment.GJKWXZDAFragment;
import com.teldaza.life.fragment.GJQJXZDAFragment;
import com.teldaza.life.fragment.JZPDDCFragment;
import com.teldaza.life.fragment.LCCJFragment;
import com.teldaza.life.fragment.LXTFragment;
import com.teldaza.life.fragment.LYPDDCFragment;
import com.teldaza.life.fragment.LYXZDAFragment;
import com.teldaza.life.fragment.LYXZTPFragment;
import com.teldaza.life.fragment.LYXZZQDAFragment;
import com.teldaza.life.fragment.XCTKFragment;
import com.teldaza.life.fragment.XZZQDAFragment;
import com.teldaza.life.widget.StringUtil;

import java.util.List;

public class StudyTestAdapter extends FragmentStatePagerAdapter {

	private List<Exercise> exercises;
	private String folder;

	public StudyTestAdapter(FragmentManager fm, List<Exercise> tempExercises,
			String tempFolder) {
		super(fm);
		this.exercises = tempExercises;
		this.folder = tempFolder;
	}

	@Override
	public Fragment getItem(int position) {
		Exercise exercise = exercises.get(position);
		String type = exercise.getType();
		Fragment fragment;
		// Comparing with the literal first means a null type falls through to DefaultFragment
		// instead of throwing.
		if ("lyxz".equals(type)) {
			fragment = new LYXZZQDAFragment();
		} else if ("tpxz".equals(type)) {
			fragment = new LYXZDAFragment();
		} else if ("xctk".equals(type)) {
			fragment = new XCTKFragment();
		} else if ("wcjz".equals(type) || "lccj".equals(type)) {
			fragment = new LCCJFragment();
		} else if ("lxt".equals(type)) {
			fragment = new LXTFragment();
		} else if ("dc".equals(type)) {
			// For "dc", category 1 selects LYPDDCFragment and every other category selects
			// JZPDDCFragment.
			if (exercise.getCategory() != 1) {
				fragment = new JZPDDCFragment();
			} else {
				fragment = new LYPDDCFragment();
			}
		} else if ("xz".equals(type)) {
			// For "xz", an empty audio value selects GJQJXZDAFragment; otherwise XZZQDAFragment is
			// used.
			if (StringUtil.isEmpty(exercise.getAudio())) {
				fragment = new GJQJXZDAFragment();
			} else {
				fragment = new XZZQDAFragment();
			}
		} else if ("kwxz".equals(type)) {
			fragment = new GJKWXZDAFragment();
		} else if ("tyxt".equals(type)) {
			fragment = new LYXZTPFragment();
		} else {
			// Any type not matched above, including null, gets DefaultFragment.
			fragment = new DefaultFragment();
		}
		Bundle bundle = new Bundle();
		bundle.putInt("point", position);
		bundle.putSerializable("exercise", exercise);
		bundle.putString("folder", folder);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getCount() {
		return exercises.size();
	}

}
