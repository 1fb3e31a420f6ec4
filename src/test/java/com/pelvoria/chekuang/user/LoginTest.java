/*
 * Drives the sign-in screens through Robolectric against a local backend: the first sign-in by SMS
 * code, a stored session across a restart, the screen's input checks and a refused code, and a
 * backend that cannot be reached. Each test builds MainActivity or LoginNewActivity by hand,
 * clicks views, and waits on Backend or on toasts for the replies that arrive asynchronously. A
 * screen that MainActivity starts for a result is built from the recorded intent, and its result
 * is handed back with receiveResult.
 */
package com.pelvoria.chekuang.user;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelvoria.chekuang.Accounts;
import com.pelvoria.chekuang.Backend;
import com.pelvoria.chekuang.MainActivity;
import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.Screen;
import com.pelvoria.chekuang.activity.user.AboutAgreementActivity;
import com.pelvoria.chekuang.activity.user.LoginNewActivity;
import com.pelvoria.chekuang.activity.user.UserInfoActivity;
import com.pelvoria.chekuang.activity.util.SharedPrefsUtil;
import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.data.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static com.pelvoria.chekuang.Screen.fill;
import static com.pelvoria.chekuang.Screen.idle;
import static com.pelvoria.chekuang.Screen.waitClosed;
import static com.pelvoria.chekuang.Screen.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest
{
    private Context context;

    @Before
    public void setUp() throws Exception
    {
        // Backend is started and told to finish any requests left over before this test, so late
        // replies from an earlier test cannot land here.
        Backend.start();
        Backend.finishEarlierRequests();
        // The signed-in user is a static; clearing it keeps one test's session from leaking into
        // the next.
        UserInfo.userInfo = null;
        context = RuntimeEnvironment.getApplication();
        // Clears this preferences file synchronously so that values an earlier test stored there
        // do not carry over into this one.
        context.getSharedPreferences("chekuang_settings", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** First run from the user tab: agreement, SMS code, sign-in; the tab then shows the phone and zero balance. */
    @Test
    public void newPhoneSignsInWithSmsCodeAndSeesUserTab() throws Exception
    {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.user_btn).performClick();
        // Robolectric only records started activities, so the login screen is built from the
        // intent that the user tab asked for.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        final LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class, asked.intent).setup().get();

        // The preferences were cleared in setUp, so the agreement has not been accepted yet and
        // its dialog opens at once.
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        assertEquals("http://www.agreements-host.example/app/agreement.html",
                shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());
        agreement.findViewById(R.id.sureBtn).performClick();
        assertFalse(agreement.isShowing());
        // Accepting the dialog stores the agreement flag, and the later tests rely on that flag to
        // skip the dialog.
        assertTrue(SharedPrefsUtil.getValue(context, Constants.SP_AGREEMENT, false));

        login.findViewById(R.id.agrementTV).performClick();
        assertEquals(AboutAgreementActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        String phone = Accounts.newPhone();
        fill(login, R.id.phoneET, phone);
        TextView verifyTv = (TextView) login.findViewById(R.id.verifyTv);
        verifyTv.performClick();
        fill(login, R.id.verifyET, Backend.smsCode(phone));
        login.findViewById(R.id.agreement_CB).performClick();
        login.findViewById(R.id.loginBtn).performClick();
        // Sign-in replies asynchronously, so the test polls until the screen finishes itself.
        Backend.waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return login.isFinishing();
            }
        });
        waitToast("登录成功");
        // The label still holds a countdown such as "57s", which shows that asking for the code
        // started the timer and that signing in does not reset it.
        assertTrue(verifyTv.getText().toString(), verifyTv.getText().toString().matches("\\d+s"));
        assertEquals(2000, shadowOf(login).getResultCode());

        // Hands the login result back to MainActivity as the framework would; idle then runs the
        // work it posts so that the tab shows the new user.
        shadowOf(main).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        idle();
        assertTrue(Screen.texts(main.getWindow().getDecorView()).contains(phone));
        assertEquals("0.0", ((TextView) main.findViewById(R.id.userinfo_amount)).getText().toString());
    }

    /** The stored session survives a restart, pull-down refreshes the balance, logout opens the search tab. */
    @Test
    public void sessionSurvivesRestartRefreshesAndLogsOut() throws Exception
    {
        String phone = Accounts.signIn(context);
        // Dropping the in-memory user while the stored sign-in stays in place acts as an app
        // restart, so the tab has to load the user again from what was stored.
        UserInfo.userInfo = null;
        MainActivity main = UserPagesTest.userTab();
        assertTrue(Screen.texts(main.getWindow().getDecorView()).contains(phone));

        Accounts.credit("100");
        final TextView amount = (TextView) main.findViewById(R.id.userinfo_amount);
        // Drags down from y=100 to y=700 on the balance view to start a pull-to-refresh, which
        // picks up the 100 just credited.
        Screen.pull(amount, 100, 700);
        Backend.waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return "100.0".equals(amount.getText().toString());
            }
        });

        main.findViewById(R.id.userinfo_ll).performClick();
        ShadowActivity.IntentForResult info = shadowOf(main).getNextStartedActivityForResult();
        UserInfoActivity account = Robolectric.buildActivity(UserInfoActivity.class, info.intent).setup().get();
        assertTrue(Screen.texts(account.getWindow().getDecorView()).contains(phone));
        account.findViewById(R.id.logoutBtn).performClick();
        assertTrue(account.isFinishing());
        // Result 2001 tells MainActivity that the user signed out, and the stored password has
        // already been removed at this point.
        assertEquals(2001, shadowOf(account).getResultCode());
        assertNull(SharedPrefsUtil.getValue(context, "Password", null));

        shadowOf(main).receiveResult(info.intent, 2001, shadowOf(account).getResultIntent());
        idle();
        // After a logout, MainActivity switches to the search tab; pressing the user button again
        // opens the login screen instead of the user tab.
        assertTrue(main.findViewById(R.id.search_submit).isShown());
        main.findViewById(R.id.user_btn).performClick();
        assertEquals(LoginNewActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** The screen's own checks, the unticked agreement, and the server refusing a wrong code. */
    @Test
    public void loginChecksAndWrongCodeRefused() throws Exception
    {
        // With the agreement already stored, no dialog opens, and the login button stays hidden
        // until the box is ticked.
        SharedPrefsUtil.putValue(context, Constants.SP_AGREEMENT, true);
        final LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        View loginBtn = login.findViewById(R.id.loginBtn);
        assertFalse(loginBtn.isShown());
        assertTrue(login.findViewById(R.id.loginNoBtn).isShown());
        login.findViewById(R.id.agreement_CB).performClick();
        assertTrue(loginBtn.isShown());

        // The checks run in a fixed order: with no phone, asking for a code is refused; a short
        // number is refused at login; a valid phone with no code is refused.
        login.findViewById(R.id.verifyTv).performClick();
        waitToast("请输入手机号");
        fill(login, R.id.phoneET, "1391234");
        loginBtn.performClick();
        waitToast("请输入正确手机号");
        String phone = Accounts.newPhone();
        fill(login, R.id.phoneET, phone);
        loginBtn.performClick();
        waitToast("请输入正确验证码");

        login.findViewById(R.id.verifyTv).performClick();
        String code = Backend.smsCode(phone);
        // Chooses a code that is certain to differ from the real one: "1111" if the real code is
        // "0000", and "0000" in every other case.
        fill(login, R.id.verifyET, "0000".equals(code) ? "1111" : "0000");
        loginBtn.performClick();
        // The loading dialog is captured at once, while the refusal is still on its way.
        final Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitToast("验证码错误");
        assertFalse(login.isFinishing());
        assertNull(SharedPrefsUtil.getValue(context, "Password", null));

        // the refusal closes the loading dialog, so the right code can still be typed and sent
        Backend.waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return !loading.isShowing();
            }
        });
        fill(login, R.id.verifyET, code);
        loginBtn.performClick();
        waitToast("登录成功");
        assertTrue(login.isFinishing());
    }

    /** With the backend out of reach, asking for a code and signing in each close the loading dialog; a code can then be asked for again. */
    @Test
    public void unreachableBackendClosesLoadingDialog() throws Exception
    {
        // The agreement is stored and ticked beforehand, so only the network failure is tested
        // here.
        SharedPrefsUtil.putValue(context, Constants.SP_AGREEMENT, true);
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        login.findViewById(R.id.agreement_CB).performClick();
        String phone = Accounts.newPhone();
        fill(login, R.id.phoneET, phone);
        TextView verifyTv = (TextView) login.findViewById(R.id.verifyTv);

        // Inside this block the backend cannot be reached; every request fails and has to close
        // its own loading dialog before the next step can go on.
        Backend.unreachable(() ->
        {
            verifyTv.performClick();
            waitClosed(ShadowDialog.getLatestDialog());
            fill(login, R.id.verifyET, "1234");
            login.findViewById(R.id.loginBtn).performClick();
            waitClosed(ShadowDialog.getLatestDialog());
            return null;
        });
        assertFalse(login.isFinishing());
        // The code label is back to its first text with no countdown, so a new code can be asked
        // for.
        assertEquals("获取验证码", verifyTv.getText().toString());

        verifyTv.performClick();
        // Fetches the code that the backend holds for this phone after the second request.
        Backend.smsCode(phone);
    }
}
