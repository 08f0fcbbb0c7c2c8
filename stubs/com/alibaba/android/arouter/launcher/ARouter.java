// Stand-in for ARouter (com.alibaba.android.arouter.launcher): init() maps each @Route(path) to the manifest's activity
// that carries it, read through the package manager; build(path) gives the Postcard that starts it.
package com.alibaba.android.arouter.launcher;

import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.HashMap;
import java.util.Map;

public final class ARouter {
    private static final ARouter INSTANCE = new ARouter();
    private static Application application;
    private final Map<String, Class<?>> routes = new HashMap<>();

    public static void init(Application app) {
        application = app;
        INSTANCE.routes.clear();
        try {
            ActivityInfo[] activities = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo info : activities) {
                try {
                    // Only activities in the manifest get routes here; ARouter also routes
                    // @Route-annotated fragments and services, which no manifest lists.
                    Route route = Class.forName(info.name).getAnnotation(Route.class);
                    if (route != null) INSTANCE.routes.put(route.path(), Class.forName(info.name));
                } catch (ClassNotFoundException e) {
                    Log.w("ARouter", "activity not in the build: " + info.name);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ARouter getInstance() {
        return INSTANCE;
    }

    public static Context context() {
        return application;
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }

    public Class<?> routeOf(String path) {
        return routes.get(path);
    }
}
