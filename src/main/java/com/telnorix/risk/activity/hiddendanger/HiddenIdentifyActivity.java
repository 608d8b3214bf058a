/*
 * Shows a reported danger's time, title and photos, taken from the launching intent, and lets the
 * user mark it as having a hidden danger or not. In the hidden-danger case the user picks a
 * rectification type and a rectifier; in the no-danger case the user enters a reason. onCreate
 * reads the extras and calls initView, which also builds the type dialog. It then sets up the
 * title bar and two HiddenHttpKit instances: one loads danger types into the dialog, the other
 * sends the identification. mHtype follows the radio group and decides which fields the finish
 * button checks before it sends, returns result 900 with the hid, and closes.
 */
package com.telnorix.risk.activity.hiddendanger;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravotix.android.common.view.DynamicHeightImageView;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.activity.community.MyAlbumActivity;
import com.telnorix.risk.control.TitleView;
import com.telnorix.risk.utils.UserInfo;

import org.json.JSONArray;

/**
 * 险情整改明细
 */
public class HiddenIdentifyActivity extends BaseActivity {


    private TextView mTxtTime;
    private TextView mTxtTitle;

    /**
     * Three fixed photo slots. loadImage makes one visible per URL in order, and clicking a slot
     * opens the album at that slot's index.
     */
    private ImageView[] mImgHidden = new ImageView[3];

    private TextView mEdtType;
    private EditText mEdtContact;
    private EditText mEdtUHContent;
    private ImageView mImgForward;
    private ImageView mImgContacts;

    private TitleView title;

    private RadioGroup mRgHidden;
    private LinearLayout llHidden;
    private LinearLayout llUhidden;

    /**
     * Passed as mHtype to SendHiddenIdentify: 0 means a danger was found, 4 means none.
     */
    private final int TYPE_HIDDEN = 0;      //有隐患
    private final int TYPE_UNHIDDEN = 4;      //无隐患
    /**
     * Starts as TYPE_HIDDEN, so the finish button checks type and rectifier until the radio group
     * switches to the no-danger button.
     */
    private int mHtype = TYPE_HIDDEN;    //隐患类型
    //无隐患
    private String mUHContent = "";

    //有隐患
    private String mTime;       //当前时间
    private String mTitle;      //隐患标题
    /**
     * Comes from the "hiddenimgs" extra and is also handed whole to the album screen.
     */
    private String[] mHiddenImg;  //隐患图片
    private String mHtid;       //隐患类型id
    /**
     * Name last paired with mUserId; the contact field's focus listener compares against it to
     * detect hand edits.
     */
    private String mName = "";     //选择人员
    private String mHid;         //隐患id

    /**
     * Set by the contact picker and cleared when the typed name no longer matches mName, so a
     * hand-typed name is sent with an empty id.
     */
    private String mUserId = "";     //接收险情人id
    private UserInfo mUserInfo = null; //用户登录信息

    /**
     * Kept so finish can put the hid back into it and return it as result data.
     */
    private Intent intent;

    HiddenHttpKit mHiddenHttpkit;
    /**
     * Separate kit for sending, so its callback stays apart from the type-loading callback.
     */
    HiddenHttpKit mHiddenIdentifyHttpKit;

