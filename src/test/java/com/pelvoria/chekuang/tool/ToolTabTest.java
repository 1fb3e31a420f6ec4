/*
 * Drives MainActivity's tool tab: the banner, which loads images and turns on a timer, and the
 * entries that switch tabs or start other screens, both logged out and signed in. openToolTab
 * switches to the tab and discards the intents started so far, so click() returns only what that
 * click started, or null when it started nothing. Screens that load a page are built from their
 * intent and checked by their WebView's last loaded URL. setUp resets the backend's pending
 * requests, the static signed-in user and the chekuang_settings preferences.
 */
package com.pelvoria.chekuang.tool;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelvoria.chekuang.Accounts;
import com.pelvoria.chekuang.Backend;
import com.pelvoria.chekuang.MainActivity;
import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.Screen;
import com.pelvoria.chekuang.activity.tool.AuthenticationActivity;
import com.pelvoria.chekuang.activity.tool.BuyInsuranceActivity;
import com.pelvoria.chekuang.activity.tool.NewInfoActivity;
import com.pelvoria.chekuang.activity.tool.NewsActivity;
import com.pelvoria.chekuang.activity.user.LoginNewActivity;
import com.pelvoria.chekuang.activity.user.RechargeActivity;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.widget.banner.MyViewFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolTabTest
{
    /**
     * Banner image n, for n from 1 to 3, is IMG + n + ".jpg" and is set as the content description
     * of its view.
     */
    private static final String IMG = "http://www.cherryautodealer.com/images/banner/banner";

    @Before
    public void setUp() throws Exception
    {
        Backend.start();
        Backend.finishEarlierRequests();
        UserInfo.userInfo = null;
        // commit() writes synchronously, so the cleared settings are in place before MainActivity
        // starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("chekuang_settings", 0).edit().clear().commit();
    }

    private static MainActivity openToolTab()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tool_btn).performClick();
        Screen.idle();
        // Drops whatever setup or the tab switch started, so later assertions see only the intents
        // started by the clicks that follow.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    private static Intent click(MainActivity activity, int id)
    {
        activity.findViewById(id).performClick();
        Screen.idle();
        // Null when the click started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The banner shows the stand-in's images in order, one dot each, turning every 4 s; a tap opens its news page. */
    @Test
    public void bannerShowsImagesInOrder() throws Exception
    {
        MainActivity activity = openToolTab();
        final MyViewFlow flow = (MyViewFlow) activity.findViewById(R.id.tool_viewflow);
        // The banner has a selected view only once its images have arrived.
        Backend.waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return flow.getSelectedView() != null;
            }
        });
        ViewGroup points = (ViewGroup) activity.findViewById(R.id.points_ll);
        // One dot for each of the three images.
        assertEquals(3, points.getChildCount());
        // i=0: image 1 and dot 0; i=1, 4 s later: image 2 and dot 1; i=2: image 3 and dot 2; i=3:
        // wraps to image 1 and dot 0, since 3 % 3 + 1 = 1.
        for (int i = 0; i < 4; i++)
        {
            if (i > 0)
            {
                // Advances the paused main looper's clock by 4 s, running the banner's timed
                // switch.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
            }
            assertEquals(IMG + (i % 3 + 1) + ".jpg", flow.getSelectedView().getContentDescription());
            assertTrue(points.getChildAt(i % 3).isSelected());
        }

        // After the wrap, image 1 is selected, and tapping it opens its news page.
        flow.getSelectedView().performClick();
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewInfoActivity.class.getName(), news.getComponent().getClassName());
        NewInfoActivity page = Robolectric.buildActivity(NewInfoActivity.class, news).setup().get();
        WebView web = (WebView) page.findViewById(R.id.new_webview);
        assertEquals("http://www.carportal.example/news/113.html", shadowOf(web).getLastLoadedUrl());
    }

    /** Logged out: the query entries switch to the search tab, recharge asks for login, news and authentication open. */
    @Test
    public void entriesOpenTheirScreens() throws Exception
    {
        MainActivity activity = openToolTab();
        for (int id : new int[] {R.id.tool_byLL, R.id.tool_bxLL})
        {
            // The query entries start no activity; they switch to the search tab, where the submit
            // button shows and the tool entries hide.
            assertEquals(null, click(activity, id));
            assertTrue(activity.findViewById(R.id.search_submit).isShown());
            assertFalse(activity.findViewById(R.id.tool_newsLL).isShown());
            // Returns to the tool tab before the next entry is clicked.
            activity.findViewById(R.id.tool_btn).performClick();
            Screen.idle();
        }

        Intent login = click(activity, R.id.tool_chargLL);
        assertEquals(LoginNewActivity.class.getName(), login.getComponent().getClassName());
        // Logged out, recharge opens the login screen with Type 2; 0 would mean the extra is
        // missing.
        assertEquals(2, login.getIntExtra("Type", 0));

        assertEquals(NewsActivity.class.getName(), click(activity, R.id.tool_newsLL).getComponent().getClassName());

        Intent auth = click(activity, R.id.tool_confirmLL);
        assertEquals(AuthenticationActivity.class.getName(), auth.getComponent().getClassName());
        AuthenticationActivity authPage = Robolectric.buildActivity(AuthenticationActivity.class, auth).setup().get();
        // The authentication screen raises a toast as soon as it opens, and its back button
        // finishes it.
        assertEquals("即将发布", Screen.toast());
        authPage.findViewById(R.id.backBtn).performClick();
        assertTrue(authPage.isFinishing());
    }

    /** Signed in: recharge opens RechargeActivity; buy insurance loads the shop page of this user; a phone link with no dialer keeps it. */
    @Test
    public void signedInRechargeAndInsuranceShop() throws Exception
    {
        // Signed in before the tab opens, so the recharge and shop entries see the user.
        Accounts.signIn(RuntimeEnvironment.getApplication());
        String userId = UserInfo.getInstance().getUserNode().getUserId();
        MainActivity activity = openToolTab();

        assertEquals(RechargeActivity.class.getName(), click(activity, R.id.tool_chargLL).getComponent().getClassName());

        Intent shop = click(activity, R.id.tool_illegalLL);
        assertEquals(BuyInsuranceActivity.class.getName(), shop.getComponent().getClassName());
        BuyInsuranceActivity page = Robolectric.buildActivity(BuyInsuranceActivity.class, shop).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webview);
        // The shop page URL ends with the signed-in user's id.
        assertEquals("http://www.carportal.example/bxshop/home/" + userId, shadowOf(web).getLastLoadedUrl());

        // a phone link on a device with no dialer leaves the shop page open
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // true means the WebView does not load the tel: link itself, so the page stays open and
        // its last URL is unchanged.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4008001234"));
        assertFalse(page.isFinishing());
        assertEquals("http://www.carportal.example/bxshop/home/" + userId, shadowOf(web).getLastLoadedUrl());
    }
}
