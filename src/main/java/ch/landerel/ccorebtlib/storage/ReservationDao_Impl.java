/*
 * Implements the reservation queries on the Room database it is given. Writes use adapters built
 * once in the constructor: the insert and the update bind a ReservationEntity's six columns
 * through one shared binder, and the two deletes reuse statements acquired and released around
 * each call. Every write runs in its own transaction, which joins an outer one such as
 * runInTransaction. All reads share one cursor-to-entity routine, so the column mapping lives in a
 * single place.
 */
package ch.landerel.ccorebtlib.storage;

import android.database.Cursor;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import ch.landerel.ccorebtlib.storage.entities.DateConverter;
import ch.landerel.ccorebtlib.storage.entities.ReservationEntity;
import java.lang.Class;
import java.lang.Long;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Written by hand in the form the Room 2.5.0 annotation processor generates.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ReservationDao_Impl implements ReservationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ReservationEntity> __insertionAdapterOfReservationEntity;

  // One converter instance serves both the binding and the reading of the two date columns.
  private final DateConverter __dateConverter = new DateConverter();

  private final EntityDeletionOrUpdateAdapter<ReservationEntity> __updateAdapterOfReservationEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteReservation;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ReservationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReservationEntity = new EntityInsertionAdapter<ReservationEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row with an identifier that is already stored overwrite the old row
        // instead of failing.
        return "INSERT OR REPLACE INTO `reservations` (`identifier`,`organisationId`,`vehicleId`,`startDate`,`endDate`,`lastUsed`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReservationEntity value) {
        __bindReservationEntity(stmt, value);
      }
    };
    this.__updateAdapterOfReservationEntity = new EntityDeletionOrUpdateAdapter<ReservationEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT stops the statement on a constraint error. A reservation whose identifier is
        // not stored matches no row and changes nothing.
        return "UPDATE OR ABORT `reservations` SET `identifier` = ?,`organisationId` = ?,`vehicleId` = ?,`startDate` = ?,`endDate` = ?,`lastUsed` = ? WHERE `identifier` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReservationEntity value) {
        __bindReservationEntity(stmt, value);
        // The seventh parameter is the WHERE key. Binding the same identifier as column 1 as well
        // leaves the key unchanged.
        stmt.bindLong(7, value.getIdentifier());
      }
    };
    // Keeps one compiled statement for reuse; each acquire must be paired with a release.
    this.__preparedStmtOfDeleteReservation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM reservations WHERE identifier = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM reservations";
        return _query;
      }
    };
  }

  // Parameter positions 1 to 6 follow the column order of the INSERT and UPDATE texts; changing
  // one order without the other would write values into the wrong columns.
  private void __bindReservationEntity(SupportSQLiteStatement stmt, ReservationEntity value) {
    stmt.bindLong(1, value.getIdentifier());
    stmt.bindLong(2, value.getOrganisationId());
    stmt.bindLong(3, value.getVehicleId());
    // A null result from the converter is bound as SQL NULL, which the nullable startDate and
    // endDate columns accept.
    final Long _tmp = __dateConverter.dateToTimestamp(value.getStartDate());
    if (_tmp == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindLong(4, _tmp);
    }
    final Long _tmp_1 = __dateConverter.dateToTimestamp(value.getEndDate());
    if (_tmp_1 == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindLong(5, _tmp_1);
    }
    // SQLite has no boolean type, so lastUsed is stored as 1 or 0 and read back as true for any
    // non-zero value.
    final int _tmp_2 = value.getLastUsed() ? 1 : 0;
    stmt.bindLong(6, _tmp_2);
  }

  @Override
  public void insertReservations(final List<ReservationEntity> reservations) {
    // The whole list is inserted in one transaction, so a failure part way keeps none of it; an
    // empty list writes nothing.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfReservationEntity.insert(reservations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateReservation(final ReservationEntity reservation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity and runs the UPDATE once.
      __updateAdapterOfReservationEntity.handle(reservation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteReservation(final int identifier) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteReservation.acquire();
    int _argIndex = 1;
    // Bound before the transaction starts; the statement is released in finally even when the
    // delete throws.
    _stmt.bindLong(_argIndex, identifier);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteReservation.release(_stmt);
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
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<ReservationEntity> allReservations() {
    final String _sql = "SELECT * FROM reservations ORDER BY startDate";
    // acquire takes the number of ? arguments, zero here; __queryList hands the query back to the
    // pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __queryList(_statement);
  }

  @Override
  public List<ReservationEntity> queryReservations(final int exceptIdentifier) {
    // Rows with the given identifier are left out; when no row has it, every row is returned.
    final String _sql = "SELECT * FROM reservations WHERE identifier != ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, exceptIdentifier);
    return __queryList(_statement);
  }

  @Override
  public ReservationEntity reservation(final int identifier) {
    final String _sql = "SELECT * FROM reservations WHERE identifier = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, identifier);
    final List<ReservationEntity> _result = __queryList(_statement);
    // identifier is the primary key, so the query yields at most one row, and an empty result
    // becomes null.
    return _result.isEmpty() ? null : _result.get(0);
  }

  private List<ReservationEntity> __queryList(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    // false: the cursor is read directly, without being copied first, and no cancellation signal
    // is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are looked up by name, so the column order of SELECT * does not matter, and a
      // missing column throws.
      final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
      final int _cursorIndexOfOrganisationId = CursorUtil.getColumnIndexOrThrow(_cursor, "organisationId");
      final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleId");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
      final int _cursorIndexOfLastUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUsed");
      // getCount sizes the list up front. Each row becomes one ReservationEntity in cursor order,
      // which keeps the ORDER BY of the calling query.
      final List<ReservationEntity> _result = new ArrayList<ReservationEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _tmpIdentifier = _cursor.getInt(_cursorIndexOfIdentifier);
        final int _tmpOrganisationId = _cursor.getInt(_cursorIndexOfOrganisationId);
        final int _tmpVehicleId = _cursor.getInt(_cursorIndexOfVehicleId);
        final Date _tmpStartDate;
        final Long _tmp;
        // isNull is checked first, so a NULL column reaches the converter as null rather than as a
        // number.
        if (_cursor.isNull(_cursorIndexOfStartDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfStartDate);
        }
        _tmpStartDate = __dateConverter.fromTimestamp(_tmp);
        final Date _tmpEndDate;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfEndDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfEndDate);
        }
        _tmpEndDate = __dateConverter.fromTimestamp(_tmp_1);
        final boolean _tmpLastUsed = _cursor.getInt(_cursorIndexOfLastUsed) != 0;
        _result.add(new ReservationEntity(_tmpIdentifier,_tmpOrganisationId,_tmpVehicleId,_tmpStartDate,_tmpEndDate,_tmpLastUsed));
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // Empty, so no converter has to be given to the database builder for this DAO.
    return Collections.emptyList();
  }
}
