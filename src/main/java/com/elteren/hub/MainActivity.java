package com.elteren.hub;

import android.app.AlertDialog;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Launcher activity. It shows one screen at a time in fragment_container and its title in the
 * action bar. CategoryFragment is the root; every screen opened from it is a back-stack step.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // No back-stack entry, so CategoryFragment.handleBackPressed sees a count of 0 at the root.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new CategoryFragment())
                    .commit();
        }
    }

    public void loadFragment(Fragment fragment, String title) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
        updateToolbarTitle(title);
    }

    public void updateToolbarTitle(String title) {
        setTitle(title);
    }

    public void showExitDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage("Do you want to exit?")
                .setPositiveButton(android.R.string.yes, (dialog, which) -> finish())
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * The screen on show gets the press first; only when it declines does the default back pop
     * to the previous screen, which then sets its own title again.
     */
    @Override
    public void onBackPressed() {
        Fragment screen = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        boolean handled = (screen instanceof CategoryFragment && ((CategoryFragment) screen).handleBackPressed())
                || (screen instanceof SubcategoryFragment && ((SubcategoryFragment) screen).handleBackPressed())
                || (screen instanceof ServiceFragment && ((ServiceFragment) screen).handleBackPressed());
        if (!handled) {
            super.onBackPressed();
        }
    }
}
