/*
 * Wires each child view of the tabs group, by its position, to the fragment class at the same
 * index in pages, and shows the first tab when the screen opens. Switching a tab sets the activity
 * title from that tab's text and swaps the fragment in the container.
 */
package com.elnorex.phonelocation;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnorex.phonelocation.activity.base.BaseActivity;
import com.elnorex.phonelocation.fragment.CollectionFragment;
import com.elnorex.phonelocation.fragment.FriendDynamicFragment;
import com.elnorex.phonelocation.fragment.FriendFragment;
import com.elnorex.phonelocation.fragment.MineFragment;
import com.elnorex.phonelocation.fragment.SettingFragment;

/**
 * The main screen: a tab row switches between the fragments.
 */
public class MainActivity2 extends BaseActivity {
    /**
     * The order must match the children of the tabs layout, since the tab index is used directly
     * as the array index. A sixth tab child would index past the end.
     */
    private final Class<?>[] pages = {FriendFragment.class, FriendDynamicFragment.class, CollectionFragment.class, MineFragment.class, SettingFragment.class};

    @Override
    protected int layoutId() {
        return R.layout.activity_main2;
    }

    @Override
    protected void initView() {
        ViewGroup tabs = findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // A per-iteration copy gives each lambda its own index, because the loop counter
            // itself cannot be captured.
            int page = i;
            tabs.getChildAt(i).setOnClickListener(v -> showPage(page));
        }
        showPage(0);
    }

    @SuppressWarnings("unchecked")
    public void showPage(int page) {
        // Assumes every child of tabs is a TextView; the cast throws otherwise.
        setTitle(((TextView) ((ViewGroup) findViewById(R.id.tabs)).getChildAt(page)).getText());
        // commitNow applies the replacement before returning. Passing a class lets the fragment
        // manager instantiate the fragment itself, here with null arguments.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, (Class<? extends Fragment>) pages[page], null).commitNow();
    }
}
