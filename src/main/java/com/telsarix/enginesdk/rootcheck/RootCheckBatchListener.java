/*
 * Extends RootCheckListener with a callback that receives each request's results as a list.
 */
package com.telsarix.enginesdk.rootcheck;

import java.util.ArrayList;

public interface RootCheckBatchListener extends RootCheckListener {

    void onBatchCheck(int index, RootCheckRequest request, ArrayList result);
}
