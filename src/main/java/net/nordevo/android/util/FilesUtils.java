/*
 * Persists the call-log list and the id of the last call in Paper's default book under fixed keys,
 * and reads each back with a default when its key is absent.
 */
package net.nordevo.android.util;

import io.paperdb.Paper;
import io.paperdb.PaperDbException;

import java.util.ArrayList;

import net.nordevo.android.util.item.ItemCall;

public class FilesUtils {
    public static void saveCallLogsToFile(ArrayList<ItemCall> calllogs) {
        try {
            // A failed write is swallowed with no signal to the caller.
            Paper.book().write("call_logs_history", calllogs);
        } catch (PaperDbException ignored) {
        }
    }

    public static ArrayList<ItemCall> loadCallLogsFromFile() {
        return Paper.book().read("call_logs_history", new ArrayList<ItemCall>());
    }

    public static void setLastCall(long id) {
        Paper.book().write("last_call_data", id);
    }

    public static long getLastCall() {
        // Returns 1, not 0, when no id has been stored.
        return Paper.book().read("last_call_data", 1L);
    }
}
