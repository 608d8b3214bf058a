/*
 * Binds a list of comments into list-view rows. Each row shows the commenter's avatar, name, role
 * label, relative time and text, with optional reply and delete buttons. Rows are built once and
 * reused through a view holder, and every bind rewires the click handlers to the row's current
 * position. A reply tap goes straight to the registered listener's click. A delete tap first shows
 * a confirmation dialog and then calls the listener's del; the list itself only shrinks when
 * removeItem is called. The listener must be set before either button is tapped.
 */
package com.telnorix.risk.adapters.community;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravotix.android.common.util.StringUtils;
import com.bravotix.android.common.view.customshapimageview.CircleImageView;
import com.telnorix.risk.R;
import com.telnorix.risk.model.CommentInfo;
import com.telnorix.risk.utils.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private BtnClickListener listener;
    private List<CommentInfo> data;
    private Context context;
    private DisplayImageOptions options;
    /**
     * Fixed at construction; when false, the reply button is hidden in every row this adapter
     * builds.
     */
    private boolean state;
    /**
     * When true, the delete button appears on every comment, not only on the current user's.
     */
    private boolean isClassCircle;

    public CommentAdapter(Context mContext, boolean state, boolean isClassCircle) {
        context= mContext;
        mLayoutInflater = LayoutInflater.from(mContext);
        // Starts empty, so getCount is zero until setList or addList supplies comments.
        data = new ArrayList<CommentInfo>();
        this.isClassCircle = isClassCircle;
        this.state = state;
        initOptions();
    }

    private void initOptions() {
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic)
                .showImageForEmptyUri(R.drawable.pic)
                .showImageOnFail(R.drawable.pic).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public class ViewHolder {
        public CircleImageView pubPhoto;
        public TextView publisher;
        public TextView pubTime;
        public TextView content;
        public TextView pubType;
        public TextView reply;
        public TextView del;
    }
    @Override
    public int getCount() {
        return data.size();
    }


    @Override
    public CommentInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it changes when earlier items are removed.
        return position;
    }
    public void removeItem(int position){
        // A position outside the list throws IndexOutOfBoundsException. The refresh makes the list
        // view rebind its rows, so later rows pick up their new positions.
        data.remove(position);
        notifyDataSetChanged();
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder vh = null;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_classring_detail, parent, false);
            vh = new ViewHolder();
            vh.pubPhoto = (CircleImageView) convertView.findViewById(R.id.item_comment_photo);
            vh.publisher = (TextView) convertView.findViewById(R.id.item_comment_name);
            vh.pubTime = (TextView) convertView.findViewById(R.id.item_comment_time);
            vh.content = (TextView) convertView.findViewById(R.id.item_comment_content);
            vh.pubType = (TextView) convertView.findViewById(R.id.item_comment_type);
            vh.reply = (TextView) convertView.findViewById(R.id.item_comment_reply);
            vh.del = (TextView) convertView.findViewById(R.id.item_comment_del);
            // This runs only when a row view is first inflated. That is enough because state never
            // changes after construction, so recycled rows already have the button hidden.
            if (state==false) {//不允许回复时隐藏回复按钮
                vh.reply.setVisibility(View.GONE);
            }
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        CommentInfo commentPersonInfo = getItem(position);

        // The placeholder avatar depends on the sex field: "1" selects the nan drawable, and any
        // other value, including null, selects nv.
        int defaultPhoto=R.drawable.nv;
        if(StringUtils.isEquals("1", commentPersonInfo.getCommentPersonSex())){
            defaultPhoto=R.drawable.nan;
        }
        // 设置发表人头像
        if (commentPersonInfo.getCommentPersonLogo() != null) {
            // Built per row so that the loading, empty and failure images all show the sex-based
            // placeholder instead of the shared pic drawable.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(defaultPhoto)
                    .showImageForEmptyUri(defaultPhoto)
                    .showImageOnFail(defaultPhoto).cacheInMemory(true)
                    .cacheOnDisc(true).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            ImageLoader.getInstance().displayImage(commentPersonInfo.getCommentPersonLogo(), vh.pubPhoto,options);

        } else{
            vh.pubPhoto.setImageResource(defaultPhoto);
        }

        // Any value other than "1", including null, falls through to the parent label.
        if (StringUtils.isEquals("1", commentPersonInfo.getCommentPersonProperty())) {
            // person_type is "班级老师"
            vh.pubType.setBackgroundResource(R.drawable.role_teacher);
            vh.pubType.setText("老师");
        } else {
            // person_type is "家长"
            vh.pubType.setBackgroundResource(R.drawable.role_parent);
            vh.pubType.setText("家长");
        }
        vh.publisher.setText(commentPersonInfo.getCommentPersonName());
        vh.pubTime.setText(com.telnorix.risk.utils.StringUtils.friendly_time((commentPersonInfo.getCommentPersonReplaytime())));
        // Delete is offered in class-circle mode or when the comment's person id matches the
        // signed-in user's key. Otherwise the button is hidden, which matters on recycled rows
        // that showed it before.
        if(isClassCircle||StringUtils.isEquals(commentPersonInfo.getCommentPersonId(),new UserInfo(context).getPkey())){
            vh.del.setVisibility(View.VISIBLE);
            vh.del.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                   toDel(position);
                }
            });
        } else {
            vh.del.setVisibility(View.GONE);
        }
        // A named reply target is put in front of the text. For example, name A and content hi
        // give "回复  A :  hi". A blank name leaves the content as it is.
        String reply="";
        if(!StringUtils.isBlank(commentPersonInfo.getCommentReplayName())){
            reply="回复"+"  "+commentPersonInfo.getCommentReplayName()+" :  ";

        }
        vh.content.setText(reply+commentPersonInfo.getCommentContent());
        // Set on every bind, even when the button is hidden, so the captured position always
        // matches this row.
        vh.reply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.click(position);
            }
        });
        return convertView;
    }

    /**
     * Confirming passes the position to the listener. Cancelling only closes the dialog and leaves
     * the list unchanged.
     */
    protected void toDel(final int position) {
        new AlertDialog.Builder(context)
                .setMessage("确定要删除这条评论？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                      listener.del(position);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }

    public void setBtnClickListener(BtnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the row buttons; both receive the adapter position of the tapped row.
     */
    public interface BtnClickListener {
        void click(int position);
        void del(int position);
    }

    public void setList(List<CommentInfo> commentList) {
        // The caller's list is kept as is, not copied, so later addList and removeItem calls
        // change that same list.
        data=commentList;
        notifyDataSetChanged();
    }

    public void addList(List<CommentInfo> commentList) {
        // Appends after the current items, so earlier rows keep their positions.
        data.addAll(commentList);
        notifyDataSetChanged();
    }
}
