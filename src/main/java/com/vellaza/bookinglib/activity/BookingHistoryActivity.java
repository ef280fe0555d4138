/*
 * Shows booking history in two tabs, active and previous, each backed by its own fragment instance
 * that is created once in initTabs and reused. Selecting a tab calls showFragment, which passes
 * that fragment a history type of "active" or "past" and puts it in frame_container. The intent
 * extra "type" decides which tab starts selected. Fragments or other callers can switch tabs
 * through onTabRequested without touching the TabLayout.
 */
package com.vellaza.bookinglib.activity;

import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.vellaza.baselib.BaseActivity;
import com.vellaza.baselib.ui.TabRequestListener;
import com.vellaza.baselib.util.ButtonDrawableFactory;
import com.vellaza.bookinglib.R;
import com.vellaza.bookinglib.fragment.BookingHistoryFragment;
import com.vellaza.bookinglib.fragment.BookingHistoryFragment2;
import com.vellaza.language.widget.ApplicationButton;
import com.vellaza.language.widget.ApplicationTextView;
import com.google.android.material.tabs.TabLayout;

public class BookingHistoryActivity extends BaseActivity implements TabRequestListener {
    private LinearLayout llErrorLayout;
    private ApplicationTextView txtResponseMessage;
    private ImageView icResponseStatus;
    private ApplicationButton btnAllForms;
    private LinearLayout llLinearTabLayout;
    private TabLayout tabs;
    private BookingHistoryFragment2 activeBookingFragment;
    private BookingHistoryFragment previousBookingHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drawer indicator is turned off so the toolbar shows the up arrow instead, which
        // onOptionsItemSelected handles as a back press.
        drawerHelper.getToggle().setIndicatorEnabled(false);
        toolbar.setTitle(getResources().getString(R.string.booking_order_history));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 14 is passed to setModuleId unchanged.
        setModuleId(14L);
        initViews();
    }

    private void initViews() {
        llErrorLayout = findViewById(R.id.llErrorLayout);
        txtResponseMessage = findViewById(R.id.txtResponseMessage);
        icResponseStatus = findViewById(R.id.icResponseStatus);
        btnAllForms = findViewById(R.id.btnAllForms);
        StateListDrawable buttonDrawable = ButtonDrawableFactory.createStateListDrawable(getResources().getColor(R.color.primary_color_one));
        btnAllForms.setBackground(buttonDrawable);
        llLinearTabLayout = findViewById(R.id.llLinearTabLayout);
        tabs = findViewById(R.id.tabs);
        initTabs();
    }

    private void setupTabListener() {
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTabFragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Positions other than 0 and 1 fall through the switch and change nothing.
     */
    private void showTabFragment(int tab) {
        switch (tab) {
            case 0:
                showFragment(activeBookingFragment, "active");
                break;
            case 1:
                showFragment(previousBookingHistory, "past");
                break;
        }
    }

    private void initTabs() {
        // The listener must be attached before the tabs are added, because addTab with selection
        // true fires onTabSelected, and that callback is what shows the first fragment.
        setupTabListener();
        activeBookingFragment = new BookingHistoryFragment2();
        previousBookingHistory = new BookingHistoryFragment();
        String type = getIntent().getStringExtra("type");
        // Only the exact value "past" selects the previous tab; a missing extra or any other value
        // opens on the active tab.
        if (type != null && type.equals("past")) {
            tabs.addTab(tabs.newTab().setText(getResources().getString(R.string.booking_active)), false);
            tabs.addTab(tabs.newTab().setText(getResources().getString(R.string.booking_previous)), true);
        } else {
            tabs.addTab(tabs.newTab().setText(getResources().getString(R.string.booking_active)), true);
            tabs.addTab(tabs.newTab().setText(getResources().getString(R.string.booking_previous)));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each call replaces the bundle of arguments on the given fragment, so the fragment reads the
     * history type from the most recent call.
     */
    public void showFragment(Fragment fragment, String historyType) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Bundle fragmentValue = new Bundle();
        fragmentValue.putString("booking_history_type", historyType);
        fragment.setArguments(fragmentValue);
        fragmentTransaction.replace(R.id.frame_container, fragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item is still reported as handled because true is returned for every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_booking_history;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onTabRequested(int mode) {
        // Mode 3 moves from the previous tab to the active tab and mode 4 does the reverse. Each
        // move happens only when the other tab is the current one, so a request for the tab
        // already shown does nothing. Every other mode is ignored. The null check covers calls
        // that arrive before initViews has found the TabLayout.
        switch (mode) {
            case 3:
                if (tabs != null && tabs.getSelectedTabPosition() == 1) {
                    tabs.getTabAt(0).select();
                }
                break;
            case 4:
                if (tabs != null && tabs.getSelectedTabPosition() == 0) {
                    tabs.getTabAt(1).select();
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
    }
}
