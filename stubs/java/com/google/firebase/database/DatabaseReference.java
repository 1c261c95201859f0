/*
 * Stand-in for the Firebase Realtime Database client's DatabaseReference: writes go into the
 * in-memory tree of FirebaseDatabase and complete at once.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, 0, 0);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(database, FirebaseDatabase.split(this.path, path));
    }

    /** A child with a new unique key that sorts after every key that push made before. */
    public DatabaseReference push() {
        return child(database.nextPushId());
    }

    public Task<Void> setValue(Object value) {
        database.set(path, value);
        return Tasks.forResult(null);
    }
}
