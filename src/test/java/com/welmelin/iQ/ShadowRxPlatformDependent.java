package com.welmelin.iQ;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * RxJava reads android.os.Build.VERSION through the JVM's class loader, whose copy of Build can't
 * initialise here (native code); on a phone that loader holds the app's Build, which here is the
 * sandbox's.
 */
@Implements(className = "rx.internal.util.PlatformDependent", isInAndroidSdk = false)
public class ShadowRxPlatformDependent {

    @Implementation
    protected static ClassLoader getSystemClassLoader() {
        return android.os.Build.class.getClassLoader();
    }
}
