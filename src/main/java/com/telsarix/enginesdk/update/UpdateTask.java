/*
 * Abstract AsyncTask base that also implements ConnectivityChangeReceiver.UpdateListener and
 * LatchHolder, adding no members; EngineManagerWrapper accepts any subclass.
 */
package com.telsarix.enginesdk.update;

import android.os.AsyncTask;

import com.telsarix.enginesdk.ConnectivityChangeReceiver;
import com.telsarix.enginesdk.LatchHolder;

public abstract class UpdateTask extends AsyncTask implements ConnectivityChangeReceiver.UpdateListener, LatchHolder {

}
