/*
 * Lets an activity get a picture. A dialog offers the camera or the gallery, and each is started
 * for a result with request code 11 or 21, which the calling activity's onActivityResult must
 * handle. startPhotoZoom then turns a chosen file path into a shrunk, upright JPEG copy, and
 * photoZoom limits an avatar bitmap to PHOTO_SIDE. The display helpers set up the image loader
 * with one placeholder image for the loading, empty-address and failed states.
 */
package com.telnorix.risk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.bravotix.android.common.http.utils.FileUtils;
import com.bravotix.android.common.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnorix.risk.R;

import java.io.File;
import java.util.UUID;

public class PhotoUtils {

	// 拍照
	private static final int PHOTOGRAPH = 11;
	// 相册
	private static final int PHOTOZOOM = 21;
	// 头像的边长
	private static final int PHOTO_SIDE = 200;

	/**
	 * 图片加载、空地址、失败时都显示 defaultRes
	 */
	public static DisplayImageOptions initDisplayImageOptions(int defaultRes) {
		// RGB_565 stores 2 bytes per pixel against 4 for ARGB_8888 and drops alpha, which halves
		// memory; loaded images are also cached in memory and on disk.
		return new DisplayImageOptions.Builder().showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 显示缩略图
	 */
	public static void onThumbDisplay(String url, ImageView imageView, int defaultRes) {
		// Builds a fresh options object on every call.
		ImageLoader.getInstance().displayImage(url, imageView, initDisplayImageOptions(defaultRes));
	}

	/**
	 * 选择拍照或相册，结果回到 activity 的 onActivityResult（拍照 11，相册 21）
	 */
	public static void doPickPhotoAction(final Activity activity) {
		// The Holo Light theme wrapper makes the dialog and its rows look the same whatever the
		// activity's theme.
		Context dialogContext = new ContextThemeWrapper(activity,
				android.R.style.Theme_Holo_Light_NoActionBar);
		// The array order sets the which values in the click handler: 0 is the camera, 1 is the
		// gallery.
		String[] choices = new String[2];
		choices[0] = activity.getString(R.string.menu_tvPhotograph);
		choices[1] = activity.getString(R.string.menu_tvGallery);
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);

		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle("上传图片");
		// -1 leaves no row checked, so any tap counts as a choice.
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismissed first so the dialog is gone before the camera or gallery opens.
				dialog.dismiss();
				switch (which) {
				case 0:
					// The camera writes to external storage, so it is offered only when storage is
					// mounted.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						doTakePhoto(activity);
					} else {
						Toast.makeText(activity, "没有SD卡", Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:
					doPickPhotoFromGallery(activity);
					break;
				}
			}
		});
		builder.create().show();
	}

	/**
	 * 拍照，照片写到 beian/cache/temp
	 */
	private static void doTakePhoto(Activity activity) {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// FileUtils here is the imported library class; a single-type import shadows the
			// same-package FileUtils.
			File file = FileUtils.getSaveFile(FileUtils.getSavePath("beian/cache"), "temp");
			// EXTRA_OUTPUT makes the camera write the full image to this file, so the caller reads
			// the picture from this path rather than from the result intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			// The result arrives in the activity's onActivityResult with request code 11; a device
			// without a camera app ends in the catch.
			activity.startActivityForResult(intent, PHOTOGRAPH);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "无法打开相机", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 选择图片库图片
	 */
	private static void doPickPhotoFromGallery(Activity activity) {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			// Limits the picker to images; the picked image's content URI comes back as the
			// result's data under request code 21.
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			activity.startActivityForResult(intent, PHOTOZOOM);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "没有发现相册", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 缩小、按拍摄角度摆正并另存为 beian/cache/随机名.jpg；路径为空或保存失败时返回 null
	 */
	public static File startPhotoZoom(String path) {
		if (StringUtils.isBlank(path)) {
			return null;
		}
		// A fresh UUID name on each call, so earlier copies are never overwritten.
		String imageName = UUID.randomUUID().toString() + ".jpg";
		Bitmap bitmap = CommonUtil.imageZoom(path);
		// Rotated by the angle read from the original file, so the copy comes out upright.
		bitmap = CommonUtil.rotateBitmap(bitmap, CommonUtil.readPictureDegree(path));
		// A null bitmap here returns null with nothing written.
		if (bitmap == null) {
			return null;
		}
		File file = FileUtils.getSaveFile("beian/cache", imageName);
		// The file is returned only when bitmapToFile reports success.
		if (FileUtils.bitmapToFile(bitmap, file.getAbsolutePath())) {
			return file;
		}
		return null;
	}

	/**
	 * 头像缩放到不超过 PHOTO_SIDE 的边长
	 */
	public static Bitmap photoZoom(Bitmap bitmap) {
		// The longer side sets the scale: 800x600 gives side 800, scale 0.25, and a result of
		// 200x150.
		int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		// A bitmap already within 200 is returned as the same object, not a copy.
		if (side <= PHOTO_SIDE) {
			return bitmap;
		}
		float scale = (float) PHOTO_SIDE / side;
		// Rounding keeps the aspect ratio to within a pixel; true turns on filtering, which
		// smooths the downscale.
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
	}
}
