/*
 * Keeps an in-memory rule tree built from JSON rule text, which comes from a private file, a
 * bundled asset or a server. refreshRuleIfNeeded is the entry point. It compares the stored rule
 * version with the given latest version, then either starts a background download or builds the
 * tree from local text. Local text comes from the private file first and the asset second, and
 * each is passed through cipher.b with cipherKey before Gson parses it. A download replaces the
 * shared ruleTree field and rewrites the private file through cipher.c, falling back to local text
 * when the response is unusable.
 */
package com.telsarix.v3mobileplus.interoperation.rulechecker

import android.content.Context

import androidx.annotation.Keep

import com.telsarix.v3mobileplus.interoperation.rulechecker.rule.Item
import com.telsarix.v3mobileplus.interoperation.rulechecker.rule.RuleJson
import com.telsarix.v3mobileplus.utils.RemoteUtil
import com.google.gson.Gson
import com.igaworks.dfinery.internal.logging.q

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayList
import java.util.TreeMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

object RuleManager {
    /**
     * The cipher object and its key are created once, on first access to the object, and are
     * shared by every read and write of rule text.
     */
    private val cipher = com.igaworks.dfinery.internal.s4.b.d()
    private val cipherKey = cipher.a()

    fun refreshRuleIfNeeded(context: Context, latestVersion: Int) {
        // Example: a stored version of 3 with latestVersion 5 starts a download, as does -1 for a
        // missing or unreadable file; a stored 5 with latestVersion 5 keeps the local rules.
        val ruleVersion: Int = readStoredVersion(context)
        val shouldUpdate:Boolean = ruleVersion == -1 || ruleVersion < latestVersion
        if (shouldUpdate) {
            updateRuleAsync(context)
        } else {
            // loadRuleTree parses only when ruleTree is not yet set, so an already-built tree
            // stays as it is.
            ruleTree = loadRuleTree(context)
        }
    }

    /**
     * The private file wins whenever it has any content; an empty result means neither source had
     * text.
     */
    private fun loadRuleText(context: Context): String {
        var ruleText = ""
        val storedRuleText: String = readStoredRule(context)
        if (storedRuleText.isNotEmpty()) {
            ruleText = cipher.b(storedRuleText, cipherKey)
            return ruleText
        }

        val assetRuleText: String = readAssetRule(context)
        if (assetRuleText.isNotEmpty()) {
            ruleText = cipher.b(assetRuleText, cipherKey)
        }
        return ruleText
    }

    private fun readAssetRule(context: Context): String {
        val assetContent = StringBuffer()
        // The asset is opened outside the try, so a missing asset throws to the caller, while
        // errors inside the read loop are swallowed and the text read so far is returned.
        val ins: InputStream = context.assets.open("ruleFile")
        val br = BufferedReader(InputStreamReader(ins, Charsets.UTF_8), 8192)
        try {
            var line: String?
            while (br.readLine().also { line = it } != null) {
                assetContent.append(line)
            }
        } catch (e: java.lang.Exception) {
        } finally {
            br.close()
        }
        return assetContent.toString()
    }

    private fun readStoredRule(context: Context): String {
        val storedRuleText = StringBuffer()
        return try {
            // Any failure, including a missing file, yields an empty string, so loadRuleText falls
            // through to the asset.
            val ins = context.openFileInput("ruleFile")
            val bufferedReader = BufferedReader(InputStreamReader(ins, Charsets.UTF_8), 8192)
            bufferedReader.use { reader ->
                reader.readLines().forEach { line ->
                    storedRuleText.append(line)
                }
            }
            storedRuleText.toString()
        } catch (e: Exception) {
            ""
        }
    }

    private fun readStoredVersion(context: Context): Int {
        var reader: BufferedReader? = null
        return try {
            val ins = context.openFileInput("ruleFile")
            reader = BufferedReader(InputStreamReader(ins, Charsets.UTF_8), 8192)
            // Only the first line goes through cipher.b here, matching writeRuleFile, which writes
            // a single string; any failure, including a null first line, gives -1 and forces an
            // update.
            val storedRuleText = cipher.b(reader.readLine(), cipherKey)
            val ruleInfo: RuleJson = Gson().fromJson(storedRuleText, RuleJson::class.java)
            ruleInfo.version
        } catch (e: java.lang.Exception) {
            -1
        } finally {
            reader?.close()
        }
    }

    /**
     * Written both by the synchronous load path and by the download coroutine; the last assignment
     * wins.
     */
    private lateinit var ruleTree: RuleTree

    fun loadRuleTree(context: Context): RuleTree {
        if (!this::ruleTree.isInitialized) {
            ruleTree = parseRuleTree(loadRuleText(context))
        }
        return ruleTree
    }

    /**
     * Text that fails to parse or yields no entries counts as empty; since parseRuleTree catches
     * its own errors, this mostly checks for an empty map.
     */
    private fun isRuleTreeEmpty(RuleText: String): Boolean {
        return try {
            parseRuleTree(RuleText).ruleInfo.isEmpty()
        } catch (e: java.lang.Exception) {
            true
        }
    }

