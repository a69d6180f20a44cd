/*
 * Declares the single show operation that each push style implements.
 */
package com.igaworks.dfinery.internal.notification;

public interface PushStyle {

    void show();

}
