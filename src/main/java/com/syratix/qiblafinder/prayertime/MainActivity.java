/*
 * Builds the main screen: a toolbar with a fixed label, an ad banner, and a pager with two tabs
 * that both hold FragmentHome, one given the prayer-time layout and one the qibla layout. The tab
 * icons are dimmed to mark the unselected tab, and a header icon opens a rate dialog that links to
 * the store page. setupViewPager must run before tabLayout.setupWithViewPager, and that before
 * setupTabIcons, because each step needs what the previous one created.
 */
package com.syratix.qiblafinder.prayertime;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.syratix.qiblafinder.prayertime.customview.SmoothViewPager;

public class MainActivity extends AppCompatActivity {

    SmoothViewPager smoothViewPager;
    TabLayout tabLayout;
    Toolbar toolbar;
    AdapterTabMenu adapterTabMenu;
    /**
     * Icons in tab order: index 0 is the prayer-time tab and index 1 the qibla tab.
     */
    private int[] tabIcons = {
            R.drawable.icon_prayertime_tabbar,
            R.drawable.icon_qiblalocator_tabbar
    };

    AdView mAdView;
    AdRequest adRequest;

    ImageView imageRateUs;

    /**
     * Kept so the anonymous dialog callback can reach the activity, where this would mean the
     * callback.
     */
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdConnector.showHomeAdmob();
        setContentView(R.layout.activity_main);

        mAdView = (AdView) findViewById(R.id.adViewHome);
        // The request is built once here and loaded on every onResume.
        adRequest = new AdRequest.Builder().build();

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolLabel = (TextView) toolbar.findViewById(R.id.toolLabel);
        toolLabel.setText(getString(R.string.homepage));
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        tabLayout = (TabLayout) findViewById(R.id.tabLayoutHome);
        smoothViewPager = (SmoothViewPager) findViewById(R.id.viewpagerHome);
        smoothViewPager.setScrollDurationFactor(2);

        setupViewPager();

        // setupWithViewPager creates the tabs from the adapter's pages, so the adapter must
        // already be set.
        tabLayout.setupWithViewPager(smoothViewPager);

        setupTabIcons();

        imageRateUs = (ImageView) findViewById(R.id.icon_rate_us);
        imageRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRateDialog();
            }
        });

    }

    private void showRateDialog() {

        MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                .title(getString(R.string.titleVote))
                .content(getString(R.string.contentVote))
                .positiveText(getString(R.string.yes))
                .positiveColorRes(R.color.stGreen)
                .neutralText(getString(R.string.rememberLater))
                .neutralColorRes(R.color.stLightGray)
                .cancelable(true)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        // Points at the store page for this app's own package name.
                        Uri marketUri = Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName());
                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
                        try {
                            startActivity(myAppLinkToMarket);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        // The neutral button does nothing beyond the base callback.
                        super.onNeutral(dialog);
                    }
                })
                .build();
        materialDialog.show();

    }

    private void setupTabIcons() {
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);

        // Alpha runs 0 to 255, so 125 is about half; the second tab starts dimmed because the
        // pager opens on page 0.
        tabLayout.getTabAt(1).getIcon().setAlpha(125);

    }

    private void setupViewPager() {
        adapterTabMenu = new AdapterTabMenu(getSupportFragmentManager());

        // Page order sets tab order, so position 0 is the prayer-time layout and 1 the qibla
        // layout, matching tabIcons and onPageSelected.
        adapterTabMenu.addFragment(FragmentHome.newInstance(R.layout.fragment_ezan), getString(R.string.prayTimes));
        adapterTabMenu.addFragment(FragmentHome.newInstance(R.layout.fragment_kible), getString(R.string.qiblaFinder));

        smoothViewPager.setAdapter(adapterTabMenu);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads the banner again on each resume using the same request.
        mAdView.loadAd(adRequest);
        smoothViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Marks the selected tab with full alpha and dims the other one to 125.
                switch (position) {

                    case 0:
                        tabLayout.getTabAt(0).getIcon().setAlpha(255);
                        tabLayout.getTabAt(1).getIcon().setAlpha(125);
                        break;
                    case 1:
                        tabLayout.getTabAt(1).getIcon().setAlpha(255);
                        tabLayout.getTabAt(0).getIcon().setAlpha(125);
                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
