/*
 * Pulls the calling app's ResultReceiver out of the "resultReceiverBundle" nested in a request
 * bundle and keeps it for replies. setResultReceiver must be called first; getResultReceiver gives
 * null before that or after it fails.
 */
package com.dalronia.openpasscore.service;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.dalronia.openpasscore.util.LogUtil;

public class SKResultReceiverWrapper {
    private static final String TAG = "SKResultReceiverWrapper";

    private ResultReceiver mResultReceiver;

    public boolean setResultReceiver(Context context, Bundle svcBundle, String clientPackageName) {
        Bundle receiverBundle = svcBundle.getBundle("resultReceiverBundle");
        if (receiverBundle == null)
        {
            LogUtil.e(TAG, "ResultReceiver Error : ResultReceiver가 없습니다.");
            return false;
        }

        try {
            // CONTEXT_INCLUDE_CODE loads the caller's code so its class loader can unparcel a
            // receiver class it defines; an unknown package throws, is caught below and gives
            // false.
            Context clientPackageContext = context.createPackageContext(clientPackageName, Context.CONTEXT_IGNORE_SECURITY |
                    Context.CONTEXT_INCLUDE_CODE);

            if (clientPackageContext == null)
            {
                LogUtil.e(TAG, "createPackageContext returns null");
                return false;
            }

            // 호출한 앱의 ResultReceiver 클래스를 읽기 위해 해당 앱의 ClassLoader 사용
            receiverBundle.setClassLoader(clientPackageContext.getClassLoader());

            mResultReceiver = receiverBundle.getParcelable("resultReceiver");

            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public ResultReceiver getResultReceiver() {
        return mResultReceiver;
    }
}
