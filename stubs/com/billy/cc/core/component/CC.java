/*
 * Stand-in for the CC component library (com.billy.cc), which no registry serves here: written from this
 * project's calls. The real library found its components with a build plugin; here the app's start
 * registers them. A call runs the named component's onCall and ends with the first result sent for it.
 */
package com.billy.cc.core.component;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CC {
    /** How long a synchronous call waits for a result that its component sends later. */
    private static final long SYNC_TIMEOUT_MS = 2000;
    private static final Map<String, IComponent> COMPONENTS = new ConcurrentHashMap<>();
    private static final Map<String, CC> RUNNING = new ConcurrentHashMap<>();
    private static final AtomicInteger CALL_INDEX = new AtomicInteger();
    private static Application application;
    static IParamJsonConverter paramJsonConverter;

    private final String componentName;
    private final String actionName;
    private final Context context;
    private final Map<String, Object> params;
    private final String callId;
    private final CountDownLatch resultLatch = new CountDownLatch(1);
    private CCResult result;
    private IComponentCallback callback;

    private CC(Builder builder) {
        componentName = builder.componentName;
        actionName = builder.actionName;
        context = builder.context;
        params = builder.params;
        callId = componentName + ":" + CALL_INDEX.incrementAndGet();
    }

    /**
     * showDebugLog and enableRemoteCC are ignored in this stub; CC itself uses them to turn on its
     * debug log and calls across apps.
     */
    public static void init(Application app, boolean showDebugLog, boolean enableRemoteCC) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static void registerComponent(IComponent component) {
        COMPONENTS.put(component.getName(), component);
    }

    public static void setParamJsonConverter(IParamJsonConverter converter) {
        paramJsonConverter = converter;
    }

    public static Builder obtainBuilder(String componentName) {
        return new Builder(componentName);
    }

    /**
     * Ends the call with that id; only its first result counts.
     */
    public static void sendCCResult(String callId, CCResult result) {
        CC cc = RUNNING.remove(callId);
        if (cc != null) {
            cc.finish(result);
        }
    }

    public Context getContext() {
        return context != null ? context : application;
    }

    public String getCallId() {
        return callId;
    }

    public String getActionName() {
        return actionName;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    @SuppressWarnings("unchecked")
    public <T> T getParamItem(String key) {
        return (T) params.get(key);
    }

    /**
     * @return the value, or the default when it is absent or not of the default's type
     */
    @SuppressWarnings("unchecked")
    public <T> T getParamItem(String key, T defaultValue) {
        Object value = params.get(key);
        if (value == null || (defaultValue != null && !defaultValue.getClass().isInstance(value))) {
            return defaultValue;
        }
        return (T) value;
    }

    /**
     * Runs the call and waits for its result.
     */
    public CCResult call() {
        start();
        try {
            if (!resultLatch.await(SYNC_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                RUNNING.remove(callId);
                finish(CCResult.error(CCResult.CODE_ERROR_TIMEOUT, "timeout"));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            RUNNING.remove(callId);
            finish(CCResult.error(CCResult.CODE_ERROR_TIMEOUT, "interrupted"));
        }
        return result;
    }

    /**
     * Runs the call; its result goes to the callback on the main thread.
     */
    public void callAsyncCallbackOnMainThread(IComponentCallback callback) {
        this.callback = callback;
        start();
    }

    private void start() {
        final IComponent component = COMPONENTS.get(componentName);
        if (component == null) {
            finish(CCResult.error(CCResult.CODE_ERROR_NO_COMPONENT_FOUND, "no component: " + componentName));
            return;
        }
        RUNNING.put(callId, this);
        Boolean onMain = component instanceof IMainThread
                ? ((IMainThread) component).shouldActionRunOnMainThread(actionName, this) : null;
        if (Boolean.TRUE.equals(onMain) && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    runOnCall(component);
                }
            });
        } else {
            runOnCall(component);
        }
    }

    private void runOnCall(IComponent component) {
        boolean later = component.onCall(this);
        if (!later && RUNNING.remove(callId) != null) {
            finish(CCResult.error(CCResult.CODE_ERROR_CALLBACK_NOT_INVOKED, "no result sent"));
        }
    }

    private void finish(final CCResult ccResult) {
        synchronized (this) {
            if (result != null) {
                return;
            }
            result = ccResult;
        }
        resultLatch.countDown();
        if (callback != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                callback.onResult(this, ccResult);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(CC.this, ccResult);
                    }
                });
            }
        }
    }

    public static class Builder {
        private final String componentName;
        private String actionName;
        private Context context;
        private final Map<String, Object> params = new HashMap<>();

        private Builder(String componentName) {
            this.componentName = componentName;
        }

        public Builder setActionName(String actionName) {
            this.actionName = actionName;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder addParam(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public Builder addParams(Map<String, Object> map) {
            if (map != null) {
                params.putAll(map);
            }
            return this;
        }

        public Builder setParams(Map<String, Object> map) {
            params.clear();
            return addParams(map);
        }

        public CC build() {
            return new CC(this);
        }
    }
}
