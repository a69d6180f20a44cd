/*
 * Shows the details of one detected threat, either an installed app or a file, and lets the user
 * uninstall or delete it, or add or remove an exception for it. onCreate reads the launching
 * intent's extras and looks up the matching ThreatAppData record through SpoofingDatabase. It then
 * fills the toolbar and detail views and registers a package-removal receiver. Taps go to onClick,
 * which uninstalls through AppPackageUtils, deletes the file and broadcasts "action.file.removed",
 * or toggles the exception through ThreatAppManager. The receiver is unregistered in finish, which
 * also returns result code 111 when resultChanged was set, so the caller can refresh.
 */
package com.telsarix.spoofing.threatapp

import android.content.Intent
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.telsarix.database.entity.ThreatAppData
import com.telsarix.v3mobileplus.R
import common.AppPackageUtils
import common.SpoofingDatabase
import java.io.File
import java.util.Date

class ThreatAppInfoActivity : androidx.appcompat.app.AppCompatActivity(), android.view.View.OnClickListener {

    private lateinit var receiver: android.content.BroadcastReceiver

    /**
     * When type is not 0, onCreate and bindDetails take their file branches, but the button
     * visibility and delete-label checks test for exactly 1.
     */
    var type: Int = 0 // 0: app, 1: file
    var pkgName: String = ""
    var filePath: String = ""
    /**
     * Stays null when no record matches. Reads use safe calls, so the name, severity and path fall
     * back to empty strings or filePath.
     */
    var threatAppData: ThreatAppData? = null
    private lateinit var dbHandler: SpoofingDatabase
    var category: String = ""
    /**
     * excepted and realTime come only from the intent and decide which buttons bindDetails shows.
     * resultChanged is set by exception changes and package removal, and finish reads it.
     */
    private var excepted: Boolean = false
    private var realTime: Boolean = false
    private var resultChanged: Boolean = false

    private lateinit var exceptionButton: androidx.constraintlayout.widget.ConstraintLayout
    private lateinit var deleteButton: androidx.constraintlayout.widget.ConstraintLayout
    private lateinit var unlockButton: androidx.constraintlayout.widget.ConstraintLayout
    private lateinit var severityView: android.widget.TextView

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
        setContentView(R.layout.activity_threatapp_info)
        dbHandler = SpoofingDatabase()

        val intent = intent
        // Missing extras default to an app entry with an empty category and both flags false.
        type = intent.getIntExtra("type", 0)
        category = intent.getStringExtra("category") ?: ""
        excepted = intent.getBooleanExtra("isExcepted", false)
        realTime = intent.getBooleanExtra("isRealTime", false)
        if (type == 0) {
            pkgName = intent.getStringExtra("pkgName") ?: ""
            if (threatAppData?.category != THREAT.TYPE_ITEM_MALWARE.value) {
                // get threat info
                val pkgData: List<ThreatAppData> = dbHandler.selectThreatAppDataByPkgName(pkgName)
                // Takes the first record for the package whose status is not downloaded. If none
                // qualifies, threatAppData stays null and the install date comes from
                // PackageManager instead.
                for (threatAppData in pkgData) {
                    if (threatAppData.status != STATUS.TYPE_DOWNLOADED.value) {
                        this.threatAppData = threatAppData
                        break
                    }
                }
            }
        } else {
            filePath = intent.getStringExtra("path") ?: ""
            // For files, the record is looked up by the path passed in. The file name logic later
            // reads threatAppData.path, not filePath; deletion falls back to filePath.
            threatAppData = dbHandler.selectThreatAppDataByPath(filePath)
        }

