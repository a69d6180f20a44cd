/*
 * Keeps two kinds of detection records in a Room SQLite database: rows of tbl_spoofing, built from
 * SpoofingData, and rows of tbl_threat_app_data, built from ThreatAppData. The constructor builds
 * the statement adapters once. Each DAO method then runs a single statement through
 * DBUtil.performBlocking: writes use a writable connection inside a transaction, and reads use a
 * read-only connection with no transaction. Reads go through shared row readers that find column
 * indexes by name and copy each column into a new entity, turning 0/1 integers into booleans and
 * the permissions text back into a list through the shared StringListCodec. Flag columns such as
 * removeStatus and exceptionStatus are set by the update methods and then used as filters by the
 * list queries.
 */
package com.igaworks.dfinery.internal.storage;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.telsarix.database.entity.SpoofingAppData;
import com.telsarix.database.entity.SpoofingData;
import com.telsarix.database.entity.ThreatAppData;
import com.igaworks.dfinery.internal.codec2.StringListCodec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ThreatDao implements ThreatAppDao {
    /**
     * Database passed to DBUtil.performBlocking by every DAO method; it supplies the connection
     * that each statement is prepared and run on.
     */
    public final RoomDatabase database;
    /**
     * Writes one tbl_spoofing row per SpoofingData; only insertSpoofingData uses it.
     */
    public final EntityInsertAdapter spoofingInsertAdapter;
    /**
     * Writes one tbl_threat_app_data row per ThreatAppData and replaces any row it clashes with;
     * only insertThreatApps uses it.
     */
    public final EntityInsertAdapter threatAppInsertAdapter;
    public final EntityDeleteOrUpdateAdapter spoofingAppUpdateAdapter;
    /**
     * Rewrites every column of the tbl_threat_app_data row whose appId equals the entity's
     * sequence number; only updateThreatApp uses it.
     */
    public final EntityDeleteOrUpdateAdapter threatAppUpdateAdapter;
    /**
     * Single codec shared by the insert adapter, the update adapter and every threat-app reader.
     * It turns the permissions list into one text column on write (join) and back into a list on
     * read (split).
     */
    public final StringListCodec converter = new StringListCodec();

    /**
     * Builds the adapters eagerly, so a later call only binds values and runs its statement. The
     * database must hold tbl_spoofing and tbl_threat_app_data with the column names used below,
     * because those names are checked only when a statement is prepared or its columns are looked
     * up.
     */
    public ThreatDao(final RoomDatabase database) {
        this.database = database;
        // Adapter for SpoofingData rows; the bind positions must follow the column list that
        // createQuery returns.
        spoofingInsertAdapter = new EntityInsertAdapter<SpoofingData>() {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an app index of 0 into SQL NULL, so an entity with no id yet
                // is written with a NULL id and the table's key rule decides the stored value; any
                // other index is written as given. INSERT OR REPLACE deletes a row that clashes on
                // a unique key, for example the same non-zero id, and puts the new row in its
                // place.
                return "INSERT OR REPLACE INTO `tbl_spoofing` (`id`,`appId`,`detectTime`,`displayCallerId`,`connectedCallerId`,`detectType`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(final SQLiteStatement statement, final SpoofingData entity) {
                // Positions 1 to 6 follow the column order in createQuery. Moving a column there
                // means renumbering every bind in this method.
                statement.bindLong(1, entity.getAppIndex());
                // Nullable text gets an explicit bindNull because bindText takes a non-null
                // string. The same pattern repeats for each nullable text field below.
                if (entity.getAppId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, entity.getAppId());
                }
                statement.bindLong(3, entity.getDetectTime());
                if (entity.getDisplayCallerId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, entity.getDisplayCallerId());
                }
                if (entity.getConnectedCallerId() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindText(5, entity.getConnectedCallerId());
                }
                // detectType is stored as a plain integer. findSpoofingDataSince and
                // findDetectedSpoofingData later filter on its values 1 and 100.
                statement.bindLong(6, entity.getDetectType());
            }
        };
        // Adapter for ThreatAppData rows. Its bind reads every entity getter and converts booleans
        // to 0/1 and the permissions list to text.
        threatAppInsertAdapter = new EntityInsertAdapter<ThreatAppData>() {
            @Override
            public String createQuery() {
                // There are twenty-four columns and twenty-four placeholders, in the same order as
                // the binds below. The entity's sequence number goes into appId, and a sequence
                // number of 0 becomes NULL through nullif, just as the spoofing insert treats its
                // id.
                return "INSERT OR REPLACE INTO `tbl_threat_app_data` (`appId`,`category`,`name`,`installed`,`status`,`path`,`hash`,`severity`,`version`,`installer`,`installedTime`,`updatedTime`,`appName`,`removeStatus`,`detectTime`,`lastUsedTime`,`firstInstalledTime`,`usageDuration`,`certificate`,`permissions`,`certHash`,`certSha1`,`certSha256`,`exceptionStatus`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SQLiteStatement statement, final ThreatAppData entity) {
                // Position 1 is the appId column, filled from getSequenceNo. The column and the
                // entity field have different names, and every reader in this class maps them back
                // the same way.
                statement.bindLong(1, entity.getSequenceNo());
                if (entity.getCategory() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, entity.getCategory());
                }
                if (entity.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, entity.getName());
                }
                // Booleans are stored as 1 or 0. The readers treat any non-zero value as true, so
                // a row written with installed true reads back true.
                final int _tmp = entity.isInstalled() ? 1 : 0;
                statement.bindLong(4, _tmp);
                if (entity.getStatus() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindText(5, entity.getStatus());
                }
                if (entity.getPath() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, entity.getPath());
                }
                if (entity.getHash() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindText(7, entity.getHash());
                }
                if (entity.getSeverity() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindText(8, entity.getSeverity());
                }
                if (entity.getVersion() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindText(9, entity.getVersion());
                }
                if (entity.getInstaller() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindText(10, entity.getInstaller());
                }
                statement.bindLong(11, entity.getInstalledTime());
                statement.bindLong(12, entity.getUpdatedTime());
                if (entity.getAppName() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindText(13, entity.getAppName());
                }
                final int _tmp_1 = entity.isRemoveStatus() ? 1 : 0;
                statement.bindLong(14, _tmp_1);
                // Positions 15 to 18 take the time and duration values as raw longs, with no null
                // branch. detectTime is the value the list queries compare against and sort by.
                statement.bindLong(15, entity.getDetectTime());
                statement.bindLong(16, entity.getLastUsedTime());
                statement.bindLong(17, entity.getFirstInstalledTime());
                statement.bindLong(18, entity.getUsageDuration());
                if (entity.getCertificate() == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindText(19, entity.getCertificate());
                }
                // The permissions list becomes one string through the shared codec before binding.
                // If join returns null, the column gets SQL NULL rather than text.
                final String _tmp_2 = converter.join(entity.getPermissions());
                if (_tmp_2 == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindText(20, _tmp_2);
                }
                if (entity.getCertHash() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindText(21, entity.getCertHash());
                }
                if (entity.getCertSha1() == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindText(22, entity.getCertSha1());
                }
                if (entity.getCertSha256() == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindText(23, entity.getCertSha256());
                }
                // exceptionStatus is the last column. updateFlagByPackage later changes it, and
                // several list queries return only rows where it is 0.
                final int _tmp_3 = entity.isExceptionStatus() ? 1 : 0;
                statement.bindLong(24, _tmp_3);
            }
        };
        spoofingAppUpdateAdapter = new EntityDeleteOrUpdateAdapter() {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `tbl_spoofing_appdata` SET `appId` = ?,`name` = ?,`version` = ?,`installer` = ?,`installedTime` = ?,`appName` = ?,`removeStatus` = ?,`detectTime` = ?,`lastUsedTime` = ?,`usageDuration` = ?,`certificate` = ?,`permissions` = ? WHERE `appId` = ?";
            }

            @Override
            public void bind(final SQLiteStatement statement, final Object entity) {
                bindSpoofingApp(statement, (SpoofingAppData) entity);
            }

            // Binding through this adapter always fails.
            public void bindSpoofingApp(final SQLiteStatement statement, final SpoofingAppData entity) {
                throw null;
            }
        };
        // Adapter for whole-row updates of ThreatAppData, keyed by the appId column.
        threatAppUpdateAdapter = new EntityDeleteOrUpdateAdapter<ThreatAppData>() {
            @Override
            public String createQuery() {
                // Sets all twenty-four columns, appId included, and finds the row by appId. The
                // same sequence number is bound at positions 1 and 25, so appId keeps its value.
                // UPDATE OR ABORT stops this statement on a constraint clash, undoes its own
                // changes and raises an error.
                return "UPDATE OR ABORT `tbl_threat_app_data` SET `appId` = ?,`category` = ?,`name` = ?,`installed` = ?,`status` = ?,`path` = ?,`hash` = ?,`severity` = ?,`version` = ?,`installer` = ?,`installedTime` = ?,`updatedTime` = ?,`appName` = ?,`removeStatus` = ?,`detectTime` = ?,`lastUsedTime` = ?,`firstInstalledTime` = ?,`usageDuration` = ?,`certificate` = ?,`permissions` = ?,`certHash` = ?,`certSha1` = ?,`certSha256` = ?,`exceptionStatus` = ? WHERE `appId` = ?";
            }

            @Override
            public void bind(final SQLiteStatement statement, final ThreatAppData entity) {
                // Positions 1 to 24 are bound exactly as in the insert adapter, so a change to one
                // column's binding must be made in both places.
                statement.bindLong(1, entity.getSequenceNo());
                if (entity.getCategory() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, entity.getCategory());
                }
                if (entity.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, entity.getName());
                }
                final int _tmp = entity.isInstalled() ? 1 : 0;
                statement.bindLong(4, _tmp);
                if (entity.getStatus() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindText(5, entity.getStatus());
                }
                if (entity.getPath() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, entity.getPath());
                }
                if (entity.getHash() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindText(7, entity.getHash());
                }
                if (entity.getSeverity() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindText(8, entity.getSeverity());
                }
                if (entity.getVersion() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindText(9, entity.getVersion());
                }
                if (entity.getInstaller() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindText(10, entity.getInstaller());
                }
                statement.bindLong(11, entity.getInstalledTime());
                statement.bindLong(12, entity.getUpdatedTime());
                if (entity.getAppName() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindText(13, entity.getAppName());
                }
                final int _tmp_1 = entity.isRemoveStatus() ? 1 : 0;
                statement.bindLong(14, _tmp_1);
                statement.bindLong(15, entity.getDetectTime());
                statement.bindLong(16, entity.getLastUsedTime());
                statement.bindLong(17, entity.getFirstInstalledTime());
                statement.bindLong(18, entity.getUsageDuration());
                if (entity.getCertificate() == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindText(19, entity.getCertificate());
                }
                final String _tmp_2 = converter.join(entity.getPermissions());
                if (_tmp_2 == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindText(20, _tmp_2);
                }
                if (entity.getCertHash() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindText(21, entity.getCertHash());
                }
                if (entity.getCertSha1() == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindText(22, entity.getCertSha1());
                }
                if (entity.getCertSha256() == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindText(23, entity.getCertSha256());
                }
                final int _tmp_3 = entity.isExceptionStatus() ? 1 : 0;
                statement.bindLong(24, _tmp_3);
                // Position 25 is the WHERE key. The row is found by its appId, which holds the
                // sequence number; an entity whose number matches no row updates nothing and
                // raises no error.
                statement.bindLong(25, entity.getSequenceNo());
            }
        };
    }

    @Override
    public void insertSpoofingData(final SpoofingData... spoofingData) {
        // The arguments false and true ask for a writable connection inside a transaction. The
        // adapter walks the varargs array, so an empty array writes nothing. Because of the
        // transaction, a failure on one entity undoes the rows already written in this call.
        DBUtil.performBlocking(database, false, true, (connection) -> {
            spoofingInsertAdapter.insert(connection, spoofingData);
            return null;
        });
    }

    @Override
    public long[] insertThreatApps(final ThreatAppData... threatApps) {
        // Returns one row id per entity, in argument order; an empty argument list gives an empty
        // array.
        return DBUtil.performBlocking(database, false, true, (connection) -> {
            return threatAppInsertAdapter.insertAndReturnIdsArray(connection, threatApps);
        });
    }

    @Override
    public void deleteThreatApp(final String name, final String path) {
        DBUtil.performBlocking(database, false, true, (connection) -> {
            // Deletes every row that matches both name and path, so all duplicates of the same
            // pair go. SQL = never matches NULL, so a null name or path deletes nothing.
            // updateThreatAppFlagPair is the one method here that matches a null path explicitly.
            final String _sql = "DELETE FROM tbl_threat_app_data WHERE name = ? AND path=?";
            final SQLiteStatement _stmt = connection.prepare(_sql);
            try {
                if (name == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, name);
                }
                if (path == null) {
                    _stmt.bindNull(2);
                } else {
                    _stmt.bindText(2, path);
                }
                // step runs the DELETE once. It yields no rows and its result is ignored, so the
                // caller cannot tell how many rows were removed.
                _stmt.step();
                return null;
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public ThreatAppData findThreatAppByAppId(final long appId) {
        // The arguments true and false ask for a read-only connection with no transaction, as in
        // every finder in this class.
        return DBUtil.performBlocking(database, true, false, (connection) -> {
            final String _sql = "SELECT * FROM tbl_threat_app_data WHERE appId = ?";
            final SQLiteStatement _stmt = connection.prepare(_sql);
            try {
                // The argument is matched against the appId column, which the entity exposes as
                // its sequence number.
                _stmt.bindLong(1, appId);
                // Indexes are looked up by name before stepping, so the mapping does not depend on
                // the column order of SELECT *. A missing column throws here instead of producing
                // wrong data.
                final int _columnIndexOfAppId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "appId");
                final int _columnIndexOfCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "category");
                final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                final int _columnIndexOfInstalled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "installed");
                final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
                final int _columnIndexOfPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "path");
                final int _columnIndexOfHash = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hash");
                final int _columnIndexOfSeverity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "severity");
                final int _columnIndexOfVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "version");
                final int _columnIndexOfInstaller = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "installer");
                final int _columnIndexOfInstalledTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "installedTime");
                final int _columnIndexOfUpdatedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedTime");
                final int _columnIndexOfAppName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "appName");
                final int _columnIndexOfRemoveStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "removeStatus");
                final int _columnIndexOfDetectTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "detectTime");
                final int _columnIndexOfLastUsedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUsedTime");
                final int _columnIndexOfFirstInstalledTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "firstInstalledTime");
                final int _columnIndexOfUsageDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "usageDuration");
                final int _columnIndexOfCertificate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "certificate");
                final int _columnIndexOfPermissions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "permissions");
                final int _columnIndexOfCertHash = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "certHash");
                final int _columnIndexOfCertSha1 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "certSha1");
                final int _columnIndexOfCertSha256 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "certSha256");
                final int _columnIndexOfExceptionStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exceptionStatus");
                final ThreatAppData _result;
                // Only the first row is read. If several rows share the appId the rest are
                // ignored, and if no row matches the method returns null.
                if (_stmt.step()) {
                    _result = new ThreatAppData();
                    final long _tmpSequenceNo;
                    // The appId column is written back through setSequenceNo, mirroring position 1
                    // of the adapters.
                    _tmpSequenceNo = _stmt.getLong(_columnIndexOfAppId);
                    _result.setSequenceNo(_tmpSequenceNo);
                    final String _tmpCategory;
                    if (_stmt.isNull(_columnIndexOfCategory)) {
                        _tmpCategory = null;
                    } else {
                        _tmpCategory = _stmt.getText(_columnIndexOfCategory);
                    }
                    _result.setCategory(_tmpCategory);
                    final String _tmpName;
                    if (_stmt.isNull(_columnIndexOfName)) {
                        _tmpName = null;
                    } else {
                        _tmpName = _stmt.getText(_columnIndexOfName);
                    }
                    _result.setName(_tmpName);
                    final boolean _tmpInstalled;
                    final int _tmp;
                    // The value is read as a long, narrowed to int and then tested against zero: 1
                    // gives true and 0 gives false.
                    _tmp = (int) (_stmt.getLong(_columnIndexOfInstalled));
                    _tmpInstalled = _tmp != 0;
                    _result.setInstalled(_tmpInstalled);
                    final String _tmpStatus;
                    if (_stmt.isNull(_columnIndexOfStatus)) {
                        _tmpStatus = null;
                    } else {
                        _tmpStatus = _stmt.getText(_columnIndexOfStatus);
                    }
                    _result.setStatus(_tmpStatus);
                    final String _tmpPath;
                    if (_stmt.isNull(_columnIndexOfPath)) {
                        _tmpPath = null;
                    } else {
                        _tmpPath = _stmt.getText(_columnIndexOfPath);
                    }
                    _result.setPath(_tmpPath);
                    final String _tmpHash;
                    if (_stmt.isNull(_columnIndexOfHash)) {
                        _tmpHash = null;
                    } else {
                        _tmpHash = _stmt.getText(_columnIndexOfHash);
                    }
                    _result.setHash(_tmpHash);
                    final String _tmpSeverity;
                    if (_stmt.isNull(_columnIndexOfSeverity)) {
                        _tmpSeverity = null;
                    } else {
                        _tmpSeverity = _stmt.getText(_columnIndexOfSeverity);
                    }
                    _result.setSeverity(_tmpSeverity);
                    final String _tmpVersion;
                    if (_stmt.isNull(_columnIndexOfVersion)) {
                        _tmpVersion = null;
                    } else {
                        _tmpVersion = _stmt.getText(_columnIndexOfVersion);
                    }
                    _result.setVersion(_tmpVersion);
                    final String _tmpInstaller;
                    if (_stmt.isNull(_columnIndexOfInstaller)) {
                        _tmpInstaller = null;
                    } else {
                        _tmpInstaller = _stmt.getText(_columnIndexOfInstaller);
                    }
                    _result.setInstaller(_tmpInstaller);
                    final long _tmpInstalledTime;
                    _tmpInstalledTime = _stmt.getLong(_columnIndexOfInstalledTime);
                    _result.setInstalledTime(_tmpInstalledTime);
                    final long _tmpUpdatedTime;
                    _tmpUpdatedTime = _stmt.getLong(_columnIndexOfUpdatedTime);
                    _result.setUpdatedTime(_tmpUpdatedTime);
                    final String _tmpAppName;
                    if (_stmt.isNull(_columnIndexOfAppName)) {
                        _tmpAppName = null;
                    } else {
                        _tmpAppName = _stmt.getText(_columnIndexOfAppName);
                    }
                    _result.setAppName(_tmpAppName);
                    final boolean _tmpRemoveStatus;
                    final int _tmp_1;
                    _tmp_1 = (int) (_stmt.getLong(_columnIndexOfRemoveStatus));
                    _tmpRemoveStatus = _tmp_1 != 0;
                    _result.setRemoveStatus(_tmpRemoveStatus);
                    final long _tmpDetectTime;
                    _tmpDetectTime = _stmt.getLong(_columnIndexOfDetectTime);
                    _result.setDetectTime(_tmpDetectTime);
                    final long _tmpLastUsedTime;
                    _tmpLastUsedTime = _stmt.getLong(_columnIndexOfLastUsedTime);
                    _result.setLastUsedTime(_tmpLastUsedTime);
                    final long _tmpFirstInstalledTime;
                    _tmpFirstInstalledTime = _stmt.getLong(_columnIndexOfFirstInstalledTime);
                    _result.setFirstInstalledTime(_tmpFirstInstalledTime);
                    final long _tmpUsageDuration;
                    _tmpUsageDuration = _stmt.getLong(_columnIndexOfUsageDuration);
                    _result.setUsageDuration(_tmpUsageDuration);
                    final String _tmpCertificate;
                    if (_stmt.isNull(_columnIndexOfCertificate)) {
                        _tmpCertificate = null;
                    } else {
                        _tmpCertificate = _stmt.getText(_columnIndexOfCertificate);
                    }
                    _result.setCertificate(_tmpCertificate);
                    final String _tmp_2;
                    if (_stmt.isNull(_columnIndexOfPermissions)) {
                        _tmp_2 = null;
                    } else {
                        _tmp_2 = _stmt.getText(_columnIndexOfPermissions);
                    }
                    // The permissions text, null or not, goes to converter.split; what a null
                    // turns into is decided by the codec.
                    _result.setPermissions(converter.split(_tmp_2));
                    final String _tmpCertHash;
                    if (_stmt.isNull(_columnIndexOfCertHash)) {
                        _tmpCertHash = null;
                    } else {
                        _tmpCertHash = _stmt.getText(_columnIndexOfCertHash);
                    }
                    _result.setCertHash(_tmpCertHash);
                    final String _tmpCertSha1;
                    if (_stmt.isNull(_columnIndexOfCertSha1)) {
                        _tmpCertSha1 = null;
                    } else {
                        _tmpCertSha1 = _stmt.getText(_columnIndexOfCertSha1);
                    }
                    _result.setCertSha1(_tmpCertSha1);
                    final String _tmpCertSha256;
                    if (_stmt.isNull(_columnIndexOfCertSha256)) {
                        _tmpCertSha256 = null;
                    } else {
                        _tmpCertSha256 = _stmt.getText(_columnIndexOfCertSha256);
                    }
                    _result.setCertSha256(_tmpCertSha256);
                    final boolean _tmpExceptionStatus;
                    final int _tmp_3;
                    _tmp_3 = (int) (_stmt.getLong(_columnIndexOfExceptionStatus));
                    _tmpExceptionStatus = _tmp_3 != 0;
                    _result.setExceptionStatus(_tmpExceptionStatus);
                } else {
                    _result = null;
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public ThreatAppData findThreatApp(final String path) {
        return DBUtil.performBlocking(database, true, false, (connection) -> {
            // Matches on path only and has no ORDER BY, so when several rows share a path, SQLite
            // decides which one comes first. A null path matches nothing, and the method then
            // returns null.
            final String _sql = "SELECT * FROM tbl_threat_app_data WHERE path = ? ";
            final SQLiteStatement _stmt = connection.prepare(_sql);
            try {
                if (path == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, path);
                }
                final int _columnIndexOfAppId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "appId");
                final int _columnIndexOfCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "category");
                final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                final int _columnIndexOfInstalled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "installed");
                final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
                final int _columnIndexOfPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "path");
                final int _columnIndexOfHash = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hash");
                final int _columnIndexOfSeverity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "severity");
                final int _columnIndexOfVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "version");
                final int _columnIndexOfInstaller = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "installer");
                final int _columnIndexOfInstalledTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "installedTime");
                final int _columnIndexOfUpdatedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedTime");
                final int _columnIndexOfAppName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "appName");
                final int _columnIndexOfRemoveStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "removeStatus");
                final int _columnIndexOfDetectTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "detectTime");
                final int _columnIndexOfLastUsedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUsedTime");
                final int _columnIndexOfFirstInstalledTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "firstInstalledTime");
                final int _columnIndexOfUsageDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "usageDuration");
                final int _columnIndexOfCertificate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "certificate");
                final int _columnIndexOfPermissions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "permissions");
                final int _columnIndexOfCertHash = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "certHash");
                final int _columnIndexOfCertSha1 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "certSha1");
                final int _columnIndexOfCertSha256 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "certSha256");
                final int _columnIndexOfExceptionStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exceptionStatus");
                final ThreatAppData _result;
                // Same row mapping as findThreatAppByAppId: only the first row becomes an entity,
                // and an empty result gives null.
                if (_stmt.step()) {
                    _result = new ThreatAppData();
                    final long _tmpSequenceNo;
                    _tmpSequenceNo = _stmt.getLong(_columnIndexOfAppId);
                    _result.setSequenceNo(_tmpSequenceNo);
                    final String _tmpCategory;
                    if (_stmt.isNull(_columnIndexOfCategory)) {
                        _tmpCategory = null;
                    } else {
                        _tmpCategory = _stmt.getText(_columnIndexOfCategory);
                    }
                    _result.setCategory(_tmpCategory);
                    final String _tmpName;
                    if (_stmt.isNull(_columnIndexOfName)) {
                        _tmpName = null;
                    } else {
                        _tmpName = _stmt.getText(_columnIndexOfName);
                    }
                    _result.setName(_tmpName);
                    final boolean _tmpInstalled;
                    final int _tmp;
                    _tmp = (int) (_stmt.getLong(_columnIndexOfInstalled));
                    _tmpInstalled = _tmp != 0;
                    _result.setInstalled(_tmpInstalled);
                    final String _tmpStatus;
                    if (_stmt.isNull(_columnIndexOfStatus)) {
                        _tmpStatus = null;
                    } else {
                        _tmpStatus = _stmt.getText(_columnIndexOfStatus);
                    }
                    _result.setStatus(_tmpStatus);
                    final String _tmpPath;
                    if (_stmt.isNull(_columnIndexOfPath)) {
                        _tmpPath = null;
                    } else {
                        _tmpPath = _stmt.getText(_columnIndexOfPath);
                    }
                    _result.setPath(_tmpPath);
                    final String _tmpHash;
                    if (_stmt.isNull(_columnIndexOfHash)) {
                        _tmpHash = null;
                    } else {
                        _tmpHash = _stmt.getText(_columnIndexOfHash);
                    }
                    _result.setHash(_tmpHash);
                    final String _tmpSeverity;
                    if (_stmt.isNull(_columnIndexOfSeverity)) {
                        _tmpSeverity = null;
                    } else {
                        _tmpSeverity = _stmt.getText(_columnIndexOfSeverity);
                    }
                    _result.setSeverity(_tmpSeverity);
                    final String _tmpVersion;
                    if (_stmt.isNull(_columnIndexOfVersion)) {
                        _tmpVersion = null;
                    } else {
                        _tmpVersion = _stmt.getText(_columnIndexOfVersion);
                    }
                    _result.setVersion(_tmpVersion);
                    final String _tmpInstaller;
                    if (_stmt.isNull(_columnIndexOfInstaller)) {
                        _tmpInstaller = null;
                    } else {
                        _tmpInstaller = _stmt.getText(_columnIndexOfInstaller);
                    }
                    _result.setInstaller(_tmpInstaller);
                    final long _tmpInstalledTime;
                    _tmpInstalledTime = _stmt.getLong(_columnIndexOfInstalledTime);
                    _result.setInstalledTime(_tmpInstalledTime);
                    final long _tmpUpdatedTime;
                    _tmpUpdatedTime = _stmt.getLong(_columnIndexOfUpdatedTime);
                    _result.setUpdatedTime(_tmpUpdatedTime);
                    final String _tmpAppName;
                    if (_stmt.isNull(_columnIndexOfAppName)) {
                        _tmpAppName = null;
                    } else {
                        _tmpAppName = _stmt.getText(_columnIndexOfAppName);
                    }
                    _result.setAppName(_tmpAppName);
                    final boolean _tmpRemoveStatus;
                    final int _tmp_1;
                    _tmp_1 = (int) (_stmt.getLong(_columnIndexOfRemoveStatus));
                    _tmpRemoveStatus = _tmp_1 != 0;
                    _result.setRemoveStatus(_tmpRemoveStatus);
                    final long _tmpDetectTime;
                    _tmpDetectTime = _stmt.getLong(_columnIndexOfDetectTime);
                    _result.setDetectTime(_tmpDetectTime);
                    final long _tmpLastUsedTime;
                    _tmpLastUsedTime = _stmt.getLong(_columnIndexOfLastUsedTime);
                    _result.setLastUsedTime(_tmpLastUsedTime);
                    final long _tmpFirstInstalledTime;
                    _tmpFirstInstalledTime = _stmt.getLong(_columnIndexOfFirstInstalledTime);
                    _result.setFirstInstalledTime(_tmpFirstInstalledTime);
                    final long _tmpUsageDuration;
                    _tmpUsageDuration = _stmt.getLong(_columnIndexOfUsageDuration);
                    _result.setUsageDuration(_tmpUsageDuration);
                    final String _tmpCertificate;
                    if (_stmt.isNull(_columnIndexOfCertificate)) {
                        _tmpCertificate = null;
                    } else {
                        _tmpCertificate = _stmt.getText(_columnIndexOfCertificate);
                    }
                    _result.setCertificate(_tmpCertificate);
                    final String _tmp_2;
                    if (_stmt.isNull(_columnIndexOfPermissions)) {
                        _tmp_2 = null;
                    } else {
                        _tmp_2 = _stmt.getText(_columnIndexOfPermissions);
                    }
                    _result.setPermissions(converter.split(_tmp_2));
                    final String _tmpCertHash;
                    if (_stmt.isNull(_columnIndexOfCertHash)) {
                        _tmpCertHash = null;
                    } else {
                        _tmpCertHash = _stmt.getText(_columnIndexOfCertHash);
                    }
                    _result.setCertHash(_tmpCertHash);
                    final String _tmpCertSha1;
                    if (_stmt.isNull(_columnIndexOfCertSha1)) {
                        _tmpCertSha1 = null;
                    } else {
                        _tmpCertSha1 = _stmt.getText(_columnIndexOfCertSha1);
                    }
                    _result.setCertSha1(_tmpCertSha1);
                    final String _tmpCertSha256;
                    if (_stmt.isNull(_columnIndexOfCertSha256)) {
                        _tmpCertSha256 = null;
                    } else {
                        _tmpCertSha256 = _stmt.getText(_columnIndexOfCertSha256);
                    }
                    _result.setCertSha256(_tmpCertSha256);
                    final boolean _tmpExceptionStatus;
                    final int _tmp_3;
                    _tmp_3 = (int) (_stmt.getLong(_columnIndexOfExceptionStatus));
                    _tmpExceptionStatus = _tmp_3 != 0;
                    _result.setExceptionStatus(_tmpExceptionStatus);
                } else {
                    _result = null;
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public List<ThreatAppData> findThreatAppsByCategory(final String category) {
        return DBUtil.performBlocking(database, true, false, (connection) -> {
            // Newest detections come first. A null category matches no rows, so the list comes
            // back empty rather than holding the rows that have no category.
            final String _sql = "SELECT * FROM tbl_threat_app_data WHERE category = ? ORDER BY detectTime DESC";
            final SQLiteStatement _stmt = connection.prepare(_sql);
            try {
                if (category == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, category);
                }
                // readThreatApps steps the statement to its end. The finally block closes the
                // statement only after the list is built.
                return readThreatApps(_stmt);
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public List<ThreatAppData> findThreatAppsByCategorySince(final String category, final long detectTime) {
        return DBUtil.performBlocking(database, true, false, (connection) -> {
            // The test detectTime > ? is strict. With detectTime 1000, a row detected at exactly
            // 1000 is left out and a row at 1001 is kept.
            final String _sql = "SELECT * FROM tbl_threat_app_data WHERE category = ? AND detectTime > ? ORDER BY detectTime DESC";
            final SQLiteStatement _stmt = connection.prepare(_sql);
            try {
                if (category == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, category);
                }
                // detectTime is bound as a long, the same type the readers use for the column, so
                // the comparison is numeric.
                _stmt.bindLong(2, detectTime);
                return readThreatApps(_stmt);
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public List<ThreatAppData> findInstalledThreatApps(final String category) {
        return DBUtil.performBlocking(database, true, false, (connection) -> {
            // Filters on the status text, not on the installed flag. updateThreatAppFlag changes
            // only installed and removeStatus, so it has no effect on what this returns. Only the
            // two status values written in the query count.
            final String _sql = "SELECT * FROM tbl_threat_app_data WHERE category = ? AND (status == 'installed' OR status=='installed_and_downloaded') ORDER BY detectTime DESC";
            final SQLiteStatement _stmt = connection.prepare(_sql);
            try {
                if (category == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, category);
                }
                return readThreatApps(_stmt);
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public List<ThreatAppData> findThreatAppsByNameAndTime(final String category, final long time) {
        return DBUtil.performBlocking(database, true, false, (connection) -> {
            // Keeps rows of the category that are not marked removed and were detected strictly
            // after time. removeStatus is set by the flag updates, so a row marked removed there
            // drops out of this list.
            final String _sql = "SELECT * FROM tbl_threat_app_data WHERE category = ? AND removeStatus = 0 AND detectTime > ? ORDER BY detectTime DESC";
            final SQLiteStatement _stmt = connection.prepare(_sql);
            try {
                if (category == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, category);
                }
                _stmt.bindLong(2, time);
                return readThreatApps(_stmt);
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public List<ThreatAppData> findThreatAppsByNameRange(final String category, final long fromTime) {
        return DBUtil.performBlocking(database, true, false, (connection) -> {
            // Adds exceptionStatus = 0 to the filter of the method above, so a row must be neither
            // excepted nor removed, and detected after fromTime. Example: with fromTime 500, a row
            // at detectTime 600 with exceptionStatus 1 is dropped even though its removeStatus is
            // 0.
            final String _sql = "SELECT * FROM tbl_threat_app_data WHERE category = ? AND exceptionStatus = 0 AND removeStatus = 0 AND detectTime > ? ORDER BY detectTime DESC";
            final SQLiteStatement _stmt = connection.prepare(_sql);
            try {
                if (category == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, category);
                }
                _stmt.bindLong(2, fromTime);
                return readThreatApps(_stmt);
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public List<ThreatAppData> findThreatAppsByName(final String name) {
        return DBUtil.performBlocking(database, true, false, (connection) -> {
            // There is no ORDER BY, so rows come back in the order SQLite scans them. Every row
            // with the name is returned.
            final String _sql = "SELECT * FROM tbl_threat_app_data WHERE name = ?";
            final SQLiteStatement _stmt = connection.prepare(_sql);
            try {
                if (name == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, name);
                }
                return readThreatApps(_stmt);
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public List<ThreatAppData> findThreatAppsByPair(final String name, final String certHash) {
        return DBUtil.performBlocking(database, true, false, (connection) -> {
            // Both name and certHash must be equal. A null for either argument gives an empty
            // list, because = never matches NULL.
            final String _sql = "SELECT * FROM tbl_threat_app_data WHERE name = ? AND certHash = ?";
            final SQLiteStatement _stmt = connection.prepare(_sql);
            try {
                if (name == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, name);
                }
                if (certHash == null) {
                    _stmt.bindNull(2);
                } else {
                    _stmt.bindText(2, certHash);
                }
                return readThreatApps(_stmt);
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public List<ThreatAppData> findThreatAppsByFlag(final boolean flag) {
        return DBUtil.performBlocking(database, true, false, (connection) -> {
            final String _sql = "SELECT * FROM tbl_threat_app_data WHERE removeStatus = ?";
            final SQLiteStatement _stmt = connection.prepare(_sql);
            try {
                // The boolean becomes 1 or 0 to match how removeStatus is stored: true lists the
                // rows marked removed, false lists the others.
                final int _tmp = flag ? 1 : 0;
                _stmt.bindLong(1, _tmp);
                return readThreatApps(_stmt);
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public void updateThreatApp(final ThreatAppData threatApp) {
        DBUtil.performBlocking(database, false, true, (connection) -> {
            // handle binds the entity with the update adapter and runs the statement once. The
            // changed-row count it reports is dropped here.
            threatAppUpdateAdapter.handle(connection, threatApp);
            return null;
        });
    }

    @Override
    public void saveDetectionResult(final int id, final String appId) {
        DBUtil.performBlocking(database, false, true, (connection) -> {
            // Sets appId on the one tbl_spoofing row chosen by its id. An id with no row changes
            // nothing, and a null appId clears the column to NULL.
            final String _sql = "UPDATE tbl_spoofing SET appId = ? WHERE id =?";
            final SQLiteStatement _stmt = connection.prepare(_sql);
            try {
                if (appId == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, appId);
                }
                _stmt.bindLong(2, id);
                _stmt.step();
                return null;
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public SpoofingData findLatestSpoofingData() {
        return DBUtil.performBlocking(database, true, false, (connection) -> {
            // Returns the newest row by detectTime, or null for an empty table. Rows with equal
            // detectTime have no tie-break, so SQLite decides which one is returned.
            final String _sql = "SELECT * FROM tbl_spoofing ORDER BY detectTime DESC LIMIT 1";
            final SQLiteStatement _stmt = connection.prepare(_sql);
            try {
                return readSingleSpoofingData(_stmt);
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public List<ThreatAppData> findThreatAppsSince(final long detectTime) {
        return DBUtil.performBlocking(database, true, false, (connection) -> {
            // No category filter: returns every threat app detected strictly after detectTime,
            // newest first.
            final String _sql = "SELECT * FROM tbl_threat_app_data WHERE detectTime > ? ORDER BY detectTime DESC";
            final SQLiteStatement _stmt = connection.prepare(_sql);
            try {
                _stmt.bindLong(1, detectTime);
                return readThreatApps(_stmt);
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public SpoofingData findOldestSpoofingData() {
        return DBUtil.performBlocking(database, true, false, (connection) -> {
            // Returns the oldest row by detectTime, the mirror of findLatestSpoofingData; an empty
            // table gives null.
            final String _sql = "SELECT * FROM tbl_spoofing ORDER BY detectTime ASC LIMIT 1";
            final SQLiteStatement _stmt = connection.prepare(_sql);
            try {
                return readSingleSpoofingData(_stmt);
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public void updateThreatAppFlag(final boolean flag, final String name) {
        DBUtil.performBlocking(database, false, true, (connection) -> {
            // Both placeholders get the same flag, so removeStatus and installed always end up
            // opposite. Flag true stores removeStatus 1 and installed not(1) = 0; flag false
            // stores 0 and 1. Every row with the name changes, whatever its path.
            final String _sql = "UPDATE tbl_threat_app_data SET removeStatus = ?, installed = not(?) WHERE name =? ";
            final SQLiteStatement _stmt = connection.prepare(_sql);
            try {
                final int _tmp = flag ? 1 : 0;
                _stmt.bindLong(1, _tmp);
                // The flag is bound a second time because the SQL has two separate placeholders.
                // Without this bind, position 2 would be NULL and not(NULL) would store NULL in
                // installed.
                final int _tmp2 = flag ? 1 : 0;
                _stmt.bindLong(2, _tmp2);
                if (name == null) {
                    _stmt.bindNull(3);
                } else {
                    _stmt.bindText(3, name);
                }
                _stmt.step();
                return null;
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public void updateThreatAppFlagPair(final boolean isFlag, final String name, final String path) {
        DBUtil.performBlocking(database, false, true, (connection) -> {
            // Works like updateThreatAppFlag but only on one path. The path test is written as
            // path=? or (path is null and ? is null) so that a null argument matches rows whose
            // path is NULL, which plain = never does. A row whose path was cleared to '' by
            // clearThreatAppPath matches only an empty string, not null.
            final String _sql = "UPDATE tbl_threat_app_data SET removeStatus = ?, installed = not(?) WHERE name =? AND (path=? or (path is null and ? is null))";
            final SQLiteStatement _stmt = connection.prepare(_sql);
            try {
                final int _tmp = isFlag ? 1 : 0;
                _stmt.bindLong(1, _tmp);
                final int _tmp2 = isFlag ? 1 : 0;
                _stmt.bindLong(2, _tmp2);
                if (name == null) {
                    _stmt.bindNull(3);
                } else {
                    _stmt.bindText(3, name);
                }
                if (path == null) {
                    _stmt.bindNull(4);
                } else {
                    _stmt.bindText(4, path);
                }
                // The path is bound twice: at position 4 for the equality test and at position 5
                // for the is-null test. Both must carry the same value for the null case to work.
                if (path == null) {
                    _stmt.bindNull(5);
                } else {
                    _stmt.bindText(5, path);
                }
                _stmt.step();
                return null;
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public void updateFlagByPackage(final boolean flag, final String name, final String path) {
        DBUtil.performBlocking(database, false, true, (connection) -> {
            // Sets only exceptionStatus on rows that match name and path; removeStatus and
            // installed stay as they are. Plain = is used, so a null name or path changes nothing.
            final String _sql = "UPDATE tbl_threat_app_data SET exceptionStatus = ? WHERE name =? and path=?";
            final SQLiteStatement _stmt = connection.prepare(_sql);
            try {
                final int _tmp = flag ? 1 : 0;
                _stmt.bindLong(1, _tmp);
                if (name == null) {
                    _stmt.bindNull(2);
                } else {
                    _stmt.bindText(2, name);
                }
                if (path == null) {
                    _stmt.bindNull(3);
                } else {
                    _stmt.bindText(3, path);
                }
                _stmt.step();
                return null;
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public List<ThreatAppData> findExceptedThreatApps(final String category) {
        return DBUtil.performBlocking(database, true, false, (connection) -> {
            // Returns the rows marked excepted by updateFlagByPackage with flag true. There is no
            // ORDER BY, so the order is left to SQLite.
            final String _sql = "SELECT * FROM tbl_threat_app_data WHERE exceptionStatus = 1 AND category = ?";
            final SQLiteStatement _stmt = connection.prepare(_sql);
            try {
                if (category == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, category);
                }
                return readThreatApps(_stmt);
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public List<ThreatAppData> findThreatAppsByPackageUntil(final String category, final long detectTime) {
        return DBUtil.performBlocking(database, true, false, (connection) -> {
            // Same as findThreatAppsByNameRange without the removeStatus test. Removed rows are
            // still returned as long as they are not excepted and were detected after detectTime.
            final String _sql = "SELECT * FROM tbl_threat_app_data WHERE category = ? AND exceptionStatus = 0 AND detectTime > ? ORDER BY detectTime DESC";
            final SQLiteStatement _stmt = connection.prepare(_sql);
            try {
                if (category == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, category);
                }
                _stmt.bindLong(2, detectTime);
                return readThreatApps(_stmt);
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public void deleteSpoofingData(final long id) {
        DBUtil.performBlocking(database, false, true, (connection) -> {
            // Deletes by the id column, which SpoofingData holds as its app index. An id with no
            // row is a silent no-op.
            final String _sql = "DELETE FROM tbl_spoofing WHERE id = ?";
            final SQLiteStatement _stmt = connection.prepare(_sql);
            try {
                _stmt.bindLong(1, id);
                _stmt.step();
                return null;
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public List<SpoofingData> findSpoofingDataSince(final long detectTime) {
        return DBUtil.performBlocking(database, true, false, (connection) -> {
            // A row counts when it has detectType 1 and a non-empty appId, or detectType 100
            // whatever its appId. The outer parentheses make the time test apply to both branches.
            // Example: a type 1 row with appId '' is excluded, while a type 100 row with a null
            // appId is kept if it is newer than detectTime.
            final String _sql = "SELECT * FROM tbl_spoofing WHERE ((detectType = 1 AND appId Is NOT NULL AND appId <> '') OR detectType = 100) AND detectTime > ? ORDER BY detectTime DESC";
            final SQLiteStatement _stmt = connection.prepare(_sql);
            try {
                _stmt.bindLong(1, detectTime);
                return readSpoofingDataList(_stmt);
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public List<SpoofingData> findDetectedSpoofingData() {
        return DBUtil.performBlocking(database, true, false, (connection) -> {
            // Same row filter as findSpoofingDataSince without the time limit. AND binds tighter
            // than OR, so the condition reads as (type 1 with a non-empty appId) or type 100, and
            // ORDER BY applies to the whole result.
            final String _sql = "SELECT * FROM tbl_spoofing WHERE (detectType = 1 AND appId Is NOT NULL AND appId <> '') OR detectType = 100 ORDER BY detectTime DESC";
            final SQLiteStatement _stmt = connection.prepare(_sql);
            try {
                return readSpoofingDataList(_stmt);
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public List<SpoofingData> findAllSpoofingData() {
        return DBUtil.performBlocking(database, true, false, (connection) -> {
            // Returns every tbl_spoofing row, newest first, with no type or appId filter.
            final String _sql = "SELECT * FROM tbl_spoofing ORDER BY detectTime DESC";
            final SQLiteStatement _stmt = connection.prepare(_sql);
            try {
                return readSpoofingDataList(_stmt);
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public List<SpoofingData> findSpoofingDataByAppIdSegment(final long segment) {
        return DBUtil.performBlocking(database, true, false, (connection) -> {
            // Finds rows whose appId holds the number as a whole slash-separated part. The first
            // pattern needs it between two slashes, and the second needs it at the start followed
            // by a slash. Example with segment 42: '7/42/9' and '42/9' match, while '142/9' and
            // '7/42' do not, because each pattern needs a slash after the number.
            final String _sql = "SELECT * FROM tbl_spoofing WHERE appId LIKE '%/' || ? || '/%' or appId LIKE ? ||'/%'";
            final SQLiteStatement _stmt = connection.prepare(_sql);
            try {
                // The long is bound twice, once for each pattern. SQLite's || turns the integer
                // into its decimal text before LIKE compares.
                _stmt.bindLong(1, segment);
                _stmt.bindLong(2, segment);
                return readSpoofingDataList(_stmt);
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public void deleteThreatAppsByName(final String name) {
        DBUtil.performBlocking(database, false, true, (connection) -> {
            // Removes every row with this name, whatever its path or category; a null name removes
            // nothing.
            final String _sql = "DELETE FROM tbl_threat_app_data WHERE name = ?";
            final SQLiteStatement _stmt = connection.prepare(_sql);
            try {
                if (name == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, name);
                }
                _stmt.step();
                return null;
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public void clearThreatAppPath(final String name, final String path) {
        DBUtil.performBlocking(database, false, true, (connection) -> {
            // Sets path to an empty string, not NULL, on rows that match the name and the old
            // path. Afterwards findThreatApp with the old path no longer finds the row, and
            // updateThreatAppFlagPair with a null path does not match it either.
            final String _sql = "UPDATE tbl_threat_app_data SET path = '' WHERE name =? and path=?";
            final SQLiteStatement _stmt = connection.prepare(_sql);
            try {
                if (name == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, name);
                }
                if (path == null) {
                    _stmt.bindNull(2);
                } else {
                    _stmt.bindText(2, path);
                }
                _stmt.step();
                return null;
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * Returns Collections.emptyList, which cannot be modified.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    // Reads every remaining row of a tbl_threat_app_data query.
    private List<ThreatAppData> readThreatApps(final SQLiteStatement _stmt) {
        // Column indexes are found once per query, not once per row, and the loop reuses them for
        // every row. A missing column throws before any row is read.
        final int _columnIndexOfAppId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "appId");
        final int _columnIndexOfCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "category");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfInstalled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "installed");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final int _columnIndexOfPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "path");
        final int _columnIndexOfHash = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hash");
        final int _columnIndexOfSeverity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "severity");
        final int _columnIndexOfVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "version");
        final int _columnIndexOfInstaller = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "installer");
        final int _columnIndexOfInstalledTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "installedTime");
        final int _columnIndexOfUpdatedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedTime");
        final int _columnIndexOfAppName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "appName");
        final int _columnIndexOfRemoveStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "removeStatus");
        final int _columnIndexOfDetectTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "detectTime");
        final int _columnIndexOfLastUsedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUsedTime");
        final int _columnIndexOfFirstInstalledTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "firstInstalledTime");
        final int _columnIndexOfUsageDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "usageDuration");
        final int _columnIndexOfCertificate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "certificate");
        final int _columnIndexOfPermissions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "permissions");
        final int _columnIndexOfCertHash = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "certHash");
        final int _columnIndexOfCertSha1 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "certSha1");
        final int _columnIndexOfCertSha256 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "certSha256");
        final int _columnIndexOfExceptionStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exceptionStatus");
        // A new list is made for each call. It stays empty when the query matches no rows, so
        // callers get an empty list, never null.
        final List<ThreatAppData> _result = new ArrayList<ThreatAppData>();
        // step moves forward one row per pass and returns false after the last row, which ends the
        // loop. Rows are added in the order the query yields them, so the caller's ORDER BY
        // carries through.
        while (_stmt.step()) {
            final ThreatAppData _item;
            _item = new ThreatAppData();
            final long _tmpSequenceNo;
            // The appId column goes back into the sequence number, the same mapping the adapters
            // use on write.
            _tmpSequenceNo = _stmt.getLong(_columnIndexOfAppId);
            _item.setSequenceNo(_tmpSequenceNo);
            final String _tmpCategory;
            if (_stmt.isNull(_columnIndexOfCategory)) {
                _tmpCategory = null;
            } else {
                _tmpCategory = _stmt.getText(_columnIndexOfCategory);
            }
            _item.setCategory(_tmpCategory);
            final String _tmpName;
            if (_stmt.isNull(_columnIndexOfName)) {
                _tmpName = null;
            } else {
                _tmpName = _stmt.getText(_columnIndexOfName);
            }
            _item.setName(_tmpName);
            final boolean _tmpInstalled;
            final int _tmp;
            // Boolean columns are read as longs, and any non-zero value becomes true.
            _tmp = (int) (_stmt.getLong(_columnIndexOfInstalled));
            _tmpInstalled = _tmp != 0;
            _item.setInstalled(_tmpInstalled);
            final String _tmpStatus;
            if (_stmt.isNull(_columnIndexOfStatus)) {
                _tmpStatus = null;
            } else {
                _tmpStatus = _stmt.getText(_columnIndexOfStatus);
            }
            _item.setStatus(_tmpStatus);
            final String _tmpPath;
            if (_stmt.isNull(_columnIndexOfPath)) {
                _tmpPath = null;
            } else {
                _tmpPath = _stmt.getText(_columnIndexOfPath);
            }
            _item.setPath(_tmpPath);
            final String _tmpHash;
            if (_stmt.isNull(_columnIndexOfHash)) {
                _tmpHash = null;
            } else {
                _tmpHash = _stmt.getText(_columnIndexOfHash);
            }
            _item.setHash(_tmpHash);
            final String _tmpSeverity;
            if (_stmt.isNull(_columnIndexOfSeverity)) {
                _tmpSeverity = null;
            } else {
                _tmpSeverity = _stmt.getText(_columnIndexOfSeverity);
            }
            _item.setSeverity(_tmpSeverity);
            final String _tmpVersion;
            if (_stmt.isNull(_columnIndexOfVersion)) {
                _tmpVersion = null;
            } else {
                _tmpVersion = _stmt.getText(_columnIndexOfVersion);
            }
            _item.setVersion(_tmpVersion);
            final String _tmpInstaller;
            if (_stmt.isNull(_columnIndexOfInstaller)) {
                _tmpInstaller = null;
            } else {
                _tmpInstaller = _stmt.getText(_columnIndexOfInstaller);
            }
            _item.setInstaller(_tmpInstaller);
            final long _tmpInstalledTime;
            _tmpInstalledTime = _stmt.getLong(_columnIndexOfInstalledTime);
            _item.setInstalledTime(_tmpInstalledTime);
            final long _tmpUpdatedTime;
            _tmpUpdatedTime = _stmt.getLong(_columnIndexOfUpdatedTime);
            _item.setUpdatedTime(_tmpUpdatedTime);
            final String _tmpAppName;
            if (_stmt.isNull(_columnIndexOfAppName)) {
                _tmpAppName = null;
            } else {
                _tmpAppName = _stmt.getText(_columnIndexOfAppName);
            }
            _item.setAppName(_tmpAppName);
            final boolean _tmpRemoveStatus;
            final int _tmp_1;
            _tmp_1 = (int) (_stmt.getLong(_columnIndexOfRemoveStatus));
            _tmpRemoveStatus = _tmp_1 != 0;
            _item.setRemoveStatus(_tmpRemoveStatus);
            final long _tmpDetectTime;
            _tmpDetectTime = _stmt.getLong(_columnIndexOfDetectTime);
            _item.setDetectTime(_tmpDetectTime);
            final long _tmpLastUsedTime;
            _tmpLastUsedTime = _stmt.getLong(_columnIndexOfLastUsedTime);
            _item.setLastUsedTime(_tmpLastUsedTime);
            final long _tmpFirstInstalledTime;
            _tmpFirstInstalledTime = _stmt.getLong(_columnIndexOfFirstInstalledTime);
            _item.setFirstInstalledTime(_tmpFirstInstalledTime);
            final long _tmpUsageDuration;
            _tmpUsageDuration = _stmt.getLong(_columnIndexOfUsageDuration);
            _item.setUsageDuration(_tmpUsageDuration);
            final String _tmpCertificate;
            if (_stmt.isNull(_columnIndexOfCertificate)) {
                _tmpCertificate = null;
            } else {
                _tmpCertificate = _stmt.getText(_columnIndexOfCertificate);
            }
            _item.setCertificate(_tmpCertificate);
            final String _tmp_2;
            if (_stmt.isNull(_columnIndexOfPermissions)) {
                _tmp_2 = null;
            } else {
                _tmp_2 = _stmt.getText(_columnIndexOfPermissions);
            }
            // split gets the stored text or null, and its result becomes the entity's permission
            // list.
            _item.setPermissions(converter.split(_tmp_2));
            final String _tmpCertHash;
            if (_stmt.isNull(_columnIndexOfCertHash)) {
                _tmpCertHash = null;
            } else {
                _tmpCertHash = _stmt.getText(_columnIndexOfCertHash);
            }
            _item.setCertHash(_tmpCertHash);
            final String _tmpCertSha1;
            if (_stmt.isNull(_columnIndexOfCertSha1)) {
                _tmpCertSha1 = null;
            } else {
                _tmpCertSha1 = _stmt.getText(_columnIndexOfCertSha1);
            }
            _item.setCertSha1(_tmpCertSha1);
            final String _tmpCertSha256;
            if (_stmt.isNull(_columnIndexOfCertSha256)) {
                _tmpCertSha256 = null;
            } else {
                _tmpCertSha256 = _stmt.getText(_columnIndexOfCertSha256);
            }
            _item.setCertSha256(_tmpCertSha256);
            final boolean _tmpExceptionStatus;
            final int _tmp_3;
            _tmp_3 = (int) (_stmt.getLong(_columnIndexOfExceptionStatus));
            _tmpExceptionStatus = _tmp_3 != 0;
            _item.setExceptionStatus(_tmpExceptionStatus);
            _result.add(_item);
        }
        return _result;
    }

    // Reads every remaining row of a tbl_spoofing query.
    private static List<SpoofingData> readSpoofingDataList(final SQLiteStatement _stmt) {
        // The id column feeds the entity's app index, the same field that insertSpoofingData binds
        // at position 1.
        final int _columnIndexOfAppIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfAppId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "appId");
        final int _columnIndexOfDetectTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "detectTime");
        final int _columnIndexOfDisplayCallerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "displayCallerId");
        final int _columnIndexOfConnectedCallerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "connectedCallerId");
        final int _columnIndexOfDetectType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "detectType");
        // An empty table or a query with no match gives an empty list, not null.
        final List<SpoofingData> _result = new ArrayList<SpoofingData>();
        while (_stmt.step()) {
            final SpoofingData _item;
            _item = new SpoofingData();
            final int _tmpAppIndex;
            final long _tmp;
            // id and detectType are read as longs and cast to int, which keeps only the low 32
            // bits; values inside the int range come back unchanged.
            _tmp = _stmt.getLong(_columnIndexOfAppIndex);
            _tmpAppIndex = (int) (_tmp);
            _item.setAppIndex(_tmpAppIndex);
            final String _tmpAppId;
            if (_stmt.isNull(_columnIndexOfAppId)) {
                _tmpAppId = null;
            } else {
                _tmpAppId = _stmt.getText(_columnIndexOfAppId);
            }
            _item.setAppId(_tmpAppId);
            final long _tmpDetectTime;
            _tmpDetectTime = _stmt.getLong(_columnIndexOfDetectTime);
            _item.setDetectTime(_tmpDetectTime);
            final String _tmpDisplayCallerId;
            if (_stmt.isNull(_columnIndexOfDisplayCallerId)) {
                _tmpDisplayCallerId = null;
            } else {
                _tmpDisplayCallerId = _stmt.getText(_columnIndexOfDisplayCallerId);
            }
            _item.setDisplayCallerId(_tmpDisplayCallerId);
            final String _tmpConnectedCallerId;
            if (_stmt.isNull(_columnIndexOfConnectedCallerId)) {
                _tmpConnectedCallerId = null;
            } else {
                _tmpConnectedCallerId = _stmt.getText(_columnIndexOfConnectedCallerId);
            }
            _item.setConnectedCallerId(_tmpConnectedCallerId);
            final int _tmpDetectType;
            final long _tmp_1;
            _tmp_1 = _stmt.getLong(_columnIndexOfDetectType);
            _tmpDetectType = (int) (_tmp_1);
            _item.setDetectType(_tmpDetectType);
            _result.add(_item);
        }
        return _result;
    }

    // Reads the first row of a tbl_spoofing query, or null when there is none.
    private static SpoofingData readSingleSpoofingData(final SQLiteStatement _stmt) {
        // Same column lookup as readSpoofingDataList. The latest and oldest finders use it, and
        // their LIMIT 1 means there is at most one row to read.
        final int _columnIndexOfAppIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfAppId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "appId");
        final int _columnIndexOfDetectTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "detectTime");
        final int _columnIndexOfDisplayCallerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "displayCallerId");
        final int _columnIndexOfConnectedCallerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "connectedCallerId");
        final int _columnIndexOfDetectType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "detectType");
        final SpoofingData _result;
        // A single step: true means a row is there to copy, and false means the query matched
        // nothing.
        if (_stmt.step()) {
            _result = new SpoofingData();
            final int _tmpAppIndex;
            final long _tmp;
            _tmp = _stmt.getLong(_columnIndexOfAppIndex);
            _tmpAppIndex = (int) (_tmp);
            _result.setAppIndex(_tmpAppIndex);
            final String _tmpAppId;
            if (_stmt.isNull(_columnIndexOfAppId)) {
                _tmpAppId = null;
            } else {
                _tmpAppId = _stmt.getText(_columnIndexOfAppId);
            }
            _result.setAppId(_tmpAppId);
            final long _tmpDetectTime;
            _tmpDetectTime = _stmt.getLong(_columnIndexOfDetectTime);
            _result.setDetectTime(_tmpDetectTime);
            final String _tmpDisplayCallerId;
            if (_stmt.isNull(_columnIndexOfDisplayCallerId)) {
                _tmpDisplayCallerId = null;
            } else {
                _tmpDisplayCallerId = _stmt.getText(_columnIndexOfDisplayCallerId);
            }
            _result.setDisplayCallerId(_tmpDisplayCallerId);
            final String _tmpConnectedCallerId;
            if (_stmt.isNull(_columnIndexOfConnectedCallerId)) {
                _tmpConnectedCallerId = null;
            } else {
                _tmpConnectedCallerId = _stmt.getText(_columnIndexOfConnectedCallerId);
            }
            _result.setConnectedCallerId(_tmpConnectedCallerId);
            final int _tmpDetectType;
            final long _tmp_1;
            _tmp_1 = _stmt.getLong(_columnIndexOfDetectType);
            _tmpDetectType = (int) (_tmp_1);
            _result.setDetectType(_tmpDetectType);
        } else {
            _result = null;
        }
        return _result;
    }
}
