/*
 * Background task whose work is empty. doInBackground returns true without doing anything, and
 * onPostExecute logs that the resource-file request is deprecated and then passes that true to the
 * listener, if one was given. The progress and cancel overrides only call the superclass.
 */
package com.dalronia.openpasscore.asynktask;

import android.os.AsyncTask;

import com.dalronia.openpasscore.util.LogUtil;

public class ATSetResource extends AsyncTask<String, Integer, Boolean>
{
    private final String TAG = "ATSetResource";

    private OnSetResourceListener mListener;

    public interface OnSetResourceListener{
        void onResult(boolean result);
    }
    public ATSetResource(OnSetResourceListener listener){
        mListener = listener;
    }

    @Override
    public void onPreExecute (){
        LogUtil.v(TAG, "onPreExecute");
        super.onPreExecute();
    }

    @Override
    public Boolean doInBackground(String... params) {
        LogUtil.v(TAG, "doInBackground");
        // no resource update is performed; always reports success
        return true;
    }

    @Override
    public void onPostExecute(Boolean result) {
        LogUtil.v(TAG, "onPostExecute");
        super.onPostExecute(result);
        LogUtil.e(TAG, "REQUEST_CODE_SET_UI_RESOURCE_FILE is deprecated.");
        // The listener is optional; when it is null the task finishes without any callback.
        if(mListener != null)
            mListener.onResult(result);
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
    }
}