    private fun parseRuleTree(ruleText: String): RuleTree {
        val ruleInfo = TreeMap<RuleInfo, RuleElement>()
        try {
            if (ruleText.isEmpty()) return RuleTree(ruleInfo)

            val rule = Gson().fromJson(ruleText, RuleJson::class.java)
            var logBuilder: String = "APP1045 - "
            logBuilder += rule.version
            q.c("AVMPL", logBuilder)
            for (element in rule.rule) {
                val key = RuleInfo(element.id, element.riskGroup)
                // If the items cast or any element access fails, the catch below returns the
                // entries collected before this element.
                val value = RuleElement(element.element.operation, element.element.items as ArrayList<Item>)
                ruleInfo[key] = value
            }

            return RuleTree(ruleInfo)
        } catch (e: java.lang.Exception) {
            return RuleTree(ruleInfo)
        }
    }

    /**
     * Runs fetchRemoteRule on the IO dispatcher and emits its one result, so the collector in
     * updateRuleAsync sees exactly one string.
     */
    private fun queryRuleFlow(): Flow<String> = flow {
        val ruleText = fetchRemoteRule()
        emit(ruleText)
    }.flowOn(Dispatchers.IO)

    private fun fetchRemoteRule(): String {
        var reader: BufferedReader? = null
        var ins: InputStream? = null
        var connection: HttpURLConnection? = null
        val ruleText = StringBuilder()
        try {
            // Connect and read are each limited to 2000 ms, and an exception returns whatever text
            // was read before it.
            val urlString = RemoteUtil.getServerUrl() + "/bdrule"
            connection = (URL(urlString).openConnection() as HttpURLConnection).apply {
                connectTimeout = 2000
                readTimeout = 2000
                requestMethod = "GET"
                doInput = true
            }

            val responseCode = connection.responseCode
            // Any non-200 status leaves the result empty, which updateRuleAsync treats as no
            // download.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                ins = connection.inputStream
                reader = BufferedReader(InputStreamReader(ins), 8192)
                while (true) {
                    val line = reader.readLine() ?: break
                    ruleText.append(line)
                }
                reader.close()
                ins.close()
                connection.disconnect()
            }
        } catch (e: java.lang.Exception) {
            // on failure, return whatever was read so far
        } finally {
            // Covers the exception path, where the closes above were skipped.
            try {
                reader?.close()
                ins?.close()
                connection?.disconnect()
            } catch (e: IOException) {
            }
        }

        return ruleText.toString()
    }

    private fun writeRuleFile(context: Context, ruleText: String) {
        try {
            // The old file is deleted first, so if cipher.c or the write then fails, no file
            // remains and readStoredVersion later reports -1.
            val file = File(context.filesDir, "ruleFile")
            if (file.exists()) {
                file.delete()
            }

            val encryptedRuleText = cipher.c(ruleText, cipherKey)
            File(context.filesDir, "ruleFile")
            context.openFileOutput("ruleFile", Context.MODE_PRIVATE).use { stream ->
                stream.write(encryptedRuleText!!.toByteArray())
            }
        } catch (e: Exception) {
            // failures are ignored; the rule file is simply not written
        }
    }

    /**
     * Starts a new scope that is not tied to any lifecycle, so the caller returns at once and
     * ruleTree is replaced later.
     */
    private fun updateRuleAsync(context: Context) {
        CoroutineScope(Dispatchers.Default).launch {
            queryRuleFlow().collect { encryptedRuleText ->
                val ruleText = if (encryptedRuleText.isNotEmpty()) {
                    val decryptedRuleText = cipher.b(encryptedRuleText, cipherKey)
                    // Remote text is used only if the cipher.b result is non-empty, is not the
                    // literal "-5" and parses to at least one rule; otherwise the file or asset
                    // text is used.
                    if (decryptedRuleText.isEmpty() || decryptedRuleText == "-5" || isRuleTreeEmpty(decryptedRuleText)) {
                        loadRuleText(context)
                    } else {
                        decryptedRuleText
                    }
                } else {
                    loadRuleText(context)
                }
                ruleTree = parseRuleTree(ruleText)
                // Fallback text is also written back, so a bad download rewrites the private file
                // with the local rules, or with the asset rules if the file was empty.
                writeRuleFile(context, ruleText)
            }
        }
    }

    @Keep
    data class RuleInfo(
        val ruleId: Int,
        val riskGroup: String
    ) : Comparable<RuleInfo> {
        /**
         * Sorts ascending by ruleId alone, so the TreeMap treats two entries with the same id but
         * different riskGroup as one key, and a later element's value replaces the earlier one.
         */
        override fun compareTo(other: RuleInfo): Int =
            ruleId - other.ruleId
    }

    @Keep
    data class RuleElement(
        val operation: String,
        val items: ArrayList<Item>
    )

    /**
     * Iterating the wrapped map visits rules in ascending ruleId order.
     */
    @Keep
    data class RuleTree(
        val ruleInfo: TreeMap<RuleInfo, RuleElement>
    )
}
