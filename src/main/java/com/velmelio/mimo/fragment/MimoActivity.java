package com.velmelio.mimo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.BaseActivity;

/**
 * The launcher: three tabs, Home (0), My works (1) and the account (2). The TabHost keeps the
 * current tab (its own tab widget is hidden; the radio buttons below pick the tab); the tabs'
 * fragments sit in one container and are shown and hidden, so OrderFragment gets onHiddenChanged.
 * The customer-service buttons that HomeFragment and OrderFragment look up through the activity
 * sit above the tabs, each shown on its own tab.
 */
public class MimoActivity extends BaseActivity implements TabHost.OnTabChangeListener {

    public static TabHost mTabhost;

    private static final String[] TAGS = {"home", "myworks", "account"};
    private static final int[] BUTTONS = {R.id.tab_home, R.id.tab_myworks, R.id.tab_account};
    private RadioGroup mTabButtons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mimo);
        mTabhost = findViewById(android.R.id.tabhost);
        mTabhost.setup();
        for (int i = 0; i < TAGS.length; i++) {
            mTabhost.addTab(mTabhost.newTabSpec(TAGS[i]).setIndicator(TAGS[i])
                    .setContent(new TabHost.TabContentFactory() {
                        @Override
                        public View createTabContent(String tag) {
                            return new View(MimoActivity.this);
                        }
                    }));
        }
        mTabhost.setOnTabChangedListener(this);
        mTabButtons = findViewById(R.id.tab_buttons);
        mTabButtons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < BUTTONS.length; i++) {
                    if (BUTTONS[i] == checkedId) {
                        mTabhost.setCurrentTab(i);
                    }
                }
            }
        });
        int tab = getTab(getIntent(), 0);
        mTabhost.setCurrentTab(tab);
        // setCurrentTab calls no listener when the tab is already current, as tab 0 is after setup.
        if (tab == 0) {
            onTabChanged(TAGS[0]);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mTabhost.setCurrentTab(getTab(intent, mTabhost.getCurrentTab()));
    }

    /**
     * "fragid" is a tab index (1: My works, from the cart). "CartActivity" comes from the cart's
     * go-shopping button, so it opens Home; "PaySuccessActivity" from the member-centre button,
     * so it opens the account tab. Without these extras the tab stays dflt.
     */
    private int getTab(Intent intent, int dflt) {
        if (intent.hasExtra("fragid")) {
            int tab = intent.getIntExtra("fragid", dflt);
            return tab >= 0 && tab < TAGS.length ? tab : dflt;
        } else if (intent.hasExtra("CartActivity")) {
            return 0;
        } else if (intent.hasExtra("PaySuccessActivity")) {
            return 2;
        }
        return dflt;
    }

    @Override
    public void onTabChanged(String tabId) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (String tag : TAGS) {
            Fragment f = fm.findFragmentByTag(tag);
            if (tag.equals(tabId)) {
                if (f == null) {
                    ft.add(R.id.mimo_content, newFragment(tag), tag);
                } else {
                    ft.show(f);
                }
            } else if (f != null && !f.isHidden()) {
                ft.hide(f);
            }
        }
        // Committed at once, so that a second call for the same tab finds the fragment added.
        ft.commitNow();
        mTabButtons.check(BUTTONS[mTabhost.getCurrentTab()]);
        findViewById(R.id.managerPrint).setVisibility(TAGS[0].equals(tabId) ? View.VISIBLE : View.GONE);
        findViewById(R.id.mRightBtn).setVisibility(TAGS[2].equals(tabId) ? View.VISIBLE : View.GONE);
    }

    private Fragment newFragment(String tag) {
        if (TAGS[0].equals(tag)) {
            return new HomeFragment();
        } else if (TAGS[1].equals(tag)) {
            return new MyWorksFragment();
        }
        return new OrderFragment();
    }
}
