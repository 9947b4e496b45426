/*
 * Launch screen that synchronously asks the splash component for its fragment and adds it to the
 * content view, on first start only; after recreation the fragment manager restores it.
 */
package com.pack.web.component.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.billy.cc.core.component.CC;

/**
 * 启动页：显示 splash 组件给出的倒计时页面
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Fragment splash = CC.obtainBuilder("splash")
                    .setActionName("getSplashFragment")
                    .build().call().getDataItemWithNoKey();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, splash).commit();
        }
    }
}
