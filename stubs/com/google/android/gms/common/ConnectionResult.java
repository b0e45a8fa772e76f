// Stand-in for Google Play services' ConnectionResult: why a connection failed (stubs/, see README).
package com.google.android.gms.common;

public class ConnectionResult {
}
