/*
 * Lists join requests, with each row showing the student and parent names. It also writes the
 * student, request and parent ids into TextViews in the row, so code holding only a row View can
 * read them back with getApplyId, getStudentId and getParentId. The selected flag on the model is
 * the source of truth: getView redraws it onto the row each time, and a tap toggles the row's
 * "true"/"false" text and then copies the result back into the model. selectedCheckBox and
 * isCheckBoxSelected work on any row view from this layout by looking up views by id.
 */
package com.telnorix.risk.adapters.classmembers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnorix.risk.R;
import com.telnorix.risk.model.ClassMembersModel;

import java.util.ArrayList;

/**
 * Adapter for join requests. Row selection is kept in the model and shown as "true"/"false" text
 * in a view inside the row.
 */
public class ClassMemebersApplyAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;

    private ArrayList<ClassMembersModel> mArrayList;

    public ClassMemebersApplyAdapter(LayoutInflater mLayoutInflater, ArrayList<ClassMembersModel> mArrayList) {
        this.mLayoutInflater = mLayoutInflater;
        this.mArrayList = mArrayList;
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = this.mLayoutInflater.inflate(R.layout.classmembers_apply_item, parent, false);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // A final reference is needed so the anonymous click listener can reach the row view.
        final View view = convertView;
        final ClassMembersModel mClassMembers = this.mArrayList.get(position);
        mViewHolder.mTextViewStudentId.setText(mClassMembers.studentId);
        mViewHolder.mTextViewApplyId.setText(mClassMembers.applyid);
        mViewHolder.mTextViewParentId.setText(mClassMembers.parentId);
        mViewHolder.mTextViewStudentName.setText(mClassMembers.studentName);
        mViewHolder.mTextViewParentName.setText(mClassMembers.parentName);

        // A fresh listener is set on every bind and replaces the old one, so a tap on a recycled
        // row acts on the item bound to it now.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Type 3 toggles the row, and reading the text back keeps the model equal to what
                // is shown; text "false" becomes "true", and selected becomes true.
                selectedCheckBox(view, 3);
                mClassMembers.selected = isCheckBoxSelected(view);
            }

        });
        // The selection is kept in the item, so a recycled row shows its own item's state.
        selectedCheckBox(view, mClassMembers.selected ? 1 : 2);

        return convertView;
    }

    /**
     * selectType 1 forces the selected state and 2 forces the unselected one; any other value
     * toggles from the current text, where anything but "true", such as empty text on a freshly
     * inflated row, counts as unselected and so becomes selected.
     */
    public void selectedCheckBox(View view, int selectType) {
        ImageView mImageViewCheckBox = (ImageView) view.findViewById(R.id.cbapplyitem_checkbox);
        TextView mTextViewCheckBoxSelected = (TextView) view.findViewById(R.id.cbapplyitem_checkbox_select);
        String value = mTextViewCheckBoxSelected.getText().toString();
        if (selectType == 1) {
            mImageViewCheckBox.setImageResource(R.drawable.selected2);
            mTextViewCheckBoxSelected.setText("true");
        } else if (selectType == 2) {
            mImageViewCheckBox.setImageResource(R.drawable.select2);
            mTextViewCheckBoxSelected.setText("false");
        } else {
            if (value.equals("true")) {
                mImageViewCheckBox.setImageResource(R.drawable.select2);
                mTextViewCheckBoxSelected.setText("false");
            } else {
                mImageViewCheckBox.setImageResource(R.drawable.selected2);
                mTextViewCheckBoxSelected.setText("true");
            }
        }
    }

    /**
     * A null view yields false; otherwise only the exact text "true" counts as selected.
     */
    public boolean isCheckBoxSelected(View view) {
        boolean isSelected = false;
        if (view != null) {
            TextView mTextViewCheckBoxSelected = (TextView) view.findViewById(R.id.cbapplyitem_checkbox_select);
            String value = mTextViewCheckBoxSelected.getText().toString();
            if (value.equals("true")) {
                isSelected = true;
            } else {
                isSelected = false;
            }
        }
        return isSelected;
    }

    /**
     * Returns the id written at bind time, so it belongs to whichever item was last bound to this
     * view; getStudentId and getParentId read their fields the same way.
     */
    public String getApplyId(View view) {
        TextView mTextViewApplyId = (TextView) view.findViewById(R.id.cbapplyitem_applyid);
        return mTextViewApplyId.getText().toString();
    }

    public String getStudentId(View view) {
        TextView mTextViewStudentId = (TextView) view.findViewById(R.id.cbapplyitem_studentid);
        return mTextViewStudentId.getText().toString();
    }

    public String getParentId(View view) {
        TextView mTextViewParentId = (TextView) view.findViewById(R.id.cbapplyitem_parentid);
        return mTextViewParentId.getText().toString();
    }

    /**
     * Caches the row's child views, looked up once in the constructor when the row is inflated.
     */
    public class ViewHolder {

        public TextView mTextViewStudentId;

        public TextView mTextViewApplyId;

        public TextView mTextViewParentId;

        public ImageView mImageViewCheckBox;

        public TextView mTextViewStudentName;

        public TextView mTextViewParentName;

        public TextView mTextViewCheckBoxSelected;

        public ViewHolder(View view) {
            this.mTextViewStudentId = (TextView) view.findViewById(R.id.cbapplyitem_studentid);
            this.mTextViewApplyId = (TextView) view.findViewById(R.id.cbapplyitem_applyid);
            this.mTextViewParentId = (TextView) view.findViewById(R.id.cbapplyitem_parentid);
            this.mImageViewCheckBox = (ImageView) view.findViewById(R.id.cbapplyitem_checkbox);
            this.mTextViewStudentName = (TextView) view.findViewById(R.id.cbapplyitem_studentname);
            this.mTextViewParentName = (TextView) view.findViewById(R.id.cbapplyitem_parentname);
            this.mTextViewCheckBoxSelected = (TextView) view.findViewById(R.id.cbapplyitem_checkbox_select);
        }

    }

}
