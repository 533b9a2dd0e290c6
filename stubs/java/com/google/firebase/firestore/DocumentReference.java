/*
 * Stand-in for Cloud Firestore (com.google.firebase.firestore.DocumentReference): not that
 * library's code, written from this app's calls. set() keeps a copy of the fields in memory;
 * getData() (for tests) gives them back, or null while nothing was written.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {

    private final String id;
    private Map<String, Object> data;

    DocumentReference(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    // Replaces the whole document, as set() without merge options does.
    public Task<Void> set(Map<String, Object> data) {
        synchronized (this) {
            this.data = new HashMap<>(data);
        }
        return Tasks.forResult(null);
    }

    public synchronized Map<String, Object> getData() {
        return data == null ? null : new HashMap<>(data);
    }
}
