/*
 * Keeps a local SQLite store of call history, spam numbers, contacts, cached number details and
 * per-number notes, one table each. Every public method opens the database through the helper,
 * runs one query or write, and closes it again. Spam, note and cache lookups normalize the number
 * with MainUtil.clearNumber before matching, and the spam and note writers store that normalized
 * form. Writes to the call table, and inserts or updates in the number cache, send a local
 * broadcast so screens can reload. getCalls joins each call row with the contact name, the cached
 * number details and the note for its number.
 */
package net.nordevo.android.handler;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.nordevo.android.ApplicationTC;
import net.nordevo.android.util.DateUtil;
import net.nordevo.android.util.MainUtil;
import net.nordevo.android.util.item.ItemCall;
import net.nordevo.android.util.item.ItemContact;
import net.nordevo.android.util.item.ItemNumber;
import net.nordevo.android.util.item.ItemSpam;

public class DatabaseHandler extends SQLiteOpenHelper {

    public static final int INCOMING_TYPE = 1;
    public static final int OUTGOING_TYPE = 2;
    public static final int MISSED_TYPE = 3;
    public static final int BLOCKED_TYPE = 4;

    /**
     * Raising this value makes SQLiteOpenHelper run onUpgrade on the next open, which wipes and
     * rebuilds every table.
     */
    private static final int DATABASE_VERSION = 11;
    private static final String DATABASE_NAME = "nordevo_app";
    // Table names
    public static final String TABLE_CALLS = "CallHistory";
    public static final String TABLE_SPAMS = "Spams";
    public static final String TABLE_CONTACTS = "Contacts";
    public static final String TABLE_CACHE_NUMBER = "ChacheNumber";
    public static final String TABLE_NOTES = "Notes";
    // Call history table columns
    public static final String KEY_ID = "id";
    public static final String KEY_NUMBER = "number";
    public static final String KEY_SIGNATURE = "signature";
    public static final String KEY_DATE = "date";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_TYPE = "type";
    public static final String KEY_COUNTRY_ISO = "countryiso";

    //spams table columns
    public static final String KEY_SPAM_ID = "id";
    public static final String KEY_SPAM_NUMBER = "number";
    public static final String KEY_SPAM_SIGNATURE = "signature";

    //contacts table columns
    public static final String KEY_CONTACT_ID = "id";
    public static final String KEY_CONTACT_UID = "uid";
    public static final String KEY_CONTACT_NUMBER = "number";
    public static final String KEY_CONTACT_SIGNATURE = "signature";

    //cache table columns
    public static final String KEY_CACHE_ID = "id";
    public static final String KEY_CACHE_NUMBER = "number";
    public static final String KEY_CACHE_SIGNATURE = "signature";
    public static final String KEY_CACHE_OPERATOR = "operator";
    public static final String KEY_CACHE_REGION = "region";
    public static final String KEY_CACHE_RATE = "rate";
    public static final String KEY_CACHE_UPDATE = "lastupdate";

    //notes table columns
    public static final String KEY_NOTES_ID = "id";
    public static final String KEY_NOTES_NUMBER = "number";
    public static final String KEY_NOTES_TEXT = "text";

    /**
     * Used for MainUtil lookups in getCalls and as the broadcast context in removeCall and
     * addNumber.
     */
    private Context context;

