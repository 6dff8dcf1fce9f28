package com.prirarix.whistle.common.app;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Robolectric's test application: primes ARouter's scan cache, since there is no dex to scan, and
 * points ARouter at this test's application, since its static state outlives the tests of a
 * sandbox while its init runs only once.
 */
public class TestWhistleApplication extends WhistleApplication {
    @Override
    public void onCreate() {
        getSharedPreferences("SP_AROUTER_CACHE", MODE_PRIVATE).edit()
                .putStringSet("ROUTER_MAP", new HashSet<>(Arrays.asList(
                        "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi",
                        "com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi",
                        "com.alibaba.android.arouter.routes.ARouter$$Root$$app")))
                .putString("LAST_VERSION_NAME", "6.4.0").putInt("LAST_VERSION_CODE", 1).commit();
        super.onCreate();
        try {
            Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
            context.setAccessible(true);
            context.set(null, this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
