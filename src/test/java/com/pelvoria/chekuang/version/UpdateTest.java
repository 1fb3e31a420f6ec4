package com.pelvoria.chekuang.version;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.pelvoria.chekuang.Backend;
import com.pelvoria.chekuang.MainActivity;
import com.pelvoria.chekuang.MainApplication;
import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.Screen;
import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.data.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest
{
    private Application app;

    @Before
    public void setUp() throws Exception
    {
        Backend.start();
        Backend.finishEarlierRequests();
        UserInfo.userInfo = null;
        app = RuntimeEnvironment.getApplication();
    }

    /** Version 2 offered to version 1: the dialog shows its message; accepting downloads the package with progress and opens the installer. */
    @Test
    public void newerVersionDownloadsAndInstalls() throws Exception
    {
        Robolectric.buildActivity(MainActivity.class).setup();
        Backend.waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.findViewById(R.id.version_msg) != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String shown = Screen.text(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("新版本已发布：优化查询速度，修复已知问题。"));
        // nothing downloads before the user accepts
        assertNull(shadowOf(app).peekNextStartedService());

        dialog.findViewById(R.id.sure_btn).performClick();
        assertFalse(dialog.isShowing());
        List<Intent> services = shadowOf(app).getAllStartedServices();
        assertEquals(1, services.size());
        Intent service = services.get(0);
        assertEquals(ApplicationUpdateService.class.getName(), service.getComponent().getClassName());

        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildService(ApplicationUpdateService.class, service).create().startCommand(0, 1);
        Backend.waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(new File(Constants.PATH_DOWNLOAD, "AutomobileInquiry.apk").getCanonicalPath(), apk.getCanonicalPath());
        byte[] bytes = Files.readAllBytes(apk.toPath());
        assertEquals(4096, bytes.length);
        assertEquals("PK", new String(bytes, 0, 2, "ISO-8859-1"));
        Screen.idle();
        String progress = ((TextView) dialog.findViewById(R.id.version_msg)).getText().toString();
        assertTrue(progress, progress.startsWith("版本更新中，已下载"));
    }

    /** The installed version already is the offered one: no dialog, no download. */
    @Test
    public void sameVersionShowsNothing() throws Exception
    {
        ((MainApplication) app).localVersion = 2;
        Robolectric.buildActivity(MainActivity.class).setup();
        Backend.finishEarlierRequests();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
