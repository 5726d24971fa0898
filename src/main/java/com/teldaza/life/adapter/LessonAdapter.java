/*
 * Lays out lesson checkpoints for an AsymmetricGridView as a winding grid of three per row. Each
 * checkpoint's icon comes from its type and status, and the connector lines between neighbours are
 * coloured by lock state. getActualView sizes each cell from the screen-based widths worked out in
 * the constructor and picks the icon through showCenterRel. It then uses the row and column to
 * decide which connector to draw and whose status colours it. Taps and long presses on the icon go
 * with the position to the listener from setInteface, if one is set.
 */
package com.teldaza.life.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldaza.life.R;
import com.teldaza.life.bean.LessonCheckPoint;
import com.teldaza.life.bean.Translation;
import com.teldaza.life.interfaces.OnItemClickListener;
import com.teldaza.life.utils.DensityUtil;
import com.teldaza.life.widget.StringUtil;
import com.teldaza.life.widget.throughgridview.widget.AsymmetricGridView;
import com.teldaza.life.widget.throughgridview.widget.AsymmetricGridViewAdapter;

import java.util.List;

@SuppressLint("InflateParams")
public class LessonAdapter extends AsymmetricGridViewAdapter<LessonCheckPoint> {
	private LayoutInflater inflater;
	/**
	 * Side length in pixels of a checkpoint icon cell.
	 */
	int proWidth=0;
	/**
	 * Extra cell width in pixels that holds a horizontal connector.
	 */
	int linWidth=0;
	private List<LessonCheckPoint> points;

	public LessonAdapter(Context context, AsymmetricGridView listView,
			List<LessonCheckPoint> items) {
		super(context, listView, items);
		inflater = LayoutInflater.from(context);
		float width = DensityUtil.getWidthInPx(context);
		// Three cells share the screen width minus 160dp. If dip2px(160) gives 480 on a 1080-pixel
		// screen, each cell is (1080 - 480) / 3 = 200 pixels.
		proWidth = (int) ((width-DensityUtil.dip2px(160))/3);
		linWidth = DensityUtil.dip2px(60);
		points = items;
	}

