/*
 * Covers the password reset and phone change screens reached from UserInfoActivity, both through
 * their UI and through direct Backend.post calls to the user service. Successful flows read the
 * SMS code the backend issued with Backend.smsCode, then confirm the effect by calling the
 * service's Login or GetUserInfo methods directly. Another test walks each screen's own checks, in
 * the order they fire, through to the server's refusals. The last checks failure paths with the
 * backend out of reach and with a wrong code, the second through ForgetPasswordRequest and a
 * Handler that keeps copies of its messages.
 */
package com.pelvoria.chekuang.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;

import com.pelvoria.chekuang.Accounts;
import com.pelvoria.chekuang.Backend;
import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.activity.user.ResetPasswordVerifyCodeActivity;
import com.pelvoria.chekuang.activity.user.ResetTelephoneActivity;
import com.pelvoria.chekuang.activity.user.UserInfoActivity;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.request.user.ForgetPasswordRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.pelvoria.chekuang.Screen.fill;
import static com.pelvoria.chekuang.Screen.idle;
import static com.pelvoria.chekuang.Screen.waitClosed;
import static com.pelvoria.chekuang.Screen.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest
{
    /**
     * Path of the user service, used for calls that bypass the screens.
     */
    private static final String USERS = "/Service/UserService.ashx";

    private Context context;

    @Before
    public void setUp() throws Exception
    {
        Backend.start();
        Backend.finishEarlierRequests();
        UserInfo.userInfo = null;
        context = RuntimeEnvironment.getApplication();
    }

    /** Account screen → change password: a code to the account's phone sets the new password. */
    @Test
    public void passwordResetWithSmsCode() throws Exception
    {
        String phone = Accounts.signIn(context);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.updatepassword_ll).performClick();
        // Built from the intent the click started, so it opens as it would from the account
        // screen.
        ResetPasswordVerifyCodeActivity reset = Robolectric.buildActivity(ResetPasswordVerifyCodeActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        EditText phoneET = (EditText) reset.findViewById(R.id.reset_phoe);
        // The phone comes prefilled from the signed-in account and cannot be focused, so it cannot
        // be edited.
        assertEquals(phone, phoneET.getText().toString());
        assertFalse(phoneET.isFocusable());

        reset.findViewById(R.id.reset_confirmnum_btn).performClick();
        // The code has to be sent before Backend.smsCode can return it.
        waitToast("验证码已发送，请注意查收");
        fill(reset, R.id.reset_confirmnum_et, Backend.smsCode(phone));
        fill(reset, R.id.reset_password, "abc123");
        fill(reset, R.id.reset_confirm_password, "abc123");
        reset.findViewById(R.id.reset_vc_btn).performClick();
        waitToast("密码重置成功");
        assertTrue(reset.isFinishing());
        // A direct Login with the new password returns Result 1, showing that the server stored
        // it.
        assertEquals(1, new JSONObject(Backend.post(USERS, "Method", "Login", "phonenumber", phone, "password", "abc123")).getInt("Result"));
    }

    /** Account screen → change phone: the password and a code sent to the new number move the account. */
    @Test
    public void phoneChangeWithSmsCode() throws Exception
    {
        String phone = Accounts.signIn(context);
        // An account made by SMS sign-in has no password, and the phone change refuses such
        // accounts.
        setPassword(phone, "abc123");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.updatetelphoe_ll).performClick();
        ResetTelephoneActivity change = Robolectric.buildActivity(ResetTelephoneActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();

        String newPhone = Accounts.newPhone();
        fill(change, R.id.tel_password, "abc123");
        fill(change, R.id.tel_old_phoe, phone);
        fill(change, R.id.tel_new_phoe, newPhone);
        Button codeBtn = (Button) change.findViewById(R.id.tel_confirmnum_btn);
        codeBtn.performClick();
        idle();
        // After a code is requested, the button is disabled and shows a countdown in seconds; the
        // assertion message prints the text if it does not match.
        assertFalse(codeBtn.isEnabled());
        assertTrue(codeBtn.getText().toString(), codeBtn.getText().toString().matches("\\d+s"));

        fill(change, R.id.tel_confirmnum_et, Backend.smsCode(newPhone));
        change.findViewById(R.id.tel_submit_btn).performClick();
        waitToast("更新成功");
        assertTrue(change.isFinishing());
        // Running the main looper 60 s ahead ends the countdown even though the screen is
        // finishing, so the button is enabled again with its label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", codeBtn.getText().toString());
        assertTrue(codeBtn.isEnabled());
        // GetUserInfo on the new number returns the same user id, so the account has moved.
        assertEquals(UserInfo.getInstance().getUserNode().getUserId(), new JSONObject(Backend.post(USERS, "Method", "GetUserInfo",
                "phonenumber", newPhone)).getJSONObject("ReturnObj").getString("UserId"));
    }

    /** Both screens' own checks, and server refusals shown with the server's message. */
    @Test
    public void resetAndChangeChecksAndRefusals() throws Exception
    {
        // Opened without signing in, so the phone field starts empty.
        ResetPasswordVerifyCodeActivity reset = Robolectric.buildActivity(ResetPasswordVerifyCodeActivity.class).setup().get();
        reset.findViewById(R.id.reset_confirmnum_btn).performClick();
        waitToast("手机号不能为空");
        // Signs in only after the empty-phone check, so this phone exists for the checks that
        // follow.
        String phone = Accounts.signIn(context);
        fill(reset, R.id.reset_phoe, phone);
        // No code has been requested, so once the passwords match the screen refuses for the
        // missing code.
        fill(reset, R.id.reset_confirmnum_et, "0000");
        fill(reset, R.id.reset_password, "abc123");
        fill(reset, R.id.reset_confirm_password, "abc124");
        reset.findViewById(R.id.reset_vc_btn).performClick();
        waitToast("两次输入的密码不一样");
        fill(reset, R.id.reset_confirm_password, "abc123");
        reset.findViewById(R.id.reset_vc_btn).performClick();
        waitToast("请先获取验证码");
        assertFalse(reset.isFinishing());

        ResetTelephoneActivity change = Robolectric.buildActivity(ResetTelephoneActivity.class).setup().get();
        change.findViewById(R.id.tel_confirmnum_btn).performClick();
        waitToast("请输入新手机号");
        fill(change, R.id.tel_old_phoe, phone);
        // Old and new numbers are the same here, which the screen refuses before sending a code.
        fill(change, R.id.tel_new_phoe, phone);
        change.findViewById(R.id.tel_confirmnum_btn).performClick();
        waitToast("当前手机号与新手机号不能一样");
        // The password is still empty, so the completeness check fires.
        change.findViewById(R.id.tel_submit_btn).performClick();
        waitToast("请填写完整");
        fill(change, R.id.tel_password, "abc123");
        change.findViewById(R.id.tel_submit_btn).performClick();
        waitToast("请输入手机验证码");
        fill(change, R.id.tel_confirmnum_et, "0000");
        // A fresh number and a code get past the screen's checks; the server refuses because this
        // SMS-made account has no password.
        fill(change, R.id.tel_new_phoe, Accounts.newPhone());
        change.findViewById(R.id.tel_submit_btn).performClick();
        waitToast("该账户尚未设置密码，请先设置密码");
        assertFalse(change.isFinishing());
    }

    /** With the backend out of reach the reset closes its loading dialog; the reset's code check refuses a wrong code with the server's message. */
    @Test
    public void resetFailuresAreReported() throws Exception
    {
        String phone = Accounts.signIn(context);
        ResetPasswordVerifyCodeActivity reset = Robolectric.buildActivity(ResetPasswordVerifyCodeActivity.class).setup().get();
        fill(reset, R.id.reset_phoe, phone);
        fill(reset, R.id.reset_confirmnum_et, "0000");
        fill(reset, R.id.reset_password, "abc123");
        fill(reset, R.id.reset_confirm_password, "abc123");
        // The click happens with the backend out of reach; its loading dialog must close, and the
        // screen stays open.
        Backend.unreachable(() ->
        {
            reset.findViewById(R.id.reset_vc_btn).performClick();
            waitClosed(ShadowDialog.getLatestDialog());
            return null;
        });
        assertFalse(reset.isFinishing());

        final List<Message> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                // The looper recycles a message after handleMessage, so a copy is kept instead.
                got.add(Message.obtain(msg));
            }
        };
        new ForgetPasswordRequest().verifyCodeRequest(phone, handler);
        String code = Backend.smsCode(phone);
        // The check uses a code that cannot match the issued one: "1111" if the issued code is
        // "0000", and "0000" otherwise.
        new ForgetPasswordRequest().checkVerifyCodeRequest(phone, "0000".equals(code) ? "1111" : "0000", handler);
        // Two requests are in flight, one reply each.
        Backend.waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return got.size() == 2;
            }
        });
        // the two replies may come back in either order
        int sent = got.get(0).what == 302 ? 0 : 1;
        // sent is the index of the 302 reply for the sent code; the other index holds the refusal.
        assertEquals(302, got.get(sent).what);
        Message refused = got.get(1 - sent);
        // A wrong code is refused as 405 with the server's message.
        assertEquals(405, refused.what);
        assertEquals("验证码错误", refused.obj);
    }

    /** Accounts made by SMS sign-in have no password until one is reset. */
    private static void setPassword(String phone, String password) throws Exception
    {
        // Sends a code first so that Backend.smsCode has one to return for the reset.
        Backend.post(USERS, "Method", "SendVerifySMSForForgetPassword", "phonenumber", phone);
        Backend.post(USERS, "Method", "ReSetPassword", "phonenumber", phone, "password", password, "vcode", Backend.smsCode(phone));
    }
}
