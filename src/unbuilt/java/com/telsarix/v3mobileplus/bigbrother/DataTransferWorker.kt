/*
 * Runs one background report per WorkManager job, picking the target by the input "type". Items
 * from the input "data" array are staged in companion-object state shared by every worker instance
 * in the process. The matching transfer class then takes and clears that state and sends it with
 * the parsed "config" JSON. Type 1 sends the whole pending list and type 3 only the latest string.
 * Type 2 sends none of the staged items, and any other type does nothing but still reports
 * success.
 */
package com.telsarix.v3mobileplus.bigbrother

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class DataTransferWorker(val context: Context, private val workerParams: WorkerParameters) : CoroutineWorker(context, workerParams)  {
    companion object {
        /**
         * Pending items stay here across runs until a type-1 job drains them.
         */
        var data = ArrayList<String>()
        var tscData = ""

        fun addAll(items: ArrayList<String>): Boolean {
            return data.addAll(items)
        }

        fun addData(item: String): Boolean {
            return data.add(item)
        }

        fun addTscData(item: String) {
            tscData = item
        }
    }


    override suspend fun doWork(): Result {
        val configJson = workerParams.inputData.getString("config")
        val subType = workerParams.inputData.getInt("subtype", 0)
        val transactionId = workerParams.inputData.getString("transaction_id")
        // Items handed over by Report with the request.
        workerParams.inputData.getStringArray("data")?.let {
            // For type 3 only the last element is kept, replacing any earlier value, so ["a","b"]
            // leaves "b"; an empty array makes last() throw.
            if (workerParams.inputData.getInt("type", 0) == 3) addTscData(it.last()) else addAll(arrayListOf(*it))
        }

        when (workerParams.inputData.getInt("type", 0)) {
            1 -> /**
             * 1. InsightPortal
             */
            {
                CoroutineScope(Dispatchers.IO).async{
                    // Copying before clearing means items added during the upload wait for the
                    // next run.
                    val tempData = ArrayList<String>()
                    tempData.addAll(data)
                    data.clear()

                    InsightPortalDataTransfer().reporting(context, tempData, Gson().fromJson(configJson, InsightPortalConfig::class.java)!!, subType)
                }.await()
            }

            2 -> /**
             * 2. KCB
             */
            {
                CoroutineScope(Dispatchers.IO).async{
                    val requester = workerParams.inputData.getString("requester")

                    // A missing requester becomes an empty string, while a missing transaction ID
                    // becomes the text "null".
                    KCBDataTransfer().reporting(context, Gson().fromJson(configJson, KCBConfig::class.java)!!, subType, requester ?: "", transactionId.toString())
                }.await()
            }

            3 -> /**
             * 3. TSC
             */
            {
                CoroutineScope(Dispatchers.IO).async{
                    val tempData = tscData
                    tscData = ""

                    TSCDataTransfer().reporting(context, tempData, Gson().fromJson(configJson, TSCConfig::class.java)!!)
                }.await()
            }
        }

        // Success is returned for every type, including ones matched by no branch.
        return Result.success()
    }
}
