/*
 * Binds lesson checkpoints into a three-column asymmetric grid, where each cell is a square icon
 * with a name under it and connector views around it. The constructor works out the cell sizes
 * from the screen width once, and getActualView uses them for every cell. getActualView picks the
 * icon through showCenterRel from the checkpoint's type and status. It picks the cell width and
 * which connectors show from the cell's column and whether its row is odd or even. Clicks and long
 * presses on the icon go to the listener set through setInteface, with 0 or 1 as the second
 * argument.
 */
package com.teldaza.interlife.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldaza.interlife.R;
import com.teldaza.interlife.bean.LessonCheckPoint;
import com.teldaza.interlife.bean.Translation;
import com.teldaza.interlife.interfaces.OnItemClickListener;
import com.teldaza.interlife.utils.DensityUtil;
import com.teldaza.interlife.widget.StringUtil;
import com.teldaza.interlife.widget.throughgridview.widget.AsymmetricGridView;
import com.teldaza.interlife.widget.throughgridview.widget.AsymmetricGridViewAdapter;

import java.util.List;

@SuppressLint("InflateParams")
public class LessonAdapter extends AsymmetricGridViewAdapter<LessonCheckPoint> {

	/**
	 * linWidth is the extra width a cell gets to hold a connector, fixed at 60dp. proWidth is the
	 * side of each square icon.
	 */
	int linWidth = 0;
	int proWidth = 0;
	private LayoutInflater inflater;
	private OnItemClickListener inteface;
	private List<LessonCheckPoint> points;

	public LessonAdapter(Context context, AsymmetricGridView listView,
			List<LessonCheckPoint> items) {
		super(context, listView, items);
		inflater = LayoutInflater.from(context);
		float width = DensityUtil.getWidthInPx();
		// The three icons share the screen width minus 160dp. For example, a 1080px screen at
		// density 3 gives (1080 - 480) / 3 = 200px per icon and a linWidth of 180px. Each row has
		// two widened cells and one plain cell, so a row is 3 * proWidth + 2 * linWidth, about the
		// screen width minus 40dp.
		proWidth = (int) ((width - DensityUtil.dip2px(160)) / 3);
		linWidth = DensityUtil.dip2px(60);
		points = items;
	}

	class ViewHolder {
		LinearLayout mRel;
		RelativeLayout mCenterRel;
		LinearLayout mLin;
		TextView mName;// ---底部单词名称
		TextView mLeftLine;// ---左边横线
		TextView mTopLine;// ----顶部划线
		TextView mHidden;
	}

