/*
 * Single-method interface whose run takes no arguments and returns nothing.
 */
package com.igaworks.dfinery.internal.vc;

public interface Task {

    void run();
}