	@Override
	public View getActualView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;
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
			// Sizes are set once when the view is created, since proWidth stays the same for the
			// life of the adapter.
			holder.mCenterRel.setLayoutParams(new LinearLayout.LayoutParams(proWidth,
					proWidth));
			LinearLayout.LayoutParams mLinP = new LinearLayout.LayoutParams(proWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
			holder.mLin.setLayoutParams(mLinP);
			holder.mName.setLayoutParams(mLinP);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		LessonCheckPoint point = getItem(position);
		if(point != null){
			Translation tran = point.getTranslation();
			if(tran != null){
				String name = tran.getName();
				if(StringUtil.isNotEmpty(name)){
					holder.mName.setVisibility(View.VISIBLE);
					holder.mName.setText(name);
					holder.mName.setLayoutParams(new LinearLayout.LayoutParams(proWidth,ViewGroup.LayoutParams.WRAP_CONTENT));
				}else{
					holder.mName.setVisibility(View.GONE);
				}
			}
		}
		// Every checkpoint except the first shows a grey name when its status is zero or below;
		// position 0 is always black.
		if(position != 0 && point.getCpStatus() <= 0){
			holder.mName.setTextColor(context.getResources().getColor(R.color.grey));
		}else{
			holder.mName.setTextColor(context.getResources().getColor(R.color.black));
		}
		// A first checkpoint still at status 0 is drawn as status 1, so the start of the path
		// never shows a lock icon.
		if(position == 0 && point.getCpStatus() == 0){
			showCenterRel(point.getType(),holder.mCenterRel,1);
		}else{
			showCenterRel(point.getType(),holder.mCenterRel,point.getCpStatus());
		}
		
		
		// Rows are counted from 1: position 4 is in row 2 and position 6 is in row 3.
		int currentLineNum = position/3 + 1;
		int allSize = points.size();
		// This is the ceiling of allSize / 3. Seven checkpoints give (7 - 1) / 3 + 1 = 3 rows, so
		// the last row covers positions 6 to 8.
		int allLine = (allSize-1)/3 + 1;
		int nextPosition = position + 1;
		// Cells in the last row set mHidden to INVISIBLE, so it still takes up space; all other
		// rows drop it with GONE.
		if((allLine-1) * 3 <= position && position <= allLine * 3 - 1){
			holder.mHidden.setVisibility(View.INVISIBLE);
		}else{
			holder.mHidden.setVisibility(View.GONE);
		}
		// First column. The vertical connector above it links to the row before, except at
		// position 0, and takes this checkpoint's lock state.
		if (position == (currentLineNum - 1) * 3) {
			if(position == 0){
				holder.mTopLine.setVisibility(View.INVISIBLE);
			}else{
				holder.mTopLine.setVisibility(View.VISIBLE);
				if(position != 0 && point.getCpStatus() <= 0){
					holder.mTopLine.setBackgroundResource(R.drawable.lock_shu_un);
				}else{
					holder.mTopLine.setBackgroundResource(R.drawable.lock_shu);
				}
			}
			// In even rows the first column gets extra width and a horizontal connector coloured
			// by the next checkpoint. With no next checkpoint, the connector is INVISIBLE so the
			// width is kept. In odd rows the first column has only the icon width.
			if (currentLineNum % 2 == 0) {
				holder.mRel.setLayoutParams(new AbsListView.LayoutParams(proWidth
						+ linWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
				
				if(allSize > nextPosition){
					holder.mLeftLine.setVisibility(View.VISIBLE);
					if(getItem(nextPosition).getCpStatus() > 0){
						holder.mLeftLine.setBackgroundResource(R.drawable.lock_heng);
					}else{
						holder.mLeftLine.setBackgroundResource(R.drawable.lock_heng_un);
					}
					holder.mLeftLine.setVisibility(View.VISIBLE);
				}else{
					holder.mLeftLine.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.mRel.setLayoutParams(new AbsListView.LayoutParams(proWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				holder.mLeftLine.setVisibility(View.GONE);
			}
		} else if (position == currentLineNum * 3 - 1) {
			// Third column: it never has a top connector. In odd rows it gets the wider cell and a
			// connector coloured by its own status; in even rows it gets the plain width.
			holder.mTopLine.setVisibility(View.INVISIBLE);
			if (currentLineNum % 2 == 0) {
				holder.mRel.setLayoutParams(new AbsListView.LayoutParams(proWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				holder.mLeftLine.setVisibility(View.GONE);
			} else {
				holder.mRel.setLayoutParams(new AbsListView.LayoutParams(proWidth
						+ linWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
				holder.mLeftLine.setVisibility(View.VISIBLE);
				if(getItem(position).getCpStatus() > 0){
					holder.mLeftLine.setBackgroundResource(R.drawable.lock_heng);
				}else{
					holder.mLeftLine.setBackgroundResource(R.drawable.lock_heng_un);
				}
			}
		} else {
			// Middle column: it is always wide. In odd rows its connector follows this
			// checkpoint's status; in even rows it follows the next one's, as in the first column.
			holder.mRel.setLayoutParams(new AbsListView.LayoutParams(proWidth
					+ linWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			holder.mTopLine.setVisibility(View.INVISIBLE);
			if (currentLineNum % 2 == 0) {
				if(allSize > nextPosition){
					holder.mLeftLine.setVisibility(View.VISIBLE);
					if(getItem(nextPosition).getCpStatus() > 0){
						holder.mLeftLine.setBackgroundResource(R.drawable.lock_heng);
					}else{
						holder.mLeftLine.setBackgroundResource(R.drawable.lock_heng_un);
					}
				}else{
					holder.mLeftLine.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.mLeftLine.setVisibility(View.VISIBLE);
				if(getItem(position).getCpStatus() > 0){
					holder.mLeftLine.setBackgroundResource(R.drawable.lock_heng);
				}else{
					holder.mLeftLine.setBackgroundResource(R.drawable.lock_heng_un);
				}
			}
		}
		// Listeners are set on every bind so a recycled view reports the position it now shows;
		// the second argument is 0 for a tap and 1 for a long press.
		holder.mCenterRel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (inteface != null) {
					// position 代表当前item的 下标
					inteface.onItemClick(position, 0);
				}
			}
		});
		holder.mCenterRel.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (inteface != null) {
					// position 代表当前item的 下标
					inteface.onItemClick(position, 1);
				}
				// Returning false leaves the long press unconsumed, so Android can still deliver a
				// tap to the click listener when the finger lifts, and both callbacks may fire.
				return false;
			}
		});

		return convertView;
	}
	/**
	 * Maps types 0 to 4 and statuses 0 to 2 onto lock, study and finish artwork. Any other type or
	 * status sets nothing, leaving whatever background the recycled view already had.
	 */
	private void showCenterRel(int currentType,RelativeLayout mCenterRel,int status){
		switch (currentType) {
		case 0:
			if(status == 0){
				mCenterRel.setBackgroundResource(R.drawable.word_lock);
			}else if(status == 1){
				mCenterRel.setBackgroundResource(R.drawable.word_study);
			}else if(status == 2){
				mCenterRel.setBackgroundResource(R.drawable.word_finish);
			}
			break;
		case 1:
			if(status == 0){
				mCenterRel.setBackgroundResource(R.drawable.sentence_lock);
			}else if(status == 1){
				mCenterRel.setBackgroundResource(R.drawable.sentence_study);
			}else if(status == 2){
				mCenterRel.setBackgroundResource(R.drawable.sentence_finish);
			}
			break;
		case 2:
			if(status == 0){
				mCenterRel.setBackgroundResource(R.drawable.text_lock);
			}else if(status == 1){
				mCenterRel.setBackgroundResource(R.drawable.text_study);
			}else if(status == 2){
				mCenterRel.setBackgroundResource(R.drawable.text_finish);
			}
			break;
		case 3:
			if(status == 0){
				mCenterRel.setBackgroundResource(R.drawable.knowledge_lock);
			}else if(status == 1){
				mCenterRel.setBackgroundResource(R.drawable.knowledge_study);
			}else if(status == 2){
				mCenterRel.setBackgroundResource(R.drawable.knowledge_finish);
			}
			break;
		case 4:
			if(status == 0){
				mCenterRel.setBackgroundResource(R.drawable.test_lock);
			}else if(status == 1){
				mCenterRel.setBackgroundResource(R.drawable.test_study);
			}else if(status == 2){
				mCenterRel.setBackgroundResource(R.drawable.test_finish);
			}
			break;
		default:
			break;
		} 
	}

	class ViewHolder {
		RelativeLayout mCenterRel;
		LinearLayout mRel;
		LinearLayout mLin;
		TextView mTopLine;
		TextView mLeftLine;
		TextView mHidden;
		TextView mName;
	}

	/**
	 * Receives icon taps and long presses; it is null until setInteface is called, and until then
	 * the click handlers do nothing.
	 */
	private OnItemClickListener inteface;

	public void setInteface(OnItemClickListener inteface) {
		this.inteface = inteface;
	}
}
