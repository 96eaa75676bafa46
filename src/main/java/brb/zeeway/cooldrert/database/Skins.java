/*
 * Room entity for one Skins table row, keyed by position, with an image name and the hasRedHeart
 * flag.
 */
package brb.zeeway.cooldrert.database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class Skins {
    @PrimaryKey
    public int position;
    @ColumnInfo(name = "imageName")
    public String imageName;
    public int hasRedHeart;
}
