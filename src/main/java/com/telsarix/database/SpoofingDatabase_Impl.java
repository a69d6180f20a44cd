/*
 * Room database implementation for a schema of ten SQLite tables at version 8, holding spoofing
 * detections, app and threat records, auth, profile, consent, remote results, malware, alarm and
 * privacy-breach rows. Room calls createOpenDelegate to build the open delegate, which creates or
 * drops every table, stamps the identity hash, and checks on open that each live table matches the
 * column layout declared here. createInvalidationTracker and clearAllTables name the same ten
 * tables. Each DAO getter builds its DAO once, passing this database, and caches it in a volatile
 * field under a lock on this instance, so all callers share one DAO object per getter.
 */
package com.telsarix.database;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import com.igaworks.dfinery.internal.storage.AlarmScanDao;
import com.igaworks.dfinery.internal.storage.AlarmScanDaoImpl;
import com.igaworks.dfinery.internal.storage.AuthDao;
import com.igaworks.dfinery.internal.storage.EngineInfoReader;
import com.igaworks.dfinery.internal.storage.MalwareDao;
import com.igaworks.dfinery.internal.storage.MalwareDaoImpl;
import com.igaworks.dfinery.internal.storage.ProfileDao;
import com.igaworks.dfinery.internal.storage.ProfileDaoImpl;
import com.igaworks.dfinery.internal.storage.RemoteDataDao;
import com.igaworks.dfinery.internal.storage.RemoteDataDaoImpl;
import com.igaworks.dfinery.internal.storage.ThirdPartyConsentDao;
import com.igaworks.dfinery.internal.storage.ThirdPartyConsentDaoImpl;
import com.igaworks.dfinery.internal.storage.ThreatAppDao;
import com.igaworks.dfinery.internal.storage.ThreatDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every schema detail below appears twice, once as CREATE TABLE text and once as the expected
 * TableInfo in onValidateSchema. A change to one copy without the other makes validation fail on
 * the next open.
 */
public final class SpoofingDatabase_Impl extends SpoofingDatabase {
  /**
   * Cache for getSpoofingDao. It stays null until the first call and is then never reassigned.
   * volatile lets the unlocked null check in the getter see a fully built DAO that another thread
   * published.
   */
  public volatile ThreatAppDao spoofingDao;

  /**
   * Cache for getAlarmScanDao, filled lazily and only inside the synchronized block of its getter.
   */
  public volatile AlarmScanDao alarmScanDao;

  /**
   * Cache for getThreatAppDao. It is separate from spoofingDao even though both getters build the
   * same implementation class, so the two getters return two distinct instances.
   */
  public volatile ThreatAppDao threatAppDao;

  /**
   * Cache for getAuthDao, filled with the EngineInfoReader implementation on first use.
   */
  public volatile AuthDao authDao;

  /**
   * Cache for getProfileDao. It follows the same lazy, lock-guarded pattern as the other DAO
   * fields.
   */
  public volatile ProfileDao profileDao;

  /**
   * Cache for getConsentDao. It stays null until the first call.
   */
  public volatile ThirdPartyConsentDao consentDao;

  /**
   * Cache for getRemoteDao. It stays null until the first call.
   */
  public volatile RemoteDataDao remoteDao;

  /**
   * Cache for getMalwareDao. It stays null until the first call.
   */
  public volatile MalwareDao malwareDao;