    public DatabaseHandler(Context context) {
        // No cursor factory is given. The database is created or upgraded lazily on the first
        // getWritableDatabase or getReadableDatabase call, not here.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // getCalls reads this table by column position (0 id, 1 type, 2 number, 3 signature, 4
        // countryiso, 5 date, 6 duration). Reordering these columns would shift every value it
        // parses.
        String CREATE_CALL_HISTORY_TABLE = "CREATE TABLE " + TABLE_CALLS + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_TYPE + " INTEGER,"
                + KEY_NUMBER + " TEXT,"
                + KEY_SIGNATURE + " TEXT,"
                + KEY_COUNTRY_ISO + " TEXT,"
                + KEY_DATE + " INTEGER,"
                + KEY_DURATION + " INTEGER"
                + ")";

        String CREATE_SPAMS_TABLE = "CREATE TABLE " + TABLE_SPAMS + "("
                + KEY_SPAM_ID + " INTEGER PRIMARY KEY,"
                + KEY_SPAM_NUMBER + " TEXT,"
                + KEY_SPAM_SIGNATURE + " TEXT"
                + ")";

        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "("
                + KEY_CONTACT_ID + " INTEGER PRIMARY KEY,"
                + KEY_CONTACT_UID + " INTEGER,"
                + KEY_CONTACT_NUMBER + " TEXT,"
                + KEY_CONTACT_SIGNATURE + " TEXT"
                + ")";

        String CREATE_CACHE_NUMBER_TABLE = "CREATE TABLE " + TABLE_CACHE_NUMBER + "("
                + KEY_CACHE_ID + " INTEGER PRIMARY KEY,"
                + KEY_CACHE_NUMBER + " TEXT,"
                + KEY_CACHE_SIGNATURE + " TEXT,"
                + KEY_CACHE_OPERATOR + " TEXT,"
                + KEY_CACHE_REGION + " TEXT,"
                + KEY_CACHE_RATE + " INTEGER,"
                + KEY_CACHE_UPDATE + " INTEGER"
                + ")";

        String CREATE_NOTES_TABLE = "CREATE TABLE " + TABLE_NOTES + "("
                + KEY_NOTES_ID + " INTEGER PRIMARY KEY,"
                + KEY_NOTES_NUMBER + " TEXT,"
                + KEY_NOTES_TEXT + " TEXT"
                + ")";

        // SQLiteOpenHelper calls onCreate only when the database file does not exist yet, so these
        // statements run once per install or after onUpgrade.
        db.execSQL(CREATE_CALL_HISTORY_TABLE);
        db.execSQL(CREATE_SPAMS_TABLE);
        db.execSQL(CREATE_CONTACTS_TABLE);
        db.execSQL(CREATE_CACHE_NUMBER_TABLE);
        db.execSQL(CREATE_NOTES_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALLS);
        // All five tables are dropped whatever oldVersion is, so an upgrade from any version
        // discards all stored calls, spams, contacts, cache rows and notes before onCreate
        // rebuilds them empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SPAMS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CACHE_NUMBER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTES);
        // Create tables again
        onCreate(db);
    }

    // Adding new Call
    public void addCall(ItemCall itemCall) {
        SQLiteDatabase db = this.getWritableDatabase();

        // No id is put, so SQLite assigns the INTEGER PRIMARY KEY itself when the row is inserted.
        ContentValues values = new ContentValues();
        values.put(KEY_TYPE, itemCall.type);
        values.put(KEY_NUMBER, itemCall.number);
        values.put(KEY_SIGNATURE, itemCall.signature);
        values.put(KEY_COUNTRY_ISO, itemCall.countryiso);
        values.put(KEY_DATE, itemCall.date);
        values.put(KEY_DURATION, itemCall.duration);

        // Inserting Row
        db.insert(TABLE_CALLS, null, values);
        //2nd argument is String containing nullColumnHack
        db.close(); // Closing database connection

        // The broadcast is sent only after the insert has finished and the connection is closed,
        // so a receiver that reloads the log sees the new row.
        Intent intent = new Intent("nordevo_call_log_receiver"); //Send result
        intent.putExtra("receiver_arg_call_log_change", true);
        // This method takes the broadcast manager from the ApplicationTC instance, while
        // removeCall and addNumber use the stored context.
        LocalBroadcastManager.getInstance(ApplicationTC.getInstance()).sendBroadcast(intent);
    }

