/*
 * Stores per-number call notes and a list of blocked numbers in a local SQLite database. It
 * creates five tables when the database file is new and rebuilds all of them on any version
 * upgrade. Callers pass raw phone strings, and the note and black-list methods strip every
 * non-digit before storing or matching, so "+7 (912) 345-67-89" and "79123456789" reach the same
 * row. Both setters look the number up first and then insert or update, so repeated calls keep a
 * single row per number. getSpamList reads the whole black list back as ItemSpam objects.
 */
package net.nordevo.android.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import net.nordevo.android.util.item.ItemSpam;

/**
 * Helper for the NORDEVO database with five tables: call notes, black list, call info, contacts
 * and realtor. Each public method opens the database itself and closes it before returning.
 */
public class SQLiteUtils extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "NORDEVO";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database, which
     * drops every table, so stored notes and black-list entries are lost.
     */
    private static final int DATABASE_VERSION = 5;
    private static final String TABLE_CALL_NOTES = "fx_call_notes";
    private static final String CALL_NOTES_ID = "id";
    private static final String CALL_NOTES_NUMBER = "number";
    private static final String CALL_NOTES_TEXT = "text";
    private static final String TABLE_BLACK = "fx_black";
    private static final String BLACK_ID = "id";
    private static final String BLACK_NUMBER = "number";
    private static final String TABLE_CALL_INFO = "fx_call_info";
    private static final String CALL_INFO_ID = "id";
    private static final String CALL_INFO_NUMBER = "number";
    private static final String CALL_INFO_SIGN = "sign";
    private static final String CALL_INFO_OPERATOR = "operator";
    private static final String CALL_INFO_LOCATION = "location";
    private static final String CALL_INFO_LASTSYNC = "last_sync";
    private static final String TABLE_REALTOR = "fx_realtor";
    private static final String CALL_REALTOR_ID = "id";
    private static final String CALL_REALTOR_NUMBER = "number";
    private static final String CALL_REALTOR_SIGN = "sign";
    private static final String CALL_REALTOR_RATING = "rating";
    private static final String CALL_REALTOR_LEVEL = "level";

    private static final String TABLE_CONTACTS = "fx_contacts";
    private static final String CONTACT_ID = "id";
	private static final String CONTACT_UID = "uid";
    private static final String CONTACT_NUMBER = "number";
    private static final String CONTACT_SIGN = "sign";
    
    public SQLiteUtils(Context context) {
        // Passing null uses the default cursor factory. Nothing is opened here: the first
        // getWritableDatabase or getReadableDatabase call below opens the file, and if the file is
        // new that call runs onCreate.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each id column is INTEGER PRIMARY KEY, so SQLite assigns it on insert when the
        // ContentValues leave it out, as every insert below does.
        String CREATE_CALL_NOTES_TABLE = "CREATE TABLE " + TABLE_CALL_NOTES + "("
                + CALL_NOTES_ID + " INTEGER PRIMARY KEY, " + CALL_NOTES_NUMBER + " INTEGER, "
                + CALL_NOTES_TEXT + " TEXT" + ")";
        db.execSQL(CREATE_CALL_NOTES_TABLE);

        String CREATE_BLACK_LIST_TABLE = "CREATE TABLE " + TABLE_BLACK + "("
                + BLACK_ID + " INTEGER PRIMARY KEY, " + BLACK_NUMBER + " TEXT" +  ")";
        db.execSQL(CREATE_BLACK_LIST_TABLE);

        String CREATE_WHOIS_TABLE = "CREATE TABLE " + TABLE_CALL_INFO + "("
                + CALL_INFO_ID + " INTEGER PRIMARY KEY, "
                + CALL_INFO_NUMBER + " TEXT, "
                + CALL_INFO_SIGN + " TEXT, "
                + CALL_INFO_OPERATOR + " TEXT, "
                + CALL_INFO_LOCATION + " TEXT, "
                + CALL_INFO_LASTSYNC + " INTEGER"
                + ")";
        db.execSQL(CREATE_WHOIS_TABLE);

        String CREATE_CONTACT_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "("
                + CONTACT_ID + " INTEGER PRIMARY KEY, "
                + CONTACT_UID + " INTEGER, "
                + CONTACT_NUMBER + " TEXT, "
                + CONTACT_SIGN + " TEXT"
                + ")";
        db.execSQL(CREATE_CONTACT_TABLE);

        String CREATE_REALTOR_TABLE = "CREATE TABLE " + TABLE_REALTOR + "("
                + CALL_REALTOR_ID + " INTEGER PRIMARY KEY, "
                + CALL_REALTOR_NUMBER + " TEXT, "
                + CALL_REALTOR_SIGN + " TEXT, "
                + CALL_REALTOR_RATING + " TEXT, "
                + CALL_REALTOR_LEVEL + " TEXT"
                + ")";
        db.execSQL(CREATE_REALTOR_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No table references another, so the drop order does not matter; onCreate then rebuilds
        // all five tables empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALL_NOTES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BLACK);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALL_INFO);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REALTOR);

        onCreate(db);
    }
    
    /**
     * Saves the note text for a number and replaces any earlier note for the same digits. notes
     * must be non-null because toString is called on it, and phone must be non-null and at least
     * three characters long, otherwise nothing is written.
     */
    public void setNotes(String phone, String notes) {
        SQLiteDatabase database = this.getWritableDatabase();
		// The length check runs on the raw string before stripping, so "a-1" passes and is stored
		// as "1".
		if(phone != null && phone.length() >= 3){
	    	phone = phone.replaceAll("\\D+","");
		}else{
			return;
		}

		// Looks for an existing row with these digits, which decides between insert and update.
		Cursor cursor = database.rawQuery("SELECT * FROM "+TABLE_CALL_NOTES+" WHERE "+CALL_NOTES_NUMBER+" = ?", new String[]{ phone });
		try {
			if (!cursor.moveToFirst()){
				ContentValues values = new ContentValues();
				values.put(CALL_NOTES_NUMBER,phone.toString());
				values.put(CALL_NOTES_TEXT, notes.toString());
				database.insert(TABLE_CALL_NOTES, null, values);
				database.close();
			}else{
				ContentValues values = new ContentValues();
				values.put(CALL_NOTES_TEXT, notes.toString());
				// Only the text column changes, because the number is the match key.
				database.update(TABLE_CALL_NOTES, values, CALL_NOTES_NUMBER+" = ?", new String[]{ String.valueOf(phone) });
			}
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			database.close();
		}
    }

    /**
     * Returns the stored note, or null when phone is null, is shorter than three characters or has
     * no note. It strips digits the same way as setNotes so that lookups match what was stored.
     */
    public String getNotes(String phone) {
        SQLiteDatabase database = this.getReadableDatabase();
		if(phone == null || phone.length() < 3){
			return null;
		}
		phone = phone.replaceAll("\\D+","");
		Cursor cursor = database.query(TABLE_CALL_NOTES, new String[]{ CALL_NOTES_TEXT }, CALL_NOTES_NUMBER+" = ?", new String[]{ phone }, null, null, null);
		try {
			if (!cursor.moveToFirst()){
				return null;
			}else{
				// Only the text column was requested, so index 0 is the note; if several rows
				// share the number, the first one returned is used.
				return cursor.getString(0);
			}

		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			database.close();
		}
    }

    /**
     * Adds the number's digits to the black list unless they are already there, and ignores raw
     * input shorter than four characters. The update branch rewrites the row with the same value,
     * so repeated calls leave one row.
     */
    public void setBlackList(String phone) {
        SQLiteDatabase database = this.getWritableDatabase();
        if(phone != null && phone.length() >= 4){
            phone = phone.replaceAll("\\D+","");
        }else{
            return;
        }
        Cursor cursor = database.rawQuery("SELECT * FROM "+TABLE_BLACK+" WHERE "+BLACK_NUMBER+" = ?", new String[]{ phone });
        try {
            if (!cursor.moveToFirst()){
                ContentValues values = new ContentValues();
                values.put(BLACK_NUMBER,phone.toString());
                database.insert(TABLE_BLACK, null, values);
                database.close();
            }else{
                ContentValues values = new ContentValues();
                values.put(BLACK_NUMBER, phone.toString());
                database.update(TABLE_BLACK, values, BLACK_NUMBER+" = ?", new String[]{ String.valueOf(phone) });
            }
        }finally{
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
            database.close();
        }
    }

    /**
     * Deletes every black-list row whose number equals the stripped digits. The raw input needs
     * the same four-character minimum as in setBlackList.
     */
    public void removeBlackList(String phone) {
        SQLiteDatabase database = this.getWritableDatabase();
        if(phone == null || phone.length() < 4){
            return;
        }
        phone = phone.replaceAll("\\D+","");

        database.delete(TABLE_BLACK, BLACK_NUMBER+" = ?", new String[]{ String.valueOf(phone) });
        database.close();
    }
    
    /**
     * Reports whether the stripped number is on the black list. Unlike setBlackList there is no
     * length minimum here; null gives false.
     */
    public boolean getBlackList(String phone) {
        SQLiteDatabase database = this.getReadableDatabase();
        if(phone != null){
            phone = phone.replaceAll("\\D+","");
        } else {
            return false;
        }
        Cursor cursor = database.query(TABLE_BLACK, new String[]{ BLACK_ID, BLACK_NUMBER }, BLACK_NUMBER+" = ?", new String[]{ phone }, null, null, null);

        // A single matching row is enough, since only whether the cursor has a first row is
        // checked.
        if (cursor.moveToFirst()) {
            cursor.close();
            database.close();
            return true;
        }else{
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        database.close();
        return false;
    }

    /**
     * Returns every black-list row as an ItemSpam, sorted by ascending id. An empty table gives an
     * empty list, not null.
     */
    public List<ItemSpam> getSpamList() {
        List<ItemSpam> spamList = new ArrayList<>();
        SQLiteDatabase database = this.getWritableDatabase();

        Cursor cursor = database.rawQuery("SELECT * FROM "+TABLE_BLACK+" ORDER BY "+BLACK_ID, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    ItemSpam item = new ItemSpam();
                    // SELECT * returns the columns in creation order, so index 0 is id and index 1
                    // is number; the id is read as a string and parsed to int.
                    item.setId(Integer.parseInt(cursor.getString(0)));
                    item.setNumber(cursor.getString(1));

                    spamList.add(item);
                } while (cursor.moveToNext());
            }
        }finally{
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
            database.close();
        }
        return spamList;
    }
}
