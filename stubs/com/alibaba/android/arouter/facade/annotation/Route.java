// Stand-in for ARouter's @Route (com.alibaba.android.arouter). The served ARouter finds its routes by scanning the
// installed APK's dex files, which Robolectric has not; this stand-in's ARouter reads the annotation at run time.
package com.alibaba.android.arouter.facade.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Route {
    String path();
}