    public ArrayList<ItemCall> getCalls(long lastTime) {
        ArrayList<ItemCall> callList = new ArrayList<ItemCall>();

        // These per-call maps let a number that appears in many rows be looked up in contacts, the
        // cache and notes only once. Because they test containsKey, a null result is also
        // remembered: a number with no contact is looked up once and then reused as null.
        Map<String, String> contactLookupCache = new HashMap<String, String>();
        Map<String, ItemNumber> numberLookupCache = new HashMap<String, ItemNumber>();
        Map<String, String> noteLookupCache = new HashMap<String, String>();

        SQLiteDatabase db = this.getWritableDatabase();

        // The 400 latest rows, oldest first. With 500 stored rows, the 100 with the earliest
        // dates are not returned.
        String selectQuery = "SELECT * FROM (SELECT * FROM " + TABLE_CALLS + " ORDER BY " + KEY_DATE + " DESC" + " LIMIT 0, 400) ORDER BY " + KEY_DATE + " ASC";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // Column 2 is the number. Rows whose number is null or empty are dropped, so the
                // result can hold fewer than 400 entries.
                if (cursor.getString(2) == null || cursor.getString(2).isEmpty()) {
                    // SKIP every record when number field is empty
                } else {
                    // The converted number, not the stored raw one, is the key for all three
                    // lookup maps and is the number placed in the returned item.
                    String number = MainUtil.onNumberConverter(context, cursor.getString(2));
                    String signature = null;
                    if (contactLookupCache.containsKey(number)) signature = contactLookupCache.get(number);
                    else {
                        signature = MainUtil.getContact(context, number);
                        contactLookupCache.put(number, signature);
                    }
                    ItemNumber itemNumber = null;
                    if (numberLookupCache.containsKey(number)) itemNumber = numberLookupCache.get(number);
                    else {
                        itemNumber = getNumber(number);
                        numberLookupCache.put(number, itemNumber);
                    }
                    // The display name falls back in three steps: contact name, then the cached
                    // signature, then the number itself. For example, with no contact and a cache
                    // row whose signature is "Shop", the name is "Shop". With no cache row either,
                    // it is the number.
                    if (signature == null) {
                        if (itemNumber != null && itemNumber.getSignature() != null)
                            signature = itemNumber.getSignature();
                        else signature = number;
                    }
                    // Values are parsed from strings by position. The id, type, date and duration
                    // columns must hold numeric text, or parsing throws. The date at index 5 is
                    // parsed twice, once as the raw value and once for DateUtil.format.
                    ItemCall itemCall = new ItemCall(Integer.parseInt(cursor.getString(0)),
                            Integer.parseInt(cursor.getString(1)),
                            number,
                            signature,
                            cursor.getString(4),
                            Long.parseLong(cursor.getString(5)),
                            Long.parseLong(cursor.getString(6)),
                            DateUtil.format(Long.parseLong(cursor.getString(5)),"yyD"));

                    // Notes use the same containsKey caching as above, so a missing note (null) is
                    // fetched only once per number.
                    String note = null;
                    if (noteLookupCache.containsKey(number)) note = noteLookupCache.get(number);
                    else {
                        note = getNotes(number);
                        noteLookupCache.put(number, note);
                    }
                    itemCall.setNote(note);
                    // itemNumber stays null when the number has no cache row.
                    itemCall.setItemNumber(itemNumber);

                    callList.add(itemCall);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        // return call list
        return callList;
    }

    public void removeCall(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // The id is an int, so it is placed straight into the where clause without a bound
            // argument.
            db.delete(TABLE_CALLS, KEY_ID + " = " + id, null);
        } finally {
            db.close();
        }
        // Deleting one call broadcasts the same change intent as addCall so listeners reload the
        // list.
        Intent intent = new Intent("nordevo_call_log_receiver"); //Send result
        intent.putExtra("receiver_arg_call_log_change", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void clearAllCalls() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // A null where clause deletes every row in the call table. Unlike removeCall, no
            // change broadcast is sent here.
            db.delete(TABLE_CALLS, null, null);
        } finally {
            db.close();
        }
    }

