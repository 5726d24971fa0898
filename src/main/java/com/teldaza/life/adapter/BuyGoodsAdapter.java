/*
 * Lays out purchasable goods as fixed-width rows showing the denomination and title together, a
 * yuan price and a dollar price. The row width is computed once in the constructor from the screen
 * width and applied to each inflated row.
 */
package com.teldaza.life.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldaza.life.R;
import com.teldaza.life.bean.Goods;
import com.teldaza.life.utils.DensityUtil;

import java.util.List;

public class BuyGoodsAdapter extends BaseAdapter{

	private Context ctx;
	private List<Goods> goods;
	private int width = 0;
	
	public BuyGoodsAdapter(Context ctx,List<Goods> goods){
		this.ctx = ctx;
		this.goods = goods;
		// This is half of the screen width left after 30dp is taken off; for a 1080px screen where
		// dip2px(30) yields 90, width is (1080-90)/2 = 495px.
		width = (int)((DensityUtil.getWidthInPx(ctx) - DensityUtil.dip2px(30))/2f);
	}
	
	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public Goods getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if(convertView == null){
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_buy_goods, null);
			mHolder.mTitle = (TextView)convertView.findViewById(R.id.goods_title);
			mHolder.mPrice = (TextView)convertView.findViewById(R.id.goods_price);
			mHolder.mLin = (LinearLayout)convertView.findViewById(R.id.main);
			mHolder.mDisPrice = (TextView)convertView.findViewById(R.id.goods_disprice);
			// The width is set only when a row is first inflated; recycled rows keep it.
			mHolder.mLin.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder)convertView.getTag();
		}
		Goods good = getItem(position);
		if(good != null){
			// Denomination and title are joined with no separator.
			mHolder.mTitle.setText(good.getDenomination()+ good.getTitle());
			int price = good.getDiscountPrice();
			double dollar = good.getDollar();
			// The discounted price gets a yuan sign and the dollar value is put in parentheses, so
			// 50 and 7.5 show as ￥50 and ($7.5).
			mHolder.mPrice.setText("￥" + price);
			mHolder.mDisPrice.setText("($"+dollar+")");
		}
		return convertView;
	}

	class ViewHolder{
		
		TextView mTitle;
		
		TextView mPrice;
		
		TextView mDisPrice;
		
		LinearLayout mLin;
	}
}
