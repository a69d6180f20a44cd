package com.igaworks.dfinery.internal.sqlite;

import android.database.sqlite.SQLiteTransactionListener;

import androidx.sqlite.db.SupportSQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;

/**
 * Utility wrapper providing transaction related helper methods for a
 * {@link SupportSQLiteDatabase}. The class is abstract; all functionality
 * is exposed through static methods.
 */
public abstract class SqliteTransactions {
    /**
     * Does not inspect the database; always reports {@code false}.
     *
     * @param db Target database
     * @return always false
     */
    public static boolean isInTransaction(SupportSQLiteDatabase db) {
        // The database is not queried. A true result never comes from here, even inside an open
        // transaction.
        return false;
    }

    /**
     * Not supported: validates {@code sql} and always throws
     * {@link UnsupportedOperationException}.
     *
     * @param db Target database
     * @param sql SQL statement
     * @param bindArgs Bind arguments
     */
    public static void execSql(SupportSQLiteDatabase db, String sql, Object[] bindArgs) {
        // A null sql fails here. db and bindArgs are not checked, and every call ends in
        // UnsupportedOperationException.
        Intrinsics.checkNotNullParameter(sql, "sql");
        throw new java.lang.UnsupportedOperationException();
    }

    /**
     * Starts a transaction.
     *
     * @param db Target database
     */
    public static void beginTransaction(SupportSQLiteDatabase db) {
        // The caller must end every transaction begun here on the same database.
        db.beginTransaction();
    }

    /**
     * Starts a transaction with a listener.
     *
     * @param db Target database
     * @param transactionListener Transaction listener that handles commit/rollback callbacks
     */
    public static void beginTransactionWithListener(SupportSQLiteDatabase db, SQLiteTransactionListener transactionListener) {
        // A null listener is rejected before the database is touched. db itself is not checked.
        Intrinsics.checkNotNullParameter(transactionListener, "transactionListener");
        db.beginTransactionWithListener(transactionListener);
    }
}
