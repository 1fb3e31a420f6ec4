/*
 * Tests the pages reached from the user tab of MainActivity: spending records, feedback, the about
 * pages and the customer-service call. Each test signs in through Accounts first, then opens a row
 * with open, which checks which activity was started and builds it from that intent. Requests run
 * against the local Backend, and the tests poll it, counting handler replies or adapter rows,
 * until the asynchronous answers arrive. userTab and waitRows are static so that LoginTest and
 * RechargeTest use them too.
 */
package com.pelvoria.chekuang.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvoria.chekuang.Accounts;
import com.pelvoria.chekuang.Backend;
import com.pelvoria.chekuang.MainActivity;
import com.pelvoria.chekuang.MainApplication;
import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.Screen;
import com.pelvoria.chekuang.activity.user.AboutActivity;
import com.pelvoria.chekuang.activity.user.AboutAgreementActivity;
import com.pelvoria.chekuang.activity.user.AboutUsActivity;
import com.pelvoria.chekuang.activity.user.ConsumeRecordsActivity;
import com.pelvoria.chekuang.activity.user.OpinionActivity;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.request.search.SearchRequest;
import com.pelvoria.chekuang.request.user.UserInfoRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserPagesTest
{
    private String phone;
    private MainActivity main;

    @Before
    public void setUp() throws Exception
    {
        Backend.start();
        Backend.finishEarlierRequests();
        UserInfo.userInfo = null;
        phone = Accounts.signIn(RuntimeEnvironment.getApplication());
        main = userTab();
    }

    /** MainActivity with its user tab open. */
    static MainActivity userTab()
    {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.user_btn).performClick();
        // Clicking the tab posts work to the main looper; idle runs it, so the tab is shown before
        // anyone uses it.
        Screen.idle();
        return main;
    }

    /** A funded account queries a VIN with data and one without (refunded): the records list both and the balance. */
    @Test
    public void spendingRecordsShowQueriesRefundAndBalance() throws Exception
    {
        // 20 is credited and two queries cost 10.00 each; one is refunded, which leaves the 10.0
        // checked below.
        Accounts.credit("20");
        final int[] replies = new int[1];
        // Counts every message, success or failure, so that each request can be waited for in
        // turn.
        Handler counter = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                replies[0]++;
            }
        };
        String userId = UserInfo.getInstance().getUserNode().getUserId();
        new SearchRequest().createOrder("0", "LFV3A23C1E3012345", null, null, userId, null, null, counter);
        waitReplies(replies, 1);
        new SearchRequest().createOrder("0", "LSVNV2180E2000001", null, null, userId, null, null, counter);
        waitReplies(replies, 2);
        new UserInfoRequest().userInfoRequest(phone, counter); // as the search tab does after a query
        waitReplies(replies, 3);

        ConsumeRecordsActivity records = open(R.id.consumerecords_ll, ConsumeRecordsActivity.class);
        ListView list = (ListView) records.findViewById(R.id.consumerecords_LV);
        waitRows(list, 3);
        assertEquals("10.0", ((TextView) records.findViewById(R.id.price_tv)).getText().toString());
        shadowOf(list).populateItems();
        String refunded = Screen.text(list.getChildAt(0));
        // The rows come newest first: the query with no data is at the top, showing the refund and
        // its note.
        assertTrue(refunded, refunded.matches("维保记录查询\\(LSVNV2180E2000001\\)\n-10.00\n.+\n已退款\n查询无记录，费用已退回"));
        String charged = Screen.text(list.getChildAt(1));
        assertTrue(charged, charged.matches("维保记录查询\\(LFV3A23C1E3012345\\)\n-10.00\n[^\n]+"));
        assertTrue(Screen.text(list.getChildAt(2)).startsWith("账户充值(支付宝)\n20.00\n"));
        // the refunded query's row, reused for the top-up, shows the top-up alone
        View reused = list.getAdapter().getView(2, list.getChildAt(0), list);
        assertEquals(Screen.text(list.getChildAt(2)), Screen.text(reused));
    }

    /** Feedback: the empty text is checked; sent text reaches the stand-in and the form is cleared. */
    @Test
    public void feedbackReachesBackend() throws Exception
    {
        OpinionActivity opinion = open(R.id.opinion_ll, OpinionActivity.class);
        opinion.findViewById(R.id.submitBtn).performClick();
        assertEquals("请输入您意见", Screen.toast());

        final EditText text = (EditText) opinion.findViewById(R.id.opinion_et);
        text.setText("查询结果很清楚");
        opinion.findViewById(R.id.submitBtn).performClick();
        Screen.waitToast("提交成功");
        // A successful send clears the text box, and the backend logs the line "FEEDBACK <userId>
        // <text>".
        assertEquals("", text.getText().toString());
        String userId = UserInfo.getInstance().getUserNode().getUserId();
        assertTrue(Backend.lines("FEEDBACK ").contains("FEEDBACK " + userId + " 查询结果很清楚"));
    }

    /** About: the version name, then the company page and the agreement load their pages. */
    @Test
    public void aboutPagesOpen() throws Exception
    {
        AboutActivity about = open(R.id.about_ll, AboutActivity.class);
        String version = ((MainApplication) about.getApplication()).versionName;
        // The version name comes from the application object, and the screen must show the same
        // value.
        assertEquals("1.0", version);
        assertEquals(version, ((TextView) about.findViewById(R.id.version_num)).getText().toString());

        about.findViewById(R.id.about_clz).performClick();
        Intent intent = shadowOf(about).getNextStartedActivity();
        AboutUsActivity us = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
        WebView page = (WebView) us.findViewById(R.id.aboutus_webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/app/aboutus.html"));

        about.findViewById(R.id.about_agreement).performClick();
        intent = shadowOf(about).getNextStartedActivity();
        AboutAgreementActivity agreement = Robolectric.buildActivity(AboutAgreementActivity.class, intent).setup().get();
        page = (WebView) agreement.findViewById(R.id.aboutagreement_webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/app/agreement.html"));
    }

    /** Customer service: the popup's call button opens the dialer with the service number and closes. */
    @Test
    public void serviceCallOpensDialer()
    {
        main.findViewById(R.id.servicetel_ll).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup opens on clicking the row; its call button starts ACTION_DIAL and closes the
        // popup.
        assertTrue(Screen.texts(popup.getContentView()).contains("拨打客服电话"));
        popup.getContentView().findViewById(R.id.phonecall_do).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:00000000000", dial.getDataString());
        assertFalse(popup.isShowing());
    }

    /** Clicks the user tab's row and builds the screen it starts. */
    private <T extends Activity> T open(int row, Class<T> screen)
    {
        main.findViewById(row).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails fast if the row opened a different screen, before that screen is built.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until the list's adapter holds this many rows. */
    static void waitRows(final ListView list, final int count) throws Exception
    {
        Backend.waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                // Waits for exactly this count, so a list that grows past it never matches.
                return list.getAdapter().getCount() == count;
            }
        });
    }

    /**
     * Waits until the shared counter reaches count; using >= means that extra replies do not stall
     * it.
     */
    private static void waitReplies(final int[] replies, final int count) throws Exception
    {
        Backend.waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return replies[0] >= count;
            }
        });
    }
}
