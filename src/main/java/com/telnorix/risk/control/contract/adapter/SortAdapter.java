package com.telnorix.risk.control.contract.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telnorix.risk.R;
import com.telnorix.risk.control.contract.activity.ContractSelActivity;
import com.telnorix.risk.control.contract.bean.SortModel;

import java.util.List;

/**
 * Contact list of ContractSelActivity, sorted into letter groups, each group headed by its
 * letter. Tapping a row checks or unchecks it, and the checked contacts are kept in
 * ContractSelActivity.namesCon / numbersCon (name and number at the same index), which the
 * activity sends when the user finishes. The check marks are read from those lists, so they stay
 * right while the list is filtered. HiddenContactAdapter keeps them in its activity's lists;
 * ClassMemeberParentAdapter keeps its own (isChecked and toggle).
 */
public class SortAdapter extends BaseAdapter {

    private List<SortModel> list;
    private Context mContext;
    private List<String> namesCon;
    private List<String> numbersCon;

    public SortAdapter(Context mContext, List<SortModel> list) {
        // The public constructor keeps its checked rows in ContractSelActivity's static lists.
        this(mContext, list, ContractSelActivity.namesCon, ContractSelActivity.numbersCon);
    }

    /**
     * A picker that keeps its checked rows in the given lists (name and number at the same index);
     * null lists for one that overrides isChecked and toggle.
     */
    protected SortAdapter(Context mContext, List<SortModel> list, List<String> namesCon, List<String> numbersCon) {
        this.mContext = mContext;
        this.list = list;
        this.namesCon = namesCon;
        this.numbersCon = numbersCon;
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     */
    public void updateListView(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SortModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_phone_constacts_item, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final SortModel model = list.get(position);

        // The letter header is shown only on the first row of each group.
        int section = model.getSortLetters().charAt(0);
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(model.getSortLetters());
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        viewHolder.tvName.setText(model.getName());
        viewHolder.tvNumber.setText(model.getNumber());
        // Rows are recycled, so the check mark is set from the lists on every bind and never taken
        // from the recycled view.
        viewHolder.cbSelected.setChecked(isChecked(model));

        final CheckBox cbSelected = viewHolder.cbSelected;
        // The listener is recreated on every bind so that it acts on this row's position and
        // model. A click on the box has already flipped it, and the result of toggle then sets it
        // to the stored state.
        View.OnClickListener toggle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbSelected.setChecked(toggle(position, model));
            }
        };
        viewHolder.llConstact.setOnClickListener(toggle);
        viewHolder.cbSelected.setOnClickListener(toggle);
        return view;
    }

    /** Whether the row's contact is checked; read on every redraw. */
    protected boolean isChecked(SortModel model) {
        // Rows are matched by name, so contacts that share a name share a check mark.
        return namesCon.contains(model.getName());
    }

    /** Checks or unchecks the tapped row's contact, and tells whether it is checked now. */
    protected boolean toggle(int position, SortModel model) {
        // Names are the keys of the contact map, so a name finds its one entry.
        int index = namesCon.indexOf(model.getName());
        if (index != -1) {
            // The same index is removed from both lists to keep each name paired with its number.
            namesCon.remove(index);
            numbersCon.remove(index);
            return false;
        }
        namesCon.add(model.getName());
        numbersCon.add(model.getNumber());
        return true;
    }

    /**
     * 根据分类的首字母获取其第一次出现该首字母的位置；-1 when no contact is in that group.
     */
    public int getPositionForSection(int section) {
        // This is a linear scan made once per bound row, and it costs more as the list grows.
        for (int i = 0; i < getCount(); i++) {
            char firstChar = list.get(i).getSortLetters().toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    final static class ViewHolder {
        TextView tvLetter;
        View llConstact;
        TextView tvName;
        TextView tvNumber;
        CheckBox cbSelected;

        ViewHolder(View view) {
            tvLetter = (TextView) view.findViewById(R.id.catalog);
            llConstact = view.findViewById(R.id.ll_constact);
            tvName = (TextView) view.findViewById(R.id.title);
            tvNumber = (TextView) view.findViewById(R.id.number);
            cbSelected = (CheckBox) view.findViewById(R.id.selected);
        }
    }
}
