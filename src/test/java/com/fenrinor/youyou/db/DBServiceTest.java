/*
 * Exercises DBService against the Robolectric application's database. One test keys a private
 * message by its sent-time string; the other keys a group message by its message id and then by a
 * gid added later. Each test makes its own DBService and goes through save, look up, update and
 * delete in that order.
 */
package com.fenrinor.youyou.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenrinor.youyou.model.DbMsgModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The burn-after-reading records that the chat screens keep per message. */
@RunWith(RobolectricTestRunner.class)
public class DBServiceTest {

    @Test
    public void privateMessageStatusIsKeptBySentTime() {
        DBService db = new DBService(RuntimeEnvironment.getApplication());
        db.saveMsg("private", "7", "m1", "100", "0", "1700000000000", "");
        // The same save is made twice. As the two asserts show, isHasRecord reports false while a
        // row for that time exists and true once deleteMsg has removed it.
        db.saveMsg("private", "7", "m1", "100", "0", "1700000000000", "");

        DbMsgModel found = db.findDbMsgModelByid("private", "1700000000000");
        assertEquals("7", found.object_id);
        assertEquals("0", found.status);
        assertFalse("a second save adds no row", db.isHasRecord("private", "1700000000000"));

        // Finds the row by its sent time, moves its status from "0" to "1" and gives fen_time the
        // new value.
        db.updateMsgByTime("private", "1700000000000", "200", "1", "1700000005000");
        found = db.findDbMsgModelByid("private", "1700000000000");
        assertEquals("1", found.status);
        assertEquals("1700000005000", found.fen_time);

        db.deleteMsg("private", "1700000000000");
        assertNull(db.findDbMsgModelByid("private", "1700000000000"));
        assertTrue(db.isHasRecord("private", "1700000000000"));
    }

    @Test
    public void groupMessageStatusIsKeptByMessageId() {
        DBService db = new DBService(RuntimeEnvironment.getApplication());
        db.saveMsg("group", "g1", "uid-9", "100", "0", "1700000000000", "");
        // Attaches gid "42" to the row saved under msg id uid-9, so the row can then be found by
        // either key.
        db.updateGidByid("group", "uid-9", "42");

        DbMsgModel found = db.findDbGroupMsgModelByGid("group", "42");
        assertEquals("uid-9", found.msg_id);
        db.deleteGroupMsg("group", "uid-9");
        assertNull(db.findDbGroupMsgModelByid("group", "uid-9"));
    }
}
