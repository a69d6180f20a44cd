/*
 * Swaps fragments into a container through the FragmentManager, tags each with a name built from
 * its class, and reads the tag of whatever the last used container holds. replaceFragment must run
 * first, because it records the container id that getCurrentFragment looks up.
 */
package com.elnolio.az.activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Locale;

/**
 * Base of the AZ message-box screen: shows one fragment at a time in a container and tells which
 * one is shown, by name ("fragment_" + the class name without "Fragment", in lower case, e.g.
 * MsgListFragment is "fragment_msglist"); it also keeps the message count of the open company.
 */
public class AZBaseActivity extends AppCompatActivity {

    /**
     * 0 until replaceFragment runs; until then getCurrentFragment returns "".
     */
    private int containerId = 0;

    /**
     * Kept as text and only passed through; starts at "0".
     */
    private String currentCompanyContentCount = "0";

    /**
     * Replaces the container's fragment; with addToBackStack, back returns to the one before.
     */
    public void replaceFragment(Fragment fragment, int containerViewId, boolean addToBackStack) {
        containerId = containerViewId;
        String name = fragmentName(fragment);
        FragmentManager manager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction =
                manager.beginTransaction().replace(containerViewId, fragment, name);
        if (addToBackStack) {
            transaction.addToBackStack(name);
        }
        // Commits even after the activity has saved its state, then runs the transaction at once
        // so getCurrentFragment already sees the new tag.
        transaction.commitAllowingStateLoss();
        manager.executePendingTransactions();
    }

    /**
     * Name of the fragment shown now; "" when none is.
     */
    public String getCurrentFragment() {
        Fragment fragment = containerId == 0 ? null : getSupportFragmentManager().findFragmentById(containerId);
        if (fragment == null || fragment.getTag() == null) {
            return "";
        }
        return fragment.getTag();
    }

    public String getCurrentCompanyContentCount() {
        return currentCompanyContentCount;
    }

    public void setCurrentCompanyContentCount(String count) {
        currentCompanyContentCount = count;
    }

    /**
     * A name without the suffix is kept whole, e.g. QrScan gives "fragment_qrscan"; Locale.ROOT
     * makes the lower-casing the same on every device locale.
     */
    private static String fragmentName(Fragment fragment) {
        String name = fragment.getClass().getSimpleName();
        if (name.endsWith("Fragment")) {
            name = name.substring(0, name.length() - "Fragment".length());
        }
        return "fragment_" + name.toLowerCase(Locale.ROOT);
    }
}
