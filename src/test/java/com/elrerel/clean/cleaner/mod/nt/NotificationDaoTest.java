/*
 * Saves three records, two sharing id 1, to check that save replaces by id and that queryAll
 * orders by the time field, newest first. Deleting a record, then the same record again, leaves
 * exactly one row.
 */
package com.elrerel.clean.cleaner.mod.nt;

import com.elrerel.clean.AppTestCase;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedList;

import org.junit.Test;

public class NotificationDaoTest extends AppTestCase {

    @Test
    public void savesUpsertsByIdAndListsNewestFirst() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationDao dao = new NotificationDao(context);
        dao.save(new NotificationInfo(1, "com.a", "t", 100L, "old", "c"));
        dao.save(new NotificationInfo(2, "com.b", "t", 300L, "newest", "c"));
        // Same id 1 with time 200 replaces the first row, so times 300 and 200 give the order
        // newest, updated.
        dao.save(new NotificationInfo(1, "com.a", "t", 200L, "updated", "c"));

        LinkedList<NotificationInfo> all = dao.queryAll();
        assertEquals(2, all.size());
        assertEquals("newest", all.get(0).title);
        assertEquals("updated", all.get(1).title);

        dao.delete(all.get(0));
        // all is the earlier list, so this deletes the same record again; the count staying at 1
        // shows the repeat removes nothing more.
        dao.delete(all.get(0));
        assertEquals(1, dao.queryAll().size());
    }
}
