/*
 * Lets the user write a topic post with text and images and send it. The presenter is built with
 * this screen as its callback and is set up in one of two modes: a circle post when the intent
 * carries extras (using "circleId"), or a class post with a topic-type strip and an aqb listener
 * when it has none. Each image, whether from the camera or from PhotoWallActivity, goes through
 * addPic. addPic asks presenter.startPhotoZoom for a file, adds it to the grid adapter with state
 * 0 and starts presenter.upload. The upload and publish callbacks then update item states or show
 * toasts, and a successful publish finishes with RESULT_OK.
 */
package com.telnorix.risk.activity.community;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.bravotix.android.common.http.utils.FileUtils;
import com.bravotix.android.common.util.ViewUtils;
import com.bravotix.android.common.view.DisableScrollGridView;
import com.bravotix.android.common.view.HorizontalListView;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.adapters.community.PublishImageAdapter;
import com.telnorix.risk.adapters.community.SyncTopicTypeAdapter;
import com.telnorix.risk.model.FileHelper;
import com.telnorix.risk.model.TopicType;
import com.telnorix.risk.presenter.community.PublishTopicInterface;
import com.telnorix.risk.presenter.community.PublishTopicPresenter;
import com.telnorix.risk.presenter.iml.AddAqbLisenter;
import com.telnorix.risk.utils.CommonUtil;
import com.telnorix.risk.utils.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布话题
 */
