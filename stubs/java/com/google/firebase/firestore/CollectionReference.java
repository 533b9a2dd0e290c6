/*
 * Stand-in for Cloud Firestore (com.google.firebase.firestore.CollectionReference): not that
 * library's code, written from this app's calls. listDocuments() is for tests: the documents that
 * hold data, in the order they were first written.
 */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CollectionReference {

    private final Map<String, DocumentReference> documents = new LinkedHashMap<>();

    CollectionReference() {
    }

    public synchronized DocumentReference document(String documentPath) {
        DocumentReference document = documents.get(documentPath);
        if (document == null) {
            document = new DocumentReference(documentPath);
            documents.put(documentPath, document);
        }
        return document;
    }

    public synchronized List<DocumentReference> listDocuments() {
        List<DocumentReference> written = new ArrayList<>();
        for (DocumentReference document : documents.values()) {
            if (document.getData() != null) {
                written.add(document);
            }
        }
        return written;
    }
}
