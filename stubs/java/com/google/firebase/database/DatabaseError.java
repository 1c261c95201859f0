/*
 * Stand-in for the Firebase Realtime Database client's DatabaseError. The in-memory tree never
 * refuses a read, so nothing creates one; listeners still take it as their cancel argument.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
