/*
 * Stands in for the device call log under CallLog.AUTHORITY once install is called. It keeps
 * inserted rows in memory and answers queries with only the rows newer than the given date.
 */
package net.nordevo.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The device call log for tests: rows inserted through the content resolver, read back with the
 * "date > ?" selection the app uses.
 */
public class FakeCallLog extends ContentProvider {

    private final List<ContentValues> rows = new ArrayList<>();

    public static void install() {
        Robolectric.setupContentProvider(FakeCallLog.class, CallLog.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The selection text is ignored and args[0] must hold a date. Only rows whose DATE is
        // greater are returned: rows dated 100 and 200 with args {"150"} give just the 200 row.
        // Columns a row lacks come back null.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            if (row.getAsLong(CallLog.Calls.DATE) > Long.parseLong(args[0])) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++)
                    values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(values);
        // The returned URI ends in the row's 1-based position in the list.
        return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
