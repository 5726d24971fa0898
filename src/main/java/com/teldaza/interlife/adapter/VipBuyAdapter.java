/*
 * Binds a list of VipListBean entries to rows, each showing the entry's duration and price as
 * text. Recycled rows are reused through a ViewHolder kept in the row's tag.
 */
package com.teldaza.interlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldaza.interlife.R;
import com.teldaza.interlife.bean.VipListBean;

import java.util.List;

public class VipBuyAdapter extends BaseAdapter{

    private LayoutInflater mInflater;
    private List<VipListBean> vipLists;
    public VipBuyAdapter(Context ctx,List<VipListBean> tempVipLists){
        this.mInflater = LayoutInflater.from(ctx);
        this.vipLists = tempVipLists;
    }
    @Override
    public int getCount() {
        return vipLists.size();
    }

    @Override
    public VipListBean getItem(int position) {
        return vipLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an entry's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // A new row is inflated and its two text views are looked up once; later calls take them
        // from the tag instead of calling findViewById again.
        if(convertView == null){
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_vip_buy, null);
            mHolder.mDuration = (TextView)convertView.findViewById(R.id.vip_duration);
            mHolder.mPrice = (TextView)convertView.findViewById(R.id.vip_price);
            convertView.setTag(mHolder);
        }else{
            mHolder = (ViewHolder)convertView.getTag();
        }
        VipListBean mBean = getItem(position);
        if(mBean!=null){
            mHolder.mDuration.setText(mBean.getDuration());
            // Appending "" yields a String, so setText takes the text overload rather than the int
            // overload that looks up a string resource id.
            mHolder.mPrice.setText(mBean.getPrice()+"");
        }
        return convertView;
    }

    class ViewHolder{
    	TextView mDuration;
    	TextView mPrice;
    }

}
