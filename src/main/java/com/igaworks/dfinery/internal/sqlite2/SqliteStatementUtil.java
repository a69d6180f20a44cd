/*
 * Static adapters that map boolean, float and int values onto the long and double bind and get
 * calls of an androidx SQLiteStatement, plus a helper that lists column names. Booleans are stored
 * as 1 or 0 and read back as true for any nonzero value.
 */
package com.igaworks.dfinery.internal.sqlite2;

import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public abstract class SqliteStatementUtil {
    public static void bindBoolean(SQLiteStatement statement, int i, boolean value) {
        statement.bindLong(i, value ? 1L : 0L);
    }

    public static void bindFloat(SQLiteStatement statement, int i, float value) {
        statement.bindDouble(i, value);
    }

    public static void bindInt(SQLiteStatement statement, int i, int value) {
        statement.bindLong(i, value);
    }

    public static boolean getBoolean(SQLiteStatement statement, int i) {
        return statement.getLong(i) != 0;
    }

    public static List getColumnNames(SQLiteStatement statement) {
        int columnCount = statement.getColumnCount();
        ArrayList list = new ArrayList(columnCount);
        for (int i = 0; i < columnCount; i++) {
            list.add(statement.getColumnName(i));
        }
        return list;
    }

    public static float getFloat(SQLiteStatement statement, int i) {
        // Narrowing the double to float keeps only about seven significant digits.
        return (float) statement.getDouble(i);
    }

    public static int getInt(SQLiteStatement statement, int i) {
        // The cast keeps the low 32 bits, so a stored 4294967297 reads back as 1.
        return (int) statement.getLong(i);
    }
}
