/*
 * Shows notification messages in three tabs: all, entry and exit. Each tab is a
 * MessageListFragment in a ViewPager bound to the TabLayout, and the tab labels come from
 * titleArray through getPageTitle.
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

public class MessageListActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager vpMessage;
    /**
     * The order must match the index each fragment receives: 0 is all, 1 is entry and 2 is exit.
     */
    private String[] titleArray = {"全部", "入场", "出场"};

    @Override
    protected void initViewAndData() {
        setTitle("通知消息");
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        vpMessage = (ViewPager) findViewById(R.id.vpMessage);
        // With three pages and a limit of 3, every page stays retained once it has been created.
        vpMessage.setOffscreenPageLimit(3);
        MessagePagerAdapter adapter = new MessagePagerAdapter(getSupportFragmentManager());
        vpMessage.setAdapter(adapter);
        tabLayout.setupWithViewPager(vpMessage);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_message;
    }

    class MessagePagerAdapter extends FragmentPagerAdapter {

        public MessagePagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int i) {
            // The page position is passed as the "index" argument, which MessageListFragment maps
            // to its message filter.
            MessageListFragment fragment = new MessageListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("index", i);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titleArray[position];
        }

        @Override
        public int getCount() {
            // Fixed at 3 to match the length of titleArray.
            return 3;
        }


    }
}
