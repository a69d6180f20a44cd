/*
 * Each time the scheduler runs this job it starts the shared ScanManager scan. The first run in a
 * process also registers a network callback that calls stop and then update on ScanManager
 * whenever a network is lost, and onStopJob calls stop.
 */
package com.telsarix.safezone;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.annotation.RequiresApi;

import scan.ScanManager;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobServiceRunAV extends JobService {

    /**
     * Static, so the callback outlives each job run; onStartJob creates and registers one only
     * while this is still null.
     */
    public static ConnectivityManager.NetworkCallback networkCallback;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (networkCallback == null) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    ScanManager.getInstance().stop(getApplicationContext());
                    ScanManager.getInstance().update(getApplicationContext());
                }
            };

            connectivityManager.registerNetworkCallback(
                    new NetworkRequest.Builder().build(), networkCallback);
        }

        ScanManager.getInstance().start(getApplicationContext(), null);

        // Returning false tells JobScheduler the job finished on return, so onStopJob is not
        // expected for this run.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        ScanManager.getInstance().stop(getApplicationContext());
        // false asks JobScheduler not to reschedule this run.
        return false;
    }

}
