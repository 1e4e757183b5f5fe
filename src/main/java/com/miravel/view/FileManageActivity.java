/*
 * Shows two tabs bound to a ViewPager, the first listing images and the second listing videos.
 * Both fragments are built once in onCreate and served by position through an inner
 * FragmentPagerAdapter. Tab titles come from titleId at the same position, so the two lists must
 * stay in the same order and have equal length.
 */
package com.miravel.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.miravel.R;

import java.util.ArrayList;

public class FileManageActivity extends AppCompatActivity {

    public static void start(Context context) {
        Intent starter = new Intent(context, FileManageActivity.class);
        context.startActivity(starter);
    }

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private ArrayList<Fragment> mFragments;
    private MyAdapter mAdapter;
    /**
     * Indexed by page position alongside mFragments: index 0 titles the image page and 1 the video
     * page.
     */
    private int[] titleId = new int[]{R.string.picture, R.string.video};


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manage);
        mFragments = new ArrayList<>();
        mFragments.add(ImageListFragment.newInstance());
        mFragments.add(VideoListFragment.newInstance());

        mTabLayout = (TabLayout) findViewById(R.id.tab);
        mViewPager = (ViewPager) findViewById(R.id.vp_content);
        mAdapter = new MyAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // Builds one tab for each adapter page and takes its label from getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position beyond titleId's two entries would throw here.
            return getResources().getString(titleId[position]);
        }
    }


}
