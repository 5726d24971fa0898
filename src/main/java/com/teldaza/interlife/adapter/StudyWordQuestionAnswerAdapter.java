/*
 * Feeds a list or grid of word-picture answer choices, each row showing a picture loaded from a
 * local file and the word's Chinese translation. The calling screen keeps three pieces of state
 * here: the chosen row, the correct row, and whether the result is revealed. getView reads all
 * three to pick each row's background. The setters only store values, so new state appears once
 * the view redraws its rows, for example after notifyDataSetChanged.
 */
package com.teldaza.interlife.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldaza.interlife.R;
import com.teldaza.interlife.bean.Word;

import java.util.List;

public class StudyWordQuestionAnswerAdapter extends BaseAdapter {

    private List<Word> words;
    private LayoutInflater inflater;
    /**
     * -1 matches no position, since positions start at 0, so no row is highlighted until a choice
     * is set.
     */
    private int selectItem = -1;
    private int okItem = -1;
    private boolean showResult = false;
    private String folder;

    public StudyWordQuestionAnswerAdapter(Context ctx,List<Word> tempWords,String tempFolder){
        this.words = tempWords;
        this.inflater = LayoutInflater.from(ctx);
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
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_study_wordquestion_answer, null);
            holder.mWordImg = (ImageView)convertView.findViewById(R.id.word_img);
            holder.mWordFy = (TextView)convertView.findViewById(R.id.word_fy);
            holder.mRel = (FrameLayout)convertView.findViewById(R.id.rel_bg);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        Word word = getItem(position);
        if(word!=null){
            // A chosen row is blue while the answer is hidden and red once it is shown. Every
            // other row is reset to white, which also clears a color left on a recycled view.
            if(position == selectItem){
                if(showResult){
                    holder.mRel.setBackgroundResource(R.drawable.share_full_red);
                }else{
                    holder.mRel.setBackgroundResource(R.drawable.share_full_blue);
                }
            }else{
                holder.mRel.setBackgroundResource(R.drawable.share_full_white);
            }
            // This runs after the branch above, so it wins: with showResult true, the correct row
            // turns green even when it is also the chosen row. A right answer therefore ends
            // green, and a wrong one leaves the chosen row red and the correct row green.
            if(position==okItem&&showResult){
                holder.mRel.setBackgroundResource(R.drawable.share_full_green);
            }
            // The path is folder followed by the picture name, for example "/data/pics/" plus
            // "a.png" gives "/data/pics/a.png". The image view's tag keeps the last path bound to
            // it, so a recycled view already holding that same path keeps its current text and
            // image.
            String url = folder+word.getPicture();
            // Only rebind text and image when the picture changed
            if(!url.equals(holder.mWordImg.getTag())){
                holder.mWordFy.setText(word.getTranslation().getChinese());
                holder.mWordImg.setTag(url);
                holder.mWordImg.setImageURI(Uri.parse("file://"+url));
            }
        }
        return convertView;
    }

    class ViewHolder {
        ImageView mWordImg;
        TextView mWordFy;
        FrameLayout mRel;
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
