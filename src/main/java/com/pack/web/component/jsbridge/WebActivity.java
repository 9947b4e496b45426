/*
 * Hosts one WebFragment built from the intent's url, title and hasHeader string extras, and
 * forwards back presses and handler calls to it.
 */
package com.pack.web.component.jsbridge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pack.web.component.R;

/**
 * 显示 WebFragment 的页面：extras url、title、hasHeader
 */
public class WebActivity extends AppCompatActivity {
    private WebFragment webFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_activity_web);
        // The fragment is created only on a first start; after recreation the fragment manager has
        // already restored it, so it is looked up in the container instead of a second copy being
        // added.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            webFragment = WebFragment.newInstance(intent.getStringExtra("url"),
                    intent.getStringExtra("title"), intent.getStringExtra("hasHeader"));
            getSupportFragmentManager().beginTransaction().add(R.id.container, webFragment).commit();
        } else {
            webFragment = (WebFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    /**
     * Relies on onCreate having set webFragment, which both of its branches do.
     */
    public void callHandler(String actionName, String data, WVJBWebViewClient.WVJBResponseCallback callback) {
        webFragment.callHandler(actionName, data, callback);
    }

    /**
     * 返回键：网页能后退则后退，否则关闭
     */
    @Override
    public void onBackPressed() {
        // When goBack returns false, the default back handling closes the activity.
        if (!webFragment.goBack()) {
            super.onBackPressed();
        }
    }
}
