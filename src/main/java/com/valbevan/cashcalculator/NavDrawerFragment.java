package com.valbevan.cashcalculator;

import android.support.v4.app.Fragment;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Base Fragment class for other Fragments to extend from
 * Implements common shared functionality (like toggling the navigation drawer)
 *
 */
public class NavDrawerFragment extends Fragment {

    /**
     * Held weakly so the fragment does not keep its host activity alive.
     */
    private WeakReference<DrawerRootActivity> weakDrawerRootActivity;

    /**
     * @return the host Activity as a DrawerRootActivity
     */
    public DrawerRootActivity getDrawerRootActivity() {
        // Requires setDrawerRootActivity to have been called first; returns null once the activity
        // has been collected.
        return weakDrawerRootActivity.get();
    }

    /**
     * Set the host Activity for the Fragment
     *
     * @param drawerRootActivity
     */
    public void setDrawerRootActivity(DrawerRootActivity drawerRootActivity) {
        this.weakDrawerRootActivity = new WeakReference<DrawerRootActivity>(drawerRootActivity);
    }

    /**
     * Connect the Fragment with the pressing of a View to toggle the navigation drawer
     *
     * @param view
     */
    public void setupDrawerToggleListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is ignored if no activity was set or the activity has been collected.
                if (weakDrawerRootActivity != null && weakDrawerRootActivity.get() != null) {
                    weakDrawerRootActivity.get().toggleDrawer();
                }
            }
        });
    }

}
