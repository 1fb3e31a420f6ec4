/*
 * Drives MainActivity's search tab and the type-4 supplement and agreement screens through clicks,
 * typed text, touch events and hand-delivered activity results. It checks the views, toasts and
 * backend effects that result. Tests sign in and credit through Accounts where needed, then open
 * the tab with searchTab(), which waits until the query types have loaded. The submit, waitFor,
 * popup and clickInPopup helpers run the main looper after their clicks, so work the app posted
 * has finished before the next assertion. setUp also clears the chekuang_settings preferences, so
 * one test cannot see another's saved settings.
 */
package com.pelvoria.chekuang.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvoria.chekuang.Accounts;
import com.pelvoria.chekuang.Backend;
import com.pelvoria.chekuang.MainActivity;
import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.Screen;
import com.pelvoria.chekuang.activity.certificate.SearchCertificatesActivity;
import com.pelvoria.chekuang.activity.search.LiceneAgreementActivity;
import com.pelvoria.chekuang.activity.search.SupplementInfoActivity;
import com.pelvoria.chekuang.activity.user.LoginNewActivity;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.http.URLData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static com.pelvoria.chekuang.Screen.fill;
import static com.pelvoria.chekuang.Screen.idle;
import static com.pelvoria.chekuang.Screen.toast;
import static com.pelvoria.chekuang.Screen.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VinQueryTest
{
    @Before
    public void setUp() throws Exception
    {
        Backend.start();
        Backend.finishEarlierRequests();
        UserInfo.userInfo = null;
        Screen.resetFileProvider();
        // Mode 0 is MODE_PRIVATE; commit() writes synchronously, so the cleared state is in place
        // before any activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("chekuang_settings", 0).edit().clear().commit();
    }

    /** Type 0 with signature and camera photo: the cost leaves the balance, the form clears, the record tab opens. */
    @Test
    public void typeZeroQueryChargesBalanceAndOpensRecordTab() throws Exception
    {
        Accounts.signIn(RuntimeEnvironment.getApplication());
        // 50 credited; the type 0 query costs 10, which leaves 40.0 at the end.
        Accounts.credit("50");
        MainActivity main = searchTab();
        // Before any choice, the type button shows the name of the first loaded type.
        assertEquals("维保记录查询", text(main, R.id.model_btn));
        main.findViewById(R.id.model_btn).performClick();
        // The popup lists every loaded type, including the type-4 name used in the last test;
        // model_by_btn chooses the type 0 entry.
        assertTrue(Screen.texts(popup().getContentView()).contains("保险理赔详版"));
        clickInPopup(R.id.model_by_btn);

        main.findViewById(R.id.sign_fl).performClick();
        // Runs the click's posted work so the signature popup is showing before its pad is looked
        // up.
        idle();
        View pad = popup().getContentView().findViewById(R.id.hand_write_v);
        // A down at (20,20) and an up at (120,60) draw one stroke, so the pad has something to
        // save when sure_btn is clicked.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 120, 60, 0));
        clickInPopup(R.id.sure_btn);
        assertNotNull(((ImageView) main.findViewById(R.id.sign_iv)).getDrawable());

        main.findViewById(R.id.search_takephoto_btn).performClick();
        clickInPopup(R.id.photo_take_btn);
        // The camera is started for a result, and its EXTRA_OUTPUT must be a content uri from the
        // app's FileProvider.
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.pelvoria.chekuang.FileProvider", output.getAuthority());
        // No real camera writes the picture here, so a JPEG is put at the file the test expects
        // the app to read before RESULT_OK is delivered.
        writeJpeg(new File(Environment.getExternalStorageDirectory(), "filename.jpg"));
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(main.findViewById(R.id.is_upload_tv).isShown());

        EditText vin = main.findViewById(R.id.vin_et);
        vin.setText("lfv3a23c1e3012345");
        idle();
        // The layout's text is what the field displays, so this checks the shown upper-case form
        // rather than the stored text.
        assertEquals("LFV3A23C1E3012345", vin.getLayout().getText().toString());
        assertEquals("17", text(main, R.id.vin_count_tv));
        // null keeps the VIN already typed above.
        submit(main, null);
        waitToast("查询成功");
        // Once the query succeeds, MainActivity switches to the record tab, whose pager lists the
        // new order by its VIN.
        waitFor(main, R.id.records_vp, "LFV3A23C1E3012345");
        assertTrue(Screen.texts(main.findViewById(R.id.records_vp)).contains("维保记录查询"));
        assertFalse(main.findViewById(R.id.search_submit).isShown());

        main.findViewById(R.id.search_btn).performClick();
        idle();
        // Back on the search tab, the VIN field has been cleared after the successful order.
        assertEquals("", text(main, R.id.vin_et));
        // 50 credited minus the 10 charged for type 0 gives 40.0.
        waitFor(main, R.id.amount_tv, "40.0");
    }

    /**
     * A user without balance is refused with the server's message; the form keeps its VIN. Where the query
     * types did not load, the order goes out as type 0.
     */
    @Test
    public void queryWithoutBalanceShowsServerRefusal() throws Exception
    {
        // Signed in without credit, so the balance is 0.00.
        Accounts.signIn(RuntimeEnvironment.getApplication());
        MainActivity main = searchTab();
        submit(main, "LVGBE40K4CG123456");
        waitToast("余额不足，本次查询需10.00元，当前余额0.00元，请先充值");
        // After a refusal the form keeps its VIN and the submit button stays visible.
        assertEquals("LVGBE40K4CG123456", text(main, R.id.vin_et));
        assertTrue(main.findViewById(R.id.search_submit).isShown());

        // Backend.unreachable runs the block with the backend out of reach and returns its result.
        // Waiting for requests inside the block makes the new activity's query-type load end while
        // the backend cannot be reached.
        main = Backend.unreachable(() ->
        {
            MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
            Backend.finishEarlierRequests();
            return offline;
        });
        // With no types loaded, the button shows a prompt to choose a type.
        assertEquals("请选择查询类型", text(main, R.id.model_btn));
        // Clears the first refusal toast, so waitToast can only pass on a toast raised by the
        // second submit.
        ShadowToast.reset();
        submit(main, "LVGBE40K4CG123456");
        waitToast("余额不足，本次查询需10.00元，当前余额0.00元，请先充值");
    }

    /** The form's own checks, in order: logged in, agreement ticked, VIN present, 17 characters. */
    @Test
    public void formChecksStopBeforeAnyOrder() throws Exception
    {
        MainActivity main = searchTab();
        main.findViewById(R.id.search_submit).performClick();
        // Logged out, the click opens LoginNewActivity and goes no further.
        assertEquals(LoginNewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Accounts.signIn(RuntimeEnvironment.getApplication());
        main.findViewById(R.id.search_submit).performClick();
        // Each later click stops at the first check that fails, and toast() reads the latest
        // toast.
        assertEquals("请阅读并同意服务协议后再提交查询。", toast());
        main.findViewById(R.id.agreement_CB).performClick();
        main.findViewById(R.id.search_submit).performClick();
        assertEquals("请输入17位车架号", toast());
        // 13 characters: present, but not 17, so the second VIN message appears.
        fill(main, R.id.vin_et, "lfv3a23c1e301");
        main.findViewById(R.id.search_submit).performClick();
        assertEquals("请正确输入17位车架号", toast());
        // The refusals leave the submit button clickable.
        assertTrue(main.findViewById(R.id.search_submit).isClickable());
    }

    /** Type 4: supplement screen (person, licence photo (a cancelled camera gives none), OCR), agreement screen, order; the record tab opens. */
    @Test
    public void typeFourQueryGoesThroughSupplementAndAgreement() throws Exception
    {
        Accounts.signIn(RuntimeEnvironment.getApplication());
        // 50 credited; type 4 costs 25.
        Accounts.credit("50");
        // the user's certificate (person), as the certificate screens would create it
        Backend.post("/Service/V3/UserIDService.ashx", "Method", "CreateID", "UserId", UserInfo.getInstance().getUserNode().getUserId(),
                "AuthType", "1", "RealName", "张三", "IDNumber", "110101199003071234", "IDCardFront", "YWJj", "IDCardReverse", "YWJj");
        MainActivity main = searchTab();
        main.findViewById(R.id.model_btn).performClick();
        // model_bxd_btn chooses type 4, and the price label follows the choice.
        clickInPopup(R.id.model_bxd_btn);
        assertEquals("25.0元/次", text(main, R.id.model_price_tv));
        submit(main, "lfv3a23c1e3012345");
        // Type 4 sends no order from here; it starts SupplementInfoActivity for a result instead.
        ShadowActivity.IntentForResult toSupplement = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SupplementInfoActivity.class.getName(), toSupplement.intent.getComponent().getClassName());

        // Built from the captured intent, so it receives the VIN; personFL fills in once the
        // certificate created above has loaded.
        SupplementInfoActivity supplement = Robolectric.buildActivity(SupplementInfoActivity.class, toSupplement.intent).setup().get();
        waitFor(supplement, R.id.personFL, "张三");
        assertEquals("LFV3A23C1E3012345", text(supplement, R.id.vinTV));
        // addTV opens the certificate list to add another person.
        supplement.findViewById(R.id.addTV).performClick();
        assertEquals(SearchCertificatesActivity.class.getName(), shadowOf(supplement).getNextStartedActivity().getComponent().getClassName());

        supplement.findViewById(R.id.personFL).performClick();
        idle();
        PopupWindow persons = popup();
        RecyclerView list = persons.getContentView().findViewById(R.id.recyclerview);
        // Screen.texts lists the single row's name and ID number.
        assertEquals("[张三, 110101199003071234]", Screen.texts(list).toString());
        list.getChildAt(0).performClick();
        // Choosing a row closes the person popup.
        assertFalse(persons.isShowing());

        supplement.findViewById(R.id.nextBtn).performClick();
        // Next is refused until a licence photo is set.
        assertEquals("请上传有效车辆行驶证件", toast());
        // the camera closed without a picture leaves the screen without one
        supplement.findViewById(R.id.selectPicIV).performClick();
        clickInPopup(R.id.photo_take_btn);
        ShadowActivity.IntentForResult camera = shadowOf(supplement).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(supplement).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertFalse(supplement.findViewById(R.id.showIV).isShown());
        // Clears the started activities so the null below shows that this click started nothing.
        shadowOf(supplement).clearNextStartedActivities();
        supplement.findViewById(R.id.nextBtn).performClick();
        // With still no photo, Next starts no screen.
        assertNull(shadowOf(supplement).getNextStartedActivityForResult());
        supplement.findViewById(R.id.selectPicIV).performClick();
        clickInPopup(R.id.photo_album_btn);
        ShadowActivity.IntentForResult gallery = shadowOf(supplement).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "licence.jpg");
        writeJpeg(photo);
        // The gallery result carries the file uri of a JPEG written to the cache directory.
        shadowOf(supplement).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(supplement.findViewById(R.id.showIV).isShown());
        // Choosing a picture starts recognition behind a loading dialog; the test waits for the
        // dialog to close before reading the fields.
        final Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(Screen.texts(loading.getWindow().getDecorView()).contains("图片识别中..."));
        Backend.waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return !loading.isShowing();
            }
        });
        // the stand-in's OCR reads nothing: the fields stay empty for the user to type
        assertEquals("", text(supplement, R.id.vinNameET));
        // With the fields empty after recognition, the test types the licence owner, plate and ID
        // number itself.
        fill(supplement, R.id.vinNameET, "李四");
        fill(supplement, R.id.vinCarNoET, "吉A3K721");
        fill(supplement, R.id.vinPerNoET, "220102198501011234");

        supplement.findViewById(R.id.nextBtn).performClick();
        // With a photo and all fields filled in, Next starts the agreement screen for a result.
        ShadowActivity.IntentForResult toAgreement = shadowOf(supplement).getNextStartedActivityForResult();
        LiceneAgreementActivity agreement = Robolectric.buildActivity(LiceneAgreementActivity.class, toAgreement.intent).setup().get();
        // The agreement URL is built from the licence owner's name and ID, the chosen
        // certificate's name and ID, the plate and the VIN, in that order.
        assertEquals(URLData.getAgreementUrl("李四", "220102198501011234", "张三", "110101199003071234", "吉A3K721", "LFV3A23C1E3012345"),
                shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());
        // searchBtn places the order, and the agreement screen finishes on success.
        agreement.findViewById(R.id.searchBtn).performClick();
        waitToast("查询成功");
        assertTrue(agreement.isFinishing());

        // Results are passed back by hand: the agreement's result code to the supplement screen,
        // which then finishes, and the supplement's to MainActivity, which then opens the record
        // tab.
        shadowOf(supplement).receiveResult(toAgreement.intent, shadowOf(agreement).getResultCode(), null);
        assertTrue(supplement.isFinishing());
        shadowOf(main).receiveResult(toSupplement.intent, shadowOf(supplement).getResultCode(), null);
        waitFor(main, R.id.records_vp, "保险理赔详版");
        // The new record shows the type-4 price of 25.00.
        assertTrue(Screen.texts(main.findViewById(R.id.records_vp)).contains("25.00元"));
    }

    /** MainActivity on its search tab, once the query types have loaded (type 0 first, 10 yuan). */
    private static MainActivity searchTab() throws Exception
    {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A price of 10.0 per query means the types have loaded with type 0 first.
        waitFor(main, R.id.model_price_tv, "10.0元/次");
        return main;
    }

    /** VIN typed as given (null: keep the typed one), agreement ticked, submit clicked. */
    private static void submit(MainActivity main, String vin)
    {
        if (vin != null)
        {
            fill(main, R.id.vin_et, vin);
        }
        // Each call clicks the agreement box once; each activity here goes through submit at most
        // once.
        main.findViewById(R.id.agreement_CB).performClick();
        main.findViewById(R.id.search_submit).performClick();
        // Runs the click's posted work, such as a toast or a started screen, before the caller
        // asserts.
        idle();
    }

    private static String text(Activity activity, int id)
    {
        // Works for EditText fields too, since EditText is a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the activity's view with this id shows the text. */
    private static void waitFor(Activity activity, int id, String shown) throws Exception
    {
        idle(); // a first screen start may load classes for long: not counted in the wait
        Screen.waitShows(activity.findViewById(id), shown);
    }

    private static PopupWindow popup()
    {
        // The application's latest popup, which is the one the last click opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void clickInPopup(int id)
    {
        // Ensures the click lands in an open popup and not in an earlier one that has already
        // closed.
        assertTrue(popup().isShowing());
        popup().getContentView().findViewById(id).performClick();
        idle();
    }

    private static void writeJpeg(File file) throws Exception
    {
        // Creates the parent directory, for example the external storage root, if it does not
        // exist yet.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // A 40x30 bitmap compressed at quality 90 gives a small valid JPEG that can be decoded.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        // Closed before the app reads it, so the file is complete.
        out.close();
    }
}
