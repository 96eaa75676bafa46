/*
 * Concrete SkinsDatabase that tells Room how to create, drop, open and validate the single Skins
 * table, and hands out one lazily built SkinsDao. createOpenHelper wraps these steps in a
 * RoomOpenHelper whose two hash strings let Room compare the stored schema identity when the
 * database opens. onOpen must record the database and start the invalidation tracker before DAO
 * LiveData can react to writes.
 */
package brb.zeeway.cooldrert.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SkinsDatabase_Impl extends SkinsDatabase {
  private volatile SkinsDao _skinsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 must match the @Database version, and the two hash arguments are passed
    // through unchanged.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Skins` (`position` INTEGER NOT NULL, `imageName` TEXT, `hasRedHeart` INTEGER NOT NULL, PRIMARY KEY(`position`))");
        // room_master_table records the schema identity hash, so a later open can compare it with
        // the expected one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"8a971a6f1817faa3ae9c7f7f448e5fe8\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only Skins and leaves room_master_table in place.
        _db.execSQL("DROP TABLE IF EXISTS `Skins`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Order matters: the open database is stored, then the invalidation tracker is hooked to
        // it, and only then do builder callbacks run, so they see a tracked database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected shape: position is a non-null INTEGER at primary-key position 1, imageName is a
        // nullable TEXT, hasRedHeart is a non-null INTEGER, and there are no foreign keys or
        // indices.
        final HashMap<String, TableInfo.Column> _columnsSkins = new HashMap<String, TableInfo.Column>(3);
        _columnsSkins.put("position", new TableInfo.Column("position", "INTEGER", true, 1));
        _columnsSkins.put("imageName", new TableInfo.Column("imageName", "TEXT", false, 0));
        _columnsSkins.put("hasRedHeart", new TableInfo.Column("hasRedHeart", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSkins = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSkins = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSkins = new TableInfo("Skins", _columnsSkins, _foreignKeysSkins, _indicesSkins);
        final TableInfo _existingSkins = TableInfo.read(_db, "Skins");
        // Any difference in columns, types, nullability, keys or indices between the expected and
        // stored table throws, which stops the open instead of letting it run on a mismatched
        // table.
        if (! _infoSkins.equals(_existingSkins)) {
          throw new IllegalStateException("Migration didn't properly handle Skins(brb.zeeway.cooldrert.database.Skins).\n"
                  + " Expected:\n" + _infoSkins + "\n"
                  + " Found:\n" + _existingSkins);
        }
      }
    }, "8a971a6f1817faa3ae9c7f7f448e5fe8", "4a5757256f923bac37e18b28aec89e61");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only the Skins table is tracked, which is the table name the LiveData observer in
    // SkinsDao_Impl listens to.
    return new InvalidationTracker(this, "Skins");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, even though the builder allows main-thread queries
    // elsewhere.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Skins`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the delete, a full WAL checkpoint is forced, and VACUUM runs only outside an open
      // transaction because SQLite rejects it inside one, so the file can shrink once the rows are
      // gone.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SkinsDao skinsDao() {
    // Double-checked lock on the volatile field: the fast path skips locking once the DAO is set,
    // and the re-check inside synchronized makes concurrent first calls create only one
    // SkinsDao_Impl.
    if (_skinsDao != null) {
      return _skinsDao;
    } else {
      synchronized(this) {
        if(_skinsDao == null) {
          _skinsDao = new SkinsDao_Impl(this);
        }
        return _skinsDao;
      }
    }
  }
}
