/*
 * Robolectric tests of the certificate screens against the test backend, each run with a freshly
 * signed-in account. They cover adding a person by reading an ID card through OcrSDKKit, adding a
 * company with a camera or gallery photo, and listing, opening and deleting entries. They also
 * check the refusal toasts of the add screen. The folder named by OcrSDKKit.CARD_PROPERTY supplies
 * the card that is read, and an empty folder makes reading fail. CertificateAddNewActivity shows
 * each form as a child activity's window inside its viewpager, so the helpers page and finishing
 * reach into those windows directly.
 */
package com.pelvoria.chekuang.certificate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvoria.chekuang.Accounts;
import com.pelvoria.chekuang.Backend;
import com.pelvoria.chekuang.MainActivity;
import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.Screen;
import com.pelvoria.chekuang.activity.certificate.CertificateAddNewActivity;
import com.pelvoria.chekuang.activity.certificate.CertificateInfoActivity;
import com.pelvoria.chekuang.activity.certificate.SearchCertificatesActivity;
import com.pelvoria.chekuang.data.UserInfo;
import com.tencent.ocr.sdk.common.OcrSDKKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.pelvoria.chekuang.Screen.idle;
import static com.pelvoria.chekuang.Screen.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CertificatesTest
{
    /**
     * The resource folder that holds front.json; the tests also take front.jpg and back.jpg from
     * it.
     */
    private File card;

    @Before
    public void setUp() throws Exception
    {
        Backend.start();
        // Earlier requests must answer before UserInfo is cleared, or a late reply could set
        // another test's user.
        Backend.finishEarlierRequests();
        UserInfo.userInfo = null;
        // This must run before sign-in and before any photo is handled in this test.
        Screen.resetFileProvider();
        Accounts.signIn(RuntimeEnvironment.getApplication());
        // 放在 OCR 替身镜头前的身份证
        card = new File(getClass().getResource("/card/front.json").toURI()).getParentFile();
        // The card folder is set after sign-in and is cleared in tearDown, so tests in other
        // classes never read it.
        System.setProperty(OcrSDKKit.CARD_PROPERTY, card.getPath());
    }

    @After
    public void tearDown()
    {
        System.clearProperty(OcrSDKKit.CARD_PROPERTY);
    }

    /** No certificate: the start prompt's yes opens the add screen; the ID card read, saved, listed; then no prompt. */
    @Test
    public void startPromptLeadsToPersonAddedByIdCard() throws Exception
    {
        // start returns only once the auth answer has been handled, so any prompt is already
        // showing.
        MainActivity main = start();
        List<Dialog> prompts = prompts();
        // The new account has no certificate yet, so exactly one auth prompt is expected.
        assertEquals(1, prompts.size());
        prompts.get(0).findViewById(R.id.sure_btn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CertificateAddNewActivity.class.getName(), next.getComponent().getClassName());

        // The add screen is built from the intent the prompt started, so it gets whatever
        // MainActivity passed it.
        CertificateAddNewActivity host = Robolectric.buildActivity(CertificateAddNewActivity.class, next).setup().get();
        host.findViewById(R.id.personBtn).performClick();
        View person = page(host, R.id.frontIV);
        // Tapping the front image reads the card; idle delivers the result into the name and ID
        // fields.
        person.findViewById(R.id.frontIV).performClick();
        idle();
        assertEquals("林晓东", ((TextView) person.findViewById(R.id.nameTV)).getText().toString());
        assertEquals("110101199003074512", ((TextView) person.findViewById(R.id.idNumTV)).getText().toString());
        person.findViewById(R.id.reverseIV).performClick();
        idle();
        person.findViewById(R.id.saveBtn).performClick();
        waitToast("添加成功");
        // The child page's own activity finishes after a successful save.
        assertTrue(finishing(person));

        SearchCertificatesActivity list = Robolectric.buildActivity(SearchCertificatesActivity.class).setup().get();
        waitRows((RecyclerView) list.findViewById(R.id.recyclerview), 1);
        List<String> row = Screen.texts(list.findViewById(R.id.recyclerview));
        assertTrue(row.toString(), row.contains("林晓东") && row.contains("110101199003074512"));

        // A second start with the same account, which now has a certificate, must show no prompt.
        start();
        assertTrue(prompts().isEmpty());
    }

    /** From the list: a company with a camera photo is saved and listed; its row opens it; confirmed delete. */
    @Test
    public void companyAddedFromListIsShownAndDeleted() throws Exception
    {
        // The controller is kept so the list can be paused and resumed later.
        ActivityController<SearchCertificatesActivity> listCtl = Robolectric.buildActivity(SearchCertificatesActivity.class).setup();
        SearchCertificatesActivity list = listCtl.get();
        list.findViewById(R.id.addIV).performClick();
        CertificateAddNewActivity host = Robolectric.buildActivity(CertificateAddNewActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        View company = page(host, R.id.nameEt);
        ((EditText) company.findViewById(R.id.nameEt)).setText("青禾物流有限公司");
        ((EditText) company.findViewById(R.id.codeEt)).setText("91110105MA01ABCD2X");
        ShadowActivity.IntentForResult camera = pickPhoto(host, R.id.photo_take_btn);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is started for a result with request code 800.
        assertEquals(800, camera.requestCode);
        // 相机按 EXTRA_OUTPUT 写入照片
        Files.copy(new File(card, "back.jpg").toPath(), new File(Environment.getExternalStorageDirectory(), "filename.jpg").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // The result carries no data intent; the page finds the photo in the file copied just
        // above.
        shadowOf(host).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The preview becomes visible only once a photo is present.
        assertEquals(View.VISIBLE, company.findViewById(R.id.showIV).getVisibility());
        company.findViewById(R.id.saveBtn).performClick();
        waitToast("添加成功");
        assertTrue(finishing(company));

        // The list is cycled through pause and resume before its row is awaited.
        listCtl.pause().resume();
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        waitRows(rows, 1);
        assertTrue(Screen.texts(rows).contains("91110105MA01ABCD2X"));
        // Tapping the first row opens the entry's detail screen.
        rows.getChildAt(0).performClick();
        CertificateInfoActivity info = Robolectric.buildActivity(CertificateInfoActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        String shown = Screen.text(info.getWindow().getDecorView());
        assertTrue(shown, shown.contains("青禾物流有限公司") && shown.contains("91110105MA01ABCD2X"));

        info.findViewById(R.id.deleteBtn).performClick();
        // The newest dialog is the delete confirmation; its text is checked before it is
        // confirmed.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(Screen.texts(confirm.getWindow().getDecorView()).contains("是否删除该信息"));
        confirm.findViewById(R.id.sure_btn).performClick();
        waitToast("信息删除成功");
        // After the delete, the detail screen finishes and the list, cycled again, drops to zero
        // rows.
        assertTrue(info.isFinishing());
        listCtl.pause().resume();
        waitRows(rows, 0);
    }

    /** An unreadable card shows the SDK's failure, save is refused; without the back side the server refuses. */
    @Test
    public void unreadableCardShowsFailureAndSaveNeedsBothSides() throws Exception
    {
        // An empty temporary folder gives the reader no card.
        System.setProperty(OcrSDKKit.CARD_PROPERTY, Files.createTempDirectory("nocard").toString());
        CertificateAddNewActivity host = Robolectric.buildActivity(CertificateAddNewActivity.class).setup().get();
        host.findViewById(R.id.personBtn).performClick();
        View person = page(host, R.id.frontIV);
        person.findViewById(R.id.frontIV).performClick();
        waitToast("未识别到身份证");
        View save = person.findViewById(R.id.saveBtn);
        // With no front side read, the save is refused with the front-side message.
        save.performClick();
        waitToast("请上传正确的身份证正面照");

        System.setProperty(OcrSDKKit.CARD_PROPERTY, card.getPath());
        // Only the front is read this time; reverseIV is never tapped, so the save gets the
        // back-side refusal and the page stays open.
        person.findViewById(R.id.frontIV).performClick();
        idle();
        save.performClick();
        waitToast("请上传身份证国徽面照片");
        assertFalse(finishing(person));
    }

    /** The company form's own checks, in order (a cancelled camera gives no photo); then a gallery photo completes it; closing the screen closes its pages. */
    @Test
    public void companyFormChecksThenGalleryPhoto() throws Exception
    {
        // The controller is kept so the host can be destroyed at the end.
        ActivityController<CertificateAddNewActivity> hostCtl = Robolectric.buildActivity(CertificateAddNewActivity.class).setup();
        CertificateAddNewActivity host = hostCtl.get();
        // The company page is used here without tapping a tab button first.
        View company = page(host, R.id.nameEt);
        View save = company.findViewById(R.id.saveBtn);
        // Each save reports only the first missing item, in this order: name, licence number,
        // photo.
        save.performClick();
        waitToast("请输入企业名称");
        ((EditText) company.findViewById(R.id.nameEt)).setText("远山科技有限公司");
        save.performClick();
        waitToast("请输入工商营业执照号码");
        ((EditText) company.findViewById(R.id.codeEt)).setText("91310115MA1K3XYZ7Q");
        save.performClick();
        waitToast("请上传证件");
        // the camera closed without a picture leaves the form without one
        ShadowActivity.IntentForResult camera = pickPhoto(host, R.id.photo_take_btn);
        shadowOf(host).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, company.findViewById(R.id.showIV).getVisibility());
        // The expected toast text is the same as the previous one, so the old toast is cleared.
        // Without that, waitToast would pass at once on the stale toast.
        ShadowToast.reset();
        save.performClick();
        waitToast("请上传证件");

        ShadowActivity.IntentForResult gallery = pickPhoto(host, R.id.photo_album_btn);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertEquals(801, gallery.requestCode);
        // The gallery result carries a file Uri to front.jpg as its data.
        shadowOf(host).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(card, "front.jpg"))));
        save.performClick();
        waitToast("添加成功");
        assertTrue(finishing(company));

        // The person page's activity is taken before the host is torn down, so its state can be
        // checked afterwards.
        Activity person = (Activity) page(host, R.id.frontIV).findViewById(R.id.saveBtn).getContext();
        hostCtl.pause().stop().destroy();
        // Destroying the host also destroys its child pages.
        assertTrue(person.isDestroyed());
    }

    /** The start; the first window focus (given as the window manager would) sends the auth check; returns once answered. */
    private static MainActivity start() throws Exception
    {
        // The activity is built without visible(), and window focus is then given by hand.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        Field field = MainActivity.class.getDeclaredField("handler");
        field.setAccessible(true);
        // The private handler field is read by reflection so the test can see when the answer
        // arrives.
        Handler handler = (Handler) field.get(main);
        main.onWindowFocusChanged(true);
        long end = System.currentTimeMillis() + 15000;
        // This loop polls without idling the main looper. Backend.waitFor would idle it, handle
        // message 2005 and leave hasMessages false until the timeout. The limit is 15 seconds,
        // with a check every 20 ms.
        while (!handler.hasMessages(2005))
        {
            assertTrue("no auth answer", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // Handling the message now lets any prompt appear before start returns.
        idle();
        return main;
    }

    /** The auth prompts on screen (the version check may show its own dialog too). */
    private static List<Dialog> prompts()
    {
        List<Dialog> out = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs())
        {
            // getShownDialogs also keeps dialogs that have since been dismissed, so only those
            // still showing are counted.
            if (dialog.isShowing() && Screen.texts(dialog.getWindow().getDecorView()).contains("是否认证信息"))
            {
                out.add(dialog);
            }
        }
        return out;
    }

    /** Opens the company page's photo choice and picks an option; returns what the host started. */
    private static ShadowActivity.IntentForResult pickPhoto(Activity host, int option)
    {
        // The tap opens a popup window; option is the id of a button inside that popup.
        page(host, R.id.selectPicIV).findViewById(R.id.selectPicIV).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(option).performClick();
        // What the chosen option started is returned along with its request code.
        return shadowOf(host).getNextStartedActivityForResult();
    }

    /** The add screen's page holding the view: each page is a child activity's window, which the host's findViewById does not enter. */
    private static View page(Activity host, int id)
    {
        ViewGroup pager = host.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++)
        {
            // The first pager child that contains the id is returned. If none does, the error
            // names the id's resource entry.
            if (pager.getChildAt(i).findViewById(id) != null)
            {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page with " + host.getResources().getResourceEntryName(id));
    }

    /** Whether the page's own activity closed (Robolectric does not pass a child's finish() on to its host). */
    private static boolean finishing(View page)
    {
        // Each page has its own save button, whose context is that page's activity.
        return ((Activity) page.findViewById(R.id.saveBtn).getContext()).isFinishing();
    }

    private static void waitRows(final RecyclerView rows, final int count) throws Exception
    {
        Backend.waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                // Only an exact count of laid-out rows ends the wait, so a count of 0 waits for an
                // emptied list.
                return rows.getChildCount() == count;
            }
        });
    }
}
