/*
 * An interface with a single method that returns a Connection.
 */
package com.igaworks.dfinery.internal.provider;

import com.igaworks.dfinery.internal.connection.Connection;

public interface ResultProvider {

    Connection getConnection();
}
