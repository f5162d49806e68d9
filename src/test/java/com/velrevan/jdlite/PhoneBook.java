package com.velrevan.jdlite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** The phone's contacts provider (authority com.android.contacts) with the rows a test adds. */
public class PhoneBook extends ContentProvider {
    /** {contact id, display name, number, email or null} */
    public static final List<String[]> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Columns named in the projection are filled; unknown columns get null. With no
        // projection, id, name and data1 are returned.
        String[] columns = projection != null ? projection : new String[]{"contact_id", "display_name", "data1"};
        MatrixCursor cursor = new MatrixCursor(columns);
        String path = uri.getPath();
        for (String[] row : rows) {
            // Selection, arguments and sort order are ignored; only the URI path picks the rows.
            boolean emails = path.endsWith("/emails");
            // "/emails" returns only rows that have an email. "/phones" returns every row. Any
            // other path must end in the contact id.
            if ((emails && row[3] == null) || (!emails && !path.endsWith("/phones") && !path.endsWith("/" + row[0]))) {
                continue;
            }
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // data1 holds the email for the email path, otherwise the number.
                values[i] = columns[i].equals("contact_id") ? row[0] : columns[i].equals("display_name") ? row[1]
                        : columns[i].equals("data1") ? (emails ? row[3] : row[2]) : null;
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
