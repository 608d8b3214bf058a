/*
 * Shows exchange records as list rows with the item name, a status label with its own background,
 * the exchange time and the amount used. Rows are recycled through a ViewHolder kept in the view
 * tag, and every field is set on each bind so a reused row never keeps the previous record's text
 * or background. The list is held by reference from the caller.
 */
package com.telnorix.risk.adapters.aqb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.telnorix.risk.R;
import com.telnorix.risk.model.RecordBean;
import com.telnorix.risk.utils.PhotoUtils;

import java.util.List;

public class RecordAdapter extends BaseAdapter {

    private Context context;

    private List<RecordBean> list;

    private DisplayImageOptions options;

    public RecordAdapter(Context context, List<RecordBean> list) {
        this.context = context;
        this.list = list;
        initOptions();
    }

    private void initOptions() {
        options = PhotoUtils.initDisplayImageOptions(R.drawable.pic);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public RecordBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the item id, so ids change if the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only when a row is first inflated; later binds reuse the cached
        // holder.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_exchange_record, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.item_record_name);
            holder.tvFlag = (TextView) convertView.findViewById(R.id.item_record_flag);
            holder.tvTime = (TextView) convertView.findViewById(R.id.item_record_time);
            holder.tvAqb = (TextView) convertView.findViewById(R.id.item_record_aqb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RecordBean recordBean = getItem(position);
        // Calling equals on the constant tolerates a null CASHNUMBER, which then takes this
        // branch; for RNAME "Cup" and CASHNUMBER "3" the row reads "Cup  X3", while "1" shows just
        // "Cup".
        if (!"1".equals(recordBean.getCASHNUMBER())) {
            holder.tvName.setText(recordBean.getRNAME() + "  X" + recordBean.getCASHNUMBER());
        } else {
            holder.tvName.setText(recordBean.getRNAME());
        }
        // FLAG "2" gives the label "exchanged" with the ydh background; any other value, null
        // included, gives "applied" with ysq.
        if ("2".equals(recordBean.getFLAG())) {
            holder.tvFlag.setText("已兑换");
            holder.tvFlag.setBackgroundResource(R.drawable.ydh);
        } else {
            holder.tvFlag.setText("已申请");
            holder.tvFlag.setBackgroundResource(R.drawable.ysq);
        }
        // The prefix means "exchange time:", and CASHDATETIME is shown exactly as stored.
        holder.tvTime.setText("兑换时间：" + recordBean.getCASHDATETIME());
        holder.tvAqb.setText(recordBean.getUSEAQB());
        return convertView;
    }

    public class ViewHolder {

        public TextView tvName;

        public TextView tvFlag;

        public TextView tvTime;

        public TextView tvAqb;

    }

}
