/*
 * Drives the app's request classes directly against the local Backend and checks the messages each
 * one posts to a Handler. Each test makes a Replies, passes its handler to a request and takes
 * replies with next(), which blocks through Backend.waitFor until the main-looper handler has
 * stored one. Every request here is awaited before the next one is sent. setUp resets the
 * backend's pending requests and the static signed-in user before each test. The last test points
 * requests at a closed port through the chekuang.backend system property and puts the started
 * address back afterwards.
 */
package com.pelvoria.chekuang.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelvoria.chekuang.Accounts;
import com.pelvoria.chekuang.Backend;
import com.pelvoria.chekuang.Screen;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.node.ConsumerRecordNode;
import com.pelvoria.chekuang.node.MaintainceNode;
import com.pelvoria.chekuang.request.record.ModelRecordsRequest;
import com.pelvoria.chekuang.request.search.SearchRequest;
import com.pelvoria.chekuang.request.user.ConsumeRecordsRequest;
import com.pelvoria.chekuang.request.user.LoginRequest;
import com.pelvoria.chekuang.request.user.UserInfoRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Rules of the backend stand-in, as the app's own request classes meet them. */
@RunWith(RobolectricTestRunner.class)
public class BackendRulesTest
{
    /**
     * A 17-character VIN the backend has no records for: ordering it ends with status 3 and a
     * refund.
     */
    private static final String UNKNOWN_VIN = "LSVNV2180E2000001";

    @Before
    public void setUp() throws Exception
    {
        Backend.start();
        // Lets requests left over from an earlier test finish before this test sends any of its
        // own.
        Backend.finishEarlierRequests();
        // UserInfo.userInfo is static, so without this reset a test would start signed in as the
        // previous test's user.
        UserInfo.userInfo = null;
    }

    /** An SMS code signs in once; the same code a second time is refused with the server's message. */
    @Test
    public void smsCodeWorksOnce() throws Exception
    {
        String phone = Accounts.newPhone();
        Replies replies = new Replies();
        new LoginRequest().sendVerifyData(phone, replies.handler);
        // The SMS code has to be issued, reply 2003, before Backend.smsCode can return it for this
        // phone.
        assertEquals(2003, replies.next().what);
        String code = Backend.smsCode(phone);
        new LoginRequest().loginNewDo(RuntimeEnvironment.getApplication(), phone, code, "", replies.handler);
        assertEquals(2001, replies.next().what);
        // A successful login, 2001, also fills UserInfo, so the stored user's phone must be the
        // one that signed in.
        assertEquals(phone, UserInfo.getInstance().getUserNode().getMobilePhone());

        new LoginRequest().loginNewDo(RuntimeEnvironment.getApplication(), phone, code, "", replies.handler);
        // The refusal appears both as a toast and as a 2006 message whose obj carries the same
        // server text.
        Screen.waitToast("验证码已使用，请重新获取");
        Message refused = replies.next();
        assertEquals(2006, refused.what);
        assertEquals("验证码已使用，请重新获取", refused.obj);
    }

    /** Too little balance reaches the handler as 405 with the server's message; a VIN not in the data ends as status 3 and is refunded. */
    @Test
    public void orderRefusedWithoutBalanceAndRefundedWhenVinUnknown() throws Exception
    {
        // A freshly signed-in account has a zero balance, as the refusal text below shows.
        String phone = Accounts.signIn(RuntimeEnvironment.getApplication());
        String userId = UserInfo.getInstance().getUserNode().getUserId();
        Replies replies = new Replies();
        // Type "0" costs 10.00, so with a balance of 0.00 the order is refused before any charge.
        new SearchRequest().createOrder("0", UNKNOWN_VIN, null, null, userId, null, null, replies.handler);
        Message refused = replies.next();
        assertEquals(405, refused.what);
        assertEquals("余额不足，本次查询需10.00元，当前余额0.00元，请先充值", refused.obj);

        Accounts.credit("20");
        new SearchRequest().createOrder("0", UNKNOWN_VIN, null, null, userId, null, null, replies.handler);
        // With 20 credited the same order goes through and the handler gets 501.
        assertEquals(501, replies.next().what);

        new ModelRecordsRequest().getModelRecords(null, null, userId, null, UNKNOWN_VIN, replies.handler);
        @SuppressWarnings("unchecked")
        Map<String, List<MaintainceNode>> groups = (Map<String, List<MaintainceNode>>) replies.next().obj;
        // The account has placed only this one order, so the first node of the first group is that
        // order.
        MaintainceNode order = groups.values().iterator().next().get(0);
        assertEquals(3, order.getStatus());
        assertEquals("查询无记录", order.getErrorMessage());

        new UserInfoRequest().userInfoRequest(phone, replies.handler);
        assertEquals(2002, replies.next().what);
        // 20 credited, minus 10 charged, plus 10 refunded leaves 20.0.
        assertEquals(20.0, UserInfo.getInstance().getUserNode().getOrdinaryBalance(), 0.001);

        new ConsumeRecordsRequest().getConsumeList(userId, replies.handler);
        @SuppressWarnings("unchecked")
        ConsumerRecordNode charge = ((List<ConsumerRecordNode>) replies.next().obj).get(0);
        assertEquals(UNKNOWN_VIN, charge.getSubTitle());
        assertEquals("-10.00", charge.getAmount());
        // The charge stays in the consumption list at -10.00 under the VIN and is flagged as
        // refunded.
        assertTrue(charge.isRetunded());
    }

    /** A backend the network cannot reach gives 404. */
    @Test
    public void unreachableBackendGives404() throws Exception
    {
        // start returns the base address of the running backend; it is kept so it can be restored
        // at the end.
        String base = Backend.start();
        int closedPort;
        // Port 0 asks the OS for a free port; closing the socket when the try block ends leaves a
        // port that nothing listens on.
        try (ServerSocket socket = new ServerSocket(0))
        {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("chekuang.backend", "http://localhost:" + closedPort);
        try
        {
            Replies replies = new Replies();
            new SearchRequest().createOrder("0", UNKNOWN_VIN, null, null, "1", null, null, replies.handler);
            // A connection failure reaches the handler as 404 rather than being thrown.
            assertEquals(404, replies.next().what);
        }
        finally
        {
            // Restoring in finally keeps a failed assertion from leaving later tests pointed at
            // the closed port.
            System.setProperty("chekuang.backend", base);
        }
    }

    /** A Handler on the main looper that keeps what the requests send it. */
    private static class Replies
    {
        final List<Message> got = new ArrayList<>();
        /**
         * Runs on the main looper, so messages are stored only as that looper is run.
         */
        final Handler handler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                // The looper recycles a message once handleMessage returns, so a copy is kept
                // instead.
                got.add(Message.obtain(msg));
            }
        };

        Message next() throws Exception
        {
            Backend.waitFor(new Callable<Boolean>()
            {
                @Override
                public Boolean call()
                {
                    return !got.isEmpty();
                }
            });
            // Removes the oldest message, so each reply is returned once and any not yet taken
            // waits for the next call.
            return got.remove(0);
        }
    }
}
