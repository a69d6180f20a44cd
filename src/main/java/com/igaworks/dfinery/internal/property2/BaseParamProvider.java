/*
 * Shared base of the parameter providers: it keeps the preference storage that subclasses read and
 * a new, empty params object that they fill.
 */
package com.igaworks.dfinery.internal.property2;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.json.SafeJsonObject;
import com.igaworks.dfinery.internal.preference.Preferences;
import com.igaworks.dfinery.internal.support.logger.Logger;

public abstract class BaseParamProvider {

    public Preferences storage;
    public SafeJsonObject params;
    /**
     * Taken from the Dfinery singleton at construction, so that instance must already exist.
     */
    public Logger logger = Dfinery.getInstance().getLogger();

    public BaseParamProvider(Preferences storage) {
        this.params = new SafeJsonObject();
        this.storage = storage;
    }
}
