/*
 * Two-tab payment screen: tab 0 holds CollectionCodeCashFragment ("现金支付") and tab 1 holds
 * CollectionCodeQRCodeFragment ("二维码"). setupWithViewPager ties the tabs to the pager, taking
 * their titles from getPageTitle. Each fragment receives the activity's intent extras as its
 * arguments.
 */
package pr.platerecognization;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.briritor.pr.platerecognization.R;

import com.google.android.material.tabs.TabLayout;
import com.kingja.mylibrary.base.BaseActivity;

public class CollectionCodeActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager vpCollection;
    /**
     * Intent extras, read before the adapter exists so each new fragment gets them. If the intent
     * carries no extras this is null, and the fragments get null arguments.
     */
    Bundle bundle;

    @Override
    protected void initViewAndData() {
        bundle = getIntent().getExtras();
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        vpCollection = (ViewPager) findViewById(R.id.vpCollection);
        CollectionPagerAdapter adapter = new CollectionPagerAdapter(getSupportFragmentManager());
        vpCollection.setAdapter(adapter);
        tabLayout.setupWithViewPager(vpCollection);

    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_code;
    }

    class CollectionPagerAdapter extends FragmentPagerAdapter {
        public CollectionPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Any position other than 1 yields the cash fragment; with a count of 2 that is
            // position 0.
            if (position == 1) {
                fragment = new CollectionCodeQRCodeFragment();
            } else {
                fragment = new CollectionCodeCashFragment();

            }
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the two branches in getItem and getPageTitle.
            return 2;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "现金支付";
            } else {
                return "二维码";
            }
        }
    }
}
