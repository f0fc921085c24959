/*
 * Hosts two tabs, customers and suppliers, each a CustomersFragment created with the type string
 * that ContactDetailsActivity also uses as its database node. TabPagerAdapter keeps fragments and
 * titles in two parallel lists that addFragment fills together, so tab order follows the order of
 * the addFragment calls. A floating button opens NewContactActivity to add a contact. The screen
 * reports the result of permission request 1 with a coloured snackbar.
 */
package melridor.inventorymanagement;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import melridor.inventorymanagement.Utils.GlobalVariables;
import melridor.inventorymanagement.customers.CustomersFragment;

/**
 * Displays a tab layout with customers and suppliers fragments to navigate between.
 */
public class CustomersSuppliersTabbedActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate and used as the anchor view for the permission snackbars.
     */
    private CoordinatorLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customers_suppliers);
        Toolbar toolbar = findViewById(R.id.contactsToolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TabLayout tabLayout = findViewById(R.id.fragmentsTab);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        // Customers and Suppliers match the contactType values in ContactDetailsActivity; each
        // fragment gets its own tab.
        CustomersFragment customersFragment = CustomersFragment.newInstance("Customers");
        CustomersFragment suppliersFragment = CustomersFragment.newInstance("Suppliers");
        rootLayout = findViewById(R.id.customerSupplierAllView);

        adapter.addFragment(customersFragment, getString(R.string.customers));
        adapter.addFragment(suppliersFragment, getString(R.string.suppliers));
        ViewPager viewPager = findViewById(R.id.container);
        viewPager.setAdapter(adapter);
        // The tab labels come from the adapter's getPageTitle, so each tab shows the title passed
        // to addFragment at the same index.
        tabLayout.setupWithViewPager(viewPager);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(view -> {
            // New contacts are marked with the literal action action_new_contact, while
            // ContactDetailsActivity opens the same activity with ContactActions.actionEditContact
            // for edits.
            Intent newCustomerIntent = new Intent(this, NewContactActivity.class);
            newCustomerIntent.setAction("action_new_contact");
            startActivity(newCustomerIntent);
        });

        GlobalVariables.addUsageScore(this, 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cus_sup, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Returning true consumes the settings item; every other item, including Up, goes to the
        // base class.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 1 is handled. An empty grantResults array, as Android delivers when a
        // request is interrupted, counts as denied and shows the red snackbar.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Snackbar snackbar = Snackbar.make(rootLayout, R.string.permission_granted, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGreen));
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(rootLayout, R.string.permission_denied, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorSoftRed));
                    snackbar.show();
                }
            }
        }
    }

    static class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * fragments and titles are parallel lists: index i in each belongs to tab i. addFragment
         * is their only writer, so their sizes stay equal.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Counts titles, which equals the fragment count because addFragment appends to both
            // lists.
            return titles.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
