/*
 * Shows a list of goods rows, each with a name, a price, a formatted count and a picture loaded by
 * Universal Image Loader. Each row view is created once and then reused, with its child views
 * cached in a ViewHolder stored as the view's tag. The adapter keeps the caller's list by
 * reference, so changes made outside appear on the next notifyDataSetChanged. updateCount is the
 * one method here that changes an item: it rewrites that item's string count and redraws the list.
 */
package com.telnorix.risk.adapters.aqb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnorix.risk.R;
import com.telnorix.risk.model.GoodsInfoBean;
import com.telnorix.risk.utils.PhotoUtils;

import java.util.List;

public class GoodsInfoAdapter extends BaseAdapter {

    private Context context;

    private List<GoodsInfoBean> list;

    /**
     * Built once in the constructor from R.drawable.pic by PhotoUtils and passed to every image
     * load in getView.
     */
    private DisplayImageOptions options;

    public GoodsInfoAdapter(Context context, List<GoodsInfoBean> list) {
        this.context = context;
        this.list = list;
        initOptions();
    }

    private void initOptions() {
        options = PhotoUtils.initDisplayImageOptions(R.drawable.pic);
    }

    /**
     * COUNT is stored as a decimal string, so it is parsed, changed and written back, e.g. "3"
     * with number 2 becomes "5" and with -1 becomes "2"; a COUNT that is not an integer string
     * makes parseInt throw NumberFormatException, and a bad position throws from list.get.
     */
    public void updateCount(int position, int number) {
        int count = Integer.parseInt(list.get(position).getCOUNT());
        count += number;
        list.get(position).setCOUNT(count + "");
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GoodsInfoBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and the findViewById lookups run only for a new row view; a recycled view
        // returns its holder from the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_aqb_goods, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.item_aqb_goods_name);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.item_aqb_goods_aqb);
            holder.tvCount = (TextView) convertView.findViewById(R.id.item_aqb_goods_count);
            holder.ivImg = (ImageView) convertView.findViewById(R.id.item_aqb_goods_pic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GoodsInfoBean goodBean = getItem(position);
        holder.tvName.setText(goodBean.getRNAME());
        holder.tvPrice.setText(goodBean.getAQB());
        // The string resource is used as a format pattern, and the COUNT string is passed to
        // String.format as its argument.
        String s = context.getString(R.string.hasexchangecount);
        holder.tvCount.setText(String.format(s, goodBean.getCOUNT()));
        // The image is loaded asynchronously from the ARPATH path into the reused ImageView, using
        // the shared options.
        ImageLoader.getInstance().displayImage(goodBean.getARPATH(), holder.ivImg, options);
        return convertView;
    }

    public class ViewHolder {

        public TextView tvName;

        public TextView tvPrice;

        public TextView tvCount;

        public ImageView ivImg;

    }

}
