/*
 * Shows goods in rows with a combined denomination and title, a price in yuan and a dollar price
 * in parentheses. Each row's container gets a fixed width that is computed once in the
 * constructor.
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
import com.teldaza.interlife.bean.Goods;
import com.teldaza.interlife.utils.DensityUtil;

import java.util.List;

public class BuyGoodsAdapter extends BaseAdapter {

	private List<Goods> goods;
	private Context ctx;
	private int width = 0;

	public BuyGoodsAdapter(Context ctx, List<Goods> goods) {
		this.ctx = ctx;
		this.goods = goods;
		// Half of the screen width after removing 30 dp. For a 1080 px screen where dip2px(30)
		// returns 90, this gives (1080 - 90) / 2.0 = 495 px, truncated to int.
		width = (int) ((DensityUtil.getWidthInPx() - DensityUtil.dip2px(30)) / 2.0f);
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

	class ViewHolder {
		TextView mTitle;
		TextView mPrice;
		TextView mDisPrice;
		LinearLayout mLin;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.item_buy_goods, null);
			mHolder.mTitle = (TextView) convertView
					.findViewById(R.id.goods_title);
			mHolder.mPrice = (TextView) convertView
					.findViewById(R.id.goods_price);
			mHolder.mLin = (LinearLayout) convertView.findViewById(R.id.main);
			mHolder.mDisPrice = (TextView) convertView
					.findViewById(R.id.goods_disprice);
			// Set only when a row is first inflated, since the width never changes and recycled
			// rows already carry it.
			mHolder.mLin.setLayoutParams(new LinearLayout.LayoutParams(width,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		Goods good = getItem(position);
		if (good != null) {
			// Denomination and title are joined with no separator, so a denomination of 10 and a
			// title "Card" show as "10Card".
			mHolder.mTitle.setText(good.getDenomination() + good.getTitle());
			int price = good.getDiscountPrice();
			double dollar = good.getDollar();
			mHolder.mPrice.setText("￥" + price);
			mHolder.mDisPrice.setText("($" + dollar + ")");
		}
		return convertView;
	}
}
