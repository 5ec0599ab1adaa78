/*
 * Shows parking-lot revenue records for one period in five swipeable tabs, each a
 * PerformanceFragment filtered by payment category. initViewAndData reads the period code from the
 * launching intent and sets the screen title from it, then builds the pager. The adapter reads
 * that same code from mRemarks when it creates each fragment, so the code must be set before the
 * adapter exists.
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

/**
 * 车场业绩
 */
public class PerformanceActivity extends BaseActivity {
    private ViewPager vpPerformance;
    private final String[] titleArray = {"全部", "线上支付", "现金支付", "免费停车", "未支付"};
    /**
     * Period code forwarded to every fragment; stays "1" (today) when the intent carries no extras
     * at all.
     */
    private String mRemarks = "1";

    @Override
    protected void initViewAndData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Extras without a "remark" key give "". That still titles the screen as today, but ""
            // rather than "1" is passed on to the fragments.
            mRemarks = extras.getString("remark", "");
            switch (mRemarks) {
                case "1":
                    setTitle("今日业绩");
                    break;
                case "2":
                    setTitle("本月业绩");
                    break;
                case "3":
                    setTitle("上月业绩");
                    break;
                default:
                    setTitle("今日业绩");
                break;
            }
        } else {
            setTitle("今日业绩");
        }

        vpPerformance = (ViewPager) findViewById(R.id.vpPerformance);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // A limit equal to the tab count keeps all five pages alive, so each tab's fragment is
        // created and loads once instead of being rebuilt when swiped away.
        vpPerformance.setOffscreenPageLimit(titleArray.length);
        vpPerformance.setAdapter(new PerformancePagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(vpPerformance);


    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_performance;
    }

    class PerformancePagerAdapter extends FragmentPagerAdapter {

        public PerformancePagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            String type;
            // Position 0 ("all") sends an empty type. Positions 1 to 4 send the code for the tab
            // titled at the same index in titleArray, e.g. position 4 "未支付" sends "8".
            switch (position) {
                case 1:
                    type = "3";
                    break;
                case 2:
                    type = "4";
                    break;
                case 3:
                    type = "5";
                    break;
                case 4:
                    type = "8";
                    break;
                default:
                    type = "";
                    break;
            }
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            bundle.putString("remarks", mRemarks);
            PerformanceFragment fragment = new PerformanceFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return titleArray.length;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titleArray[position];
        }
    }
}
