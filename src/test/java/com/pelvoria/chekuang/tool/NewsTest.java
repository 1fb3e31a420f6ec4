package com.pelvoria.chekuang.tool;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.pelvoria.chekuang.Backend;
import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.Screen;
import com.pelvoria.chekuang.activity.tool.NewInfoActivity;
import com.pelvoria.chekuang.activity.tool.NewsActivity;
import com.pelvoria.chekuang.data.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsTest
{
    private NewsActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception
    {
        Backend.start();
        Backend.finishEarlierRequests();
        UserInfo.userInfo = null;
        activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.content_view);
        waitForRows(10);
    }

    private void waitForRows(final int count) throws Exception
    {
        Backend.waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return list.getCount() == count;
            }
        });
    }

    /** Scrolls the list to this row and returns what the list shows. */
    private String shownAt(int position)
    {
        list.setSelection(position);
        Screen.idle();
        return Screen.text(list);
    }

    /** Ten news first; pulling up at the end adds the other three; pulling down starts again at page one, so the next pull-up asks for page two. */
    @Test
    public void pagesLoadMoreAndRefresh() throws Exception
    {
        assertTrue(shownAt(0).startsWith("二手车交易前如何查看车辆维保记录\n2024-06-18"));
        assertTrue(shownAt(9).endsWith("商业险和交强险有什么不同\n2024-04-15"));
        Screen.pull(list, 350, 50);
        waitForRows(13);
        assertTrue(shownAt(12).endsWith("查询报告中的常见术语解释\n2024-03-25"));

        shownAt(0);
        Screen.pull(list, 50, 350);
        waitForRows(10);
        assertTrue(shownAt(0).startsWith("二手车交易前如何查看车辆维保记录"));
        assertTrue(shownAt(9).endsWith("商业险和交强险有什么不同\n2024-04-15"));
        Screen.pull(list, 350, 50);
        waitForRows(13);
        assertTrue(shownAt(12).endsWith("查询报告中的常见术语解释\n2024-03-25"));
    }

    /** With the backend out of reach, the screen closes its loading dialog and shows no news; a pull-down then loads them. */
    @Test
    public void unreachableBackendClosesLoading() throws Exception
    {
        Backend.unreachable(() ->
        {
            ShadowDialog.reset();
            activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
            list = (ListView) activity.findViewById(R.id.content_view);
            // the dialog may already be closed once setup has run the main looper
            final Dialog loading = ShadowDialog.getLatestDialog();
            Backend.waitFor(() -> !loading.isShowing());
            return null;
        });
        assertEquals(0, list.getCount());
        Screen.pull(list, 50, 350);
        waitForRows(10);
    }

    /** A row opens NewInfoActivity, which loads that news page. */
    @Test
    public void rowOpensItsPage() throws Exception
    {
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewInfoActivity.class.getName(), intent.getComponent().getClassName());
        NewInfoActivity page = Robolectric.buildActivity(NewInfoActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.new_webview);
        assertEquals("http://www.carportal.example/news/111.html", shadowOf(web).getLastLoadedUrl());
    }
}
