/*
 * Shows a grid of the device's newest JPEG and PNG images and lets the user pick several, up to
 * the "count" limit passed in by the caller. The image paths are read once from MediaStore when
 * the screen opens, and PhotoWallAdapter keeps the selection as a position-to-boolean map. Each
 * time the number of selected images changes, the adapter calls totalChange, which updates the
 * finish button label. Tapping finish returns the selected paths under "paths" with result code
 * 200, the pair NewTopicActivity checks.
 */
package com.telnorix.risk.activity.community;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.telnorix.risk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.adapters.community.PhotoWallAdapter;

import java.util.ArrayList;

public class PhotoWallActivity extends BaseActivity implements PhotoWallAdapter.SelectTotalNumListener {
    private GridView mPhotoWall;
    private PhotoWallAdapter adapter;
    /**
     * Selection limit taken from the "count" extra and passed to the adapter; it defaults to 0 if
     * the caller gives none.
     */
    private int maxCount;
    private TextView tv_right_ok;
    private ArrayList<String> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewItem(R.layout.photo_wall, "选择照片");
        showPage();
        maxCount = this.getIntent().getIntExtra("count", 0);
        tv_right_ok = (TextView) findViewById(R.id.title_text_right);
        rightBtn.setVisibility(View.VISIBLE);
        tv_right_ok.setText(R.string.selectcontract_btnFinish);
        tv_right_ok.setVisibility(View.VISIBLE);
        mPhotoWall = (GridView) findViewById(R.id.photo_wall_grid);
        // Newest first, at most 200 entries; the value can be null when the query returns nothing.
        list = getLatestImagePaths(200);

        adapter = new PhotoWallAdapter(this, list);
        adapter.setMaxCount(maxCount);
        adapter.addCheckTotalNumLisenter(this);

        mPhotoWall.setAdapter(adapter);

        tv_right_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<String> paths = getSelectImagePaths();
                // A non-empty map can still hold only false entries, so an empty list is rejected
                // here as well as null.
                if (paths != null && paths.size() > 0) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("paths", paths);
                    // Custom result code 200 rather than RESULT_OK; the caller matches on it.
                    setResult(200, intent);
                    finish();
                } else {
                    showToast("请选择图片");
                }
            }
        });

    }

    /**
     * 获取最新的imageCount张图片
     */
    private ArrayList<String> getLatestImagePaths(int imageCount) {
        // The query sorts ascending by DATE_MODIFIED, so the loop walks backward from the last row
        // to collect the newest images first. It stops once imageCount paths are gathered or no
        // earlier row exists; for example, with 350 images it returns the 200 newest, and with 5
        // it returns all 5. It returns null, not an empty list, when the cursor is null or has no
        // rows.
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String key_MIME_TYPE = MediaStore.Images.Media.MIME_TYPE;
        String key_DATA = MediaStore.Images.Media.DATA;
        ContentResolver mContentResolver = this.getContentResolver();

        // 只查询jpeg和png的图片
        Cursor cursor = mContentResolver.query(mImageUri, new String[]{
                        key_DATA},
                key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=? or "
                        + key_MIME_TYPE + "=?", new String[]{"image/jpg",
                        "image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);

        ArrayList<String> latestImagePaths = null;
        if (cursor != null) {
            // 从最新的图片开始读取.
            // 当cursor中没有数据时，cursor.moveToLast()将返回false
            if (cursor.moveToLast()) {
                latestImagePaths = new ArrayList<String>();
                while (true) {
                    // 获取图片的路径
                    String path = cursor.getString(0);
                    latestImagePaths.add(path);

                    // The check runs after the add, so exactly imageCount paths are kept when
                    // enough exist.
                    if (latestImagePaths.size() >= imageCount) {
                        break;
                    }
                    if (!cursor.moveToPrevious()) {
                        break;
                    }
                }
            }
            cursor.close();
        }

        return latestImagePaths;
    }

    private ArrayList<String> getSelectImagePaths() {
        // Map keys are positions in list; SparseBooleanArray.get returns false for missing keys,
        // so unselected positions are skipped.
        SparseBooleanArray map = adapter.getSelectionMap();
        if (map.size() == 0) {
            return null;
        }
        ArrayList<String> selectedImageList = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            if (map.get(i)) {
                selectedImageList.add(list.get(i));
            }
        }
        return selectedImageList;
    }

    @Override
    public void totalChange(int total) {
        String text = "完成";
        // With no selection the label is plain "完成"; for example, 3 picked with maxCount 6 shows
        // "完成(3/6)".
        if (total != 0) {
            text = text + "(" + total + "/" + maxCount + ")";
        }
        tv_right_ok.setText(text);
    }
}
