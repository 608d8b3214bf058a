/*
 * Builds one page per picture url for a JazzyViewPager. Each page is inflated, given its picture
 * through the shared ImageLoader with a spinner while it loads, added to the container and
 * registered with the pager so its zoom effect can find it. The page view is itself the page
 * object, and isViewFromObject compares the two by identity.
 */
package com.telnorix.risk.adapters.community;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.bravotix.android.common.view.viewpager.JazzyViewPager;
import com.telnorix.risk.R;

import java.util.List;

/**
 * Pages of the picture viewer: one full-size picture per page, with a spinner while it loads.
 */
public class AlbumAdapter extends PagerAdapter {

	private LayoutInflater mLayoutInflater;
	private List<String> list;
	private JazzyViewPager pager;
	private DisplayImageOptions options;

	public AlbumAdapter(Context context, List<String> list, JazzyViewPager pager) {
		mLayoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.pager = pager;
		initOptions();
	}

	private void initOptions() {
		// A missing url or a failed load shows R.drawable.pic; pictures are cached in memory and
		// on disc, turned by their EXIF orientation, and decoded as RGB_565, two bytes a pixel
		// instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.pic)
				.showImageOnFail(R.drawable.pic).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mLayoutInflater.inflate(R.layout.item_album_photo, container, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.album_image);
		final ProgressBar loading = (ProgressBar) view.findViewById(R.id.loading);
		ImageLoader.getInstance().displayImage(list.get(position), imageView, options,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						loading.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// Every end of the load, whether failed, complete or cancelled, hides the
						// spinner again.
						loading.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						loading.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						loading.setVisibility(View.GONE);
					}
				});
		container.addView(view);
		// JazzyViewPager animates the page it knows for each position.
		pager.setObjectForPosition(view, position);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The pager keeps the recorded view for this position, but findViewFromObject finds no
		// child for it once it is removed, so the effect skips it.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
