/*
 * Builds a two-column list of video-game entries from a service response. onCreate sets the layout
 * and caches an inflater, then finds the container. It then starts an AsyncTaskUtils query whose
 * getResult passes the returned JSONArray to loadListData. Each pair of consecutive array items
 * shares one inflated row view: an even index fills the left half and the following odd index
 * fills the right half. Tapping an entry's image opens VideoGameDetailActivity with that entry's
 * path, title, brief and publish date as extras.
 */
package com.telnorix.risk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.utils.AsyncTaskUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoGameListActivity extends BaseActivity{
	private LayoutInflater layoutInflater;
	private LinearLayout ll_video_list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewItem(R.layout.videogame_list,"亲子乐园");
		layoutInflater = LayoutInflater.from(getBaseContext());
		getControls();
		// The service is named by a fully qualified class string, and the request body is an empty
		// JSON array string "[]", so the query sends no arguments.
		new AsyncTaskUtils(this, 0) {
			@Override
			public void getResult(JSONArray jsonarray) {
				loadListData(jsonarray);
			}
		}.execute("com.telnorix.parent.videogame.QueryVideoGameService",new JSONArray().toString());
	}
	
	private void getControls(){
		ll_video_list = (LinearLayout)findViewById(R.id.ll_video_list);
	}
	
	@SuppressLint("InflateParams")
	private void loadListData(JSONArray result){
		// A null or empty response leaves the container with no rows.
		if(result!=null&&result.length()!=0){
			// The view is declared outside the loop so that an odd iteration can reach the row
			// inflated by the even iteration before it; for example, i=0 inflates a row and i=1
			// fills the right half of that same row.
			View view=null;
			for(int i = 0;i<result.length();i++){
				// Each item has its own try, so a missing key (getString throws JSONException)
				// ends work on that item only, and the loop moves on to the next index.
				try {	
					JSONObject game = result.getJSONObject(i);
					final String id = game.getString("GVID");
					final String name = game.getString("GNAME");
					final String pubdatetime = game.getString("PUBDATETIME");
					final String brief = game.getString("BRIEF");
					final String vpath = game.getString("VPATH");
					final String imagePath = game.getString("IMAGEPATH");
					// The index parity picks the column: 0, 2, 4… go left and 1, 3, 5… go right.
					if(i%2==0){
						view = layoutInflater.inflate(R.layout.videogame_list_item, null);
						TextView tv_id= (TextView) view.findViewById(R.id.tv_video_id_left);
						TextView tv_path= (TextView) view.findViewById(R.id.tv_video_path_left);
						TextView tv_pdate= (TextView) view.findViewById(R.id.tv_video_pdate_left);
						TextView tv_title= (TextView) view.findViewById(R.id.tv_video_item_title_left);
						TextView tv_content= (TextView) view.findViewById(R.id.tv_video_item_content_left);
						ImageView iv_video = (ImageView)view.findViewById(R.id.tv_video_item_left);
						// The loop index replaces the layout id on the left image view.
						iv_video.setId(i);
						tv_id.setText(id);
						tv_path.setText(vpath);
						tv_pdate.setText(pubdatetime);
						tv_title.setText(name);
						tv_content.setText(brief);
						
						// The listener captures this item's final locals, so each image opens its
						// own entry rather than the last one loaded.
						iv_video.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(VideoGameListActivity.this,VideoGameDetailActivity.class);
								intent.putExtra("path", vpath);
								intent.putExtra("title", name);
								intent.putExtra("content", brief);
								intent.putExtra("pubdate", pubdatetime);
								startActivity(intent);
							}
						});
						try {
							// The image URL is a fixed host prefix joined directly to IMAGEPATH,
							// so IMAGEPATH has to start with the path separator.
							String url="http://admin.videoportal.example"+imagePath;
							int pictureDefault = R.drawable.qzlydefault;
					        // One placeholder drawable serves for loading, an empty URI and
					        // failure. RGB_565 stores 2 bytes per pixel instead of the 4 used by
					        // ARGB_8888, so cached bitmaps take half the memory.
					        DisplayImageOptions options = new DisplayImageOptions.Builder()
					        .showImageOnLoading(pictureDefault) // resource or drawable
					        .showImageForEmptyUri(pictureDefault) // resource or drawable
					        .showImageOnFail(pictureDefault) // resource or drawable
					        .cacheInMemory(true)
					        .cacheOnDisc(true)
					        .considerExifParams(true)
					        .bitmapConfig(Bitmap.Config.RGB_565)
							.build();
							// displayImage loads in the background and sets the bitmap later;
							// ImageLoader must already be initialized, otherwise this call throws
							// and the inner catch prints it.
							ImageLoader.getInstance().displayImage(url, iv_video, options);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						// These lookups run on the row inflated at index i-1, so they find the
						// right-column widgets of that row.
						TextView tv_id= (TextView) view.findViewById(R.id.tv_video_id_right);
						TextView tv_path= (TextView) view.findViewById(R.id.tv_video_path_right);
						TextView tv_pdate= (TextView) view.findViewById(R.id.tv_video_pdate_right);
						TextView tv_title= (TextView) view.findViewById(R.id.tv_video_item_title_right);
						TextView tv_content= (TextView) view.findViewById(R.id.tv_video_item_content_right);
						ImageView iv_video = (ImageView)view.findViewById(R.id.tv_video_item_right);
						tv_id.setText(id);
						tv_path.setText(vpath);
						tv_pdate.setText(pubdatetime);
						tv_title.setText(name);
						tv_content.setText(brief);
						
						iv_video.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(VideoGameListActivity.this,VideoGameDetailActivity.class);
								intent.putExtra("path", vpath);
								intent.putExtra("title", name);
								intent.putExtra("content", brief);
								intent.putExtra("pubdate", pubdatetime);
								startActivity(intent);
							}
						});
						
						String url="http://admin.videoportal.example"+imagePath;
						int pictureDefault = R.drawable.qzlydefault;
				        DisplayImageOptions options = new DisplayImageOptions.Builder()
				        .showImageOnLoading(pictureDefault) // resource or drawable
				        .showImageForEmptyUri(pictureDefault) // resource or drawable
				        .showImageOnFail(pictureDefault) // resource or drawable
				        .cacheInMemory(true)
				        .cacheOnDisc(true)
				        .considerExifParams(true)
				        .bitmapConfig(Bitmap.Config.RGB_565)
						.build();
						ImageLoader.getInstance().displayImage(url, iv_video, options);
					}
					// With 5 items the rows are (0,1), (2,3) and (4). At i=4 the index is last and
					// the count is odd, so the unused right half of the final row is hidden.
					if(i==result.length()-1&&result.length()%2!=0){//奇数个时隐藏最后一行的右侧列表项
						LinearLayout ll_video_right = (LinearLayout) view.findViewById(R.id.ll_video_item_right);
						ll_video_right.setVisibility(View.GONE);
					}
					ll_video_list.addView(view);
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
		}	
	}
}
