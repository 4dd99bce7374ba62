package app.core.callback;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.appyet.activity.MainActivity;

/**
 * Routes MainActivity's back press and activity results to the fragment that is showing.
 */
public class MainActivityCallback {
    public MainActivity activity;
    public Fragment fragment;

    public MainActivityCallback(MainActivity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /** True when the fragment went back within itself. */
    public boolean onBackPressed() {
        FragmentManager children = fragment.getChildFragmentManager();
        if (fragment.isAdded() && children.getBackStackEntryCount() > 0) {
            children.popBackStack();
            return true;
        }
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (fragment.isAdded()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
