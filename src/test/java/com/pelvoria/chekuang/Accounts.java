package com.pelvoria.chekuang;

import android.content.Context;
import android.text.TextUtils;

import com.pelvoria.chekuang.activity.util.SharedPrefsUtil;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.request.user.LoginRequest;

import org.json.JSONObject;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/** Test helper: accounts on the backend stand-in, signed in through the app's own LoginRequest. */
public final class Accounts
{
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 1000000));

    private Accounts()
    {
    }

    /** A phone number that no earlier test in this run used. */
    public static String newPhone()
    {
        return String.format("139%08d", NEXT.incrementAndGet() % 100000000);
    }

    /** SMS code, then SignIn, as LoginNewActivity does; the session is stored and set as the app stores it. */
    public static String signIn(final Context context) throws Exception
    {
        Backend.start();
        // a request left by an earlier test must not set its user over this one
        Backend.finishEarlierRequests();
        final String phone = newPhone();
        new LoginRequest().sendVerifyData(phone, null);
        new LoginRequest().loginNewDo(context, phone, Backend.smsCode(phone), "", null);
        Backend.waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return !TextUtils.isEmpty(SharedPrefsUtil.getValue(context, "Password", null))
                        && phone.equals(UserInfo.getInstance().getUserNode().getMobilePhone());
            }
        });
        UserInfo.getInstance().setLogin(true);
        return phone;
    }

    /** Credits the signed-in user as a payment would: a recharge order, then the payment provider's notify call. */
    public static void credit(String amount) throws Exception
    {
        String userId = UserInfo.getInstance().getUserNode().getUserId();
        JSONObject order = new JSONObject(Backend.post("/service/RechargeService.ashx?", "Method", "NewRecharge",
                "userid", userId, "amount", amount, "paymenttype", "1"));
        JSONObject paid = new JSONObject(Backend.post("/pay/notify", "out_trade_no", order.getString("ReturnObj")));
        if (paid.getInt("Result") != 1)
        {
            throw new IllegalStateException(paid.toString());
        }
    }
}
