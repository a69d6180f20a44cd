/*
 * Shows a permission toast screen that closes itself eight seconds after creation, using the
 * fab_in and fab_out transitions when it opens and when it closes. onCreate sets the transition,
 * makes the status bar transparent and starts a timer coroutine tied to the job field. onDestroy
 * cancels that job, so the timer cannot call finish after the activity is gone.
 */
package com.telsarix.v3mobileplus.qrcode.permission.toast

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.telsarix.v3mobileplus.R
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class AbstractPermissionToastActivity: AppCompatActivity() {
    var job: CompletableJob = Job()

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fab_in, R.anim.fab_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        overridePendingTransition(R.anim.fab_in, R.anim.fab_out)

        // A new job is created on every onCreate, so the timer never runs under a job that was
        // already cancelled.
        job = Job()

        window.run {
            com.igaworks.dfinery.internal.e4.StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this@AbstractPermissionToastActivity, R.color.Tranparant_0p), false)
        }

        setTimer()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the job stops the pending delay, so finish is not called on a destroyed
        // activity.
        job.cancel()
    }

    fun setTimer() {

        CoroutineScope(Dispatchers.Main + job).launch {
            delay(8000)
            finish()
        }
    }
}
