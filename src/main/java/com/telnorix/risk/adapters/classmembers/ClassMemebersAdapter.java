/*
 * Lists class members, one row per student showing the student's avatar and name plus father and
 * mother details. Rows are recycled through a ViewHolder in the view tag. For each parent with a
 * non-empty phone, the parent block becomes tappable, and a tap hands that parent's ids, the
 * student's ids, the inverted speak flag and the row position to the ClassMemeberInterface
 * callback. The adapter never changes the model itself, so the icon only changes after the
 * receiver updates the item and refreshes the list.
 */
package com.telnorix.risk.adapters.classmembers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravotix.android.common.view.customshapimageview.CircleImageView;
import com.telnorix.risk.R;
import com.telnorix.risk.model.ClassMembersModel;

import java.util.ArrayList;

public class ClassMemebersAdapter extends BaseAdapter {

    /**
     * Used both to inflate rows and, through its context, to load the selector background for
     * tappable parent blocks.
     */
    private LayoutInflater mLayoutInflater;

    private ArrayList<ClassMembersModel> mArrayList;

    /**
     * Receives taps with type 1 for the father block and 2 for the mother block.
     */
    private ClassMemeberInterface mClassMemeberInterface;

    public ClassMemebersAdapter(LayoutInflater mLayoutInflater, ArrayList<ClassMembersModel> mArrayList,
                                ClassMemeberInterface mClassMemeberInterface) {
        this.mLayoutInflater = mLayoutInflater;
        this.mArrayList = mArrayList;
        this.mClassMemeberInterface = mClassMemeberInterface;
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
        // Inflates and resolves the child views only when no recycled view is given.
        if (convertView == null) {
            convertView = this.mLayoutInflater.inflate(R.layout.classmembers_children_item, parent, false);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        final ClassMembersModel mClassMembers = this.mArrayList.get(position);
        // studentSex "2" selects the baby_nv avatar and any other value selects baby_nan; equals
        // is called on the field, so studentSex must not be null.
        if (mClassMembers.studentSex.equals("2")) {
            mViewHolder.mRoundImageView.setImageResource(R.drawable.baby_nv);
        } else {
            mViewHolder.mRoundImageView.setImageResource(R.drawable.baby_nan);
        }
        mViewHolder.mTextViewStudentName.setText(mClassMembers.studentName);
        final String fatherPhone = mClassMembers.fatherPhone;
        mViewHolder.mTextViewFatherName.setText(mClassMembers.fatherName);
        mViewHolder.mTextViewFatherPhone.setText(fatherPhone);

        // A fatherSpeak of "0" shows ivDadPb; otherwise it is INVISIBLE, which keeps its space in
        // the layout; fatherSpeak must not be null.
        if (mClassMembers.fatherSpeak.equals("0")) {
            mViewHolder.ivDadPb.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.ivDadPb.setVisibility(View.INVISIBLE);
        }
        // Only a non-empty phone makes the father block interactive; setOnClickListener also turns
        // clickability back on, undoing setClickable(false) from an earlier use of this recycled
        // view.
        if (fatherPhone != null && !fatherPhone.equals("")) {
            mViewHolder.ivDadCall.setVisibility(View.VISIBLE);
            mViewHolder.llDadInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String newSpeak;
                    // The callback receives the flipped flag: "0" becomes "1", and any other value
                    // becomes "0".
                    if (mClassMembers.fatherSpeak.equals("0")) {
                        newSpeak = "1";
                    } else {
                        newSpeak = "0";
                    }
                    mClassMemeberInterface.parentOnClick(1, mClassMembers.fatherPhone, mClassMembers.studentName,
                            mClassMembers.fatherName, mClassMembers.fatherId, mClassMembers.studentId, newSpeak, position);
                }

            });
            mViewHolder.llDadInfo.setBackground(mLayoutInflater.getContext().getResources()
                    .getDrawable(R.drawable.classmember_selector));
        } else {
            // With no phone the call icon is hidden, the block is made non-clickable and its
            // background removed, since resource id 0 means no drawable.
            mViewHolder.ivDadCall.setVisibility(View.INVISIBLE);
            mViewHolder.llDadInfo.setClickable(false);
            mViewHolder.llDadInfo.setBackgroundResource(0);
        }

        // The mother block follows the same rules as the father block, using the mother's fields
        // and callback type 2.
        final String motherPhone = mClassMembers.motherPhone;
        mViewHolder.mTextViewMotherName.setText(mClassMembers.motherName);
        mViewHolder.mTextViewMotherPhone.setText(motherPhone);
        // motherSpeak must not be null, for the same reason as fatherSpeak.
        if (mClassMembers.motherSpeak.equals("0")) {
            mViewHolder.ivMomPb.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.ivMomPb.setVisibility(View.INVISIBLE);
        }
        if (motherPhone != null && !motherPhone.equals("")) {
            mViewHolder.ivMomCall.setVisibility(View.VISIBLE);
            mViewHolder.llMomInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String newSpeak;
                    if (mClassMembers.motherSpeak.equals("0")) {
                        newSpeak = "1";
                    } else {
                        newSpeak = "0";
                    }
                    mClassMemeberInterface.parentOnClick(2, mClassMembers.motherPhone, mClassMembers.studentName,
                            mClassMembers.motherName, mClassMembers.motherId, mClassMembers.studentId, newSpeak, position);
                }

            });
            mViewHolder.llMomInfo.setBackground(mLayoutInflater.getContext().getResources()
                    .getDrawable(R.drawable.classmember_selector));
        } else {
            mViewHolder.ivMomCall.setVisibility(View.INVISIBLE);
            mViewHolder.llMomInfo.setClickable(false);
            mViewHolder.llMomInfo.setBackgroundResource(0);
        }

        return convertView;
    }

    /**
     * Resolves every child view once, when a row is inflated, so later binds only set values.
     */
    public class ViewHolder {

        public CircleImageView mRoundImageView;

        public TextView mTextViewStudentName;

        public RelativeLayout llDadInfo;

        public ImageView ivDadPb;

        public TextView mTextViewFatherName;

        public ImageView ivDadCall;

        public TextView mTextViewFatherPhone;

        public RelativeLayout llMomInfo;

        public ImageView ivMomPb;

        public TextView mTextViewMotherName;

        public ImageView ivMomCall;

        public TextView mTextViewMotherPhone;

        public ViewHolder(View view) {
            this.mRoundImageView = (CircleImageView) view.findViewById(R.id.cbchilditem_childphoto);
            this.mTextViewStudentName = (TextView) view.findViewById(R.id.cbchilditem_childname);
            this.llDadInfo = (RelativeLayout) view.findViewById(R.id.llDadInfo);
            this.ivDadPb = (ImageView) view.findViewById(R.id.ivDadPb);
            this.mTextViewFatherName = (TextView) view.findViewById(R.id.cbchilditem_fathername);
            this.ivDadCall = (ImageView) view.findViewById(R.id.ivDadCall);
            this.mTextViewFatherPhone = (TextView) view.findViewById(R.id.cbchilditem_fatherphone);
            this.llMomInfo = (RelativeLayout) view.findViewById(R.id.llMomInfo);
            this.ivMomPb = (ImageView) view.findViewById(R.id.ivMomPb);
            this.mTextViewMotherName = (TextView) view.findViewById(R.id.cbchilditem_mothername);
            this.ivMomCall = (ImageView) view.findViewById(R.id.ivMomCall);
            this.mTextViewMotherPhone = (TextView) view.findViewById(R.id.cbchilditem_motherphone);
        }

    }

}
