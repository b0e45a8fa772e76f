/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.welmelin.iQ;

public final class Manifest {

    public static final class permission {

        public static final String MAPS_RECEIVE = "com.welmelin.iQ.permission.MAPS_RECEIVE";
    }
}
