/*
 * Drives SkinsDao on the Room database that SingletonAppDB holds: one row at position 4 is
 * inserted, read, hearted, rewritten and deleted. A LiveData query on that position is watched
 * throughout, and Launcher.settle runs the main looper until each expected emission arrives, since
 * Room delivers them asynchronously.
 */
package brb.zeeway.cooldrert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import brb.zeeway.cooldrert.database.SingletonAppDB;
import brb.zeeway.cooldrert.database.Skins;
import brb.zeeway.cooldrert.database.SkinsDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The Skins table through the Room database that the Application builds. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void daoWritesAndReadsTheSkinsTable() throws Exception {
        SkinsDao dao = SingletonAppDB.getInstance().getDatabase().skinsDao();
        Skins skins = new Skins();
        skins.position = 4;
        skins.imageName = "robot_a.png";
        dao.insert(skins);
        assertEquals("robot_a.png", dao.getByPosition(4).imageName);
        // A new row reads back with hasRedHeart 0, and a position with no row gives null.
        assertEquals(0, dao.getByPosition(4).hasRedHeart);
        assertNull(dao.getByPosition(5));

        List<Skins> seen = new ArrayList<>();
        dao.getLiveByPosition(4).observeForever(seen::add);
        assertTrue(Launcher.settle(() -> seen.size() == 1));

        // updateFav takes the flag first and the position second; the observer must then receive a
        // second value carrying the new flag.
        dao.updateFav(1, 4);
        assertEquals(1, dao.getByPosition(4).hasRedHeart);
        assertTrue(Launcher.settle(() -> seen.size() == 2 && seen.get(1).hasRedHeart == 1));

        skins.imageName = "robot_b.png";
        // update writes the whole object, whose hasRedHeart is still 0, so the heart set by
        // updateFav is lost: 1 becomes 0 again.
        dao.update(skins);
        assertEquals("robot_b.png", dao.getByPosition(4).imageName);
        assertEquals(0, dao.getByPosition(4).hasRedHeart);

        dao.delete(skins);
        assertNull(dao.getByPosition(4));
        // After the delete, the live query emits null as its latest value.
        assertTrue(Launcher.settle(() -> seen.get(seen.size() - 1) == null));
    }
}
