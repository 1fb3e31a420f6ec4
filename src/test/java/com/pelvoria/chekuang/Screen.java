package com.pelvoria.chekuang;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Test helper: what a screen shows, as the texts of its shown TextViews (buttons included). */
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
