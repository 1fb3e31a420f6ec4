/*
 * Drives older screens, fragments and request classes of the app under Robolectric, building each
 * one directly instead of reaching it by navigation. setUp starts the backend and finishes earlier
 * requests before every test. Tests fill fields with Screen.fill and click buttons, then either
 * assert at once or poll with waitToast, waitShows and Backend.waitFor until asynchronous replies
 * reach the screen. Screens that need a user get one from Accounts.signIn and Accounts.credit
 * first. Child screens are not launched by Robolectric, so their results are handed back with
 * receiveResult.
 */
package com.pelvoria.chekuang.legacy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelvoria.chekuang.Accounts;
import com.pelvoria.chekuang.Backend;
import com.pelvoria.chekuang.MainActivity;
import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.Screen;
import com.pelvoria.chekuang.activity.certificate.CertificateAddActivity;
import com.pelvoria.chekuang.activity.record.FirstActivity;
import com.pelvoria.chekuang.activity.record.MaintainceInfoActivity;
import com.pelvoria.chekuang.activity.record.SecondActivity;
import com.pelvoria.chekuang.activity.search.BrandsActivity;
import com.pelvoria.chekuang.activity.search.MaintainInfoActivity;
import com.pelvoria.chekuang.activity.search.NumberPlateActivity;
import com.pelvoria.chekuang.activity.user.LoginActivity;
import com.pelvoria.chekuang.activity.user.RechargeActivity;
import com.pelvoria.chekuang.activity.user.RegistActivity;
import com.pelvoria.chekuang.activity.user.RegistVerifyCodeActivity;
import com.pelvoria.chekuang.activity.user.ResetPasswordActivity;
import com.pelvoria.chekuang.activity.user.ResetPasswordVerifyCodeActivity;
import com.pelvoria.chekuang.activity.user.ServiceTelActivity;
import com.pelvoria.chekuang.activity.util.SharedPrefsUtil;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.fragment.search.SearchFragment;
import com.pelvoria.chekuang.fragment.search.SearchFragmentOld;
import com.pelvoria.chekuang.fragment.user.UserFragment;
import com.pelvoria.chekuang.request.search.SearchRequest;
import com.pelvoria.chekuang.request.user.UserInfoRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static com.pelvoria.chekuang.Screen.fill;
import static com.pelvoria.chekuang.Screen.toast;
import static com.pelvoria.chekuang.Screen.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screens and requests from other versions of the app, each started directly. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest
{
    /**
     * A full 17-character VIN, used wherever a query needs a whole one; the insurance records test
     * later expects to find it on SecondActivity's list.
     */
    private static final String VIN = "LFV3A23C1E3012345";

    @Before
    public void setUp() throws Exception
    {
        // Both backend calls run before any screen is built, so every test starts against a
        // running backend.
        Backend.start();
        Backend.finishEarlierRequests();
        // Clearing the static field makes the next UserInfo.getInstance() call build a new
        // instance instead of keeping a user signed in by an earlier test.
        UserInfo.userInfo = null;
    }

    /** Screens with static content open and show their texts; the report screen loads its page. */
    @Test
    public void staticScreensOpen() throws Exception
    {
        // setup() takes each activity through create, start and resume and makes it visible, so
        // its layout texts can be read from the decor view at once.
        assertShows(Robolectric.buildActivity(RegistActivity.class).setup().get(), "设置密码");
        assertShows(Robolectric.buildActivity(ResetPasswordActivity.class).setup().get(), "重置密码");
        assertShows(Robolectric.buildActivity(ServiceTelActivity.class).setup().get(), "如有疑问，请拨打客服电话咨询");
        assertShows(Robolectric.buildActivity(MaintainInfoActivity.class).setup().get(), "暂无维保信息");
        assertShows(Robolectric.buildActivity(CertificateAddActivity.class).setup().get(), "个人认证");
        // The report screen reads the "RequestId" extra, and the assertion below expects "88"
        // inside the page path it loads.
        Activity report = Robolectric.buildActivity(MaintainceInfoActivity.class,
                new Intent().putExtra("RequestId", "88")).setup().get();
        assertShows(report, "维保报告");
        assertTrue(shadowOf((WebView) report.findViewById(R.id.maintain_webview)).getLastLoadedUrl()
                .contains("/app/bydetails-88.html"));

        // The user tab is shown by adding UserFragment to a bare FragmentActivity; commitNow
        // builds its view before assertShows looks for the phone number returned by signIn.
        String phone = Accounts.signIn(Robolectric.buildActivity(Activity.class).get());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UserFragment()).commitNow();
        assertShows(host, phone);
    }

    /** From the login screen's buttons: registration with an SMS code, then password login (an unreachable backend and a wrong password are reported); a new start keeps the user signed in. */
    @Test
    public void registerThenPasswordLogin() throws Exception
    {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Reading the reset intent here consumes it, so the next getNextStartedActivity call
        // returns the register button's intent.
        login.findViewById(R.id.resetpasswordBtn).performClick();
        assertEquals(ResetPasswordVerifyCodeActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.registBtn).performClick();
        // The registration screen is built from the exact intent the login screen started, so it
        // gets any extras the login screen put in.
        Activity regist = Robolectric.buildActivity(RegistVerifyCodeActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();

        String phone = Accounts.newPhone();
        fill(regist, R.id.regist_phone, phone);
        regist.findViewById(R.id.regist_confirmnum_btn).performClick();
        // The code typed is the one the backend issued for this phone after the send button was
        // pressed.
        fill(regist, R.id.regist_confirmnum_et, Backend.smsCode(phone));
        waitToast("验证码已发送，请注意查收");
        fill(regist, R.id.regist_password, "pw123456");
        fill(regist, R.id.regist_confirm_password, "pw123456");
        regist.findViewById(R.id.regist_vc_btn).performClick();
        // Registration counts as done when the screen finishes, which happens only after the
        // asynchronous reply, so it is polled rather than asserted.
        waitFinishing(regist);

        fill(login, R.id.account_et, phone);
        fill(login, R.id.password_et, "pw123456");
        // with the backend out of reach, the login closes its loading dialog and the screen stays
        Backend.unreachable(() ->
        {
            login.findViewById(R.id.loginBtn).performClick();
            // Waiting for the loading dialog to close shows the failed request has been handled
            // before the isFinishing check runs outside the block.
            Screen.waitClosed(ShadowDialog.getLatestDialog());
            return null;
        });
        assertFalse(login.isFinishing());

        fill(login, R.id.password_et, "wrong");
        login.findViewById(R.id.loginBtn).performClick();
        // With the backend reachable again, a wrong password gets an error toast instead of a
        // login.
        waitToast("手机号或密码错误");
        fill(login, R.id.password_et, "pw123456");
        login.findViewById(R.id.loginBtn).performClick();
        waitFinishing(login);
        // A successful login finishes the login screen and starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(phone, UserInfo.getInstance().getUserNode().getMobilePhone());
        // the session is kept, not the password: a new start restores the user from it
        assertFalse(SharedPrefsUtil.getValue(login, "Password", null).contains("pw123456"));
        // Clearing the singleton and creating MainActivity again acts as a fresh start; the user
        // must come back signed in with the same phone.
        UserInfo.userInfo = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(UserInfo.getInstance().isLogin());
        assertEquals(phone, UserInfo.getInstance().getUserNode().getMobilePhone());
    }

    /** The plate screen lists the provinces from the server; a plate needs 7 characters (the placeholder is none) and returns as 507 "PlateNum". */
    @Test
    public void numberPlateListsProvincesAndReturnsPlate() throws Exception
    {
        Activity plate = Robolectric.buildActivity(NumberPlateActivity.class).setup().get();
        // A province name only appears once the grid has been filled from the server's reply, so
        // the test waits for it.
        waitShows(plate, "辽");
        // typed and cleared again with no province: the placeholder shown is no plate
        fill(plate, R.id.plate_num_et, "a1");
        fill(plate, R.id.plate_num_et, "");
        plate.findViewById(R.id.plate_num_sure).performClick();
        assertEquals("请正确输入车牌号", toast());
        assertFalse(plate.isFinishing());
        ((GridView) plate.findViewById(R.id.plaote_gv)).performItemClick(null, 0, 0);
        // With the province chosen, "a1234" makes 6 characters and is refused, while "a12345"
        // makes 7 and is accepted, coming back as "京A12345" with the letter in upper case.
        fill(plate, R.id.plate_num_et, "a1234");
        plate.findViewById(R.id.plate_num_sure).performClick();
        assertEquals("请正确输入车牌号", toast());
        fill(plate, R.id.plate_num_et, "a12345");
        plate.findViewById(R.id.plate_num_sure).performClick();
        // The plate screen answers with result code 507 and puts the plate in the "PlateNum"
        // extra.
        assertEquals(507, shadowOf(plate).getResultCode());
        assertEquals("京A12345", shadowOf(plate).getResultIntent().getStringExtra("PlateNum"));
    }

    /**
     * The old search tab looks up the brand by the VIN's first three characters, then shows the query type row.
     * A camera closed without a picture leaves the typed VIN and the chosen plate, and shows no picture; the
     * query goes out with the first query type.
     */
    @Test
    public void oldSearchLooksUpBrandByVin() throws Exception
    {
        Accounts.signIn(Robolectric.buildActivity(Activity.class).get());
        Accounts.credit("100");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SearchFragmentOld search = new SearchFragmentOld();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, search).commitNow();
        // The model row is hidden before any VIN is typed.
        assertFalse(host.findViewById(R.id.model_ll).isShown());
        fill(host, R.id.vin_et, "LFV");
        assertShows(host, "3");
        // The query type row appears only after the brand lookup for the typed prefix replies, so
        // it is awaited.
        waitShows(host, "查询类型：");

        fill(host, R.id.vin_et, VIN);
        host.findViewById(R.id.carnum_btn).performClick();
        // The plate screen is never run here; its 507 answer with "PlateNum" is handed straight to
        // the host.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), 507, new Intent().putExtra("PlateNum", "京A12345"));
        // the camera's answer when closed without a picture (this host has no media scanner to start the camera)
        search.onActivityResult(800, Activity.RESULT_CANCELED, null);
        assertShows(host, VIN);
        assertShows(host, "京A12345");
        // A cancelled camera result must leave the picture view hidden.
        assertFalse(host.findViewById(R.id.vin_pic_iv).isShown());

        waitShows(host, "维保记录查询");
        // The agreement box has to be ticked before the query goes out.
        host.findViewById(R.id.agreement_CB).performClick();
        submit(host);
        // A successful query empties the VIN field.
        assertEquals("", ((TextView) host.findViewById(R.id.vin_et)).getText().toString());
    }

    /**
     * The platform search tab sends BY, BX and TC queries once the balance covers them; the TC query carries the
     * chosen brand. A picture from the gallery shows on the photo button.
     */
    @Test
    public void searchFragmentSendsByBxTcQueries() throws Exception
    {
        String phone = Accounts.signIn(Robolectric.buildActivity(Activity.class).get());
        Accounts.credit("100");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // SearchFragment is added through the platform fragment manager of a plain Activity, not
        // the support manager.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new SearchFragment()).commitNow();

        ImageButton photoBtn = host.findViewById(R.id.search_takephoto_btn);
        // The photo button opens a popup; its album button starts a picker whose result is
        // delivered by hand below.
        photoBtn.performClick();
        popupClick(R.id.photo_album_btn);
        // A real 40 by 30 JPEG is written to the cache directory, so the returned file URI points
        // at a picture that can be decoded.
        File photo = new File(host.getCacheDir(), "vin.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        assertNotNull(photoBtn.getDrawable());

        // The first submit is refused with a low-balance toast and starts RechargeActivity; after
        // UserInfoRequest reloads the user the screen shows 100.0 and the same query succeeds.
        chooseBrand(host);
        fill(host, R.id.vin_et, VIN);
        host.findViewById(R.id.search_submit).performClick();
        assertEquals("当前余额不足，需要充值", toast());
        assertEquals(RechargeActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        new UserInfoRequest().userInfoRequest(phone, null);
        waitShows(host, "100.0");
        submit(host);

        // After these two toggles a query needs a plate number, so submitting with only a VIN is
        // refused until the plate screen's answer fills one in.
        host.findViewById(R.id.bx_ws).performClick();
        host.findViewById(R.id.by_ws).performClick();
        fill(host, R.id.vin_et, VIN);
        host.findViewById(R.id.search_submit).performClick();
        assertEquals("请输入车牌号码", toast());
        host.findViewById(R.id.carnum_btn).performClick();
        Intent plate = shadowOf(host).getNextStartedActivity();
        assertEquals(NumberPlateActivity.class.getName(), plate.getComponent().getClassName());
        shadowOf(host).receiveResult(plate, 507, new Intent().putExtra("PlateNum", "京A12345"));
        assertShows(host, "京A12345");
        submit(host);

        host.findViewById(R.id.bx_ws).performClick();
        chooseBrand(host);
        fill(host, R.id.vin_et, "LDC13P2A8E0000001"); // a maker code the server does not know: the brand is the chosen one
        submit(host);
        // A new FirstActivity lists the orders; 大众 is the first commonly used brand, which
        // chooseBrand picks, and it appears here because the server does not know this VIN's maker
        // code.
        waitShows(Robolectric.buildActivity(FirstActivity.class).setup().get(), "大众");
    }

    /** The insurance records list shows the user's insurance queries (BXSearchList). */
    @Test
    public void secondActivityListsInsuranceRecords() throws Exception
    {
        Accounts.signIn(Robolectric.buildActivity(Activity.class).get());
        Accounts.credit("100");
        // Backend.reply runs the insurance request with a handler and returns its message; 501 is
        // the code the tests take as success, as order() in the records test also expects.
        assertEquals(501, Backend.reply(handler -> new SearchRequest()
                .getBXRequest(UserInfo.getInstance().getUserNode().getUserId(), "京A12345", VIN, null, handler)).what);

        Activity records = Robolectric.buildActivity(SecondActivity.class).setup().get();
        // The list is filled from an asynchronous reply, so the VIN is awaited before the plate is
        // checked.
        waitShows(records, VIN);
        assertShows(records, "京A12345");
    }

    /** Picks the first commonly used brand on the brand screen and hands its result back. */
    private static void chooseBrand(Activity host) throws Exception
    {
        // The brand row starts BrandsActivity; the started intent is used to build that screen and
        // later to route its result back.
        host.findViewById(R.id.baoy_LL).performClick();
        Intent request = shadowOf(host).getNextStartedActivity();
        Activity brands = Robolectric.buildActivity(BrandsActivity.class, request).setup().get();
        ListView list = brands.findViewById(R.id.brands_lv);
        // The adapter's view for position 0 is the usual-brands header; its second child is filled
        // asynchronously, so the wait below polls until it has at least one brand button.
        final ViewGroup header = (ViewGroup) list.getAdapter().getView(0, null, list);
        Backend.waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return header.getChildCount() > 1 && ((ViewGroup) header.getChildAt(1)).getChildCount() > 0;
            }
        });
        ((ViewGroup) header.getChildAt(1)).getChildAt(0).performClick();
        // The brand screen's result code and intent go back to the host unchanged, as if the
        // screen had returned normally.
        shadowOf(host).receiveResult(request, shadowOf(brands).getResultCode(), shadowOf(brands).getResultIntent());
    }

    private static void popupClick(int id)
    {
        // Robolectric's application shadow records the latest popup window, and the button is
        // looked up in that popup's content view.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
    }

    private static void submit(Activity host) throws Exception
    {
        // Resetting the shadow's toasts first means a success toast from an earlier submit cannot
        // satisfy this wait.
        ShadowToast.reset();
        host.findViewById(R.id.search_submit).performClick();
        waitToast("查询成功");
    }

    private static void waitFinishing(final Activity activity) throws Exception
    {
        // Polls through Backend.waitFor because a screen finishes only once its asynchronous reply
        // has been handled.
        Backend.waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return activity.isFinishing();
            }
        });
    }

    private static void waitShows(Activity activity, String text) throws Exception
    {
        // Searches the whole decor view, so texts in any part of the window count.
        Screen.waitShows(activity.getWindow().getDecorView(), text);
    }

    private static void assertShows(Activity activity, String text)
    {
        View root = activity.getWindow().getDecorView();
        // The failure message is the screen's full text, so a failed check shows what was
        // displayed instead.
        assertTrue(Screen.text(root), Screen.texts(root).contains(text));
    }
}
