/*
 * Lists topic types, each with an icon, a name and a select mark, and lets the user choose one of
 * them. A parallel list of flags records the selection, kept index for index with the topic list;
 * every method that adds or removes topics changes both lists together. Tapping a mark clears all
 * flags and then toggles the tapped one before redrawing. getSyncTopicId scans the flags to report
 * the chosen topic's id.
 */
package com.telnorix.risk.adapters.community;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravotix.android.common.util.StringUtils;
import com.telnorix.risk.R;
import com.telnorix.risk.model.TopicType;

import java.util.ArrayList;
import java.util.List;

public class SyncTopicTypeAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	 private List<TopicType> list;
	 private DisplayImageOptions options;
	 /**
	  * Must keep the same length and order as list, since getView and getSyncTopicId index both
	  * lists with the same position.
	  */
	 private List<State> stateList;//存放checkBox的状态
	public SyncTopicTypeAdapter(Context mcontext) {
		mLayoutInflater = LayoutInflater.from(mcontext);
		list = new ArrayList<TopicType>();
		stateList=new ArrayList<State>();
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
	public class ViewHolder{
		ImageView topicIcon;
		TextView topicName;
		ImageView checkBox;
	}
	@Override
	public int getCount() {
		return list.size();
	}
    /**
     * The flags of an earlier list are dropped; each topic in the new list gets one unselected
     * flag, indexed by the same position as list.
     */
    public void setList(List<TopicType> topicTypes) {
    	list=topicTypes;
    	stateList.clear();
		for(int i=0;i<topicTypes.size();i++){
			State s=new State();
			s.state=false;
			stateList.add(s);
		}
		notifyDataSetChanged();
	}
	public void addItem(TopicType item) {
		list.add(item);
		// A new State's flag defaults to false, so the added topic starts unselected.
		stateList.add(new State());
		notifyDataSetChanged();
	}
	/**
	 * Returns the id of the first selected topic, or null when none is selected or the list is
	 * empty.
	 */
	public String getSyncTopicId(){
		String id=null;
		for(int i=0;i<stateList.size();i++){
			if(stateList.get(i).state==true){
				id=list.get(i).getId();
				break;
			}
		}
		return id;
		
	}
	/**
	 * Removes the topic and its flag at the same index and returns the topic with its state field
	 * flipped: a blank state becomes "userid", and any other state becomes empty.
	 */
	public TopicType removeItem(int location) {
		TopicType topicType = list.remove(location);
		stateList.remove(location);
		if (StringUtils.isBlank(topicType.getState())) {
			topicType.setState("userid");

		} else {
			topicType.setState("");
		}
		notifyDataSetChanged();
		return topicType;
	}
	public TopicType getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh=null;
		if(convertView==null){
			convertView=mLayoutInflater.inflate(R.layout.item_newtopic_topictype, parent, false);
			vh=new ViewHolder();
			vh.topicIcon=(ImageView) convertView.findViewById(R.id.topic_icon);
			vh.topicName=(TextView) convertView.findViewById(R.id.topic_name);
			vh.checkBox=(ImageView) convertView.findViewById(R.id.topic_choose);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder) convertView.getTag();
		}
		//控件赋值
		if (stateList.get(position).state) {
			vh.checkBox.setBackgroundResource(R.drawable.selected);
		} else {
			vh.checkBox.setBackgroundResource(R.drawable.select);
		}
		TopicType topicType=getItem(position);
		ImageLoader.getInstance().displayImage(topicType.getIcon(), vh.topicIcon, options);
		vh.topicName.setText(topicType.getName());
		vh.checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing first keeps at most one flag set. Because the tapped flag is cleared
				// before the toggle, it always ends up true, so tapping a selected topic leaves it
				// selected.
				clearState();
				stateList.get(position).state=!stateList.get(position).state;
				// Redraws every row so the previously chosen mark turns off.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	protected void clearState() {
	   for(int i=0;i<stateList.size();i++){
		   stateList.get(i).state=false;
	   }
		
	}
	/**
	 * A mutable holder, so a flag can be changed in place inside the list.
	 */
	private class State{
		private boolean state;
	}

}
