package com.igaworks.dfinery.internal.vc;

/**
 * A function of two variables which maps an instance of one class to an instance of another, type of which can be different.
 */
public interface BiMapper {

    /**
     * Applies this mapper to the given arguments.
     *
     * @param x the first parameter
     * @param y the second parameter
     * @return the mapped object
     */
    Object apply(Object x, Object y);
}
