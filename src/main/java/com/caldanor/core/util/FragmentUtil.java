/*
 * Helpers for adding and popping fragments and for running work on a shared background thread
 * pool.
 */
package com.caldanor.core.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FragmentUtil {
    /**
     * A cached pool reuses idle threads and creates new ones when none is free, so tasks do not
     * queue behind each other.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    public static void addFragment(int containerId, FragmentManager fm, Fragment fragment, boolean addToBackStack) {
        androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction().add(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // Allows the commit even after the state has been saved, instead of throwing; the change
        // can then be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    public static void popBackStack(FragmentManager fm) {
        fm.popBackStack();
    }

    public static void runInBackground(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }
}