        // bindDetails needs type, pkgName and threatAppData from above. finish reads the lateinit
        // receiver, so registration must happen before anything can finish the activity.
        setupToolbar()
        bindDetails()
        registerPackageReceiver()
    }

    private fun setupToolbar() {
        val toolbar: androidx.appcompat.widget.Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.elevation = 0f
            actionBar.title = if (type == 0) getString(R.string.THRTAPP_APP_TTL01) else getString(R.string.THRTAPP_FILE_TTL01)
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun bindDetails() {
        val appIcon: android.widget.ImageView = findViewById(R.id.info_appicon)
        if (type == 0) {
            appIcon.setImageDrawable(AppPackageUtils.getAppIcon(appIcon.context, pkgName))
        } else {
            appIcon.setImageResource(R.drawable.icon_icon_apk_46)
        }
        val appName: android.widget.TextView = findViewById(R.id.info_appname)
        appName.text = if (type == 0) threatAppData?.appName ?: "" else {
            val file = java.io.File(threatAppData?.path ?: "")
            if (file.exists()) file.name else ""
        }

        val severity: android.widget.TextView = findViewById(R.id.info_severity)
        // Maps the record's severity string to a label and colour: "low" uses DES03 with E8,
        // "medium" uses DES02 with F8A, and "high" uses DES01 with F0. Any other value, including
        // a missing record, hides the view.
        when (threatAppData?.severity ?: "") {
            "low" -> {
                severity.text = getString(R.string.THRTAPP_EXCP_DES03)
                severity.setTextColor(ContextCompat.getColor(this, R.color.E8))
            }
            "medium" -> {
                severity.text = getString(R.string.THRTAPP_EXCP_DES02)
                severity.setTextColor(ContextCompat.getColor(this, R.color.F8A))
            }
            "high" -> {
                severity.text = getString(R.string.THRTAPP_EXCP_DES01)
                severity.setTextColor(ContextCompat.getColor(this, R.color.F0))
            }
            else -> {
                severity.visibility = android.view.View.GONE
            }
        }
        severityView = severity

        val install: android.widget.TextView = findViewById(R.id.info_install)
        install.text =
            if (type == 0) getString(R.string.THRTAPP_APP_TXT01) else getString(R.string.THRTAPP_FILE_TXT01)
        val description: android.widget.TextView = findViewById(R.id.info_description)
        description.text =
            if (type == 0) getString(R.string.THRTAPP_APP_TXT01) else getString(R.string.THRTAPP_FILE_DES01)

        // This index is used below to pick an entry from the threat_category_str array, so
        // getIndex must return a position inside that array.
        val categoryIdx = THREAT.getIndex(category)
        val installValue: android.widget.TextView = findViewById(R.id.info_install_value)
        // Dates appear as year.month.day with dots, formatted in the device's time zone.
        val formatter: java.text.DateFormat = java.text.SimpleDateFormat("yyyy.MM.dd", java.util.Locale.KOREA)
        if (type == 0) { // app
            if (threatAppData != null) {
                installValue.text = java.lang.String.format(getString(R.string.THRTAPP_APP_TXT011), formatter.format(Date(threatAppData!!.installTime)))
            } else {
                // getFirstInstallTime throws NameNotFoundException when the package is not
                // installed. The catch then leaves whatever text the layout already holds.
                try {
                    installValue.text = java.lang.String.format(getString(R.string.THRTAPP_APP_TXT011), formatter.format(Date(getFirstInstallTime())))
                } catch (ignored: Exception) { }
            }
        } else { // file
            // File.lastModified returns 0 when the file is missing, so a missing file shows the
            // date for time zero.
            installValue.text = java.lang.String.format(getString(R.string.THRTAPP_APP_TXT011), formatter.format(
                Date(java.io.File(filePath).lastModified())))
        }
        val pkgname: android.widget.TextView = findViewById(R.id.info_pkgname)
        pkgname.text =
            if (type == 0) getString(R.string.THRTAPP_APP_TXT02) else getString(R.string.THRTAPP_FILE_TXT02)
        val pkgnameValue: android.widget.TextView = findViewById(R.id.info_pkgname_value)
        pkgnameValue.text =
            if (type == 0) java.lang.String.format(getString(R.string.THRTAPP_APP_TXT021), pkgName) else java.lang.String.format(
                getString(R.string.THRTAPP_APP_TXT021), filePath)
        deleteButton = findViewById(R.id.info_delete)
        deleteButton.setOnClickListener(this)
        exceptionButton = findViewById(R.id.info_exception)
        exceptionButton.setOnClickListener(this)

        // This replaces the description text set above. Real-time detections get a fixed message,
        // and other apps and files get their category name formatted in.
        val categoryName = description.getResources().getStringArray(R.array.threat_category_str)[categoryIdx]
        description.text =
            if (type == 0) {
                if (realTime)
                    getString(R.string.THRTAPP_APP_DES02)
                else
                    java.lang.String.format(getString(R.string.THRTAPP_APP_DES01), categoryName)
            } else {
                java.lang.String.format(getString(R.string.THRTAPP_FILE_DES01), categoryName)
            }
        val deleteTv: android.widget.TextView = findViewById(R.id.delete_tv)
        if (type == 1) deleteTv.text = getString(R.string.MLPT_NTFC_BRMR_BTN02)
        unlockButton = findViewById(R.id.info_unlock)
        unlockButton.setOnClickListener(this)

        // The checks run in order, so the first match wins. Real-time hides both buttons. Excepted
        // shows unlock and keeps the exception button's space as INVISIBLE. Malware or files hide
        // both buttons. Anything else shows only the exception button. For example, an excepted,
        // non-real-time app shows unlock.
        if (realTime) {
            exceptionButton.visibility = android.view.View.GONE
            unlockButton.visibility = android.view.View.GONE
        } else if (excepted) {
            exceptionButton.visibility = android.view.View.INVISIBLE
            unlockButton.visibility = android.view.View.VISIBLE
        } else if (category == THREAT.TYPE_ITEM_MALWARE.value || type == 1) {
            exceptionButton.visibility = android.view.View.GONE
            unlockButton.visibility = android.view.View.GONE
        } else {
            exceptionButton.visibility = android.view.View.VISIBLE
            unlockButton.visibility = android.view.View.GONE
        }
    }

    private fun loadAppIcon(pkgName: String?): android.graphics.drawable.Drawable {
        return try {
            if (pkgName != null) {
                if (pkgName.isNotEmpty()) {
                    val ri = AppPackageUtils.getPackageIconInfo(this, pkgName)
                    ri.drawable
                        ?: ContextCompat.getDrawable(this, R.drawable.icon_noapp)!!
                } else {
                    val ri = AppPackageUtils.getPackageIconInfo(this, pkgName)
                    ri.drawable
                        ?: ContextCompat.getDrawable(this, R.drawable.threat_file)!!
                }
            } else {
                ContextCompat.getDrawable(this, R.drawable.icon_noapp)!!
            }
        } catch (e: Exception) {
            ContextCompat.getDrawable(this, R.drawable.icon_noapp)!!
        }
    }

    override fun onClick(view: android.view.View?) {
        when (view?.id) {
            R.id.info_delete -> {
                if (type == 0) {
                    // The activity stays open here. It closes when the PACKAGE_REMOVED broadcast
                    // reaches handlePackageRemoved.
                    AppPackageUtils.uninstallPackage(this, pkgName)
                } else {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle(getString(R.string.THRTAPP_FILE_TTL02)).setMessage(R.string.THRTAPP_FILE_TXT03)
                        .setPositiveButton(R.string.THRTAPP_APP_BTN02) { dialog, which ->
                            dialog.dismiss()
                            // Prefers the record's path and falls back to the intent's path. Both
                            // outcomes broadcast the removal and finish; a failed delete first
                            // shows a message and waits for OK.
                            if (File(threatAppData?.path ?: filePath).delete()) {
                                sendBroadcast(Intent("action.file.removed").putExtra("path", threatAppData?.path ?: filePath))
                                finish()
                            } else {
                                AlertDialog.Builder(this)
                                    .setMessage(getString(R.string.THRTAPP_FILE_TXT04))
                                    .setNegativeButton(R.string.COMMON_BTN_OK) { dialog, which ->
                                        dialog.dismiss()
                                        sendBroadcast(Intent("action.file.removed").putExtra("path", threatAppData?.path ?: filePath))
                                        finish()
                                    }.create().show()
                            }
                        }
                        .setNegativeButton(
                            R.string.COMMON_BTN_CANCEL
                        ) { dialog, which -> dialog.dismiss() }.show()
                }
            }
            R.id.info_exception -> {
                var isExceptionMatch = false
                // There is no break, so the blocked flag comes from the last item in the category
                // whose name matches the record. If no item matches, the flag stays false.
                for (appData in ThreatAppManager.getThreatItems(threatAppData?.category ?: "")) {
                    if (appData.name == threatAppData?.name) isExceptionMatch = appData.isExceptionBlocked
                }
                // An exception is offered only when the item is not exception-blocked and the
                // severity is not "high". Otherwise, a refusal dialog is shown. Files get an
                // information dialog instead of the add prompt.
                if (!isExceptionMatch && threatAppData?.severity != "high") {
                    if (type == 1) {
                        AlertDialog.Builder(this).setTitle(getString(R.string.THRTAPP_EXCP_TTL02))
                            .setMessage(getString(R.string.THRTAPP_EXCP_TXT03))
                            .setNegativeButton(
                                R.string.COMMON_BTN_OK
                            ) { dialog, which -> dialog.dismiss() }.create().show()
                    } else {
                        AlertDialog.Builder(this).setTitle(getString(R.string.THRTAPP_EXCP_TTL01))
                            .setMessage(getString(R.string.THRTAPP_EXCP_TXT01))
                            .setNegativeButton(
                                R.string.COMMON_BTN_CANCEL
                            ) { dialog, which -> dialog.dismiss() }
                            .setPositiveButton(
                                R.string.THRTAPP_EXCP_BTN01
                            ) { dialog, which ->
                                Toast.makeText(this, R.string.THRTAPP_EXCP_TOAST01, Toast.LENGTH_LONG).show()
                                resultChanged = true
                                // The exception is keyed by category and pkgName. The button swap
                                // that follows matches the excepted layout in bindDetails.
                                ThreatAppManager.addException(threatAppData?.category ?: "", pkgName)
                                dialog.dismiss()
                                unlockButton.visibility = android.view.View.VISIBLE
                                exceptionButton.visibility = android.view.View.INVISIBLE
                            }.create().show()
                    }
                } else {
                    AlertDialog.Builder(this).setTitle(getString(R.string.THRTAPP_EXCP_TTL02))
                        .setMessage(getString(R.string.THRTAPP_EXCP_TXT02))
                        .setNegativeButton(
                            R.string.COMMON_BTN_OK
                        ) { dialog, which -> dialog.dismiss() }.create().show()
                }
            }
            R.id.info_unlock -> {
                resultChanged = true
                Toast.makeText(this, R.string.EXCP_LIST_TOAST01, Toast.LENGTH_LONG).show()
                // Reverses addException with the same category and package key, then restores the
                // non-excepted button layout.
                ThreatAppManager.removeException(threatAppData?.category ?: "", pkgName)
                unlockButton.visibility = android.view.View.GONE
                exceptionButton.visibility = android.view.View.VISIBLE
            }
        }
    }

    private fun registerPackageReceiver() {
        receiver = object : android.content.BroadcastReceiver() {
            override fun onReceive(context: android.content.Context?, intent: android.content.Intent?) {
                handlePackageRemoved(intent)
            }
        }
        val intentFilter = android.content.IntentFilter()
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED")
        // PACKAGE_REMOVED broadcasts carry a package: URI, so the filter needs this scheme or it
        // will not match them.
        intentFilter.addDataScheme("package")
        registerReceiver(receiver, intentFilter)
    }

    @Throws(android.content.pm.PackageManager.NameNotFoundException::class)
    private fun getFirstInstallTime(): Long {
        val thisInfo = packageManager.getPackageInfo(pkgName, 0)
        return thisInfo.firstInstallTime
    }

    /**
     * A non-null intent with data and the PACKAGE_REMOVED action marks the result as changed and
     * closes the screen.
     */
    private fun handlePackageRemoved(intent: android.content.Intent?) {
        if (intent != null && intent.data != null) {
            val str = intent.data!!.schemeSpecificPart
            if (intent.action == "android.intent.action.PACKAGE_REMOVED") {
                resultChanged = true
                finish()
            }
        }
    }

    override fun onOptionsItemSelected(item: android.view.MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar's up arrow acts like back, so leaving goes through finish and its result
            // handling.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun finish() {
        // Unregistering here pairs with the registration in onCreate. It must run before
        // super.finish so that no removal broadcast reaches a finishing activity.
        unregisterReceiver(receiver)
        if (resultChanged) {
            // When nothing changed, no result is set, so the caller gets the default
            // RESULT_CANCELED.
            setResult(111)
        }
        super.finish()
        // Plays the reverse of the slide animation used on entry in onCreate.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right)
    }
}
