/*
 * Holds the app's custom push-message permission name as a constant in a nested permission class.
 */
package com.normevo.wwbapp;

public final class Manifest {

    public static final class permission  {
        public static final String JPUSH_MESSAGE = "com.normevo.wwbapp.permission.JPUSH_MESSAGE";
    }

}
