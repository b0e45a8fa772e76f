// Stand-in for Google Play services' Api: names an API a client is built with (stubs/, see README).
package com.google.android.gms.common.api;

public class Api {
}
