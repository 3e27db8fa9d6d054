/*
 * Implements the Room database for the reservations and service_jobs tables: the open helper that
 * creates, validates and migrates the schema, the invalidation tracker, the clearing of both
 * tables and the two DAO instances. On opening, RoomOpenHelper drives the delegate below:
 * createAllTables for a fresh file, onValidateSchema to check that existing tables match the
 * entity layout, and onOpen to hand the database to Room. The DAOs are created lazily, once per
 * database object, and share its connection and transactions.
 */
package ch.landerel.ccorebtlib.storage;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Written by hand in the form the Room 2.5.0 annotation processor generates.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CLibDatabase_Impl extends CLibDatabase {
  // volatile, so the unlocked first check in reservationDao sees a fully built DAO written by
  // another thread.
  private volatile ReservationDao _reservationDao;

  private volatile ServiceJobDao _serviceJobDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 1 must match the @Database version. The first hash string must equal
    // the one written into room_master_table, because RoomOpenHelper compares the stored hash with
    // these strings when it opens an existing file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags must agree with onValidateSchema, or the next open
        // reports the schema as invalid. lastUsed holds the boolean as INTEGER 0 or 1, and both
        // dates may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `reservations` (`identifier` INTEGER NOT NULL, `organisationId` INTEGER NOT NULL, `vehicleId` INTEGER NOT NULL, `startDate` INTEGER, `endDate` INTEGER, `lastUsed` INTEGER NOT NULL, PRIMARY KEY(`identifier`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `service_jobs` (`identifier` INTEGER NOT NULL, `organisationId` INTEGER NOT NULL, `vehicleId` INTEGER NOT NULL, `description` TEXT NOT NULL, PRIMARY KEY(`identifier`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row holding the hash of this schema, even when the
        // tables are created again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b3c1f0d6a8e24e51c7a3d9f2e6b40a17')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped; the registered callbacks then learn of the
        // destructive migration.
        _db.execSQL("DROP TABLE IF EXISTS `reservations`");
        _db.execSQL("DROP TABLE IF EXISTS `service_jobs`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Assigned first, so Room has the open database before the invalidation tracker and the
        // callbacks run.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers before a migration; this schema defines no FTS
        // tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected layout of reservations. In each Column, true means NOT NULL, and the number is
        // the position in the primary key: 1 for identifier, 0 for columns outside the key.
        final HashMap<String, TableInfo.Column> _columnsReservations = new HashMap<String, TableInfo.Column>(6);
        _columnsReservations.put("identifier", new TableInfo.Column("identifier", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservations.put("organisationId", new TableInfo.Column("organisationId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservations.put("vehicleId", new TableInfo.Column("vehicleId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservations.put("startDate", new TableInfo.Column("startDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservations.put("endDate", new TableInfo.Column("endDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservations.put("lastUsed", new TableInfo.Column("lastUsed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReservations = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReservations = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReservations = new TableInfo("reservations", _columnsReservations, _foreignKeysReservations, _indicesReservations);
        // TableInfo.read inspects the table as it exists in the file. Any difference in columns,
        // types, nullability, keys, foreign keys or indices fails validation, and the message
        // shows both layouts.
        final TableInfo _existingReservations = TableInfo.read(_db, "reservations");
        if (! _infoReservations.equals(_existingReservations)) {
          return new RoomOpenHelper.ValidationResult(false, "reservations(ch.landerel.ccorebtlib.storage.entities.ReservationEntity).\n"
                  + " Expected:\n" + _infoReservations + "\n"
                  + " Found:\n" + _existingReservations);
        }
        // Same check for service_jobs, where description is TEXT NOT NULL, so every row needs a
        // description string.
        final HashMap<String, TableInfo.Column> _columnsServiceJobs = new HashMap<String, TableInfo.Column>(4);
        _columnsServiceJobs.put("identifier", new TableInfo.Column("identifier", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceJobs.put("organisationId", new TableInfo.Column("organisationId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceJobs.put("vehicleId", new TableInfo.Column("vehicleId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceJobs.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServiceJobs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesServiceJobs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoServiceJobs = new TableInfo("service_jobs", _columnsServiceJobs, _foreignKeysServiceJobs, _indicesServiceJobs);
        final TableInfo _existingServiceJobs = TableInfo.read(_db, "service_jobs");
        if (! _infoServiceJobs.equals(_existingServiceJobs)) {
          return new RoomOpenHelper.ValidationResult(false, "service_jobs(ch.landerel.ccorebtlib.storage.entities.ServiceJobEntity).\n"
                  + " Expected:\n" + _infoServiceJobs + "\n"
                  + " Found:\n" + _existingServiceJobs);
        }
        // Reached only when both tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b3c1f0d6a8e24e51c7a3d9f2e6b40a17", "5d9e8a3c0f1b7e2d4a6c8e0f2b4d6a8c");
    // The file name comes from the configuration Room builds, and its factory supplies the actual
    // SQLite helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Names the tables whose changes the tracker reports to observers; there are no shadow tables
    // and no views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "reservations","service_jobs");
  }

  @Override
  public void clearAllTables() {
    // Room's main-thread check; it passes when the database was built with main-thread queries
    // allowed.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes run in one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `reservations`");
      _db.execSQL("DELETE FROM `service_jobs`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, the write-ahead log is checkpointed. VACUUM then shrinks the
      // file only if no outer transaction is still open, because SQLite refuses VACUUM inside a
      // transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Both DAOs report no required converters, so none has to be supplied to the builder;
    // ReservationDao_Impl creates its own DateConverter.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ReservationDao.class, ReservationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ServiceJobDao.class, ServiceJobDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No automatic migrations exist for this single-version schema.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public ReservationDao reservationDao() {
    // Double-checked lazy creation. The fast path reads the volatile field without locking, and
    // the second check inside the lock stops two threads from each building a DAO.
    if (_reservationDao != null) {
      return _reservationDao;
    } else {
      synchronized(this) {
        if(_reservationDao == null) {
          _reservationDao = new ReservationDao_Impl(this);
        }
        return _reservationDao;
      }
    }
  }

  @Override
  public ServiceJobDao serviceJobDao() {
    // Same lazy creation as reservationDao, with its own field.
    if (_serviceJobDao != null) {
      return _serviceJobDao;
    } else {
      synchronized(this) {
        if(_serviceJobDao == null) {
          _serviceJobDao = new ServiceJobDao_Impl(this);
        }
        return _serviceJobDao;
      }
    }
  }
}
