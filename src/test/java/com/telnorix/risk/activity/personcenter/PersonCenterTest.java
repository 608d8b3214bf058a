package com.telnorix.risk.activity.personcenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bravotix.android.common.http.utils.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnorix.risk.AppTestCase;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.ClassMembersActivity;
import com.telnorix.risk.activity.MainActivity;
import com.telnorix.risk.activity.NewWebActivity;
import com.telnorix.risk.activity.aqb.AnQCoinMainActivity;
import com.telnorix.risk.activity.attendance.AttendanceDateListActivity;
import com.telnorix.risk.activity.hiddendanger.NewfindingActivity;
import com.telnorix.risk.activity.login.LoginActivity;
import com.telnorix.risk.control.areawheel.activity.AreaWheelActivity;
import com.telnorix.risk.utils.UserInfo;
import com.telnorix.risk.webservices.WebServicesTools;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;

import device.GalleryStandIn;

public class PersonCenterTest extends AppTestCase {

    /** Logs the seeded teacher in and opens the Me tab, its header loaded. */
    static MainActivity meTab() {
        // Waits for the score, then a little longer. Replies from a second header request could
        // otherwise overwrite what a test changes.
        logInAs("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.tab_me);
        waitFor(() -> "120".equals(text(main, R.id.me_text_score)));
        // The header may be asked for more than once on start: let every reply land first.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        return main;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view and returns the intent the click started.
     */
    static Intent open(Activity a, int id) {
        click(a, id);
        return waitForStarted(a);
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void meTabShowsTheTeacherAndEachEntryOpensItsScreen() {
        MainActivity main = meTab();
        assertEquals("王老师", text(main, R.id.me_text_teacher));
        assertEquals("阳光幼儿园 小一班", text(main, R.id.me_text_kindsgarden));
        assertEquals(View.VISIBLE, main.findViewById(R.id.title_righthint).getVisibility());

        Object[][] entries = {
                {R.id.title_right, MyMessageActivity.class}, {R.id.me_image_teacher, TeacherInfoActivity.class},
                {R.id.me_text_aqb, AnQCoinMainActivity.class}, {R.id.me_use_problem, NewWebActivity.class},
                {R.id.me_feedback, NewWebActivity.class}, {R.id.me_mytopic, MyTopicActivity.class},
                {R.id.me_recommend, RecommendActivity.class}, {R.id.me_address, AddressActivity.class},
                {R.id.me_setting, SettingActivity.class}, {R.id.me_aboutus, AboutUsActivity.class}};
        // Opening every entry in turn. Each click must start exactly its own screen.
        for (Object[] e : entries) {
            Intent next = open(main, (Integer) e[0]);
            assertEquals(((Class<?>) e[1]).getName(), next.getComponent().getClassName());
            // The coin screen is given the balance the header shows.
            if (e[0].equals(R.id.me_text_aqb)) {
                assertEquals("120", next.getStringExtra("coin"));
            } else if (e[0].equals(R.id.me_feedback)) {
                assertEquals("http://portal.example/phone/sugforphone.action", next.getStringExtra("url"));
            }
        }
        // The message hint is gone once the entries have been opened.
        assertEquals(View.GONE, main.findViewById(R.id.title_righthint).getVisibility());
    }

    @Test
    public void profileUploadsAPickedCroppedPhotoAndSavesTheName() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TeacherInfoActivity info = start(TeacherInfoActivity.class, open(meTab(), R.id.me_image_teacher));
        assertEquals("13800000001", text(info, R.id.et_parentphone));

        click(info, R.id.image_parent);
        // Item 0 of the photo dialog is the camera, item 1 the gallery.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = waitForStarted(info);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A camera result without data still leads to the crop step.
        Shadows.shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("com.android.camera.action.CROP", waitForStarted(info).getAction());

        click(info, R.id.image_parent);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = waitForStarted(info);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Bitmap picture = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri picked = GalleryStandIn.add(file);
        Shadows.shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = waitForStarted(info);
        // The crop is given exactly the picked picture's uri.
        assertEquals(picked, crop.getData());
        // The crop's bitmap in "data" is what gets uploaded.
        Shadows.shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        waitForToast("上传成功");
        String photo = backend.row("users", "pkey", "k1001").getString("photopath");
        // Stored as /files/AUSER/<pkey>/photopath/<digits>.jpg.
        assertTrue(photo, photo.matches("/files/AUSER/k1001/photopath/\\d+\\.jpg"));
        // The upload row's path has no "/files/" prefix, so it is stripped before the lookup.
        assertTrue(backend.row("uploads", "path", photo.substring("/files/".length())).getIntValue("size") > 0);

        ((EditText) info.findViewById(R.id.et_parentname)).setText("王芳");
        click(info, R.id.btn_ok);
        waitForToast("修改成功");
        assertTrue(info.isFinishing());
        assertEquals("王芳", backend.row("users", "userid", "13800000001").getString("username"));
        // A new main screen reloads the header, with the saved name and photo.
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.tab_me);
        assertEquals("王芳", text(main, R.id.me_text_teacher));
        // the Me tab, and the profile after it, load the uploaded photo from the stand-in
        String url = backend.url() + photo;
        waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(url + "_")));
        assertEquals(url, new UserInfo(main).getPhotopath());
        // The photo the app cached must have the same bytes as the one served.
        assertArrayEquals(Files.readAllBytes(FileUtils.getSaveFile("beian/cache", new File(photo).getName()).toPath()),
                new URL(url).openStream().readAllBytes());
    }

    @Test
    public void aTappedMessageIsDeletedOpensItsScreenAndBackReturnsTheRest() {
        MyMessageActivity messages = start(MyMessageActivity.class, open(meTab(), R.id.title_right));
        waitFor(() -> messages.findViewById(R.id.rl_mymessage_bind).getVisibility() == View.VISIBLE);
        assertEquals("张小明的家长申请绑定", text(messages, R.id.tv_mymessage_bind_content));

        Intent toDetail = open(messages, R.id.rl_mymessage_bind);
        MyMessageDetailActivity detail = start(MyMessageDetailActivity.class, toDetail);
        ExpandableListView list = detail.findViewById(R.id.list_mymessage);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // Each tap deletes the message it opens. The first removes m1, and the same position then
        // holds m2.
        list.performItemClick(null, 1, 0);
        Intent members = waitForStarted(detail);
        assertEquals(ClassMembersActivity.class.getName(), members.getComponent().getClassName());
        assertEquals("push", members.getStringExtra("messagesend"));
        list.performItemClick(null, 1, 0);
        waitForStarted(detail);
        waitFor(() -> backend.row("messages", "ID", "m2") == null);
        assertNull(backend.row("messages", "ID", "m1"));

        click(detail, R.id.title_back);
        assertTrue(detail.isFinishing());
        // Back returns result code 110, with the messages left as JSON in "data".
        assertEquals(110, Shadows.shadowOf(detail).getResultCode());
        Intent rest = Shadows.shadowOf(detail).getResultIntent();
        JSONArray remaining = JSON.parseArray(rest.getStringExtra("data"));
        assertEquals(1, remaining.size());
        assertEquals("m3", remaining.getJSONObject(0).getString("ID"));
        // Given the rest, the list shows the next bind message.
        Shadows.shadowOf(messages).receiveResult(toDetail, 110, rest);
        assertEquals("赵小刚的家长申请绑定", text(messages, R.id.tv_mymessage_bind_content));

        Object[][] types = {{R.id.rl_mymessage_danger, NewfindingActivity.class},
                {R.id.rl_mymessage_leave, AttendanceDateListActivity.class}};
        for (Object[] t : types) {
            MyMessageDetailActivity d = start(MyMessageDetailActivity.class, open(messages, (Integer) t[0]));
            ((ExpandableListView) d.findViewById(R.id.list_mymessage)).performItemClick(null, 1, 0);
            assertEquals(((Class<?>) t[1]).getName(), waitForStarted(d).getComponent().getClassName());
            // the system back key returns what remains too
            d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertEquals(110, Shadows.shadowOf(d).getResultCode());
            assertEquals("[]", Shadows.shadowOf(d).getResultIntent().getStringExtra("data"));
        }
    }

    @Test
    public void addressLoadsIsCheckedTakesTheWheelsAreaAndSaves() {
        AddressActivity address = start(AddressActivity.class, open(meTab(), R.id.me_address));
        waitFor(() -> "阳光路1号".equals(text(address, R.id.address_address)));
        assertEquals("北京市 / 朝阳区", text(address, R.id.address_area));

        ((EditText) address.findViewById(R.id.address_phone)).setText("12345");
        // A 5-digit phone is refused before saving.
        click(address, R.id.title_text_right);
        assertEquals("请输入正确格式的手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) address.findViewById(R.id.address_phone)).setText("13900000009");

        Intent toWheel = open(address, R.id.address_area);
        AreaWheelActivity wheel = start(AreaWheelActivity.class, toWheel);
        // Confirming the wheel with its default choice returns 300 and area code 110101.
        click(wheel, R.id.btnConfirm);
        assertEquals(300, Shadows.shadowOf(wheel).getResultCode());
        Shadows.shadowOf(address).receiveResult(toWheel, 300, Shadows.shadowOf(wheel).getResultIntent());
        assertEquals("北京市 / 东城区", text(address, R.id.address_area));

        click(address, R.id.title_text_right);
        waitForToast("保存成功");
        assertTrue(address.isFinishing());
        JSONObject saved = backend.row("addresses", "userid", "13800000001");
        assertEquals("110101", saved.getString("PREFECTUREID"));
        assertEquals("13900000009", saved.getString("PHONE"));
        // Saving keeps one address row per user.
        assertEquals(1, backend.rows("addresses", "userid", "13800000001").size());
    }

    @Test
    public void aboutShowsTheVersionOffersTheNewerOneAndOpensItsPages() {
        AboutUsActivity about = start(AboutUsActivity.class, open(meTab(), R.id.me_aboutus));
        waitFor(() -> "已是最新 安Q 1.7.0".equals(text(about, R.id.aboutus_text_update)));

        // A version row with a higher VERSION makes the check show the update dialog and name the
        // newer app.
        JSONObject newer = new JSONObject();
        newer.put("VERSION", 2);
        newer.put("APPNAME", "安Q 2.0");
        newer.put("APPDES", "");
        newer.put("APPURL", "/download/app.apk");
        backend.table("versions").add(newer);
        click(about, R.id.aboutus_update);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("有新版本 安Q 2.0", text(about, R.id.aboutus_text_update));

        assertEquals("http://portal.example/phone/about.action", open(about, R.id.aboutus_intro).getStringExtra("url"));
        assertEquals("http://portal.example/agreement", open(about, R.id.aboutus_text_service).getStringExtra("url"));
    }

    @Test
    public void recommendingAndSettlingARecommendedKindergartensCoins() {
        RecommendActivity recommend = start(RecommendActivity.class, open(meTab(), R.id.me_recommend));
        // This user has recommended 2 so far.
        waitFor(() -> "2".equals(text(recommend, R.id.myrecommend_count)));
        ((EditText) recommend.findViewById(R.id.recommend_no)).setText("1390000");
        // A 7-digit number is refused.
        click(recommend, R.id.recommend_ok);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) recommend.findViewById(R.id.recommend_no)).setText("13900000001");
        click(recommend, R.id.recommend_ok);
        waitForToast("推荐成功");

        MyRecommendActivity mine = start(MyRecommendActivity.class, open(recommend, R.id.myrecommend));
        ListView list = mine.findViewById(R.id.list_topiccontent);
        // getChildAt needs laid-out rows, so the looper runs first.
        ShadowLooper.idleMainLooper();
        View first = list.getChildAt(0);
        // The second recommendation cannot be settled yet.
        assertFalse(list.getChildAt(1).findViewById(R.id.item_recommend_js).isEnabled());
        first.findViewById(R.id.item_recommend_js).performClick();
        // Settling adds 60 coins to the 120 shown in the header, giving 180.
        waitForToast("已成功获得安Q币   60");
        // A fresh row from the adapter shows the settled state.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("已结算", ((TextView) row.findViewById(R.id.item_recommend_js)).getText().toString());
        assertEquals("180", backend.row("users", "pkey", "k1001").getString("coins"));
    }

    @Test
    public void loggingOutShowsTheLogInFormAgain() {
        SettingActivity setting = start(SettingActivity.class, open(meTab(), R.id.me_setting));
        Intent toLogin = open(setting, R.id.setting_quit);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertTrue(setting.isFinishing());
        // Quitting clears the stored pkey.
        assertTrue(com.bravotix.android.common.util.StringUtils.isBlank(new UserInfo(setting).getPkey()));
        LoginActivity login = start(LoginActivity.class, toLogin);
        ShadowLooper.idleMainLooper();
        // With no session, the login screen starts nothing and keeps its form.
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_btn).getVisibility());
    }
    @Test
    public void aFailedPhotoUploadIsToldABlankNameIsRefusedAndAnUnchangedOneSendsNothing() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TeacherInfoActivity info = start(TeacherInfoActivity.class, open(meTab(), R.id.me_image_teacher));
        click(info, R.id.image_parent);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Shadows.shadowOf(info).receiveResult(waitForStarted(info), Activity.RESULT_OK, null);
        Intent crop = waitForStarted(info);
        // This address refuses connections, so the cropped photo's upload fails.
        WebServicesTools.URL = "http://127.0.0.1:1";
        Shadows.shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        waitForToast("上传失败");
        WebServicesTools.URL = backend.url();

        int calls = backend.calls.size();
        ((EditText) info.findViewById(R.id.et_parentname)).setText(" ");
        // A name of one space is refused, and the screen stays open.
        click(info, R.id.btn_ok);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
        ((EditText) info.findViewById(R.id.et_parentname)).setText("王老师");
        // Saving the unchanged name closes the screen without any call.
        click(info, R.id.btn_ok);
        assertTrue(info.isFinishing());
        assertEquals(calls, backend.calls.size());
    }

    @Test
    public void noMessagesShowTheNoDataPageOnlyAttendanceOrResultsShowTheirRowsAndACancelledWheelCanBeOpenedAgain() {
        // The second seeded user has no messages, so the screen shows the no-data text.
        logInAs("13800000002");
        MyMessageActivity messages = start(MyMessageActivity.class, new Intent());
        waitFor(() -> messages.getString(R.string.nodata).equals(text(messages, R.id.dialog_loading_text)));

        // TYPE 12 fills the attendance row, and TYPE 10 the results row.
        backend.table("messages").add(JSON.parseObject("{\"ID\": \"m8\", \"userid\": \"13800000002\", \"TYPE\": \"12\","
                + " \"CONTENT\": \"小一班今日缺勤2人\", \"TIME\": \"2026-12-12\"}"));
        backend.table("messages").add(JSON.parseObject("{\"ID\": \"m9\", \"userid\": \"13800000002\", \"TYPE\": \"10\","
                + " \"CONTENT\": \"安全知识测试已出分\", \"TIME\": \"2026-12-11\"}"));
        MyMessageActivity some = start(MyMessageActivity.class, new Intent());
        waitFor(() -> some.findViewById(R.id.rl_mymessage_attendance).getVisibility() == View.VISIBLE);
        assertEquals("小一班今日缺勤2人", text(some, R.id.tv_mymessage_attendance_content));
        assertEquals("安全知识测试已出分", text(some, R.id.tv_mymessage_result_content));
        Intent toDetail = open(some, R.id.rl_mymessage_attendance);
        // The attendance detail is opened with type 12 and its own title.
        assertEquals(12, toDetail.getIntExtra("type", 0));
        assertEquals("考勤提醒", toDetail.getStringExtra("title"));

        AddressActivity address = start(AddressActivity.class, new Intent());
        Intent toWheel = open(address, R.id.address_area);
        AreaWheelActivity wheel = start(AreaWheelActivity.class, toWheel);
        click(wheel, R.id.btnCancel);
        // Cancel returns 400 with no data, and the area stays empty.
        assertEquals(400, Shadows.shadowOf(wheel).getResultCode());
        Shadows.shadowOf(address).receiveResult(toWheel, 400, null);
        // A cancelled wheel can be opened again.
        assertEquals(AreaWheelActivity.class.getName(), open(address, R.id.address_area).getComponent().getClassName());
        click(address, R.id.title_text_right);
        // Saving without a detailed address is refused.
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
    }
}
