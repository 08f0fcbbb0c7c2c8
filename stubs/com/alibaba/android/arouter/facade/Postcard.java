// Stand-in for ARouter's Postcard (com.alibaba.android.arouter): a path with its extras, started by navigation().
package com.alibaba.android.arouter.facade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;

public final class Postcard {
    private final String path;
    private final Bundle extras = new Bundle();

    public Postcard(String path) {
        this.path = path;
    }

    public Postcard withString(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    /** Starts the activity that carries this path, from the application (a new task, as ARouter does without a context). */
    public Object navigation() {
        Context context = ARouter.context();
        Class<?> target = ARouter.getInstance().routeOf(path);
        if (context == null || target == null) {
            Log.w("ARouter", "There's no route matched: path = [" + path + "]");
            return null;
        }
        Intent intent = new Intent(context, target).putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return null;
    }
}
