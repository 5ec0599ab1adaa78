/*
 * Lists payment records in two tabs, unpaid then paid, each a PaymentListFragment given its
 * "status" argument, and opens ArrearsActivity from tvArrears. After the screen has paused once,
 * every later resume makes both lists refresh, so changes made on other screens appear on return.
 */
package pr.platerecognization;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.briritor.pr.platerecognization.R;

import com.google.android.material.tabs.TabLayout;
import com.kingja.mylibrary.adapter.AdapterUtil;
import com.kingja.mylibrary.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PaymentActivity extends BaseActivity {


    private TabLayout tabLayout;
    private ViewPager vpPayment;
    private List<PaymentListFragment> paymentListFragments;
    /**
     * Request code for ArrearsActivity; no result is read here, and onResume does the refreshing.
     */
    private final int REQUEST_CODE_CREATE = 1991;
    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_payment;
    }
    @Override
    protected void initViewAndData() {
        findViewById(R.id.tvArrears).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToForResult(ArrearsActivity.class, REQUEST_CODE_CREATE);
            }
        });
        paymentListFragments = new ArrayList<>();
        // Must match getCount, which returns 2; changing the number of tabs means changing both.
        int statuses=2;
        for (int i = 0; i < statuses; i++) {
            Bundle bundle = new Bundle();
            // Tab 0 asks for status "1" and tab 1 for status "0", matching the titles "未支付" and
            // "已支付" in getPageTitle.
            bundle.putString("status", i == 0 ? "1":"0");
            // After a recreation the pager shows the fragments the manager restored, under
            // FragmentPagerAdapter's tags, so the list holds those.
            PaymentListFragment fragment = (PaymentListFragment) getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.vpPayment + ":" + i);
            if (fragment == null) {
                fragment = new PaymentListFragment();
                fragment.setArguments(bundle);
            }
            paymentListFragments.add(fragment);
        }
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        vpPayment = (ViewPager) findViewById(R.id.vpPayment);
        // Keeps both fragments attached, so doRefresh in onResume reaches each of them.
        vpPayment.setOffscreenPageLimit(2);
        PaymentPagerAdapter paymentPagerAdapter = new PaymentPagerAdapter(getSupportFragmentManager());
        vpPayment.setAdapter(paymentPagerAdapter);
        tabLayout.setupWithViewPager(vpPayment);


    }
    class PaymentPagerAdapter extends FragmentPagerAdapter {

        public PaymentPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return paymentListFragments.get(position);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "未支付" : "已支付";
        }

    }
    private boolean isJump = false;

    @Override
    protected void onPause() {
        super.onPause();
        // Set on the first pause and never cleared, so the first onResume after creation skips the
        // refresh while every later one refreshes.
        isJump = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isJump) return;
        if (AdapterUtil.isListNotEmpty(paymentListFragments)) {
            for (PaymentListFragment fragment : paymentListFragments) {
                // Each fragment starts its own refresh, which reloads its list from page state
                // kept by the base class.
                fragment.doRefresh();
            }
        }
    }
}
