/*
 * Holds one Volley request queue for the process: getInstance creates the single instance under a
 * lock on first call, and the queue is built from the application context on its first access.
 */
package com.telsarix.notificationscan

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class VolleySingleton(context: Context) {
    val requestQueue: RequestQueue by lazy {
        Volley.newRequestQueue(context.applicationContext)
    }

    companion object {
        @Volatile
        private var INSTANCE: VolleySingleton? = null

        fun getInstance(context: Context): VolleySingleton {
            return INSTANCE ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building an instance.
                INSTANCE ?: VolleySingleton(context).also { instance ->
                    INSTANCE = instance
                }
            }
        }
    }

}
