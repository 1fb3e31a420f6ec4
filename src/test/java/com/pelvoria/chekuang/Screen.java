package com.pelvoria.chekuang;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.pelvoria.chekuang.widget.pullableview.PullToRefreshLayout;

import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: what a screen shows, as the texts of its shown TextViews (buttons included) and its toasts,
 * and what a user does on it.
 */
public final class Screen
{
    private Screen()
    {
    }

    public static List<String> texts(View root)
    {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    public static String text(View root)
    {
        return String.join("\n", texts(root));
    }

    /** Waits until the view shows this text; returns what it shows. */
    public static List<String> waitShows(final View view, final String text) throws Exception
    {
        Backend.waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return texts(view).contains(text);
            }
        });
        return texts(view);
    }

    /** Text of the latest toast; blankj ToastUtils puts its text in a view of its own, which ShadowToast does not read. */
    public static String toast()
    {
        Toast toast = ShadowToast.getLatestToast();
        String shown = ShadowToast.getTextOfLatestToast();
        if (shown == null && toast != null && toast.getView() != null)
        {
            return ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
        }
        return shown;
    }

    /** Waits until the latest toast says this text. */
    public static void waitToast(final String text) throws Exception
    {
        Backend.waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return text.equals(toast());
            }
        });
    }

    /** Waits until the dialog, shown by a tap, is closed again. */
    public static void waitClosed(final Dialog dialog) throws Exception
    {
        assertTrue(dialog.isShowing());
        Backend.waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return !dialog.isShowing();
            }
        });
    }

    /** Runs what is due on the main looper (Robolectric's looper is paused). */
    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the text into the activity's EditText with this id. */
    public static void fill(Activity activity, int id, String text)
    {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A vertical drag on the pull-to-refresh layout around the view, from fromY to toY, in five moves. */
    public static void pull(View inside, float fromY, float toY)
    {
        View layout = inside;
        while (!(layout instanceof PullToRefreshLayout))
        {
            layout = (View) layout.getParent();
        }
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 5; i++)
        {
            float y = fromY + (toY - fromY) * i / 5;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** Robolectric gives each test its own storage folder, but FileProvider keeps its first roots in a static cache. */
    public static void resetFileProvider() throws Exception
    {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static void collect(View view, List<String> out)
    {
        if (view == null || !view.isShown())
        {
            return;
        }
        if (view instanceof TextView)
        {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0)
            {
                out.add(t.toString());
            }
        }
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