public class NewTopicActivity extends BaseActivity implements
        PublishTopicInterface, AddAqbLisenter {
    /**
     * Request code for the camera intent; onActivityResult checks it to read the photo the camera
     * wrote into the shared temp file.
     */
    public static final int PHOTOHRAPH = 11;// 拍照
    public static final int PHOTOZOOM = 21; // 缩放
    public static final int PHOTORESOULT = 31;// 结果
    /**
     * MIME filter that doPickPhotoFromGallery sets together with the external images URI.
     */
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Compared against resultCode in onActivityResult; 0 is the value of RESULT_CANCELED, so a
     * cancelled camera or picker is ignored.
     */
    public static final int NONE = 0;

    @ViewInject(R.id.et_newtopic_content)
    private EditText et_contents;
    @ViewInject(R.id.list_newtopic_pic)
    private DisableScrollGridView iamgeGridView;

    @ViewInject(R.id.list_topictype_layout)
    private LinearLayout linearLayout;

    @ViewInject(R.id.list_topictype)
    private HorizontalListView myTopicListView;

    private PublishTopicPresenter presenter;
    private PublishImageAdapter adapter;

   /**
    * Created only when the intent has no extras (class mode), so in circle mode it stays null and
    * the send button passes a null sync id.
    */
   private SyncTopicTypeAdapter myTopicAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewItem(R.layout.activity_newtopiccontent, R.string.publish);
        ViewUtils.inject(this);
        showPage();
        presenter = new PublishTopicPresenter(this);
        Bundle bundle = this.getIntent().getExtras();
        UserInfo info = new UserInfo(this);
        if (bundle != null) {
            String circleId = bundle.getString("circleId");
            // Circle mode: the presenter gets the circle id from the caller, the user's pkey and
            // the publishTopic mode.
            presenter.setId(circleId, info.getPkey(),
                    PublishTopicPresenter.publishTopic);
        } else {
            myTopicAdapter = new SyncTopicTypeAdapter(this);
            // Class mode: the user's own class id stands in for the circle id, and the
            // publishClass mode is used.
            presenter.setId(info.getClassid(), new UserInfo(this).getPkey(),
                    PublishTopicPresenter.publishClass);
            // The aqb callback is registered only in class mode; aqb() shows the value through
            // CommonUtil.showAqbToast.
            presenter.setAddAqbLisenter(this);

        }
        initView();

    }

    private void initView() {
        adapter = new PublishImageAdapter(this);
        iamgeGridView.setAdapter(adapter);
        // The send button hands the presenter the raw text, the adapter's current image list and
        // the selected sync topic id. The presenter reports back through publishSuccess,
        // publishFailed, waitImageUpload or pubContentNull.
        rightBtnClick(R.drawable.sent, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String syncid = null;
                if(myTopicAdapter!=null)
                {syncid=myTopicAdapter.getSyncTopicId();}
                presenter.publish(et_contents.getText().toString(), adapter.getList(),syncid);
            }
        });

        // The image grid's add button opens the camera-or-gallery chooser.
        adapter.setBtnClickListener(new PublishImageAdapter.BtnClickListener() {

            @Override
            public void click() {
                doPickPhotoAction();
            }
        });

    }

    private void doPickPhotoAction() {
        Context dialogContext = new ContextThemeWrapper(NewTopicActivity.this,
                android.R.style.Theme_Holo_Light_NoActionBar);
        String[] choices;
        choices = new String[2];
        choices[0] = getString(R.string.menu_tvPhotograph);
        choices[1] = getString(R.string.menu_tvGallery);
        final ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
                android.R.layout.simple_list_item_1, choices);

        final AlertDialog.Builder builder = new AlertDialog.Builder(
                dialogContext);
        builder.setTitle("上传图片");
        // No item is preselected (-1), and the dialog closes as soon as a choice is tapped.
        builder.setSingleChoiceItems(adapter, -1,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                // The camera path needs mounted external storage, because the
                                // photo is written to a file under the app's save path.
                                String status = Environment
                                        .getExternalStorageState();
                                if (status.equals(Environment.MEDIA_MOUNTED)) {
                                    doTakePhoto();
                                } else {
                                    showToast("没有SD卡");
                                }
                                break;
                            case 1:
                                Intent intent = new Intent(NewTopicActivity.this, PhotoWallActivity.class);
                                // The picker is told how many slots remain out of nine; for
                                // example, with 3 images already added it may return up to 6.
                                intent.putExtra("count", 9 - NewTopicActivity.this.adapter.getList().size());
                                // Request code 200 is matched in onActivityResult together with
                                // result code 200, which PhotoWallActivity sets when it returns
                                // "paths".
                                startActivityForResult(intent, 200);
                                break;
                            case 2:
                                dialog.dismiss();
                                break;

                        }
                    }
                });
        builder.setNegativeButton("", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }

        });
        builder.create().show();
    }

    /**
     * 拍照获取图片
     */

    protected void doTakePhoto() {
        try {
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            if (FileUtils.checkSDcard()) {
                // Same temp file that onActivityResult rebuilds, so the camera's EXTRA_OUTPUT and
                // the result handler refer to one path.
                File file = FileUtils.getSaveFile(FileUtils.getSavePath("beian/cache"), "temp");
                Uri imageUri = Uri.fromFile(file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        imageUri);
            } else {
                showToast("请插入sd卡");
            }
            startActivityForResult(intent, PHOTOHRAPH);
        } catch (ActivityNotFoundException e) {

            showToast("无法打开相机");
        }
    }

    /**
     * 选择图片库图片
     */
    protected void doPickPhotoFromGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    IMAGE_UNSPECIFIED);
            startActivityForResult(intent, PHOTOZOOM);
        } catch (ActivityNotFoundException e) {
            showToast("没有发现相册");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == NONE) {
            return;
        }
        // Rebuilt on every non-cancelled result; for the camera it holds the captured photo, and
        // it is deleted at the end whichever request returned.
        File file = FileUtils.getSaveFile(FileUtils.getSavePath("beian/cache"), "temp");//旧文件
        if (requestCode == PHOTOHRAPH) {// 拍照
            if (FileUtils.checkSDcard()) {
                String path = file.getAbsolutePath();
                addPic(path);
            } else {
                showToast("未找到存储卡，无法存储照片！");
            }
        }
        // Each selected gallery path is processed separately, so every image gets its own file,
        // grid item and upload.
        if (requestCode == 200 && resultCode == 200) {
            ArrayList<String> list = data.getStringArrayListExtra("paths");
            for (String path : list) {
                addPic(path);
            }
        }

        try {
            // Runs after addPic has already passed the temp path to presenter.startPhotoZoom for
            // the camera case.
            file.delete();//删旧文件
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void addPic(String path) {
        // Turns the picked path into the file that is actually shown and uploaded; a null return
        // is reported as low memory.
        File file = presenter.startPhotoZoom(path);//新文件
        if (file != null) {//文件不为空
            FileHelper fileHelper = new FileHelper();
            // The id is the file's name. uploadSuccess and uploadFailed pass a name to
            // adapter.updateItem with state 1 or 2, so state 0 marks an upload not yet resolved.
            fileHelper.setId(file.getName());
            fileHelper.setFile(file);
            fileHelper.setUploadState(0);
            adapter.addItem(fileHelper);
            // Upload starts right away, before publishing; publish can later answer with
            // waitImageUpload if images are still pending or failed.
            presenter.upload(file);

        } else {
            showToast("内存不足，请清理后重试");
        }
    }

    @Override
    public void publishSuccess() {
        showToast("发布成功");
        // RESULT_OK lets TopicListActivity reload its list when this screen was started for
        // PUBLISH.
        setResult(RESULT_OK);
        defaultFinish();
    }

    @Override
    public void publishFailed() {
        showToast("发布失败");
    }

    @Override
    public void uploadSuccess(String name) {

        adapter.updateItem(name, 1);
    }

    @Override
    public void uploadFailed(String name) {

        adapter.updateItem(name, 2);
    }

    @Override
    public void waitImageUpload() {
        showToast("图片上传失败或正在上传");
    }

    @Override
    public void pubContentNull() {
        showToast("请输入内容或发布图片");
    }

    @Override
    public void initList(List<TopicType> myTopicList) {
        // The topic-type strip becomes visible only once the presenter supplies the types, which
        // fill the class-mode adapter.
        linearLayout.setVisibility(View.VISIBLE);
        myTopicAdapter.setList(myTopicList);
        myTopicListView.setAdapter(myTopicAdapter);
    }

    @Override
    public void aqb(int aqb) {
        CommonUtil.showAqbToast(this, aqb);
    }
}
