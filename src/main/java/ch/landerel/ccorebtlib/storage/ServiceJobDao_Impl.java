/*
 * Implements the service job DAO over a RoomDatabase, with two statements built once in the
 * constructor: an INSERT OR REPLACE adapter and a shared DELETE statement. Insert and delete each
 * run in their own transaction, which commits only if setTransactionSuccessful is reached before
 * endTransaction. The read maps each cursor row to a ServiceJobEntity. Every method first asserts
 * it is not inside a suspending transaction, and every acquired statement or cursor is released in
 * a finally block.
 */
package ch.landerel.ccorebtlib.storage;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import ch.landerel.ccorebtlib.storage.entities.ServiceJobEntity;
import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Written by hand in the form the Room 2.5.0 annotation processor generates.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ServiceJobDao_Impl implements ServiceJobDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ServiceJobEntity> __insertionAdapterOfServiceJobEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ServiceJobDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfServiceJobEntity = new EntityInsertionAdapter<ServiceJobEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indices 1 to 4 below, and REPLACE makes a row with
        // an existing identifier overwrite the stored one.
        return "INSERT OR REPLACE INTO `service_jobs` (`identifier`,`organisationId`,`vehicleId`,`description`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ServiceJobEntity value) {
        stmt.bindLong(1, value.getIdentifier());
        stmt.bindLong(2, value.getOrganisationId());
        stmt.bindLong(3, value.getVehicleId());
        // A null description is bound as SQL NULL, so bindString is never handed null.
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
      }
    };
    // Lets deleteAll reuse the compiled DELETE across calls; each acquire must be matched by a
    // release.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM service_jobs";
        return _query;
      }
    };
  }

  @Override
  public void insertServiceJobs(final List<ServiceJobEntity> serviceJobs) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list shares one transaction, so a failure part-way leaves it unmarked and
      // endTransaction rolls back every row of the list, not just the failing one.
      __insertionAdapterOfServiceJobEntity.insert(serviceJobs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction and even when the delete throws, so the next deleteAll can
      // acquire the statement again.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<ServiceJobEntity> allServiceJobs() {
    final String _sql = "SELECT * FROM service_jobs";
    // 0 is the number of bind arguments, since this SELECT has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop; a missing column throws
      // instead of reading a wrong index.
      final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
      final int _cursorIndexOfOrganisationId = CursorUtil.getColumnIndexOrThrow(_cursor, "organisationId");
      final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleId");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      // Sized by the row count up front; an empty table yields an empty list, never null.
      final List<ServiceJobEntity> _result = new ArrayList<ServiceJobEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ServiceJobEntity _item;
        final int _tmpIdentifier;
        _tmpIdentifier = _cursor.getInt(_cursorIndexOfIdentifier);
        final int _tmpOrganisationId;
        _tmpOrganisationId = _cursor.getInt(_cursorIndexOfOrganisationId);
        final int _tmpVehicleId;
        _tmpVehicleId = _cursor.getInt(_cursorIndexOfVehicleId);
        final String _tmpDescription;
        // A stored NULL stays null instead of being read as a string.
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item = new ServiceJobEntity(_tmpIdentifier,_tmpOrganisationId,_tmpVehicleId,_tmpDescription);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when a column lookup or row read throws.
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed because every column is an integer or text.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
