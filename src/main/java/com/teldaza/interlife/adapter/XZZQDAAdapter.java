/*
 * Supplies the rows of a multiple-choice answer list, where each option is a string shown beside a
 * label from Utils.getChoosableLetter for its position. The calling screen sets the chosen row,
 * the correct row and a result flag. getView combines these into each row's background and into
 * the selected state of the label and option views. The setters only store values, so the list
 * must redraw before a change shows.
 */
package com.teldaza.interlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldaza.interlife.R;
import com.teldaza.interlife.utils.Utils;
import com.teldaza.interlife.widget.PinyinView;

import java.util.List;

public class XZZQDAAdapter extends BaseAdapter {

    private List<String> pics;
    private LayoutInflater inflater;
    /**
     * -1 matches no row, so nothing is marked before a choice is set.
     */
    private int selectItem = -1;
    private int okItem = -1;
    private boolean showResult = false;

    public XZZQDAAdapter(Context ctx,List<String> tempPics){
        this.pics = tempPics;
        this.inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return pics.size();
    }

    @Override
    public String getItem(int position) {
        return pics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_adapter_gjqjxzda, null);
            holder.mOptionIndex = (TextView)convertView.findViewById(R.id.option_index);
            holder.mOptionName = (PinyinView)convertView.findViewById(R.id.option_name);
            holder.mRel = (LinearLayout)convertView.findViewById(R.id.answer_lin);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        String optionName = getItem(position);
        if(optionName!=null){
            // The chosen row turns blue before the result is shown and red after, and its label
            // and option views are marked selected. All other rows get the plain background and
            // are unselected, which also resets recycled views.
            if(position == selectItem){
                if(showResult){
                    holder.mRel.setBackgroundResource(R.drawable.share_full_5red);
                }else{
                    holder.mRel.setBackgroundResource(R.drawable.share_full_5blue);
                }
                holder.mOptionIndex.setSelected(true);
                holder.mOptionName.setSelected(true);
            }else{
                holder.mOptionIndex.setSelected(false);
                holder.mOptionName.setSelected(false);
                holder.mRel.setBackgroundResource(R.drawable.shape_blue_empty_full_btn_drawable);
            }
            // This is checked last so it overrides the chosen-row styling: once the result shows,
            // the correct row is green and selected whether or not it was chosen.
            if(position==okItem&&showResult){
                holder.mRel.setBackgroundResource(R.drawable.share_full_5green);
                holder.mOptionIndex.setSelected(true);
                holder.mOptionName.setSelected(true);
            }
            // Text is set on every call, so recycled rows always show the current position's label
            // and option.
            holder.mOptionIndex.setText(Utils.getChoosableLetter(position));
            holder.mOptionName.setText(optionName);
        }
        return convertView;
    }

    class ViewHolder{
        LinearLayout mRel;
        TextView mOptionIndex;
        PinyinView mOptionName;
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
}
