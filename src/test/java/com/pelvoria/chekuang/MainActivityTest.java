/*
 * Robolectric test of MainActivity's bottom tabs for a logged-out user. The search form shows
 * first, the record and user tabs each start LoginNewActivity for a result, and the tool tab
 * replaces the search form with its own content.
 */
package com.pelvoria.chekuang;

import com.pelvoria.chekuang.activity.user.LoginNewActivity;
import com.pelvoria.chekuang.data.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Before
    public void setUp() throws Exception
    {
        Backend.start();
        // setUp waits for requests left by earlier tests to answer before the user is cleared, so
        // a late reply cannot sign someone in again.
        Backend.finishEarlierRequests();
        // Clearing the static instance drops any user signed in by an earlier test in the same
        // process.
        UserInfo.userInfo = null;
    }

    /** The start: the search tab shows; record and user ask a logged-out user to log in; the tool tab shows. */
    @Test
    public void startShowsSearchTabAndLoginForRecordAndUser() throws Exception
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String shown = Screen.text(activity.getWindow().getDecorView());
        // The printed screen text helps when reading a failed run.
        System.out.println("First screen shows:\n" + shown);
        assertTrue(shown, activity.findViewById(R.id.search_submit).isShown());

        activity.findViewById(R.id.record_btn).performClick();
        // getNextStartedActivityForResult takes the intent off the queue, so the later call sees
        // only the user tab's request.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginNewActivity.class.getName(), login.intent.getComponent().getClassName());
        // Each tab starts the login with its own request code: 1001 for record, 1002 for user.
        assertEquals(1001, login.requestCode);

        activity.findViewById(R.id.user_btn).performClick();
        login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginNewActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1002, login.requestCode);

        activity.findViewById(R.id.tool_btn).performClick();
        // Posted work runs first, so the tab switch has taken effect before visibility is checked.
        Screen.idle();
        assertTrue(activity.findViewById(R.id.tool_newsLL).isShown());
        assertFalse(activity.findViewById(R.id.search_submit).isShown());
    }
}
