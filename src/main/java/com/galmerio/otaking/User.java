/*
 * Holds a single constant admin flag, IS_ADMIN, set to false.
 */
package com.galmerio.otaking;

public class User {
    public static final boolean IS_ADMIN = false;

}
