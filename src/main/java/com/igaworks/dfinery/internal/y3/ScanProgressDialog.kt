/*
 * Shows a dialog with a progress bar, a percent label and a status message during an app scan;
 * callers drive it through updateProgress, which maps a two-phase step to a percent.
 */
package com.igaworks.dfinery.internal.y3

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView
import com.telsarix.v3mobileplus.R

class ScanProgressDialog(context: Context) : AlertDialog(context) {
    val progressBar : ProgressBar
    val percentText : TextView
    val messageText : TextView

    init {
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.layout_threat_dialog_progressbar, null)
        setView(view)

        progressBar = view.findViewById(R.id.progress_bar)
        percentText = view.findViewById(R.id.process_percent)
        messageText = view.findViewById(R.id.process_text)
        // Back presses and outside taps cannot close it, so the caller must dismiss it.
        setCancelable(false)
    }

    // Phase 0 fills 0-20%, phase 1 fills 20-100%
    fun updateProgress(totalAppCount: Int, progress: Int) {
        val progressValue = when (progress) {
            0 -> totalAppCount/5
            // With totalAppCount 100, phase 0 yields 20 and phase 1 yields 100; any other phase
            // resets to 0.
            1 -> (totalAppCount * 0.8).toInt() + 20
            else -> 0
        }
        progressBar.progress = progressValue
        percentText.text = "$progressValue%"
        val text = if (progressValue<=20) context.getString(R.string.THRTAPP_LIST_DES05) else context.getString(R.string.THRTAPP_LIST_DES04)
        // The message changes only when the value crosses 20, so it is reset only when it differs.
        if (messageText.text != text) {
            messageText.text = text
        }
    }

    companion object
}
