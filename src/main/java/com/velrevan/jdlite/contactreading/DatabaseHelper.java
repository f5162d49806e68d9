package com.velrevan.jdlite.contactreading;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Opens the contacts database and creates the "contactlist" table of ContactListModel rows.
 */
public final class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * The version is 1 and onUpgrade only creates missing tables, so raising this number keeps an
     * existing contactlist table exactly as it is; changed columns are not applied.
     */
    private static final String DATABASE_NAME = "jdlitecontacts.db";
    private static final int DATABASE_VERSION = 1;

    private Dao<ContactListModel, String> contactListDao;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists lets onUpgrade reuse this method without failing on a table
            // that already exists.
            TableUtils.createTableIfNotExists(connectionSource, ContactListModel.class);
        } catch (SQLException e) {
            // The override cannot throw SQLException, so a failed create surfaces unchecked and
            // stops the open.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        onCreate(database, connectionSource);
    }

    /**
     * Synchronized so threads asking at the same time share one cached Dao; getDao runs at most
     * once per helper.
     */
    public synchronized Dao<ContactListModel, String> getContactListDao() throws SQLException {
        if (contactListDao == null) {
            contactListDao = getDao(ContactListModel.class);
        }
        return contactListDao;
    }
}