    /**
     * get last inserted id
     *
     * @return id
     */
    public int getLastCallId() {
        // Stays 0 when the table is empty, because MAX over no rows returns a single NULL value.
        int id = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        // An aggregate query always yields exactly one row, so the loop below runs once. Backticks
        // quote the column and alias names.
        String selectQuery = "SELECT max(`" + KEY_ID + "`) AS `maxid` FROM " + TABLE_CALLS;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst())
            do {
                if (cursor.getString(0) != null)
                    id = Integer.parseInt(cursor.getString(0));
            } while (cursor.moveToNext());
        cursor.close();
        return id;
    }










    public void addSpam(String number, String signature) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The number is normalized before both the lookup and the write, the same way isSpam and
        // removeSpam normalize it, so all three match on the same stored form.
        number = MainUtil.clearNumber(number, false);

        // Logs the normalized number at error level on every call.
        Log.e("addSpam"," | "+number);
        // Query to check whether the entry exists or not
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_SPAMS + " WHERE " + KEY_SPAM_NUMBER + " = ?", new String[] {number});
        try {
            // Works as an upsert. A number with no row is inserted. A number already present has
            // its signature overwritten in place, and its id is kept.
            if (!cursor.moveToFirst()) { // Spam not found, INSERT
                ContentValues values = new ContentValues();
                values.put(KEY_SPAM_NUMBER, number);
                values.put(KEY_SPAM_SIGNATURE, signature);
                db.insert(TABLE_SPAMS, null, values);  //2nd argument is String containing nullColumnHack
                db.close(); // Closing database connection
            } else { // UPDATE
                ContentValues values = new ContentValues();
                values.put(KEY_SPAM_NUMBER, number);
                values.put(KEY_SPAM_SIGNATURE, signature);
                db.update(TABLE_SPAMS, values, KEY_SPAM_NUMBER + " = ?", new String[] {number});
            }
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            db.close();
        }
    }

    public void removeSpam(String number) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Uses the same normalization as addSpam, so a number added in any raw format is removed
        // by any raw format that normalizes the same way.
        number = MainUtil.clearNumber(number, false);
        Log.e("RemoveSpam"," | "+number);
        db.delete(TABLE_SPAMS, KEY_SPAM_NUMBER + " = ?", new String[] {number});
        db.close();
    }

    public boolean isSpam(String number) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The argument is normalized inline with the same clearNumber call addSpam uses.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_SPAMS + " WHERE " + KEY_SPAM_NUMBER + " = ? ", new String[] {MainUtil.clearNumber(number, false)});
        try {
            // Any matching row counts as spam. The stored signature is not examined.
            boolean found = cursor.moveToFirst();
            Log.e("isSpam"," | "+found);
            return found;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            db.close();
        }
    }

    public List<ItemSpam> getSpams(){
        List<ItemSpam> spamsList = new ArrayList<>();
        // Ordering by id returns spams in the order their rows were first inserted, since updates
        // keep the original id.
        String query = "SELECT * FROM " + TABLE_SPAMS+" ORDER BY "+KEY_SPAM_ID;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    ItemSpam spam = new ItemSpam();
                    // Columns are read by position: 0 id, 1 number, 2 signature.
                    spam.setId(Integer.parseInt(cursor.getString(0)));
                    spam.setNumber(cursor.getString(1));
                    spam.setSignature(cursor.getString(2));
                    spamsList.add(spam);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            db.close();
        }
        return spamsList;
    }









    // Adding new Contact
    public void addContact(ItemContact itemContact) {
        SQLiteDatabase db = this.getWritableDatabase();

        // The contact number is matched exactly as given. Unlike spams and notes, no clearNumber
        // normalization is applied here.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_CONTACTS + " WHERE " + KEY_CONTACT_NUMBER + " = ?", new String[] {String.valueOf(itemContact.getNumber())});
        try {
            // A new row stores uid, number and signature. An existing row only gets its signature
            // replaced, so its uid stays the one first stored.
            if (!cursor.moveToFirst()) { // Contact insert NOT find.INSERT Contact
                ContentValues values = new ContentValues();
                values.put(KEY_CONTACT_UID, itemContact.getUid());
                values.put(KEY_CONTACT_NUMBER, itemContact.getNumber());
                values.put(KEY_CONTACT_SIGNATURE, itemContact.getSignature());
                db.insert(TABLE_CONTACTS, null, values);  //2nd argument is String containing nullColumnHack
                db.close(); // Closing database connection
            } else { // UPDATE
                ContentValues values = new ContentValues();
                values.put(KEY_CONTACT_SIGNATURE, itemContact.getSignature());
                db.update(TABLE_CONTACTS, values, KEY_CONTACT_NUMBER + " = ?", new String[] {String.valueOf(itemContact.getNumber())});
            }
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            db.close();
        }
    }

    /**
     * get last inserted id
     *
     * @return id
     */
    public int getLastContactsId() {
        // Same approach as getLastCallId: 0 for an empty table, otherwise the largest id in
        // Contacts.
        int id = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT max(`" + KEY_CONTACT_ID + "`) AS `maxid` FROM " + TABLE_CONTACTS;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst())
            do {
                if (cursor.getString(0) != null)
                    id = Integer.parseInt(cursor.getString(0));
            } while (cursor.moveToNext());
        cursor.close();
        return id;
    }

    public List<ItemContact> getContacts() {
        List<ItemContact> contactList = new ArrayList<>();
        // Sorting by signature puts rows with a NULL signature first, since SQLite orders NULL
        // before text in ascending order.
        String selectQuery = "SELECT * FROM " + TABLE_CONTACTS+" ORDER BY "+KEY_CONTACT_SIGNATURE;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    ItemContact itemContact = new ItemContact();
                    itemContact.setId(Integer.parseInt(cursor.getString(0)));
                    // The uid column must hold numeric text for every row, because
                    // Integer.parseInt throws on null or non-numeric strings.
                    itemContact.setUid(Integer.parseInt(cursor.getString(1)));
                    // When a contact has no stored signature, the number is shown as its name
                    // instead.
                    itemContact.setSignature(cursor.getString(3) != null?cursor.getString(3):cursor.getString(2));
                    itemContact.setNumber(cursor.getString(2));
                    contactList.add(itemContact);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            db.close();
        }
        return contactList;
    }

    public void removeContact(String number) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Deletes every contact whose number equals the given string exactly. No normalization
            // is applied.
            db.delete(TABLE_CONTACTS, KEY_CONTACT_NUMBER + " = ?", new String[] {String.valueOf(number)});
        } finally {
            db.close();
        }
    }

    public void removeContact(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Deletes by primary key, so at most one row is removed.
            db.delete(TABLE_CONTACTS, KEY_CONTACT_ID + " = " + id, null);
        } finally {
            db.close();
        }
    }

    public void clearServerContacts() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // A null where clause removes all rows in Contacts.
            db.delete(TABLE_CONTACTS, null, null);
        } finally {
            db.close();
        }
    }





    public void addNumber(ItemNumber itemNumber) {
        SQLiteDatabase db = this.getWritableDatabase();

        // The cache is keyed by the number as given. getNumber searches with clearNumber applied,
        // so a row can only be found later if its number is stored in that normalized form.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_CACHE_NUMBER + " WHERE " + KEY_CACHE_NUMBER + " = ?", new String[] {String.valueOf(itemNumber.getNumber())});
        try {
            // A missing number gets a full row. An existing one has every field except its id and
            // number overwritten.
            if (!cursor.moveToFirst()) { // PhoneNumber insert NOT find. INSERT PhoneNumber
                ContentValues values = new ContentValues();
                values.put(KEY_CACHE_NUMBER, itemNumber.getNumber());
                values.put(KEY_CACHE_SIGNATURE, itemNumber.getSignature());
                values.put(KEY_CACHE_OPERATOR, itemNumber.getOperator());
                values.put(KEY_CACHE_REGION, itemNumber.getRegion());
                values.put(KEY_CACHE_RATE, itemNumber.getRate());
                values.put(KEY_CACHE_UPDATE, itemNumber.getUpdate());
                db.insert(TABLE_CACHE_NUMBER, null, values);  //2nd argument is String containing nullColumnHack
                db.close(); // Closing database connection
            } else { // UPDATE
                ContentValues values = new ContentValues();
                values.put(KEY_CACHE_SIGNATURE, itemNumber.getSignature());
                values.put(KEY_CACHE_OPERATOR, itemNumber.getOperator());
                values.put(KEY_CACHE_REGION, itemNumber.getRegion());
                values.put(KEY_CACHE_RATE, itemNumber.getRate());
                values.put(KEY_CACHE_UPDATE, itemNumber.getUpdate());
                db.update(TABLE_CACHE_NUMBER, values, KEY_CACHE_NUMBER + " = ?", new String[] {String.valueOf(itemNumber.getNumber())});
            }
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            db.close();
        }
        //Refresh recent screen -------------------------------------------------------------//
        Intent intent = new Intent("nordevo_call_log_receiver"); //Send result
        // Every insert or update in the cache triggers the change broadcast and then
        // MainUtil.getAllCallLogsFromDataBaseAsync, both after the connection is closed.
        intent.putExtra("receiver_arg_call_log_change", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        MainUtil.getAllCallLogsFromDataBaseAsync();
    }

    public ItemNumber getNumber(String number) {
        ItemNumber itemNumber = null;
        SQLiteDatabase db = this.getWritableDatabase();
        // The query argument is normalized with clearNumber, matching how spams and notes are
        // searched.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_CACHE_NUMBER + " WHERE " + KEY_CACHE_NUMBER + " = " +
                "?", new String[] {MainUtil.clearNumber(number, false)});
        try {
            // Returns null when no row matches, which getCalls stores in its lookup map and treats
            // as having no cached signature.
            if (cursor.moveToFirst()) {
                itemNumber = new ItemNumber();
                itemNumber.setId(Integer.parseInt(cursor.getString(0)));
                itemNumber.setNumber(cursor.getString(1));
                itemNumber.setSignature(cursor.getString(2));
                itemNumber.setOperator(cursor.getString(3));
                itemNumber.setRegion(cursor.getString(4));
                itemNumber.setRate(cursor.getInt(5));
                itemNumber.setUpdate(cursor.getInt(6));
            }
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            db.close();
        }
        return itemNumber;
    }

    public void clearAllNumbers() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Empties the number cache, so getNumber returns null for every number until addNumber
            // stores it again.
            db.delete(TABLE_CACHE_NUMBER, null, null);
        } finally {
            db.close();
        }
    }





    public void setNotes(String number, String note){

        SQLiteDatabase db = this.getWritableDatabase();
        // Normalized before lookup and write, like getNotes and removeNote, so all three agree on
        // the key.
        number = MainUtil.clearNumber(number, false);
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NOTES + " WHERE " + KEY_NOTES_NUMBER + " = ?", new String[] {number});
        try {
            // A number without a note gets a new row. Otherwise only the text is replaced and the
            // row keeps its id.
            if (!cursor.moveToFirst()) { // Notes insert NOT find. INSERT Notes
                ContentValues values = new ContentValues();
                values.put(KEY_NOTES_NUMBER, number);
                values.put(KEY_NOTES_TEXT, note);
                db.insert(TABLE_NOTES, null, values);  //2nd argument is String containing nullColumnHack
                db.close(); // Closing database connection
            } else { // UPDATE
                ContentValues values = new ContentValues();
                values.put(KEY_NOTES_TEXT, note);
                db.update(TABLE_NOTES, values, KEY_NOTES_NUMBER + " = ?", new String[] {number});
            }
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            db.close();
        }
    }

    public String getNotes(String number){
        String notes = null;
        // Only reads are done here, so the readable database is enough. The query selects just the
        // text column, which is why index 0 is read below.
        SQLiteDatabase db = this.getReadableDatabase();
        number = MainUtil.clearNumber(number, false);

        Cursor cursor = db.query(TABLE_NOTES,
                new String[] { KEY_NOTES_TEXT },
                KEY_NOTES_NUMBER + " = ?",
                new String[] { number },
                null, null, null);

        try {
            if (cursor.moveToFirst()) {
                // An empty stored text comes back as null. So setNotes(number, "") reads the same
                // as having no note at all, while the row itself remains.
                notes = !cursor.getString(0).equals("")?cursor.getString(0):null;
            }
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            db.close();
        }
        return notes;
    }

    public void removeNote(String number) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Normalized the same way as setNotes, so the delete matches the row setNotes wrote for
        // any equivalent raw number.
        number = MainUtil.clearNumber(number, false);
        try {
            db.delete(TABLE_NOTES, KEY_NOTES_NUMBER + " = ?", new String[] {number});
        } finally {
            db.close();
        }
    }

}
