/*
 * Shows the answer choices for a word question. Each row has a picture loaded from a local folder,
 * a Chinese translation, and a background that reflects the answer state. The owner drives that
 * state through setSelectItem, setOkItem and setShowResult, then refreshes the list.
 */
package com.teldaza.life.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldaza.life.R;
import com.teldaza.life.activity.MyApplication;
import com.teldaza.life.bean.Word;
import com.teldaza.life.utils.ImageLoderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StudyWordQuestionAnswerAdapter extends BaseAdapter {

	private List<Word> words;
	/**
	 * A value of -1 in selectItem or okItem matches no row, so no choice is marked.
	 */
	private int selectItem = -1;
	private int okItem = -1;
	private boolean showResult = false;

	private LayoutInflater inflater;

	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	private String folder;

	public StudyWordQuestionAnswerAdapter(Context ctx, List<Word> tempWords,
			String tempFolder) {
		this.words = tempWords;
		this.inflater = LayoutInflater.from(ctx);
		this.mImageLoader = MyApplication.getInstance().getImageLoader();
		this.mOptions = ImageLoderUtil.getImageOptions(R.color.transparent);
		this.folder = tempFolder;
	}

	@Override
	public int getCount() {
		return words.size();
	}

	@Override
	public Word getItem(int position) {
		return words.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.item_study_wordquestion_answer, null);
			holder.mWordImg = (ImageView) convertView
					.findViewById(R.id.word_img);
			holder.mWordFy = (TextView) convertView.findViewById(R.id.word_fy);
			holder.mRel = (RelativeLayout) convertView.findViewById(R.id.rel_bg);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Word word = getItem(position);
		if (word != null) {
			// Before results are shown the selected row is blue; once showResult is on it turns
			// red, and every other row is white.
			if (position == selectItem) {
				if (showResult) {
					holder.mRel.setBackgroundResource(R.drawable.share_full_red);
				} else {
					holder.mRel.setBackgroundResource(R.drawable.share_full_blue);
				}
			} else {
				holder.mRel
						.setBackgroundResource(R.drawable.share_full_white);
			}
			// This runs after the branch above, so the correct row turns green even when it is
			// also the selected one; for example, selectItem 2, okItem 2 and showResult true end
			// green.
			if (position == okItem && showResult) {
				holder.mRel.setBackgroundResource(R.drawable.share_full_green);
			}

			String url = folder + word.getPicture();
			// The image view's tag holds the last path bound to it; when the new path matches,
			// both the translation and the image load are skipped, so a row rebound to the same
			// word keeps its picture without reloading it.
			if (!url.equals(holder.mWordImg.getTag())) {
				holder.mWordFy.setText(word.getTranslation().getChinese());
				holder.mWordImg.setTag(url);
				mImageLoader.displayImage("file://" + url, holder.mWordImg,
						mOptions);
			}
		}
		return convertView;
	}

	public int getSelectItem() {
		return selectItem;
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	public int getOkItem() {
		return okItem;
	}

	public void setOkItem(int okItem) {
		this.okItem = okItem;
	}

	public boolean isShowResult() {
		return showResult;
	}

	public void setShowResult(boolean showResult) {
		this.showResult = showResult;
	}

	class ViewHolder {
		ImageView mWordImg;
		RelativeLayout mRel;
		TextView mWordFy;
	}

}
