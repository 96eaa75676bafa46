/*
 * Implements SkinsDao against a RoomDatabase. The constructor prepares one statement holder per
 * write operation, and each write method runs it inside its own transaction that commits only if
 * no exception escapes. Reads bind the position into a pooled query, map the first cursor row to a
 * Skins or return null, and close the cursor in a finally block. The LiveData lookup registers a
 * weak invalidation observer on the Skins table, so each committed write re-runs the query on the
 * database's query executor.
 */
package brb.zeeway.cooldrert.database;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SkinsDao_Impl implements SkinsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSkins;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSkins;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfSkins;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFav;

  public SkinsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSkins = new EntityInsertionAdapter<Skins>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT means inserting a position that already exists fails on the primary key and
        // throws, so the transaction in insert rolls back.
        return "INSERT OR ABORT INTO `Skins`(`position`,`imageName`,`hasRedHeart`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Skins value) {
        stmt.bindLong(1, value.position);
        // imageName is the only nullable column, so a null value is bound as SQL NULL, while the
        // int fields are bound as longs.
        if (value.imageName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.imageName);
        }
        stmt.bindLong(3, value.hasRedHeart);
      }
    };
    this.__deletionAdapterOfSkins = new EntityDeletionOrUpdateAdapter<Skins>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Skins` WHERE `position` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Skins value) {
        stmt.bindLong(1, value.position);
      }
    };
    this.__updateAdapterOfSkins = new EntityDeletionOrUpdateAdapter<Skins>(__db) {
      @Override
      public String createQuery() {
        // Position is bound twice from the same field, index 1 rewriting the key and index 4
        // selecting the row, so update cannot move a row to a new position, and a missing row is
        // left absent rather than inserted.
        return "UPDATE OR ABORT `Skins` SET `position` = ?,`imageName` = ?,`hasRedHeart` = ? WHERE `position` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Skins value) {
        stmt.bindLong(1, value.position);
        if (value.imageName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.imageName);
        }
        stmt.bindLong(3, value.hasRedHeart);
        stmt.bindLong(4, value.position);
      }
    };
    // One compiled statement is reused across calls, so every acquire in updateFav must be paired
    // with a release.
    this.__preparedStmtOfUpdateFav = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "UPDATE Skins SET hasRedHeart=? WHERE position = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(Skins skins) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfSkins.insert(skins);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Skins skins) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfSkins.handle(skins);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Skins skins) {
    __db.beginTransaction();
    try {
      __updateAdapterOfSkins.handle(skins);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateFav(int hasRedHeart, int position) {
    // Acquired before the transaction and released in finally after endTransaction, so the
    // statement goes back to its holder even if execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFav.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, hasRedHeart);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, position);
      // A position with no row updates nothing and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateFav.release(_stmt);
    }
  }

  @Override
  public Skins getByPosition(int position) {
    final String _sql = "SELECT * FROM Skins WHERE position = ?";
    // Taken from Room's query pool sized for one argument and released in finally after the cursor
    // is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, position);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPosition = _cursor.getColumnIndexOrThrow("position");
      final int _cursorIndexOfImageName = _cursor.getColumnIndexOrThrow("imageName");
      final int _cursorIndexOfHasRedHeart = _cursor.getColumnIndexOrThrow("hasRedHeart");
      final Skins _result;
      // position is the primary key, so at most one row matches, and no match yields null.
      if(_cursor.moveToFirst()) {
        _result = new Skins();
        _result.position = _cursor.getInt(_cursorIndexOfPosition);
        _result.imageName = _cursor.getString(_cursorIndexOfImageName);
        _result.hasRedHeart = _cursor.getInt(_cursorIndexOfHasRedHeart);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<Skins> getLiveByPosition(int position) {
    final String _sql = "SELECT * FROM Skins WHERE position = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, position);
    // The bound statement is kept for the LiveData's lifetime and run again on each computation.
    return new ComputableLiveData<Skins>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Skins compute() {
        // The observer is created lazily on the first compute and registered weakly, so the
        // tracker's reference alone does not keep this LiveData alive.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("Skins") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any write to Skins, even to another position, marks the value stale and triggers a
              // recompute.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfPosition = _cursor.getColumnIndexOrThrow("position");
          final int _cursorIndexOfImageName = _cursor.getColumnIndexOrThrow("imageName");
          final int _cursorIndexOfHasRedHeart = _cursor.getColumnIndexOrThrow("hasRedHeart");
          final Skins _result;
          if(_cursor.moveToFirst()) {
            _result = new Skins();
            _result.position = _cursor.getInt(_cursorIndexOfPosition);
            _result.imageName = _cursor.getString(_cursorIndexOfImageName);
            _result.hasRedHeart = _cursor.getInt(_cursorIndexOfHasRedHeart);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Released only at finalization, because compute may run the statement again at any time
      // before then.
      @Override protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}