  /**
   * Builds the delegate Room uses while opening the file. The delegate decides how tables are
   * created, dropped and validated for schema version 8.
   */
  @Override
  @NonNull
  public RoomOpenDelegate createOpenDelegate() {
    // Arguments are the schema version 8, the identity hash and a legacy hash. The identity hash
    // must equal the value written into room_master_table in createAllTables, or Room treats the
    // stored schema as different from this code.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(8, "9184462f101b0e390467a2fa6098f16f", "c084ae603706b909a23877e03f478570") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // AUTOINCREMENT on id makes SQLite never reuse a rowid, even after rows are deleted. id
        // and the two integer columns are NOT NULL; the caller-id and appId text columns may be
        // null.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `tbl_spoofing` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `appId` TEXT, `detectTime` INTEGER NOT NULL, `displayCallerId` TEXT, `connectedCallerId` TEXT, `detectType` INTEGER NOT NULL)");
        // appId is the autoincrement key here and an INTEGER, while tbl_spoofing stores an appId
        // as TEXT. No foreign key links the two tables, so SQLite enforces no relation between
        // them.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `tbl_spoofing_appdata` (`appId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `version` TEXT, `installer` TEXT, `installedTime` INTEGER NOT NULL, `appName` TEXT, `removeStatus` INTEGER NOT NULL, `detectTime` INTEGER NOT NULL, `lastUsedTime` INTEGER NOT NULL, `usageDuration` INTEGER NOT NULL, `certificate` TEXT, `permissions` TEXT)");
        // The widest table, with 24 columns. status, certSha1 and certSha256 are the NOT NULL text
        // columns, so inserts must supply them. The other text columns, such as path, hash and
        // certHash, may be null.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `tbl_threat_app_data` (`appId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `category` TEXT, `name` TEXT, `installed` INTEGER NOT NULL, `status` TEXT NOT NULL, `path` TEXT, `hash` TEXT, `severity` TEXT, `version` TEXT, `installer` TEXT, `installedTime` INTEGER NOT NULL, `updatedTime` INTEGER NOT NULL, `appName` TEXT, `removeStatus` INTEGER NOT NULL, `detectTime` INTEGER NOT NULL, `lastUsedTime` INTEGER NOT NULL, `firstInstalledTime` INTEGER NOT NULL, `usageDuration` INTEGER NOT NULL, `certificate` TEXT, `permissions` TEXT, `certHash` TEXT, `certSha1` TEXT NOT NULL, `certSha256` TEXT NOT NULL, `exceptionStatus` INTEGER NOT NULL)");
        // license is the primary key, so a second row with the same license conflicts instead of
        // adding a row. How the conflict resolves depends on the DAO's insert strategy.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `tbl_auth` (`license` TEXT NOT NULL, `pkgname` TEXT NOT NULL, `expired` INTEGER NOT NULL, PRIMARY KEY(`license`))");
        // One row per client value, because client is the primary key. All five columns are NOT
        // NULL.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `tbl_profile` (`client` TEXT NOT NULL, `feature` TEXT NOT NULL, `version` INTEGER NOT NULL, `customerCode` TEXT NOT NULL, `faviconUrl` TEXT NOT NULL, PRIMARY KEY(`client`))");
        // customerCode is the primary key here, so the table holds at most one consent row per
        // customer code. Every column is required.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `tbl_third_party_consent_data` (`customerCode` TEXT NOT NULL, `agreeType` TEXT NOT NULL, `nameKr` TEXT NOT NULL, `nameEn` TEXT NOT NULL, `arsNumber` TEXT NOT NULL, `customerVersion` TEXT NOT NULL, `clientType` INTEGER NOT NULL, PRIMARY KEY(`customerCode`))");
        // The detection time itself is the primary key, so two results stored with the same
        // detectedtime value collide on the key.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `tbl_remote` (`detectedtime` INTEGER NOT NULL, `result` TEXT NOT NULL, PRIMARY KEY(`detectedtime`))");
        // Keyed by pkgName, so the table keeps at most one malware record per package name,
        // whatever its file path or type.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `tbl_malware_data` (`pkgName` TEXT NOT NULL, `malwareType` INTEGER NOT NULL, `filePath` TEXT NOT NULL, `fileType` INTEGER NOT NULL, `signatureName` TEXT NOT NULL, `detectedTime` INTEGER NOT NULL, `firstInstalledTime` INTEGER NOT NULL, `updatedTime` INTEGER NOT NULL, `removeStatus` INTEGER NOT NULL, PRIMARY KEY(`pkgName`))");
        // id is INTEGER PRIMARY KEY without NOT NULL or AUTOINCREMENT. SQLite treats it as the
        // rowid and assigns a value when an insert gives null. The DEFAULT clauses (0 and '') must
        // match the default strings in the validation block for tbl_alarm_data.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `tbl_alarm_data` (`id` INTEGER, `detectedTime` INTEGER NOT NULL DEFAULT 0, `packageName` TEXT NOT NULL DEFAULT '', `title` TEXT NOT NULL DEFAULT '', `contents` TEXT NOT NULL DEFAULT '', `alarmType` INTEGER NOT NULL DEFAULT 0, `category` INTEGER NOT NULL DEFAULT 0, `level` INTEGER NOT NULL DEFAULT 0, `detectType` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))");
        // The key is a TEXT id rather than an integer rowid, so callers must supply it.
        // privacyBreachItem is a required text value.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `tbl_privacy_breach_data` (`id` TEXT NOT NULL, `updatedTime` INTEGER NOT NULL, `privacyBreachItem` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Room's bookkeeping table. It lives beside the entity tables but is left out of
        // dropAllTables, invalidation tracking and clearAllTables.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the same identity hash given to the delegate above. Room reads this row on later
        // opens to detect a schema mismatch. INSERT OR REPLACE keeps a single row under the fixed
        // id.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9184462f101b0e390467a2fa6098f16f')");
      }

