/*
 * Keeps one shared manager whose DatabaseHelper is built from the first Context given to
 * initialize; later calls keep that helper and ignore their Context.
 */
package com.velrevan.jdlite.contactreading;

import android.content.Context;

public final class ContactDatabaseManager {
    static ContactDatabaseManager instance = null;
    DatabaseHelper databaseHelper;

    private ContactDatabaseManager(Context context) {
        databaseHelper = new DatabaseHelper(context);

    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new ContactDatabaseManager(context);
        }
    }

}
