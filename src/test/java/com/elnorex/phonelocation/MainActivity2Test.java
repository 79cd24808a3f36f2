/*
 * Clicks each tab of MainActivity2 in turn for a logged-in user and checks which fragment fills
 * the container.
 */
package com.elnorex.phonelocation;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.elnorex.phonelocation.fragment.CollectionFragment;
import com.elnorex.phonelocation.fragment.FriendDynamicFragment;
import com.elnorex.phonelocation.fragment.FriendFragment;
import com.elnorex.phonelocation.fragment.MineFragment;
import com.elnorex.phonelocation.fragment.SettingFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivity2Test extends AppTest {

    @Test
    public void tabsSwitchBetweenTheFragments() throws Exception {
        loggedIn(newPhone());
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ViewGroup tabs = activity.findViewById(R.id.tabs);
        // Tabs are matched to fragments by child position, so reordering the tabs means reordering
        // this array.
        Class<?>[] pages = {FriendFragment.class, FriendDynamicFragment.class, CollectionFragment.class, MineFragment.class, SettingFragment.class};
        for (int i = 0; i < pages.length; i++) {
            tabs.getChildAt(i).performClick();
            // A condition that is always true just idles the main looper once, which lets the
            // fragment transaction commit before the check.
            waitFor(() -> true);
            assertEquals(pages[i], activity.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        }
    }
}
