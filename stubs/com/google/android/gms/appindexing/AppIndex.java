// Stand-in for Google Play services' app indexing API (stubs/, see README).
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public class AppIndex {

    public static final Api API = new Api();
}
