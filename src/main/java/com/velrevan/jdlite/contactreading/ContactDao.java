/*
 * Gives the app's contact table (ORMLite DAO for ContactListModel, keyed by String) a small set of
 * queries: existence checks, insert-or-update, paged listings by name or by a per-country rating
 * column, lookup by number, keyword search, count and full read. Every method gets the DAO from
 * the DatabaseHelper that ContactDatabaseManager holds, and SQL errors never propagate: they
 * surface as false, null or 0. The builder used by the last keyword search is kept in a field so
 * ContactManager can reach it later.
 */
package com.velrevan.jdlite.contactreading;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.velrevan.jdlite.JdliteApplication;
import com.velrevan.jdlite.PrefsHelper;

import java.sql.SQLException;
import java.util.List;

public final class ContactDao {

    /**
     * Taken from the ContactDatabaseManager singleton in the constructor, so every ContactDao
     * shares that manager's helper.
     */
    DatabaseHelper databaseHelper;

    /**
     * Left null until searchContacts runs, then replaced on each search;
     * ContactManager.clearContacts reads it directly.
     */
    QueryBuilder<ContactListModel, String> contactQueryBuilder = null;

    public ContactDao(Context context) {
        // Must run before the next line, which reads ContactDatabaseManager.instance and would
        // find nothing to read if the manager had not been set up.
        ContactDatabaseManager.initialize(context); 
        databaseHelper = ContactDatabaseManager.instance.databaseHelper;
    }

    /**
     * Any exception, not only SQLException, yields false, so false means either no table or a
     * failed check.
     */
    public final boolean tableExists() {
        boolean tableExist = false;

        try {
            tableExist = databaseHelper.getContactListDao().isTableExists();
        } catch (Exception ex) {
        }

        return tableExist;
    }

    /**
     * Checks the DAO's id column; a SQL failure is logged and reported as false.
     */
    public final boolean existsById(final String id) {
        boolean exists = false;
        try {
            exists = databaseHelper.getContactListDao().idExists(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return exists;
    }

    /**
     * The argument is cast to ContactListModel, so anything else throws a ClassCastException that
     * this method does not catch; a SQL failure returns a null status.
     */
    public final Dao.CreateOrUpdateStatus saveContact(final Object contact) {
        Dao.CreateOrUpdateStatus status = null;
        try {
            status = databaseHelper.getContactListDao().createOrUpdate((ContactListModel) contact);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Sorts by phonename ascending and skips startIndex rows; for example startIndex 20 and length
     * 10 return the 21st to 30th names, or null on a SQL failure.
     */
    public final List<?> getContactPage(final Long startIndex, final Long length) {
        List<ContactListModel> contacts = null;
        try {
            final QueryBuilder<ContactListModel, String> queryBuilder = databaseHelper.getContactListDao().queryBuilder();
            queryBuilder.orderBy("phonename", true);
            queryBuilder.offset(startIndex);
            queryBuilder.limit(length);
            contacts = queryBuilder.query();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return contacts;
    }

    /**
     * Sorts descending on the rating column of the running country: "in" maps to "rating", any
     * other code is prefixed, so "us" gives "usrating" and "uae" gives "uaerating".
     */
    public final List<?> getContactPageByRating(final Long startIndex, final Long length) {
        List<ContactListModel> contacts = null;
        String countrycode = PrefsHelper.getStringOrDefault(JdliteApplication.getInstance(), "runningcountry").toLowerCase();
        try {
            final QueryBuilder<?, String> queryBuilder = databaseHelper.getContactListDao().queryBuilder();
            String ratingField = countrycode.equals("in") ? "rating" : countrycode + "rating";
            queryBuilder.orderBy(ratingField, false);
            queryBuilder.offset(startIndex);
            queryBuilder.limit(length);
            contacts = (List<ContactListModel>) queryBuilder.query();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return contacts;
    }

    /**
     * Matches the number column exactly; failures are swallowed silently and give null rather than
     * an empty list.
     */
    public final List<?> findByNumber(final String number) {
        List<ContactListModel> contacts = null;
        try {
            contacts = databaseHelper.getContactListDao().queryForEq("number", number);
        } catch (SQLException e) {
        }
        return contacts;
    }

    /**
     * Matches the keyword anywhere in number or name, so SQL LIKE wildcards typed into the keyword
     * also act as patterns; a null or blank limit means 10 rows, and a non-numeric limit throws,
     * which the catch turns into a null result.
     */
    public final List<?> searchContacts(final String keyword, final String limit) {
        List<ContactListModel> contacts = null;
        try {
            contactQueryBuilder = databaseHelper.getContactListDao().queryBuilder();
            contactQueryBuilder
            .where()
            .like("number","%"+keyword+"%")
            .or()
            .like("name","%"+keyword+"%");

            if(limit!=null && limit.trim().length()>0){
                contactQueryBuilder.limit(Long.parseLong(limit));
            } else {
                contactQueryBuilder.limit(Long.parseLong("10"));
            }

            contacts =contactQueryBuilder.query();
        } catch (Exception ex) {
        }
        return contacts;
    }

    /**
     * Returns 0 both for an empty table and for a failed count.
     */
    public final long countContacts() {
        long count = 0;
        try {
            count = databaseHelper.getContactListDao().queryBuilder().countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Reads every row unsorted; null on a SQL failure.
     */
    public final List<?> getAllContacts() {
        List<ContactListModel> contacts = null;
        try {
            contacts = databaseHelper.getContactListDao().queryBuilder().query();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return contacts;
    }

}
