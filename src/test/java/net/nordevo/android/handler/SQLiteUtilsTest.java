/*
 * Checks SQLiteUtils' notes and black list against a database on the test application, where
 * numbers are matched by their digits alone. Also checks that CallerUtils.endCall reaches the
 * telecom service, through a shadow that records the call.
 */
package net.nordevo.android.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.telecom.TelecomManager;

import java.util.List;

import net.nordevo.android.AppTest;
import net.nordevo.android.util.CallerUtils;
import net.nordevo.android.util.item.ItemSpam;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

public class SQLiteUtilsTest extends AppTest {

    /** Notes keyed by digits; too short a number is ignored. */
    @Test
    public void notes() {
        SQLiteUtils db = new SQLiteUtils(RuntimeEnvironment.getApplication());
        db.setNotes("+7 (912) 555", "Old note");
        // Same digits, 7912555, as the line above, so this overwrites rather than adds, and the
        // dashed form reads it back.
        db.setNotes("7912555", "New note");
        assertEquals("New note", db.getNotes("7-912-555"));
        // Two digits are too short a number, so nothing is stored and the lookup gives null.
        db.setNotes("12", "ignored");
        assertNull(db.getNotes("12"));
    }

    /** The black list: add once, find, list with its numbers, remove. */
    @Test
    public void blackList() {
        SQLiteUtils db = new SQLiteUtils(RuntimeEnvironment.getApplication());
        db.setBlackList("+7 912 555-01-02");
        // Duplicate of the row above by its digits, so the list ends up with two rows, not three,
        // and the first row is stored as bare digits.
        db.setBlackList("79125550102");
        db.setBlackList("+7 912 555-01-03");
        assertTrue(db.getBlackList("7 (912) 555 01 02"));
        List<ItemSpam> list = db.getSpamList();
        assertEquals(2, list.size());
        assertEquals("79125550102", list.get(0).getNumber());
        db.removeBlackList("+79125550102");
        assertFalse(db.getBlackList("79125550102"));
        assertEquals(1, db.getSpamList().size());
    }

    /** Robolectric's telecom service that notes the call being ended. */
    @Implements(TelecomManager.class)
    public static class EndingTelecom extends ShadowTelecomManager {
        /**
         * Static so the test can read it after the shadow has run; reset at the start of the test
         * because it outlives each run.
         */
        static boolean ended;

        @Implementation
        @Override
        public boolean endCall() {
            ended = true;
            return true;
        }
    }

    /** endCall ends the call in progress through the telecom service. */
    @Test
    @Config(shadows = EndingTelecom.class)
    public void endCall() {
        EndingTelecom.ended = false;
        CallerUtils.endCall(RuntimeEnvironment.getApplication());
        assertTrue(EndingTelecom.ended);
    }
}