      // Drops the same ten entity tables that createAllTables makes. IF EXISTS lets it run on a
      // partly built database without failing.
      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // No foreign keys exist between these tables, so the drop order does not matter to SQLite.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `tbl_spoofing`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `tbl_spoofing_appdata`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `tbl_threat_app_data`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `tbl_auth`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `tbl_profile`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `tbl_third_party_consent_data`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `tbl_remote`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `tbl_malware_data`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `tbl_alarm_data`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `tbl_privacy_breach_data`");
      }

      // Left empty, so creating a new database runs nothing beyond createAllTables.
      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      // Runs on every successful open, after creation or migration.
      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Sets up the invalidation tracker's state on this connection, so that writes to the
        // tracked tables can be reported to observers from the start.
        internalInitInvalidationTracker(connection);
      }

      // Runs before migrations are applied.
      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        // Clears FTS sync triggers before migrating. This schema declares no FTS tables, so there
        // may be none to drop.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      // Nothing is needed after migration. onValidateSchema is what checks the migrated result.
      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      // Checks each table in turn against its expected layout and returns a failing result at the
      // first mismatch, so the message only ever names one table. It returns success only after
      // all ten match.
      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // The capacity hint equals the column count, here 6, so the map is sized for the six put
        // calls below.
        final Map<String, TableInfo.Column> _columnsTblSpoofing = new HashMap<String, TableInfo.Column>(6);
        // Column arguments are name, declared type, NOT NULL flag, primary-key position and
        // default value. For example, id is INTEGER, NOT NULL, primary key at position 1 and has
        // no default, matching `id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL`. Non-key columns
        // use position 0.
        _columnsTblSpoofing.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSpoofing.put("appId", new TableInfo.Column("appId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSpoofing.put("detectTime", new TableInfo.Column("detectTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSpoofing.put("displayCallerId", new TableInfo.Column("displayCallerId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSpoofing.put("connectedCallerId", new TableInfo.Column("connectedCallerId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSpoofing.put("detectType", new TableInfo.Column("detectType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets, because the CREATE statement declares no foreign keys or indices. Adding
        // either to the SQL without adding it here would fail the equality check.
        final Set<TableInfo.ForeignKey> _foreignKeysTblSpoofing = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesTblSpoofing = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTblSpoofing = new TableInfo("tbl_spoofing", _columnsTblSpoofing, _foreignKeysTblSpoofing, _indicesTblSpoofing);
        // Reads the table's actual columns, foreign keys and indices from the open connection, for
        // comparison with the expected layout.
        final TableInfo _existingTblSpoofing = TableInfo.read(connection, "tbl_spoofing");
        // TableInfo equality compares name, columns, foreign keys and indices. A renamed column, a
        // changed type or a flipped NULL rule all cause a mismatch.
        if (!_infoTblSpoofing.equals(_existingTblSpoofing)) {
          // The failure message gives the table, the entity class it maps to, and then both the
          // expected and the found layouts, so the differing column can be seen in logs.
          return new RoomOpenDelegate.ValidationResult(false, "tbl_spoofing(com.telsarix.database.entity.SpoofingData).\n"
                  + " Expected:\n" + _infoTblSpoofing + "\n"
                  + " Found:\n" + _existingTblSpoofing);
        }
        final Map<String, TableInfo.Column> _columnsTblSpoofingAppdata = new HashMap<String, TableInfo.Column>(12);
        _columnsTblSpoofingAppdata.put("appId", new TableInfo.Column("appId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSpoofingAppdata.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSpoofingAppdata.put("version", new TableInfo.Column("version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSpoofingAppdata.put("installer", new TableInfo.Column("installer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSpoofingAppdata.put("installedTime", new TableInfo.Column("installedTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSpoofingAppdata.put("appName", new TableInfo.Column("appName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSpoofingAppdata.put("removeStatus", new TableInfo.Column("removeStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSpoofingAppdata.put("detectTime", new TableInfo.Column("detectTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSpoofingAppdata.put("lastUsedTime", new TableInfo.Column("lastUsedTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSpoofingAppdata.put("usageDuration", new TableInfo.Column("usageDuration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSpoofingAppdata.put("certificate", new TableInfo.Column("certificate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSpoofingAppdata.put("permissions", new TableInfo.Column("permissions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysTblSpoofingAppdata = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesTblSpoofingAppdata = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTblSpoofingAppdata = new TableInfo("tbl_spoofing_appdata", _columnsTblSpoofingAppdata, _foreignKeysTblSpoofingAppdata, _indicesTblSpoofingAppdata);
        final TableInfo _existingTblSpoofingAppdata = TableInfo.read(connection, "tbl_spoofing_appdata");
        if (!_infoTblSpoofingAppdata.equals(_existingTblSpoofingAppdata)) {
          return new RoomOpenDelegate.ValidationResult(false, "tbl_spoofing_appdata(com.telsarix.database.entity.SpoofingAppData).\n"
                  + " Expected:\n" + _infoTblSpoofingAppdata + "\n"
                  + " Found:\n" + _existingTblSpoofingAppdata);
        }
        // Capacity 24 matches the 24 columns of tbl_threat_app_data. Every NOT NULL flag below
        // mirrors the CREATE statement: certSha1 and certSha256 are true, while certHash is false.
        final Map<String, TableInfo.Column> _columnsTblThreatAppData = new HashMap<String, TableInfo.Column>(24);
        _columnsTblThreatAppData.put("appId", new TableInfo.Column("appId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblThreatAppData.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblThreatAppData.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblThreatAppData.put("installed", new TableInfo.Column("installed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblThreatAppData.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblThreatAppData.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblThreatAppData.put("hash", new TableInfo.Column("hash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblThreatAppData.put("severity", new TableInfo.Column("severity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblThreatAppData.put("version", new TableInfo.Column("version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblThreatAppData.put("installer", new TableInfo.Column("installer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblThreatAppData.put("installedTime", new TableInfo.Column("installedTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblThreatAppData.put("updatedTime", new TableInfo.Column("updatedTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblThreatAppData.put("appName", new TableInfo.Column("appName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblThreatAppData.put("removeStatus", new TableInfo.Column("removeStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblThreatAppData.put("detectTime", new TableInfo.Column("detectTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblThreatAppData.put("lastUsedTime", new TableInfo.Column("lastUsedTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblThreatAppData.put("firstInstalledTime", new TableInfo.Column("firstInstalledTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblThreatAppData.put("usageDuration", new TableInfo.Column("usageDuration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblThreatAppData.put("certificate", new TableInfo.Column("certificate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblThreatAppData.put("permissions", new TableInfo.Column("permissions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblThreatAppData.put("certHash", new TableInfo.Column("certHash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblThreatAppData.put("certSha1", new TableInfo.Column("certSha1", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblThreatAppData.put("certSha256", new TableInfo.Column("certSha256", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblThreatAppData.put("exceptionStatus", new TableInfo.Column("exceptionStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysTblThreatAppData = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesTblThreatAppData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTblThreatAppData = new TableInfo("tbl_threat_app_data", _columnsTblThreatAppData, _foreignKeysTblThreatAppData, _indicesTblThreatAppData);
        final TableInfo _existingTblThreatAppData = TableInfo.read(connection, "tbl_threat_app_data");
        if (!_infoTblThreatAppData.equals(_existingTblThreatAppData)) {
          return new RoomOpenDelegate.ValidationResult(false, "tbl_threat_app_data(com.telsarix.database.entity.ThreatAppData).\n"
                  + " Expected:\n" + _infoTblThreatAppData + "\n"
                  + " Found:\n" + _existingTblThreatAppData);
        }
        // Only license carries primary-key position 1. pkgname and expired are required columns
        // outside the key.
        final Map<String, TableInfo.Column> _columnsTblAuth = new HashMap<String, TableInfo.Column>(3);
        _columnsTblAuth.put("license", new TableInfo.Column("license", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblAuth.put("pkgname", new TableInfo.Column("pkgname", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblAuth.put("expired", new TableInfo.Column("expired", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysTblAuth = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesTblAuth = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTblAuth = new TableInfo("tbl_auth", _columnsTblAuth, _foreignKeysTblAuth, _indicesTblAuth);
        final TableInfo _existingTblAuth = TableInfo.read(connection, "tbl_auth");
        if (!_infoTblAuth.equals(_existingTblAuth)) {
          return new RoomOpenDelegate.ValidationResult(false, "tbl_auth(com.telsarix.database.entity.AuthData).\n"
                  + " Expected:\n" + _infoTblAuth + "\n"
                  + " Found:\n" + _existingTblAuth);
        }
        // client is the key at position 1. All five columns are required, as in the CREATE
        // statement.
        final Map<String, TableInfo.Column> _columnsTblProfile = new HashMap<String, TableInfo.Column>(5);
        _columnsTblProfile.put("client", new TableInfo.Column("client", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblProfile.put("feature", new TableInfo.Column("feature", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblProfile.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblProfile.put("customerCode", new TableInfo.Column("customerCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblProfile.put("faviconUrl", new TableInfo.Column("faviconUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysTblProfile = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesTblProfile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTblProfile = new TableInfo("tbl_profile", _columnsTblProfile, _foreignKeysTblProfile, _indicesTblProfile);
        final TableInfo _existingTblProfile = TableInfo.read(connection, "tbl_profile");
        if (!_infoTblProfile.equals(_existingTblProfile)) {
          return new RoomOpenDelegate.ValidationResult(false, "tbl_profile(com.telsarix.database.entity.ProfileData).\n"
                  + " Expected:\n" + _infoTblProfile + "\n"
                  + " Found:\n" + _existingTblProfile);
        }
        // Seven columns, with customerCode as the key at position 1 and all columns NOT NULL.
        final Map<String, TableInfo.Column> _columnsTblThirdPartyConsentData = new HashMap<String, TableInfo.Column>(7);
        _columnsTblThirdPartyConsentData.put("customerCode", new TableInfo.Column("customerCode", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblThirdPartyConsentData.put("agreeType", new TableInfo.Column("agreeType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblThirdPartyConsentData.put("nameKr", new TableInfo.Column("nameKr", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblThirdPartyConsentData.put("nameEn", new TableInfo.Column("nameEn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblThirdPartyConsentData.put("arsNumber", new TableInfo.Column("arsNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblThirdPartyConsentData.put("customerVersion", new TableInfo.Column("customerVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblThirdPartyConsentData.put("clientType", new TableInfo.Column("clientType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysTblThirdPartyConsentData = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesTblThirdPartyConsentData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTblThirdPartyConsentData = new TableInfo("tbl_third_party_consent_data", _columnsTblThirdPartyConsentData, _foreignKeysTblThirdPartyConsentData, _indicesTblThirdPartyConsentData);
        final TableInfo _existingTblThirdPartyConsentData = TableInfo.read(connection, "tbl_third_party_consent_data");
        if (!_infoTblThirdPartyConsentData.equals(_existingTblThirdPartyConsentData)) {
          return new RoomOpenDelegate.ValidationResult(false, "tbl_third_party_consent_data(com.telsarix.database.entity.ThirdPartyConsentData).\n"
                  + " Expected:\n" + _infoTblThirdPartyConsentData + "\n"
                  + " Found:\n" + _existingTblThirdPartyConsentData);
        }
        // The key column is named detectedtime, all lowercase, which differs from the detectedTime
        // spelling used in tbl_malware_data and tbl_alarm_data. Each must match its own CREATE
        // text.
        final Map<String, TableInfo.Column> _columnsTblRemote = new HashMap<String, TableInfo.Column>(2);
        _columnsTblRemote.put("detectedtime", new TableInfo.Column("detectedtime", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblRemote.put("result", new TableInfo.Column("result", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysTblRemote = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesTblRemote = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTblRemote = new TableInfo("tbl_remote", _columnsTblRemote, _foreignKeysTblRemote, _indicesTblRemote);
        final TableInfo _existingTblRemote = TableInfo.read(connection, "tbl_remote");
        if (!_infoTblRemote.equals(_existingTblRemote)) {
          return new RoomOpenDelegate.ValidationResult(false, "tbl_remote(com.telsarix.database.entity.RemoteData).\n"
                  + " Expected:\n" + _infoTblRemote + "\n"
                  + " Found:\n" + _existingTblRemote);
        }
        // Nine required columns, with pkgName as the single key column.
        final Map<String, TableInfo.Column> _columnsTblMalwareData = new HashMap<String, TableInfo.Column>(9);
        _columnsTblMalwareData.put("pkgName", new TableInfo.Column("pkgName", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblMalwareData.put("malwareType", new TableInfo.Column("malwareType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblMalwareData.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblMalwareData.put("fileType", new TableInfo.Column("fileType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblMalwareData.put("signatureName", new TableInfo.Column("signatureName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblMalwareData.put("detectedTime", new TableInfo.Column("detectedTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblMalwareData.put("firstInstalledTime", new TableInfo.Column("firstInstalledTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblMalwareData.put("updatedTime", new TableInfo.Column("updatedTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblMalwareData.put("removeStatus", new TableInfo.Column("removeStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysTblMalwareData = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesTblMalwareData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTblMalwareData = new TableInfo("tbl_malware_data", _columnsTblMalwareData, _foreignKeysTblMalwareData, _indicesTblMalwareData);
        final TableInfo _existingTblMalwareData = TableInfo.read(connection, "tbl_malware_data");
        if (!_infoTblMalwareData.equals(_existingTblMalwareData)) {
          return new RoomOpenDelegate.ValidationResult(false, "tbl_malware_data(com.telsarix.database.entity.MalwareData).\n"
                  + " Expected:\n" + _infoTblMalwareData + "\n"
                  + " Found:\n" + _existingTblMalwareData);
        }
        // This is the only table whose expected columns carry default values. Those strings are
        // compared exactly with what SQLite reports.
        final Map<String, TableInfo.Column> _columnsTblAlarmData = new HashMap<String, TableInfo.Column>(9);
        // The NOT NULL flag is false here because the CREATE text declares `id INTEGER` without
        // NOT NULL. Marking it true would fail against tables built by createAllTables.
        _columnsTblAlarmData.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // The default is the SQL text "0", not a number. For the TEXT columns below it is "''", a
        // quoted empty literal, matching DEFAULT '' in the CREATE statement.
        _columnsTblAlarmData.put("detectedTime", new TableInfo.Column("detectedTime", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsTblAlarmData.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsTblAlarmData.put("title", new TableInfo.Column("title", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsTblAlarmData.put("contents", new TableInfo.Column("contents", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsTblAlarmData.put("alarmType", new TableInfo.Column("alarmType", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsTblAlarmData.put("category", new TableInfo.Column("category", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsTblAlarmData.put("level", new TableInfo.Column("level", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsTblAlarmData.put("detectType", new TableInfo.Column("detectType", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysTblAlarmData = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesTblAlarmData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTblAlarmData = new TableInfo("tbl_alarm_data", _columnsTblAlarmData, _foreignKeysTblAlarmData, _indicesTblAlarmData);
        final TableInfo _existingTblAlarmData = TableInfo.read(connection, "tbl_alarm_data");
        if (!_infoTblAlarmData.equals(_existingTblAlarmData)) {
          return new RoomOpenDelegate.ValidationResult(false, "tbl_alarm_data(com.telsarix.database.entity.AlarmScanData).\n"
                  + " Expected:\n" + _infoTblAlarmData + "\n"
                  + " Found:\n" + _existingTblAlarmData);
        }
        // The id column here is TEXT and required, unlike the integer id of tbl_alarm_data.
        final Map<String, TableInfo.Column> _columnsTblPrivacyBreachData = new HashMap<String, TableInfo.Column>(3);
        _columnsTblPrivacyBreachData.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblPrivacyBreachData.put("updatedTime", new TableInfo.Column("updatedTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblPrivacyBreachData.put("privacyBreachItem", new TableInfo.Column("privacyBreachItem", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysTblPrivacyBreachData = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesTblPrivacyBreachData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTblPrivacyBreachData = new TableInfo("tbl_privacy_breach_data", _columnsTblPrivacyBreachData, _foreignKeysTblPrivacyBreachData, _indicesTblPrivacyBreachData);
        final TableInfo _existingTblPrivacyBreachData = TableInfo.read(connection, "tbl_privacy_breach_data");
        if (!_infoTblPrivacyBreachData.equals(_existingTblPrivacyBreachData)) {
          return new RoomOpenDelegate.ValidationResult(false, "tbl_privacy_breach_data(com.telsarix.database.entity.PrivacyBreachData).\n"
                  + " Expected:\n" + _infoTblPrivacyBreachData + "\n"
                  + " Found:\n" + _existingTblPrivacyBreachData);
        }
        // Reached only when all ten tables matched. A null message signals success.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    // Room keeps this delegate and calls its hooks during open, create, migrate and validate.
    return _openDelegate;
  }

  /**
   * Builds the tracker that tells observers when the listed tables change.
   */
  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    // Empty, because no table here has an FTS shadow table to map back to a content table.
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // Empty, because the schema declares no views whose underlying tables would need tracking.
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Lists the same ten table names as createAllTables. A table missing from this list would not
    // trigger invalidation for queries that read it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tbl_spoofing","tbl_spoofing_appdata","tbl_threat_app_data","tbl_auth","tbl_profile","tbl_third_party_consent_data","tbl_remote","tbl_malware_data","tbl_alarm_data","tbl_privacy_breach_data");
  }

  /**
   * Deletes all rows from the ten entity tables while keeping the tables and room_master_table.
   */
  @Override
  public void clearAllTables() {
    // The false flag tells performClear that no foreign-key handling is needed, which fits the
    // empty foreign-key sets declared for every table.
    super.performClear(false, "tbl_spoofing","tbl_spoofing_appdata","tbl_threat_app_data","tbl_auth","tbl_profile","tbl_third_party_consent_data","tbl_remote","tbl_malware_data","tbl_alarm_data","tbl_privacy_breach_data");
  }

  /**
   * Maps each DAO interface class to the converter classes its implementation reports, so Room can
   * check they were supplied.
   */
  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Keys are DAO interface classes, so each interface has one entry no matter how many getters
    // return it.
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // ThreatAppDao is served by ThreatDao, the same class that getSpoofingDao and getThreatAppDao
    // instantiate.
    _typeConvertersMap.put(ThreatAppDao.class, ThreatDao.getRequiredConverters());
    _typeConvertersMap.put(AlarmScanDao.class, AlarmScanDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ThreatAppDao.class, ThreatDao.getRequiredConverters());
    // AuthDao is backed by EngineInfoReader, as in getAuthDao, so its converter list comes from
    // that class.
    _typeConvertersMap.put(AuthDao.class, EngineInfoReader.getRequiredConverters());
    _typeConvertersMap.put(ProfileDao.class, ProfileDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ThirdPartyConsentDao.class, ThirdPartyConsentDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(RemoteDataDao.class, RemoteDataDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(MalwareDao.class, MalwareDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * Returns an empty set, so no auto-migration spec classes have to be registered with the
   * builder.
   */
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  /**
   * Returns an empty list, so Room applies no auto migrations from this class. Any move to schema
   * version 8 relies on migrations passed to Room another way, or on its fallback behavior.
   */
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  /**
   * Double-checked lazy creation. The first check avoids taking the lock once the DAO exists, and
   * the check inside the lock stops two racing threads from building two instances.
   */
  @Override
  public ThreatAppDao getSpoofingDao() {
    // Fast path without the lock. It is correct only because spoofingDao is volatile.
    if (spoofingDao != null) {
      return spoofingDao;
    } else {
      // Locks on this database object, the same monitor every DAO getter uses, so first-time
      // creation of different DAOs is serialized.
      synchronized(this) {
        // The second check inside the lock: another thread may have created the DAO between the
        // first check and getting the lock.
        if(spoofingDao == null) {
          // Passes this database to the DAO, which reaches the tables through it. A ThreatDao also
          // backs getThreatAppDao, but in its own field.
          spoofingDao = new ThreatDao(this);
        }
        return spoofingDao;
      }
    }
  }

  /**
   * Same lazy pattern as getSpoofingDao, building AlarmScanDaoImpl once.
   */
  @Override
  public AlarmScanDao getAlarmScanDao() {
    if (alarmScanDao != null) {
      return alarmScanDao;
    } else {
      synchronized(this) {
        if(alarmScanDao == null) {
          alarmScanDao = new AlarmScanDaoImpl(this);
        }
        return alarmScanDao;
      }
    }
  }

  /**
   * Returns a ThreatDao cached in threatAppDao. It is never the instance held by spoofingDao, even
   * though both getters build the same class.
   */
  @Override
  public ThreatAppDao getThreatAppDao() {
    if (threatAppDao != null) {
      return threatAppDao;
    } else {
      synchronized(this) {
        if(threatAppDao == null) {
          threatAppDao = new ThreatDao(this);
        }
        return threatAppDao;
      }
    }
  }

  /**
   * Lazily builds the auth DAO under the shared lock.
   */
  @Override
  public AuthDao getAuthDao() {
    if (authDao != null) {
      return authDao;
    } else {
      synchronized(this) {
        if(authDao == null) {
          // The AuthDao implementation is EngineInfoReader, built with this database like the
          // other DAOs.
          authDao = new EngineInfoReader(this);
        }
        return authDao;
      }
    }
  }

  /**
   * Builds ProfileDaoImpl on the first call and returns the cached instance afterwards.
   */
  @Override
  public ProfileDao getProfileDao() {
    if (profileDao != null) {
      return profileDao;
    } else {
      synchronized(this) {
        if(profileDao == null) {
          profileDao = new ProfileDaoImpl(this);
        }
        return profileDao;
      }
    }
  }

  /**
   * Builds ThirdPartyConsentDaoImpl once, using the same locking as the other getters.
   */
  @Override
  public ThirdPartyConsentDao getConsentDao() {
    if (consentDao != null) {
      return consentDao;
    } else {
      synchronized(this) {
        if(consentDao == null) {
          consentDao = new ThirdPartyConsentDaoImpl(this);
        }
        return consentDao;
      }
    }
  }

  /**
   * Builds RemoteDataDaoImpl once and caches it in remoteDao.
   */
  @Override
  public RemoteDataDao getRemoteDao() {
    if (remoteDao != null) {
      return remoteDao;
    } else {
      synchronized(this) {
        if(remoteDao == null) {
          remoteDao = new RemoteDataDaoImpl(this);
        }
        return remoteDao;
      }
    }
  }

  /**
   * Builds MalwareDaoImpl once. Later calls return the cached instance without locking.
   */
  @Override
  public MalwareDao getMalwareDao() {
    if (malwareDao != null) {
      return malwareDao;
    } else {
      synchronized(this) {
        if(malwareDao == null) {
          malwareDao = new MalwareDaoImpl(this);
        }
        return malwareDao;
      }
    }
  }
}