    private void initView() {
        mTxtTime = (TextView) findViewById(R.id.txtime);
        mTxtTitle = (TextView) findViewById(R.id.txtitle);
        mEdtType = (TextView) findViewById(R.id.edttype);
        mEdtContact = (EditText) findViewById(R.id.edtContact);
        mEdtUHContent = (EditText) findViewById(R.id.edtcontent);
        mImgForward = (ImageView) findViewById(R.id.imgforward);
        mImgContacts = (ImageView) findViewById(R.id.imgContacts);

        mRgHidden = (RadioGroup)findViewById(R.id.rgHidden);

        mImgHidden[0] = (DynamicHeightImageView) findViewById(R.id.img1);
        mImgHidden[1] = (DynamicHeightImageView) findViewById(R.id.img2);
        mImgHidden[2] = (DynamicHeightImageView) findViewById(R.id.img3);

        title = (TitleView)findViewById(R.id.hidden_title);

        llHidden = (LinearLayout)findViewById(R.id.ll_hidden);
        llUhidden = (LinearLayout)findViewById(R.id.ll_unhidden);

        for (int i = 0; i < mImgHidden.length; i++) {

            // Final copy of the loop index for the anonymous listener, so each slot opens its own
            // position.
            final int position = i;
            mImgHidden[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openAlbum(position);
                }
            });

        }

        mEdtContact.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Example: the picker sets mName "A" and mUserId "12"; if the user edits the text
                // to "B" and leaves the field, mName becomes "B" and mUserId becomes "". Unchanged
                // text keeps the id.
                if (hasFocus == false) {
                    EditText et = (EditText) v;
                    String name = et.getText().toString();
                    if (!name.equals(mName)) {
                        mName = name;
                        mUserId = "";
                    }
                }
            }
        });

        mImgForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow icon and the type field both open the same type dialog.
                mHtDialog.show();
            }
        });
        mEdtType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHtDialog.show();
            }
        });
        mImgContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HiddenIdentifyActivity.this, HiddenContactActivity.class);
                // Request code 100. onActivityResult switches on the result code, so the contact
                // screen must also return 100.
                startActivityForResult(intent, 100);
            }
        });


        mRgHidden.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the checked id from the group, which gives the same value as checkedId
                // here.
                int checkedButtonId = group.getCheckedRadioButtonId();
                switch (checkedButtonId) {
                    case R.id.rdHiddenDanger:       //有隐患
                        // Each branch clears the inputs of the section it hides, so text left in
                        // the hidden section is not checked or sent.
                        mEdtUHContent.setText("");
                        llHidden.setVisibility(View.VISIBLE);
                        llUhidden.setVisibility(View.GONE);
                        mHtype = TYPE_HIDDEN;
                        break;

                    case R.id.rdUhiddenDanger:      //无隐患
                        mEdtContact.setText("");
                        mEdtType.setText("");
                        llHidden.setVisibility(View.GONE);
                        llUhidden.setVisibility(View.VISIBLE);
                        mHtype = TYPE_UNHIDDEN;
                        break;

                    default:
                        break;
                }
            }
        });

        // Built last. The click listeners above read mHtDialog only when clicked, so it already
        // exists by then.
        initDialog();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hiddendanger_remove_detail);
        intent = getIntent();
        mTime = intent.getStringExtra("time");
        mTitle = intent.getStringExtra("title");
        // The extras must be read before loadImage and openAlbum, which index mHiddenImg.
        mHiddenImg = intent.getStringArrayExtra("hiddenimgs");
        mHid = intent.getStringExtra("hid");

        mUserInfo = new UserInfo(this);

        initView();
        initTitle();

        // Created after initView, so mHtDialog exists when the success callback writes the loaded
        // types into it.
        mHiddenHttpkit = new HiddenHttpKit(mUserInfo);
        mHiddenHttpkit.setOnListenerHiddenHttpCallback(new HiddenHttpKit.hiddenHttpCallBack() {

            @Override
            public void hiddenHttpSucc(JSONArray types) {
                mHtDialog.setType(types);
                mHtDialog.setUserInfo(mUserInfo);
            }

            @Override
            public void hiddenHttpFail(int errcode) {

            }
        });
        mHiddenIdentifyHttpKit = new HiddenHttpKit(mUserInfo);
        mHiddenIdentifyHttpKit.setOnListenerHiddenHttpCallback(new HiddenHttpKit.hiddenHttpCallBack() {
            @Override
            public void hiddenHttpSucc(JSONArray jsdata) {

            }

            @Override
            public void hiddenHttpFail(int errcode) {

            }
        });
        // Starts the type request; the dialog only gets its types once hiddenHttpSucc runs.
        mHiddenHttpkit.getHiddenDangerType();
        mTxtTime.setText(mTime);
        mTxtTitle.setText(mTitle);
        loadImage();
    }


    private void loadImage() {

        // The same placeholder is shown while loading, for an empty URI and when loading fails.
        int defaultPhoto = R.drawable.pic;
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultPhoto)
                .showImageForEmptyUri(defaultPhoto)
                .showImageOnFail(defaultPhoto).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(android.graphics.Bitmap.Config.RGB_565).build();

        // One slot per URL. Slots beyond the URL count keep the visibility set in the layout.
        for (int i = 0; i < mHiddenImg.length; i++) {
            mImgHidden[i].setVisibility(View.VISIBLE);
            try {
                ImageLoader.getInstance().displayImage(
                        mHiddenImg[i], mImgHidden[i], options);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 隐患整改类型选择对话框
     */
    private ChooseHiddenTypeDialog mHtDialog;
    private void initDialog() {
        mHtDialog = new ChooseHiddenTypeDialog(this,
                new IHiddenRectifyListener() {

                    @Override
                    public void refresh(String id, String name) {
                        // The dialog reports both values. The displayed name is what finish
                        // checks, and the id is what gets sent.
                        mEdtType.setText(name);
                        mHtid = id;
                    }
                });
        mHtDialog.setUserInfo(mUserInfo);
        mHtDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface arg0) {
                // Runs each time the dialog appears, not just when it is first created.
                mHtDialog.onPrepareDialog();
            }
        });
    }

    @Override
    protected void retryLoading() {

    }

    /**
     * 隐患整改人员选择
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 100:
                // Fills both the name and the id from the contact screen, so they match until the
                // user edits the field.
                mName = data.getStringExtra("names");
                mUserId = data.getStringExtra("numbers");
                mEdtContact.setText(mName);
                break;

            default:
                break;
        }
    }


    /**
     * 初始化标题栏
     */
    private void initTitle() {
        title.setTitle(R.string.homeWorld_hiddentroubleRectify);
        // The bitmap is decoded only to size the back button to the drawable's dimensions.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.title_back);
        Drawable drawable = getResources().getDrawable(R.drawable.title_back);
        title.setLeftButton("",
                bitmap.getWidth(), bitmap.getHeight(), drawable,
                new TitleView.OnLeftButtonClickListener() {
                    public void onClick(View button) {
                        finish();
                    }
                });
        title.setRightButton(R.string.selectcontract_btnFinish, 0, 0, null,
                new TitleView.OnRightButtonClickListener() {
                    public void onClick(View button) {
                        if (mHtype == TYPE_UNHIDDEN) {
                            mUHContent = mEdtUHContent.getText().toString();
                            // Rejects empty or whitespace-only reasons.
                            if (mUHContent.equals("") || mUHContent.trim().length() == 0) {
                                showToast(R.string.hiddenrectify_unhidereason);
                                return;
                            }
                        } else {
                            // Checked for empty only, since this field is set only by the dialog
                            // or cleared by the radio group.
                            String type = mEdtType.getText().toString();
                            if ("".equals(type)) {
                                showToast(R.string.hiddenrectify_choosetype);
                                return;
                            }
                            // Read again here so a name typed without leaving the field still
                            // counts. mUserId may then be empty.
                            mName = mEdtContact.getText().toString();
                            if ("".equals(mName) || mName.trim().length() == 0) {
                                showToast(R.string.hiddenrectify_chooserectifier);
                                return;
                            }
                        }
                        // The send callbacks are empty, so the screen sets result 900 and finishes
                        // without waiting for the server's reply.
                        mHiddenIdentifyHttpKit.SendHiddenIdentify(mHtype, mHid, mUHContent, mName, mUserId, mHtid);
                        intent.putExtra("hid", mHid);
                        setResult(900, intent);
                        finish();
                    }
                });
        title.setRightButtonBackgroundColor(getResources().getColor(R.color.bgcolor));
    }

    private void openAlbum(int position) {

        Bundle bundle = new Bundle();
        // The album gets the full URL list plus the tapped index to start from.
        bundle.putStringArray("pic", mHiddenImg);
        bundle.putInt("position", position);
        openActivity(MyAlbumActivity.class, bundle);
    }

}
