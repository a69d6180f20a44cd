/*
 * Builds a JSONPath-style string from a stack of scopes, starting with '$' and appending an
 * indexed or dotted step for each of the first count entries.
 */
package com.igaworks.dfinery.internal.jsonpath;

public abstract class JsonPathBuilder {

    /**
     * Example: types {3,1}, names {"a",null}, indices {0,4} give "$.a[4]"; a null name still emits
     * the dot, and unknown types add nothing.
     */
    public static String buildPath(int count, int[] types, String[] names, int[] indices) {
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append('$');
        for (int i = 0; i < count; i++) {
            // 1-2: array scopes, 3-5: object scopes
            switch (types[i]) {
            case 1:
            case 2:
                pathBuilder.append('[');
                pathBuilder.append(indices[i]);
                pathBuilder.append(']');
                break;
            case 3:
            case 4:
            case 5:
                pathBuilder.append('.');
                if (names[i] != null) {
                    pathBuilder.append(names[i]);
                }
                break;
            default:
                break;
            }
        }
        return pathBuilder.toString();
    }

}
