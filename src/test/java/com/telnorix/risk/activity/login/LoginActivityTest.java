package com.telnorix.risk.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.telnorix.risk.AppTestCase;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.MainActivity;
import com.telnorix.risk.utils.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

public class LoginActivityTest extends AppTestCase {

    /**
     * Fills the phone and password fields and taps log in. The result is left for the caller to
     * wait on.
     */
    private LoginActivity logIn(String phone, String pwd) {
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.edittext_username)).setText(phone);
        ((EditText) login.findViewById(R.id.edittext_pwd)).setText(pwd);
        click(login, R.id.login_btn);
        return login;
    }

    @Test
    public void startShowsTheFormAndAStoredSessionGoesToTheMainScreen() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        assertNotNull(login.findViewById(R.id.login_btn));
        // With a session stored, a new login screen skips the form, starts the main screen and
        // finishes.
        logInAs("13800000001");
        LoginActivity again = start(LoginActivity.class, new Intent());
        assertEquals(MainActivity.class.getName(), waitForStarted(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void seededTeacherLogsIn() {
        LoginActivity login = logIn("13800000001", "123456");
        Intent next = waitForStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        UserInfo user = new UserInfo(login);
        assertEquals("13800000001", user.getUserid());
        assertEquals("小一班", user.getClassname());
        // A successful login sets the push alias to the user id and tags that include 601 and 501.
        assertEquals("13800000001", JPushInterface.lastAlias);
        assertTrue(JPushInterface.lastTags.contains("601") && JPushInterface.lastTags.contains("501"));
    }

    @Test
    public void wrongPasswordToastsAndInvalidPhoneSendsNothing() {
        logIn("13800000001", "999999");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("请检查用户名密码是否输入正确", ShadowToast.getTextOfLatestToast());

        // Toasts are reset, so the check below sees only this attempt's toast.
        ShadowToast.reset();
        int calls = backend.calls.size();
        // A 5-digit phone is refused on the device, with no backend call.
        LoginActivity login = logIn("12345", "123456");
        assertEquals(login.getString(R.string.usernameillegal), ShadowToast.getTextOfLatestToast());
        assertEquals(calls, backend.calls.size());
    }
}
