/*
 * Static helpers used by several screens: network type, the 安Q币 toast, phone and password checks,
 * the time string, the version-update dialog and a photo pipeline. In that pipeline, imageZoom
 * decodes a reduced bitmap, readPictureDegree reads the angle from the same file's EXIF data, and
 * rotateBitmap turns the bitmap by that angle. isPublishDanger is a static flag shared across
 * screens.
 */
package com.telnorix.risk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bravotix.android.common.util.StringUtils;
import com.telnorix.risk.R;
import com.telnorix.risk.autoservice.NewUpdateService;
import com.telnorix.risk.model.AppInfo;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class CommonUtil {

	// 安全检查中发布了隐患（NewDangerActivity 置位，SecurityProjectCheckActivity 读取）
	public static boolean isPublishDanger = false;

	// 压缩图片的最长边
	private static final int IMAGE_MAX_SIDE = 800;

	/**
	 * 网络类型：0 无网络，2 移动网络，4 wifi
	 */
	public static int getNetWorkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A missing active network, or one that is not connected, gives 0. Any connected type
		// other than wifi, ethernet for one, is reported as 2, not only mobile data.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 4;
		}
		return 2;
	}

	/**
	 * 提示获得的安Q币，没有获得时不提示
	 */
	public static void showAqbToast(Context context, int aqb) {
		if (aqb > 0) {
			Toast.makeText(context, "恭喜您获得" + aqb + "个安Q币", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 手机号：1 开头的 11 位数字
	 */
	public static boolean matchPhone(String phone) {
		return StringUtils.isPhoneNumberValid(phone);
	}

	/**
	 * 密码：6-16 位字母或数字
	 */
	public static boolean matchPwd(String pwd) {
		// matches needs the whole string to fit, so "abc123" passes while "abc12" (five
		// characters) and "abc-123" fail.
		return Pattern.matches("^[A-Za-z0-9]{6,16}$", pwd);
	}

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getNowTime() {
		// A new formatter is made on each call because SimpleDateFormat keeps state and is not
		// thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * 本机的 versionCode
	 */
	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 新版本提示：立即更新则下载安装包，以后再说则本版本不再提示
	 */
	public static void showVersionUpdateDialog(final Activity activity, final AppInfo appInfo) {
		View view = LayoutInflater.from(activity).inflate(R.layout.update_layout, null);
		((TextView) view.findViewById(R.id.update_codename)).setText("最新版本：" + appInfo.getAppName());
		((TextView) view.findViewById(R.id.update_codedes)).setText(appInfo.getAppDes());

		new AlertDialog.Builder(activity).setTitle("版本更新").setView(view)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(activity, NewUpdateService.class);
						intent.putExtra("titleId", Version.PROJECT_ID + appInfo.getVersion());
						intent.putExtra("appurl", appInfo.getAppUrl());
						activity.startService(intent);
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new UserInfo(activity).CancelUpdate();
					}
				}).create().show();
	}

	/**
	 * 按比例缩小读取图片，最长边不超过 IMAGE_MAX_SIDE
	 */
	public static Bitmap imageZoom(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode reads only the size, filling outWidth and outHeight without loading
		// any pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample doubles as long as halving once more still leaves the long side at 800 or
		// more. A 4000x3000 photo goes to 2 (2000), then to 4 (1000), then stops because 4000/8 =
		// 500, so it decodes at about 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= IMAGE_MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// A file that can't be decoded gives null, and the caller gets that null back.
		if (bitmap == null) {
			return null;
		}
		int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		// Sampling leaves the long side below 1600, so this last scale brings it down to 800:
		// 1000x750 times 0.8 becomes 800x600.
		if (side > IMAGE_MAX_SIDE) {
			float scale = (float) IMAGE_MAX_SIDE / side;
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		}
		return bitmap;
	}

	/**
	 * 读取照片的旋转角度
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// A missing tag reads as normal, and mirrored or transposed orientations fall through
			// as well. All of these give 0, as a failed read does.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转图片
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		// With no turn or no bitmap, the same object comes back, so callers can't count on getting
		// a new bitmap.
		if (bitmap == null || degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// A 90 or 270 degree turn swaps width and height in the result; the true flag filters the
		// pixels while rotating.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
