/*
 * Tests the record tab of MainActivity, which shows the user's queries in a ViewPager whose pages
 * are the windows of FirstActivity and SecondActivity. setUp signs in, credits the account, places
 * two queries through SearchRequest, opens the tab and waits until both rows show. Views are
 * looked up on the page field and not on main, since each page keeps its own id namespace. Rows
 * are BYItemView children of by_ll; the list fills from asynchronous replies, so every list check
 * goes through rows(), which polls until the expected number is visible. Results from
 * BrandsActivity are handed back to main with receiveResult.
 */
package com.pelvoria.chekuang.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;

import com.pelvoria.chekuang.Accounts;
import com.pelvoria.chekuang.Backend;
import com.pelvoria.chekuang.MainActivity;
import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.Screen;
import com.pelvoria.chekuang.activity.record.FirstActivity;
import com.pelvoria.chekuang.activity.record.InsuranceInfoActivity;
import com.pelvoria.chekuang.activity.search.BrandsActivity;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.fragment.record.RecordFragment;
import com.pelvoria.chekuang.node.BrandNode;
import com.pelvoria.chekuang.request.search.SearchRequest;
import com.pelvoria.chekuang.widget.BYItemView;
import com.pelvoria.chekuang.widget.SideBar;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static com.pelvoria.chekuang.Screen.idle;
import static com.pelvoria.chekuang.Screen.toast;
import static com.pelvoria.chekuang.Screen.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The record tab: queries listed, refreshed, filtered, a report opened and shared. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest
{
    private static final String FOUND = "LVGBE40K4CG123456";   // 丰田, in the data: status 1
    private static final String UNKNOWN = "LSVNV2180E2000001"; // 上汽大众, not in the data: status 3, refunded

    /**
     * main starts the child screens and receives their results; page is the record page that
     * rows() reads, so it must point to the current page after the tab's view is rebuilt.
     */
    private MainActivity main;
    private View page;

    @Before
    public void setUp() throws Exception
    {
        Backend.start();
        Backend.finishEarlierRequests();
        UserInfo.userInfo = null;
        // Sign-in uses the application context, since no activity exists yet.
        Accounts.signIn(RuntimeEnvironment.getApplication());
        Accounts.credit("100");
        // FOUND is ordered before UNKNOWN, so with newest first UNKNOWN is row 0 and FOUND row 1
        // throughout.
        order(FOUND);
        order(UNKNOWN);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.record_btn).performClick();
        // idle runs the main looper so the pager has its pages before getChildAt(0) is read.
        idle();
        // FirstActivity's window is the record pager's page (its own id namespace)
        page = ((ViewGroup) main.findViewById(R.id.records_vp)).getChildAt(0);
        // Every test starts with both orders shown.
        rows(2);
    }

    /** Both queries listed under their day, newest first, with their states; a pull-down refetches. */
    @Test
    public void recordTabListsQueriesAndRefreshesOnPullDown() throws Exception
    {
        List<BYItemView> rows = rows(2);
        List<String> unknown = Screen.texts(rows.get(0));
        // Texts 0 to 4 are brand, state, query type, label and VIN; text 5 is the time and is
        // skipped.
        assertEquals(Arrays.asList("上汽大众", "查询无记录", "维保记录查询", "车架号：", UNKNOWN), unknown.subList(0, 5));
        assertEquals(Arrays.asList("10.00元", "查询无记录"), unknown.subList(6, 8)); // amount, reason of a status 3 order
        List<String> found = Screen.texts(rows.get(1));
        assertEquals(Arrays.asList("丰田", "查询成功", "维保记录查询", "车架号：", FOUND), found.subList(0, 5));
        // A found order has only the amount after its time, with no reason text.
        assertEquals(Arrays.asList("10.00元"), found.subList(6, found.size()));
        View day = ((ViewGroup) page.findViewById(R.id.by_ll)).getChildAt(0);
        // The day header is the first child of by_ll and shows the first ten characters of the
        // row's time text.
        assertEquals(found.get(5).substring(0, 10), ((TextView) day).getText().toString());

        // A third order is placed after the list loaded, so only a refresh can show it.
        order("LFV3A23C1E3012345");
        View refresh = page.findViewById(R.id.refresh_view);
        // A drag from y 20 to 260 on the refresh view is the pull-down that refetches the list;
        // the new order is newest, so it becomes row 0.
        Screen.pull(refresh, 20, 260);
        rows = rows(3);
        assertEquals("一汽-大众", Screen.texts(rows.get(0)).get(0));
        // After refreshing, the header shows its pull-down text again.
        assertTrue(Screen.text(refresh), Screen.texts(refresh).contains("下拉刷新"));
    }

    /** The status dialog and the VIN search narrow the list; 全部记录 lifts the status filter. */
    @Test
    public void statusAndVinFiltersNarrowTheList() throws Exception
    {
        page.findViewById(R.id.status_records_ll).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Picking a status closes the popup and leaves only FOUND, the order with status 1.
        popup.getContentView().findViewById(R.id.record_status1_btn).performClick();
        assertFalse(popup.isShowing());
        assertEquals("丰田", Screen.texts(rows(1).get(0)).get(0));
        assertEquals("查询成功", ((TextView) page.findViewById(R.id.status_records_tv)).getText().toString());

        page.findViewById(R.id.status_records_ll).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The first status button shows every order again and resets the label.
        popup.getContentView().findViewById(R.id.record_status0_btn).performClick();
        rows(2);
        assertEquals("全部记录", ((TextView) page.findViewById(R.id.status_records_tv)).getText().toString());

        ((EditText) page.findViewById(R.id.vin_et)).setText("lsvnv");
        page.findViewById(R.id.search_tv).performClick();
        assertEquals(UNKNOWN, Screen.texts(rows(1).get(0)).get(4));
    }

    /** A sub-brand picked in BrandsActivity (508, 505 "Brand") narrows the list; 全部品牌 widens it again. */
    @Test
    public void brandPickedInBrandsActivityFiltersTheList() throws Exception
    {
        page.findViewById(R.id.brand_records_ll).performClick();
        // The brand filter starts BrandsActivity for a result from main, with request code 508.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(508, request.requestCode);
        assertEquals(BrandsActivity.class.getName(), request.intent.getComponent().getClassName());
        BrandsActivity brands = Robolectric.buildActivity(BrandsActivity.class, request.intent).setup().get();
        ListView list = (ListView) brands.findViewById(R.id.brands_lv);
        waitShows(list, "奥迪");
        // Both waits are needed because the common brands and the lettered brands arrive
        // separately; the list then begins with the usual-brands header, three common brands, the
        // A header and 奥迪.
        List<String> shown = waitShows(list, "丰田");
        assertEquals(shown.toString(), Arrays.asList("常用品牌", "大众", "宝马", "丰田", "A", "奥迪"), shown.subList(0, 6));
        // 全部品牌 (letter #) sorts last, where the letter bar has its #
        assertEquals("全部品牌", ((BrandNode) list.getItemAtPosition(list.getCount() - 1)).getBrandName());

        // touching B on the letter bar brings the first B brand to the top, below the usual-brands header
        SideBar bar = (SideBar) brands.findViewById(R.id.sidrbar);
        long t = SystemClock.uptimeMillis();
        // The touch y, 1.5/27 of the bar's height, is the middle of the second of 27 equal bands,
        // where the assertion below expects B.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 1.5f / 27, 0));
        // idle lets the list scroll before its first visible row is read.
        idle();
        assertTrue(Screen.texts(list.getChildAt(0)).toString(), Screen.texts(list.getChildAt(0)).contains("宝马"));

        // 大众 has sub-brands: a tap opens them over the list; back only closes them
        clickRow(list, "大众", 1);
        // The sub-brand panel shows on top of the list; back hides it without closing the screen.
        View second = brands.findViewById(R.id.second_brands_ll);
        waitShows(second, "上汽大众");
        brands.findViewById(R.id.backBtn).performClick();
        assertEquals(View.GONE, second.getVisibility());
        assertFalse(brands.isFinishing());
        clickRow(list, "大众", 1);
        waitShows(second, "上汽大众");
        // The sub-brand list has no header row, so its brands start at position 0.
        clickRow((ListView) brands.findViewById(R.id.sub_brands_lv), "上汽大众", 0);
        assertEquals("您已成功选择上汽大众品牌", toast());
        assertTrue(brands.isFinishing());
        // Choosing a sub-brand finishes the screen with result code 505 and the chosen BrandNode
        // in the "Brand" extra.
        assertEquals(505, shadowOf(brands).getResultCode());
        Intent result = shadowOf(brands).getResultIntent();
        assertEquals("102", ((BrandNode) result.getSerializableExtra("Brand")).getBrandId());

        shadowOf(main).receiveResult(request.intent, 505, result);
        // With the brand filter set, only the UNKNOWN order remains.
        assertEquals("上汽大众", Screen.texts(rows(1).get(0)).get(0));
        assertEquals("上汽大众", ((TextView) page.findViewById(R.id.brand_records_tv)).getText().toString());

        // 全部品牌 (id -1) is returned as chosen and lifts the brand filter
        page.findViewById(R.id.brand_records_ll).performClick();
        request = shadowOf(main).getNextStartedActivityForResult();
        brands = Robolectric.buildActivity(BrandsActivity.class, request.intent).setup().get();
        list = (ListView) brands.findViewById(R.id.brands_lv);
        waitShows(list, "奥迪");
        // 全部品牌 sits in the main list after its one header row and returns as a brand like any
        // other.
        clickRow(list, "全部品牌", 1);
        shadowOf(main).receiveResult(request.intent, shadowOf(brands).getResultCode(), shadowOf(brands).getResultIntent());
        rows(2);
        assertEquals("全部品牌", ((TextView) page.findViewById(R.id.brand_records_tv)).getText().toString());
    }

    /** A row opens InsuranceInfoActivity on its report page; sharing without the WeChat app says so. */
    @Test
    public void rowOpensItsReportAndShareNeedsWeChat() throws Exception
    {
        // Row 1 is the FOUND order, which has status 1 and a report.
        rows(2).get(1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(InsuranceInfoActivity.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("ResultUrl");
        // Backend.start() gives the backend's base address, so the report URL must be served by
        // the test backend.
        assertTrue(url, url.startsWith(Backend.start() + "/report/") && url.endsWith(".html"));
        assertEquals(1, intent.getIntExtra("Status", -1));
        // The "\A" delimiter makes next() return the whole page in one read.
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8"))
        {
            assertTrue(url, in.useDelimiter("\\A").next().contains(FOUND)); // the order's own report
        }

        InsuranceInfoActivity report = Robolectric.buildActivity(InsuranceInfoActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) report.findViewById(R.id.insurance_webview)).getLastLoadedUrl());
        report.findViewById(R.id.share_btn).performClick();
        // No WeChat app is installed in the test environment, so sharing only shows a toast.
        assertEquals("未安装微信，无法分享", toast());
    }

    /**
     * 出险记录 turns the pager to SecondActivity's insurance list, refreshed with the tab; when the tab's view
     * ends, so do its embedded screens, and the view made again has the same two pages.
     */
    @Test
    public void secondTabShowsInsuranceRecordsAndEmbeddedScreensEndWithTheView() throws Exception
    {
        // A type "1" order for FOUND is placed before the tabs are switched, so SecondActivity's
        // list is expected to show it.
        order("1", FOUND);
        // Switching away from the record tab and back refreshes its pages.
        main.findViewById(R.id.search_btn).performClick();
        main.findViewById(R.id.record_btn).performClick();
        idle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.records_vp);
        // The second header item turns the pager to page 1.
        main.findViewById(R.id.item2).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        // SecondActivity's window is the second page (its own id namespace)
        waitShows(pager.getChildAt(1).findViewById(R.id.bxrecords_LV), FOUND);

        // The activity behind the first page is taken from a view's context, to compare with the
        // page built after the view returns.
        Activity first = (Activity) page.findViewById(R.id.by_ll).getContext();
        Fragment records = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
        {
            if (f instanceof RecordFragment)
            {
                records = f;
            }
        }
        // Detaching RecordFragment destroys its view, and the embedded activity must be destroyed
        // with it.
        main.getSupportFragmentManager().beginTransaction().detach(records).commitNow();
        assertTrue(first.isDestroyed());
        // After reattaching, the page holding by_ll is searched again because its position among
        // the pager's children is not assumed.
        main.getSupportFragmentManager().beginTransaction().attach(records).commitNow();
        idle();
        pager = (ViewPager) main.findViewById(R.id.records_vp);
        assertEquals(2, pager.getAdapter().getCount());
        for (int i = 0; i < 2; i++)
        {
            if (pager.getChildAt(i).findViewById(R.id.by_ll) != null)
            {
                page = pager.getChildAt(i);
            }
        }
        // The rebuilt page must belong to a new activity, not the destroyed one.
        assertTrue(page.findViewById(R.id.by_ll).getContext() != first);
        // Three rows now, counting the type "1" order placed in this test.
        rows(3);
    }

    /** A login reloads the record tab's page; a record page that was closed before is no longer reloaded. */
    @Test
    public void loginReloadsOnlyOpenRecordPages() throws Exception
    {
        // A FirstActivity is built and destroyed, leaving a closed record page that must not react
        // to the login.
        Robolectric.buildActivity(FirstActivity.class).setup().destroy();
        Backend.finishEarlierRequests();
        // The count is taken after earlier requests are finished, so their calls do not add to
        // what follows.
        final int before = orderListCalls();
        UserInfo.getInstance().callUpdateInfoLogin();
        Backend.finishEarlierRequests();
        Backend.waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return orderListCalls() > before;
            }
        });
        Thread.sleep(300); // a second reload's log line would be in by now
        // Exactly one more call, from the record tab's open page only.
        assertEquals(before + 1, orderListCalls());
    }

    /** The stand-in's count so far of order-list requests, as a record page sends them. */
    private static int orderListCalls()
    {
        // Counts the backend's lines selected by "API " that name GetOrderList.
        int n = 0;
        for (String line : Backend.lines("API "))
        {
            if (line.contains(" GetOrderList "))
            {
                n++;
            }
        }
        return n;
    }

    /** Scrolls to this brand's row and taps it (headers: rows before the brands). */
    private static void clickRow(ListView list, String name, int headers)
    {
        // Positions before headers are skipped because they are not BrandNode rows.
        for (int p = headers; p < list.getCount(); p++)
        {
            if (name.equals(((BrandNode) list.getItemAtPosition(p)).getBrandName()))
            {
                // setSelection scrolls row p to the top, so its child index is p minus the first
                // visible position.
                list.setSelection(p);
                idle();
                View row = list.getChildAt(p - list.getFirstVisiblePosition());
                // The row's text is checked so a wrong child is never clicked.
                assertTrue(Screen.texts(row).contains(name));
                list.performItemClick(row, p, list.getItemIdAtPosition(p));
                idle();
                return;
            }
        }
        // Reached only when no row after the headers has this name.
        throw new AssertionError(name + " not in the list");
    }

    /** Places a query through the app's own request, as the search tab does. */
    private static void order(String vin) throws Exception
    {
        // Type "0" orders show as 维保记录查询 in the list.
        order("0", vin);
    }

    private static void order(String type, String vin) throws Exception
    {
        final List<Integer> replies = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                // The handler runs on the main looper and only records each reply's what code.
                replies.add(msg.what);
            }
        };
        new SearchRequest().createOrder(type, vin, null, null, UserInfo.getInstance().getUserNode().getUserId(),
                null, null, handler);
        Backend.waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return !replies.isEmpty();
            }
        });
        // The first reply must be 501, the code these tests treat as a placed order.
        assertEquals(Integer.valueOf(501), replies.get(0));
    }

    /** Waits until the list shows this many order rows. */
    private List<BYItemView> rows(final int count) throws Exception
    {
        final List<BYItemView> rows = new ArrayList<>();
        Backend.waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                // The list is rebuilt on every poll, so rows from an earlier check are never kept.
                rows.clear();
                ViewGroup list = (ViewGroup) page.findViewById(R.id.by_ll);
                for (int i = 0; i < list.getChildCount(); i++)
                {
                    // Only visible BYItemViews count, which leaves out day headers and rows hidden
                    // by a filter.
                    if (list.getChildAt(i) instanceof BYItemView && list.getChildAt(i).isShown())
                    {
                        rows.add((BYItemView) list.getChildAt(i));
                    }
                }
                // The count must match exactly, so a list still showing extra rows keeps the wait
                // going.
                return rows.size() == count;
            }
        });
        return rows;
    }
}
