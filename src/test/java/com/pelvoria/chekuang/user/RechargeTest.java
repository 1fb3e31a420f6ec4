/*
 * Tests the recharge screen against the local backend: typed amounts and coupon orders, the input
 * checks, and a backend that cannot be reached. setUp signs in, opens the user tab, starts
 * RechargeActivity from its recharge row and waits for the coupon list. pay confirms the payment
 * popup and waits for the loading dialog to close, and recharges reads the backend's RECHARGE
 * lines for the current user. These lines are how the tests count the orders that were made.
 */
package com.pelvoria.chekuang.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvoria.chekuang.Accounts;
import com.pelvoria.chekuang.Backend;
import com.pelvoria.chekuang.MainActivity;
import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.Screen;
import com.pelvoria.chekuang.activity.user.RechargeActivity;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.request.user.RechargeRequest;
import com.pelvoria.chekuang.request.user.UserInfoRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest
{
    private String phone;
    private MainActivity main;
    private RechargeActivity recharge;

    /** Signed in, the user tab's recharge row opens the recharge screen, which lists the coupons. */
    @Before
    public void setUp() throws Exception
    {
        Backend.start();
        Backend.finishEarlierRequests();
        UserInfo.userInfo = null;
        phone = Accounts.signIn(RuntimeEnvironment.getApplication());
        main = UserPagesTest.userTab();
        main.findViewById(R.id.recharge_ll).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        recharge = Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
        // Two coupon rows must have loaded before the tests click any of them.
        UserPagesTest.waitRows((ListView) recharge.findViewById(R.id.couponlist_LV), 2);
    }

    /** A typed amount, then a coupon: each order reaches the payment stand-in, which answers unpaid; the balance stays. */
    @Test
    public void rechargeWithAndWithoutCouponReachesPaymentWhichAnswersUnpaid() throws Exception
    {
        EditText priceET = (EditText) recharge.findViewById(R.id.recharge_price_et);
        priceET.setText("50");
        recharge.findViewById(R.id.recharge_btn).performClick();
        pay("50");
        // A typed amount gets no bonus, so the amount and the arrival are both 50.00.
        assertTrue(recharges().get(0), recharges().get(0).endsWith(" amount=50.00 arrival=50.00 paymenttype=1"));
        // the code's failure path: loading dialog closed, amount kept, no success toast
        assertEquals("50", priceET.getText().toString());
        // Payment answers that the order is unpaid, so the screen takes its failure path: the
        // amount stays in the field and no toast appears.
        assertNull(ShadowToast.getTextOfLatestToast());

        ListView coupons = (ListView) recharge.findViewById(R.id.couponlist_LV);
        // The ListView is not laid out under Robolectric, so populateItems makes its rows before
        // getChildAt is read.
        shadowOf(coupons).populateItems();
        assertEquals("[充100送10, 充值100元到账110元, 100.00]", Screen.texts(coupons.getChildAt(0)).toString());
        shadowOf(coupons).performItemClick(0);
        pay("100.00");
        // The coupon sets the order at 100.00 with 110.00 arriving, which matches the row shown
        // above.
        assertTrue(recharges().get(1), recharges().get(1).endsWith(" amount=100.00 arrival=110.00 paymenttype=1"));

        // the tab's refresh still shows the old balance
        final boolean[] refreshed = new boolean[1];
        // Sends the same user-info request that the tab uses to refresh; 2002 is the success code
        // that the handler waits for.
        new UserInfoRequest().userInfoRequest(phone, new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                refreshed[0] = msg.what == 2002;
            }
        });
        Backend.waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return refreshed[0];
            }
        });
        // No payment went through, so the balance is still zero after both orders.
        assertEquals("0.0", ((TextView) main.findViewById(R.id.userinfo_amount)).getText().toString());
    }

    /** The code's own check (no amount typed) and the server's refusal of a zero amount: no order is made. */
    @Test
    public void emptyAmountIsCheckedAndZeroIsRefused() throws Exception
    {
        recharge.findViewById(R.id.recharge_btn).performClick();
        // An empty field is refused on the screen itself before any popup opens.
        assertEquals("请输入充值金额", Screen.toast());

        Screen.fill(recharge, R.id.recharge_price_et, "0");
        recharge.findViewById(R.id.recharge_btn).performClick();
        // Dialogs are forgotten before the popup is confirmed, so the null check below means that
        // no loading dialog was opened for the zero amount.
        ShadowDialog.reset();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rechargeBtn).performClick();
        Screen.waitToast("请输入正确的充值金额");
        assertTrue(recharges().isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** With the backend out of reach, the recharge order request reports the failure to its handler as 404. */
    @Test
    public void unreachableBackendIsReported() throws Exception
    {
        Backend.finishEarlierRequests();
        // Backend.reply runs the request with a handler and hands back the message it receives;
        // with the backend gone that message has what 404.
        Message reply = Backend.unreachable(() -> Backend.reply(handler -> new RechargeRequest()
                .getRecharge(UserInfo.getInstance().getUserNode().getUserId(), "50", null, null, "1", null, handler)));
        assertEquals(404, reply.what);
        assertTrue(recharges().isEmpty());
    }

    /** The stand-in's RECHARGE lines for this test's user. */
    private static List<String> recharges()
    {
        List<String> mine = new ArrayList<>();
        for (String line : Backend.lines("RECHARGE "))
        {
            // The spaces around the id matter: " user=12 " does not match a line for user 123,
            // which a plain prefix check would.
            if (line.contains(" user=" + UserInfo.getInstance().getUserNode().getUserId() + " "))
            {
                mine.add(line);
            }
        }
        return mine;
    }

    /** The payment popup shows the amount; after confirming, the loading dialog shows and closes on the stand-in's answer. */
    private void pay(String amount) throws Exception
    {
        // The line count is taken before confirming, so that the wait below can see this order's
        // new line.
        final int before = recharges().size();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        List<String> shown = Screen.texts(popup.getContentView());
        assertTrue(shown.toString(), shown.contains(amount));
        popup.getContentView().findViewById(R.id.rechargeBtn).performClick();
        assertFalse(popup.isShowing());
        // Clearing the recorded dialogs means that getLatestDialog returns only the loading dialog
        // opened by this payment.
        ShadowDialog.reset();
        Backend.waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                Dialog loading = ShadowDialog.getLatestDialog();
                // The wait needs all three conditions together: a new order line, a loading dialog
                // that was created, and that dialog now closed.
                return recharges().size() > before && loading != null && !loading.isShowing();
            }
        });
    }
}
