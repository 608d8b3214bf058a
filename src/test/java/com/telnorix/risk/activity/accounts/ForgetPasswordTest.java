/*
 * Tests password recovery started from the login screen. It covers requesting a code, resetting
 * with matching passwords and logging in with the new password. It also covers the refusals for
 * mismatched passwords, an unregistered phone and a wrong code. openFromLogin is the shared entry
 * point: it starts the reset screen with the intent the login screen fired.
 */
package com.telnorix.risk.activity.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.telnorix.risk.R;
import com.telnorix.risk.activity.MainActivity;
import com.telnorix.risk.activity.login.ForgetPWDActivity;
import com.telnorix.risk.activity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ForgetPasswordTest extends AccountsTestCase {

    private ForgetPWDActivity openFromLogin() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.forgetpwd);
        return start(ForgetPWDActivity.class, waitForStarted(login));
    }

    @Test
    public void codeThenResetAndTheNewPasswordLogsIn() {
        ForgetPWDActivity find = openFromLogin();
        type(find, R.id.forget_phone, "13800000041");
        click(find, R.id.forget_verification_btn);
        // The code button turns disabled once a code has been requested. After the
        // unregistered-phone refusal the test expects it enabled again.
        assertFalse(find.findViewById(R.id.forget_verification_btn).isEnabled());
        type(find, R.id.forget_verification, codeSentTo("13800000041"));
        type(find, R.id.find_newpwd, "abc987");
        type(find, R.id.find_repeatpwd, "abc987");
        click(find, R.id.forget_now);
        waitFor(find::isFinishing);

        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.edittext_username, "13800000041");
        type(login, R.id.edittext_pwd, "abc987");
        click(login, R.id.login_btn);
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
    }

    @Test
    public void mismatchUnregisteredPhoneAndWrongCodeGiveTheirMessages() {
        ForgetPWDActivity find = openFromLogin();
        // Recording the backend call count first shows that the mismatch check runs locally
        // without sending a request.
        int calls = backend.calls.size();
        type(find, R.id.forget_phone, "13800000042");
        type(find, R.id.forget_verification, "1234");
        type(find, R.id.find_newpwd, "abc987");
        type(find, R.id.find_repeatpwd, "abc988");
        click(find, R.id.forget_now);
        assertEquals("密码输入不一致", ShadowToast.getTextOfLatestToast());
        assertEquals(calls, backend.calls.size());

        type(find, R.id.forget_phone, "13700000000");
        click(find, R.id.forget_verification_btn);
        toast(find.getString(R.string.phoneNotRegister));
        assertTrue(find.findViewById(R.id.forget_verification_btn).isEnabled());

        type(find, R.id.forget_phone, "13800000042");
        click(find, R.id.forget_verification_btn);
        String code = codeSentTo("13800000042");
        // The test uses wrong(code) as a code that differs from the one sent. The reset must
        // therefore be refused, and the seeded password 111111 must stay stored.
        type(find, R.id.forget_verification, wrong(code));
        // Only the repeat field is retyped. The new-password field still holds abc987 from the
        // first step, so the two now match and the code check is what fails.
        type(find, R.id.find_repeatpwd, "abc987");
        click(find, R.id.forget_now);
        toast(find.getString(R.string.verificationnotsame));
        assertFalse(find.isFinishing());
        assertEquals("111111", backend.row("users", "phone", "13800000042").getString("password"));
    }
}
