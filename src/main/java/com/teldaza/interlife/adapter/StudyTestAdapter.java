/*
 * Picks the fragment that displays each Exercise from its type string. Two types are split further
 * by other fields, and any unrecognised or null type falls through to DefaultFragment. Every
 * fragment gets the same arguments: its position as "point", the exercise and the folder.
 */
package com.teldaza.interlife.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.teldaza.interlife.bean.Exercise;
import com.teldaza.interlife.fragment.DefaultFragment;
import com.teldaza.interlife.fragment.GJKWXZDAFragment;
import com.teldaza.interlife.fragment.GJQJXZDAFragment;
import com.teldaza.interlife.fragment.JZPDDCFragment;
import com.teldaza.interlife.fragment.LCCJFragment;
import com.teldaza.interlife.fragment.LXTFragment;
import com.teldaza.interlife.fragment.LYPDDCFragment;
import com.teldaza.interlife.fragment.LYXZDAFragment;
import com.teldaza.interlife.fragment.LYXZTPFragment;
import com.teldaza.interlife.fragment.LYXZZQDAFragment;
import com.teldaza.interlife.fragment.XCTKFragment;
import com.teldaza.interlife.fragment.XZZQDAFragment;
import com.teldaza.interlife.widget.StringUtil;

import java.util.List;

public class StudyTestAdapter extends FragmentStatePagerAdapter {
	private List<Exercise> exercises;
	private String folder;

	public StudyTestAdapter(FragmentManager fm, List<Exercise> tempExercises,
			String tempFolder) {
		super(fm);
		exercises = tempExercises;
		folder = tempFolder;
	}

	@Override
	public Fragment getItem(int position) {
		Exercise exercise = exercises.get(position);
		String type = exercise.getType();

		Fragment fragment;
		// Calling equals on the literal means a null type throws nothing; it simply matches no
		// branch.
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
			// Category 1 gets LYPDDCFragment; any other category, including 0, gets
			// JZPDDCFragment.
			if(exercise.getCategory()!=1){
				fragment = new JZPDDCFragment();
			}else{
				fragment = new LYPDDCFragment();
			}
		} else if ("xz".equals(type)) {
			// An audio field that StringUtil.isEmpty treats as empty selects GJQJXZDAFragment; any
			// other value selects XZZQDAFragment.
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
			fragment = new DefaultFragment();
		}

		// Every branch gets an identical bundle, so all fragment classes read the same keys.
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