	@Override
	public View getActualView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_lesson, null);
			holder.mLeftLine = (TextView) convertView
					.findViewById(R.id.lesson_gv_left_line);
			holder.mTopLine = (TextView) convertView
					.findViewById(R.id.lesson_gv_top_line);
			holder.mLin = (LinearLayout) convertView
					.findViewById(R.id.main_lin);
			holder.mRel = (LinearLayout) convertView
					.findViewById(R.id.main_rel);
			holder.mName = (TextView) convertView
					.findViewById(R.id.lesson_gv_title_name);
			holder.mHidden = (TextView) convertView
					.findViewById(R.id.lesson_bottom_hidden);
			holder.mCenterRel = (RelativeLayout) convertView
					.findViewById(R.id.lesson_item_rel);
			// The icon area is forced square, and the row and name under it are set to the same
			// width, so the name wraps within the icon's width.
			holder.mCenterRel.setLayoutParams(new LinearLayout.LayoutParams(proWidth,
					proWidth));
			LinearLayout.LayoutParams mLinP = new LinearLayout.LayoutParams(
					proWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			holder.mLin.setLayoutParams(mLinP);
			holder.mName.setLayoutParams(mLinP);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LessonCheckPoint point = getItem(position);
		if (point != null) {
			Translation tran = point.getTranslation();
			// When the translation is null, the name view keeps whatever a recycled cell last
			// showed. An empty name is hidden with GONE.
			if (tran != null) {
				String name = tran.getName();
				if (StringUtil.isNotEmpty(name)) {
					holder.mName.setVisibility(View.VISIBLE);
					holder.mName.setText(name);
					holder.mName.setLayoutParams(new LinearLayout.LayoutParams(
							proWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
				} else {
					holder.mName.setVisibility(View.GONE);
				}
			}
		}
		// The first checkpoint is always black. Later ones turn black only once their cpStatus is
		// above 0 and are grey until then.
		if (position == 0 || point.getCpStatus() > 0) {
			holder.mName.setTextColor(context.getResources().getColor(
					R.color.black));
		} else {
			holder.mName.setTextColor(context.getResources().getColor(
					R.color.grey));
		}
		// showCenterRel picks the finished drawable only for status 2, so passing 1 for an
		// untouched first checkpoint still gives the study icon.
		if (position == 0 && point.getCpStatus() == 0) {
			showCenterRel(point.getType(), holder.mCenterRel, 1,point.getName());
		} else {
			showCenterRel(point.getType(), holder.mCenterRel,
					point.getCpStatus(),point.getName());
		}
		// Rows count from 1: positions 0-2 are row 1 and 3-5 are row 2. allLine is the row count
		// rounded up, so 7 items give (7 - 1) / 3 + 1 = 3.
		int currentLineNum = position / 3 + 1;
		int allSize = points.size();
		int allLine = (allSize - 1) / 3 + 1;
		int nextPosition = position + 1;
		// Cells in the last row keep the bottom spacer INVISIBLE so it still takes space, while
		// other rows drop it with GONE. With 7 items, that is positions 6 to 8.
		if ((allLine - 1) * 3 <= position && position <= allLine * 3 - 1) {
			holder.mHidden.setVisibility(View.INVISIBLE);
		} else {
			holder.mHidden.setVisibility(View.GONE);
		}
		holder.mLeftLine.setBackgroundResource(R.drawable.lock_heng);
		holder.mTopLine.setBackgroundResource(R.drawable.lock_shu);
		// First column. The vertical connector shows here in every row except the first. Even rows
		// widen this cell and show its connector only if another item follows. Odd rows keep it
		// plain with no connector.
		if (position == (currentLineNum - 1) * 3) {
			if (position == 0) {
				holder.mTopLine.setVisibility(View.INVISIBLE);
			} else {
				holder.mTopLine.setVisibility(View.VISIBLE);
			}
			if (currentLineNum % 2 == 0) {
				holder.mRel.setLayoutParams(new AbsListView.LayoutParams(proWidth
						+ linWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
				if (allSize > nextPosition) {
					holder.mLeftLine.setVisibility(View.VISIBLE);
					holder.mLeftLine.setVisibility(View.VISIBLE);
				} else {
					holder.mLeftLine.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.mRel.setLayoutParams(new AbsListView.LayoutParams(proWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				holder.mLeftLine.setVisibility(View.GONE);
			}
		} else if (position == currentLineNum * 3 - 1) {
			holder.mTopLine.setVisibility(View.INVISIBLE);
			if (currentLineNum % 2 == 0) {
				holder.mRel.setLayoutParams(new AbsListView.LayoutParams(proWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				holder.mLeftLine.setVisibility(View.GONE);
			} else {
				holder.mRel.setLayoutParams(new AbsListView.LayoutParams(proWidth
						+ linWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
				holder.mLeftLine.setVisibility(View.VISIBLE);
			}
		} else {
			holder.mRel.setLayoutParams(new AbsListView.LayoutParams(proWidth
					+ linWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			holder.mTopLine.setVisibility(View.INVISIBLE);
			if (currentLineNum % 2 == 0) {
				if (allSize > nextPosition) {
					holder.mLeftLine.setVisibility(View.VISIBLE);
				} else {
					holder.mLeftLine.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.mLeftLine.setVisibility(View.VISIBLE);
			}
		}
		// position is captured on each bind, so a recycled view gets a listener for its current
		// item.
		holder.mCenterRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (inteface != null) {
					inteface.onItemClick(position,0);
				}
			}
		});
		holder.mCenterRel.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (inteface != null) {
					inteface.onItemClick(position,1);
				}
				// Consumes the long press, so releasing the touch does not also run the click listener.
				return true;
			}
		});
		return convertView;
	}

	/**
	 * Maps types 0 to 4 to the word, sentence, passage or text, knowledge and test drawables, with
	 * status 2 selecting the finished variant. Any other type sets no background, so a recycled
	 * cell keeps its old one.
	 */
	private void showCenterRel(int currentType, RelativeLayout mCenterRel,
			int status,String lessonName) {
		switch (currentType) {
		case 0:
			switch (status) {
			case 2:
				mCenterRel.setBackgroundResource(R.drawable.word_finish);
				break;
			default:
				mCenterRel.setBackgroundResource(R.drawable.word_study);
				break;
			}
			break;
		case 1:
			switch (status) {
			case 2:
				mCenterRel.setBackgroundResource(R.drawable.sentence_finish);
				break;
			default:
				mCenterRel.setBackgroundResource(R.drawable.sentence_study);
				break;
			}
			break;
		case 2:
			// Only an exact match with this literal uses the passage drawables. Any other name,
			// null included, gets the text drawables.
			if("短文".equals(lessonName)){
				switch (status) {
				case 2:
					mCenterRel.setBackgroundResource(R.drawable.passage_finish);
					break;
				default:
					mCenterRel.setBackgroundResource(R.drawable.passage_study);
					break;	
				}
			}else{
				switch (status) {
				case 2:
					mCenterRel.setBackgroundResource(R.drawable.text_finish);
					break;
				default:
					mCenterRel.setBackgroundResource(R.drawable.text_study);
					break;
				}
			}
			break;
		case 3:
			switch (status) {
			case 2:
				mCenterRel.setBackgroundResource(R.drawable.knowledge_finish);
				break;
			default:
				mCenterRel.setBackgroundResource(R.drawable.knowledge_study);
				break;
			}
			break;
		case 4:
			switch (status) {
			case 2:
				mCenterRel.setBackgroundResource(R.drawable.test_finish);
				break;
			default:
				mCenterRel.setBackgroundResource(R.drawable.test_study);
				break;
			}
		}
	}

	public void setInteface(OnItemClickListener inteface) {
		this.inteface = inteface;
	}
}
