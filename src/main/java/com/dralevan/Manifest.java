package com.dralevan;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name uses the com.dralevan.sunstartv prefix, not the Java package com.dralevan.
         */
        public static final String C2D_MESSAGE = "com.dralevan.sunstartv.permission.C2D_MESSAGE";
    }
}
