/*
 * Declares the Room operations on the Skins table: whole-entity insert, delete and update keyed by
 * position, a single-column write of hasRedHeart, and a lookup by position returned either once or
 * as LiveData that re-runs when the table changes.
 */
package brb.zeeway.cooldrert.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

@Dao
public interface SkinsDao {
    @Insert
    void insert(Skins skins);

    @Delete
    void delete(Skins skins);

    @Update
    void update(Skins skins);

    @Query("UPDATE Skins SET hasRedHeart=:hasRedHeart WHERE position = :position")
    void updateFav(int hasRedHeart, int position);

    @Query("SELECT * FROM Skins WHERE position = :position")
    Skins getByPosition(int position);

    @Query("SELECT * FROM Skins WHERE position = :position")
    LiveData<Skins> getLiveByPosition(int position);
}
