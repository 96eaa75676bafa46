/*
 * Hosts the bottom navigation and swaps the main container between the full skin grid and the
 * favourites grid. onCreate sets the listener before selecting the home item, so that first
 * selection loads RobotFragment. A details fragment, added over the grid under the tag
 * FragmentDetails, is removed whenever a tab is chosen. The back button also closes that fragment
 * before anything else.
 */
package brb.zeeway.cooldrert;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class Hajime extends AppCompatActivity {

    BottomNavigationView navView;
    /**
     * Index of the current tab: 0 for home, 1 for favourites.
     */
    public int itemId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        navView = findViewById(R.id.nav_view);
        getSupportActionBar().hide();
        setUpNavigation();
        navView.setSelectedItemId(R.id.navigation_home);
    }

    public void setUpNavigation() {
        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                FragmentTransaction transaction;
                Fragment fragment;
                if (item.getItemId() == R.id.navigation_home) {
                    fragment = new RobotFragment();
                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.nav_host_fragment, fragment);
                    transaction.commit();
                    navView.getMenu().getItem(0).setChecked(true);
                    itemId = 0;
                    // Removes an open details screen so it doesn't stay above the new grid.
                    closeDetails();
                } else if (item.getItemId() == R.id.navigation_fav) {
                    fragment = new SecondRobotFragment();
                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    transaction.replace(R.id.nav_host_fragment, fragment);
                    transaction.commit();
                    navView.getMenu().getItem(1).setChecked(true);
                    itemId = 1;
                    closeDetails();
                }
                // Returning false tells the view not to mark the item itself, so each branch
                // checks its menu item by hand.
                return false;
            }
        });
    }

    public void closeDetails() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ftr = getSupportFragmentManager().beginTransaction();
            // findFragmentByTag returns null when no details fragment is open; then nothing is
            // removed.
            if (fragmentManager.findFragmentByTag("FragmentDetails") != null) {
                ftr.remove(fragmentManager.findFragmentByTag("FragmentDetails"));
            }
            ftr.commit();
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the activity only when no details fragment is open; otherwise it only
        // removes that fragment.
        if (getSupportFragmentManager().findFragmentByTag("FragmentDetails") == null) {
            super.onBackPressed();
        } else {
            closeDetails();
        }
    }
}
