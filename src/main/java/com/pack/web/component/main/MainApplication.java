/*
 * Application that, in BaseApplication's onCreateBefore hook, sets CC's JSON parameter converter
 * and registers each feature component; the other two hooks do nothing here.
 */
package com.pack.web.component.main;

import com.billy.cc.core.component.CC;
import com.pack.web.basic.BaseApplication;
import com.pack.web.basic.GsonParamConverter;
import com.pack.web.component.app.AppComponent;
import com.pack.web.component.general.GeneralComponent;
import com.pack.web.component.jsbridge.WebComponent;
import com.pack.web.component.location.LocationComponent;
import com.pack.web.component.scancode.ScanCodeComponent;
import com.pack.web.component.splash.SplashComponent;
import com.pack.web.component.storage.LocalDataComponent;
import com.pack.web.component.ui.UiComponent;

/**
 * 应用入口：把各组件和 JSON 转换器交给 CC
 */
public class MainApplication extends BaseApplication {

    @Override
    protected void onCreateBefore() {
        // A component that is not registered cannot be reached by name. MainActivity's call to
        // splash and MainComponent's call to web both depend on registrations made here.
        CC.setParamJsonConverter(new GsonParamConverter());
        CC.registerComponent(new AppComponent());
        CC.registerComponent(new UiComponent());
        CC.registerComponent(new GeneralComponent());
        CC.registerComponent(new LocalDataComponent());
        CC.registerComponent(new LocationComponent());
        CC.registerComponent(new ScanCodeComponent());
        CC.registerComponent(new SplashComponent());
        CC.registerComponent(new WebComponent());
        CC.registerComponent(new MainComponent());
    }

    @Override
    protected void onCreateOnMainProcess() {
    }

    @Override
    protected void onCreateEnd() {
    }
}
