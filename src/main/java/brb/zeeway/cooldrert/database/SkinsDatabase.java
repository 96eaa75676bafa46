/*
 * Room database at schema version 1 holding only the Skins entity, exposing its DAO.
 */
package brb.zeeway.cooldrert.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {Skins.class}, version = 1)
public abstract class SkinsDatabase extends RoomDatabase {

    public abstract SkinsDao skinsDao();
}
