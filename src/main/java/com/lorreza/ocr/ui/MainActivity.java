/*
 * Home screen that hosts three pages in a ViewPager driven by a BottomNavigationView and starts
 * up-front work. onCreate binds the views and adapter first, then runs initData and initAd.
 * initData schedules a delayed copy of the share image, calls the downladActionSwitch methods of
 * AdChangeFileUtil, AdControlFileUtil and AdShowFileUtil, and refreshes AdCountControl. When
 * AdShowFileUtil calls back, each BaseFragment page is refreshed. Navigation taps move the pager
 * and page changes move the menu check mark, one direction each. Permission results with request
 * code 0 rerun initData when all are granted and are forwarded to every fragment.
 */
package com.lorreza.ocr.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreza.ocr.BaseActivity;
import com.lorreza.ocr.Myapp;
import com.lorreza.ocr.R;
import com.lorreza.ocr.ad.AdChangeFileUtil;
import com.lorreza.ocr.ad.AdControlFileUtil;
import com.lorreza.ocr.ad.AdCountControl;
import com.lorreza.ocr.ad.AdShowFileUtil;
import com.lorreza.ocr.ad.DYInteractionAd;
import com.lorreza.ocr.adapter.HomeBottomAdapter;
import com.lorreza.ocr.fragment.BaseFragment;
import com.lorreza.ocr.util.UiUtil;
import com.lorreza.ocr.view.CommonDialog;

import java.io.File;
import java.util.List;

public class MainActivity extends BaseActivity{

    private BottomNavigationView bottomNavigationView;
    private ViewPager viewPager;
    private MenuItem menuItem;
    CommonDialog mDownAppDialog;
    /**
     * Set only when the interaction ad is loaded; null otherwise, which onDestroy checks.
     */
    private DYInteractionAd dyInteractionAd;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dyInteractionAd!=null){
            dyInteractionAd.destroyAd();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        initView();
        // Must follow initView, because initData posts work on viewPager, which initView binds.
        initPermission();
    }

    private void initPermission() {
        initData();
        initAd();
    }

    private void initAd() {
        // The ad is loaded only when UiUtil.isMoreTwoDay() returns true, leaving dyInteractionAd
        // null otherwise.
        if (UiUtil.isMoreTwoDay()){
            dyInteractionAd=new DYInteractionAd();
            dyInteractionAd.loadAd(this);
        }
    }

    private void startShowDownDialog(){
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                if (!UiUtil.checkPackInfo(MainActivity.this,"com.lorreza.litterhelper")){
                    showDownAppDialog();
                }
            }
        },5000);
    }

    private void showDownAppDialog() {
        try {
            mDownAppDialog = new CommonDialog(this);
            View contentView = LayoutInflater.from(this).inflate(R.layout.two_button_dialog, null);
            Button confirm = (Button)contentView.findViewById(R.id.confirm_button);
            View cancel =contentView.findViewById(R.id.cancel_button);
            TextView content = (TextView)contentView.findViewById(R.id.main_text);
            content.setText(R.string.download_content);
            confirm.setText(R.string.download_str);
            confirm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mDownAppDialog.dismiss();
                    try {
                        String url = "http://m.pp.cn/detail.html?appid=8125211&ch_src=pp_dev&ch=default";
                        if ("huawei".equals(UiUtil.getChannelName(MainActivity.this))){
                            url = "https://appgallery.huawei.com/#/app/C103264819";
                        }

                        Uri uri = Uri.parse(url); // url为你要链接的地址
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (Exception e) {
                        Toast.makeText(MainActivity.this,"请确认你的手机安装了浏览器",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mDownAppDialog.dismiss();
                }
            });

            mDownAppDialog.setContentView(contentView);
            mDownAppDialog.setCanceledOnTouchOutside(true);
            mDownAppDialog.setCancelable(true);
            mDownAppDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0 is handled here; other codes get nothing beyond the superclass call.
        if (requestCode== 0){
            // initData already ran from onCreate, so a full grant runs the copy, the downloads and
            // the refresh a second time.
            boolean hasAllGranted = UiUtil.hasAllPermissionsGranted(grantResults);
            if (hasAllGranted){
                //获得所有权限
                initData();
            }
            // The tools page asks through this activity, so its answer is handed on to the pages.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    private void showDown(){
        if (UiUtil.isMoreTwoDay1()){
            startShowDownDialog();
        }
    }

    private void initData() {
        // The 2000 ms delay runs the image copy on the main thread through the pager's handler,
        // after start-up has finished.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                copyFile(R.drawable.share_img,"shareimg.jpg");
            }
        },2000);

        AdChangeFileUtil.downladActionSwitch();
        AdControlFileUtil.downladActionSwitch();
        AdCountControl.refresh();
        AdShowFileUtil.downladActionSwitch(new AdShowFileUtil.NewsCallback() {
            @Override
            public void refreshGrid() {
                // Pages that are not BaseFragment are skipped, and an empty fragment list
                // refreshes nothing.
                if (getSupportFragmentManager().getFragments()!=null && getSupportFragmentManager().getFragments().size()>0){
                    List<Fragment> fragments= getSupportFragmentManager().getFragments();
                    for (Fragment mFragment:fragments){
                        if (mFragment instanceof BaseFragment){
                            ((BaseFragment)mFragment).refresh();
                        }
                    }

                }

            }
        });
    }

    // Rewrites the share image when it is missing or older than 48 hours
    private void copyFile(int resid, String fileName){
        String sharePath = UiUtil.getSdPath(this)+"/ocr/share/";
        File file=new File(sharePath,fileName);
        // 3600*48*1000 is 172,800,000 ms, which fits in an int. With no stored COPY_TIME the
        // default 0 makes the difference huge, so the first run always copies.
        if (!file.exists() || System.currentTimeMillis()-Myapp.mSettings.getLong(Myapp.COPY_TIME,0)>3600*48*1000){
            Bitmap bitmap= BitmapFactory.decodeResource(getResources(),resid);
            UiUtil.saveBitmap(this,bitmap,sharePath,fileName, Bitmap.CompressFormat.JPEG,100,true);
            // commit writes synchronously on the main thread, and the next check measures the 48
            // hours from this moment.
            Myapp.mSettings.edit().putLong(Myapp.COPY_TIME,System.currentTimeMillis()).commit();
        }
    }

    private void initView(){
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        bottomNavigationView=(BottomNavigationView)findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Menu items map to pages 0, 1 and 2, matching the adapter's page order.
                switch (item.getItemId()) {
                    case R.id.item_loupe:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.item_market:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.item_my:
                        viewPager.setCurrentItem(2);
                        break;
                }
                // Returning false tells BottomNavigationView not to mark the item selected itself;
                // onPageSelected sets the check mark once the pager moves.
                return false;
            }
        });
        // A limit of 3 is at least the number of pages, so every page's fragment stays created
        // once built.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Before any change menuItem is null, so the item checked by default, item 0, is
                // unchecked instead.
                if (menuItem!=null){
                    menuItem.setChecked(false);
                }else {
                    bottomNavigationView.getMenu().getItem(0).setChecked(false);
                }
                // The page position indexes the menu directly, so menu order and page order must
                // stay the same.
                menuItem = bottomNavigationView.getMenu().getItem(position);
                menuItem.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setupViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        HomeBottomAdapter adapter=new HomeBottomAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onBackPressed() {
        // Back press finishes this activity directly instead of running the default handling.
        finish();
    }
}
