/*
 * Runs a QR scan flow: on creation it either launches the zxing capture screen or, without camera
 * permission, shows a cover and a permission dialog whose outcome later starts the scan. The scan
 * returns through onActivityResult, where the text is parsed into a ParsedResult. Its type picks a
 * fragment, a title, an icon, an action button label and a payload kept for the button. Results
 * that map to the scanning fragment are sent to the MSG client, and onMsgResult then swaps in a
 * warning, caution or result fragment. fragmentType, fragment, resultType and scanPayload are
 * shared state that onClick reads after onActivityResult has written them.
 */
package com.telsarix.v3mobileplus.qrcode

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Vibrator
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.telsarix.msgclient.MSGValue
import com.telsarix.v3mobileplus.R
import com.telsarix.v3mobileplus.notificationscan.MsgClientWrapper
import com.telsarix.v3mobileplus.qrcode.QRCodeUtils.FragmentType
import com.telsarix.v3mobileplus.qrcode.permission.PermissionRequester
import com.telsarix.v3mobileplus.qrcode.permission.PermissionType
import com.google.android.material.button.MaterialButton
import com.google.zxing.Result
import com.google.zxing.client.result.ParsedResult
import com.google.zxing.client.result.ParsedResultType
import com.google.zxing.client.result.ResultParser
import com.google.zxing.integration.android.IntentIntegrator
import com.igaworks.dfinery.internal.b4.QRCautionFragment
import com.igaworks.dfinery.internal.b4.QRResultFragment
import com.igaworks.dfinery.internal.b4.QRScanningFragment
import com.igaworks.dfinery.internal.b4.QRWarningFragment
import com.igaworks.dfinery.internal.b4.QRWifiFragment
import com.igaworks.dfinery.internal.logging.ActivityCompatHelper
import kotlinx.coroutines.Job

/**
 * QR 코드 스캔(zxing), 권한, Wi-Fi 연결, 결과 렌더링, MSG SDK 위협 판정을 처리하는 액티비티.
 */
class QRCodeBaseActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Read from the launch intent; it decides the start vibration, the exit transition in finish,
     * and is forwarded to the capture activity.
     */
    private var launchedFromMenu = false
    /**
     * Set in onPostResume and never cleared here; onBackPressed ignores presses until it is true.
     */
    private var resumed = false
    /**
     * Parsed type of the last scan; onMsgResult reuses it to restore the icon when the check falls
     * back to a plain result.
     */
    private var resultType: ParsedResultType? = null
    /**
     * Built by QRCodeUtils.payloadOf for the result type; onClick casts it to Intent for
     * app-opening types and to WifiConfiguration for WIFI below Q, so those casts depend on what
     * payloadOf returns per type.
     */
    private var scanPayload: Any? = null
    /**
     * Loaded at the end of onCreate and used only when the status bar is restored from the dim
     * colour.
     */
    private var lightStatusBarBackground = true
    /**
     * Armed when the permission dialog sends the user to system settings; onStart consumes it
     * once.
     */
    private var scanOnStart = false
    /**
     * Job of the running MSG check, cancelled in onDestroy.
     */
    private var coroutineJob: Job? = null
    /**
     * Created only in requestCameraPermission; the permission callback and requestQrPermission
     * dereference it with !!, so they rely on that call having run first.
     */
    private var permissionManager: PermissionRequester? = null
    private var progressLayout: ConstraintLayout? = null
    private var actionButton: MaterialButton? = null
    /**
     * Looked up only on the permission path, so it stays null when permission was already granted
     * and the hide step in onActivityResult does nothing.
     */
    private var coverView: View? = null
    /**
     * Instance last committed by showFragment; other methods cast it according to fragmentType, so
     * both must be changed together.
     */
    private var fragment: Fragment? = null
    private var fragmentType: QRCodeUtils.FragmentType? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies to the layout inflated below.
        setTheme(R.style.SodaBaseTheme)
        super.onCreate(savedInstanceState)
        ActivityCompatHelper().overrideTransition(this, 0)
        setContentView(R.layout.activity_qrcode_base)
        launchedFromMenu = intent.getBooleanExtra("EXTRA_LAUNCHED_FROM_MENU", false)

        // Vibrate only when not launched from the menu
        if (!launchedFromMenu && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibrator.vibrate(50)
        }

        // init must run first because the permission path in checkCameraAndStart sets actionButton
        // visibility through !!.
        init()
        checkCameraAndStart()

        lightStatusBarBackground = resources.getBoolean(R.bool.isLightStatusBarBackground)
    }

    override fun onStart() {
        super.onStart()

        if (scanOnStart) {
            scanOnStart = false // reset immediately
            // If the user returns from settings without granting, no scan starts and the cover
            // stays shown.
            if (hasCameraPermission()) startQrScan()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onPostResume() {
        super.onPostResume()
        resumed = true
    }

    override fun onDestroy() {
        coroutineJob?.cancel()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The resolver's return value picks one of three branches: -2 shows the warning dialog
        // with the request code mapped back to a PermissionType and the permissions copied into an
        // ArrayList, -1 closes the screen, and any other value starts the scan.
        when (permissionManager!!.resolvePermissionResult(permissions, grantResults)) {
            -2 -> {
                permissionManager!!.showWarningDialog(
                    PermissionType.fromCode(requestCode),
                    arrayListOf<String>().apply {
                        addAll(permissions)
                    }
                )
            }
            -1 -> {
                finish()
            }
            else -> {
                startQrScan()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar home item goes through onBackPressed, so the same resumed gate
                // applies.
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Back presses that arrive before onPostResume are dropped.
        if (resumed) super.onBackPressed()
    }

    override fun finish() {
        super.finish()
        //Menu에서 직접 진입한 화면일때만 처리
        if (launchedFromMenu)
            // Applied after super.finish and only for menu launches, pairing with the transition
            // set at the start of onCreate.
            ActivityCompatHelper().overrideTransition(this, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Progress and dim go on before parsing; they are cleared either in the non-scanning
        // branch below or in onMsgResult once the check answers.
        setProgressVisibility(View.VISIBLE)
        setStatusBarDim(true)

        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        // A cancelled scan or a result with no contents closes the screen.
        if (result == null || result.contents == null) {
            finish()
            return
        }

        // Rebuilds a zxing Result from the returned contents and raw bytes, with no result points
        // and the format mapped from its name, so ResultParser can classify it; for example, text
        // that ResultParser recognises as a URI yields ParsedResultType.URI.
        val zxingResult = Result(
            result.contents,
            result.rawBytes,
            null,
            QRCodeUtils.barcodeFormatOf(result.formatName)
        )
        val parsedResult = ResultParser.parseResult(zxingResult)
        resultType = parsedResult.type

        // Hide the permission cover and show the action button
        coverView?.run {
            visibility = View.GONE
            // The button is shown only when the permission cover existed; showFragment next may
            // hide it again by type.
            actionButton!!.visibility = View.VISIBLE
        }

        // showFragment must run before the three calls after it, because they cast the newly
        // created fragment.
        fragmentType = QRCodeUtils.fragmentTypeOf(resultType)
        showFragment()
        bindResultIcon(resultType)
        setFragmentText(QRCodeUtils.titleResOf(resultType))
        dispatchResultToFragment(result.contents, parsedResult)

        actionButton!!.setText(QRCodeUtils.actionLabelOf(resultType))
        // The tag carries the type to onClick, which casts v.tag back to ParsedResultType.
        actionButton!!.tag = resultType

        scanPayload = QRCodeUtils.payloadOf(resultType, parsedResult)
        QRCodeUtils.onTypeHandled(resultType)
        // Only results mapped to the scanning fragment go to the MSG check, and the progress
        // overlay stays up until onMsgResult.
        if (fragmentType == QRCodeUtils.FragmentType.SCANNING)
            startMsgCheck(QRCodeUtils.msgTextOf(parsedResult))
        else {
            setProgressVisibility(View.GONE)
            setStatusBarDim(false)
        }

    }

    override fun onClick(v: View) {
        // The close button is matched by id first; any other view reaching here is the action
        // button, whose tag was set in onActivityResult.
        if (v.id == R.id.btn_close) {
            onBackPressed()
            return
        }
        when (v.tag as ParsedResultType) {
            ParsedResultType.ADDRESSBOOK, ParsedResultType.EMAIL_ADDRESS, ParsedResultType.URI, ParsedResultType.GEO,
            ParsedResultType.TEL, ParsedResultType.SMS, ParsedResultType.CALENDAR -> {

                // In the warning state the button only leaves the screen instead of opening the
                // payload.
                if (fragmentType == QRCodeUtils.FragmentType.WARNING) {
                    onBackPressed()
                } else {
                    val intent = scanPayload as Intent?
                    if (intent == null || intent.resolveActivity(packageManager) == null) {
                        //앱과 연결할 ACTIVITY가 없습니다.
                        Toast.makeText(this, R.string.QR_ERROR_TOAST01, Toast.LENGTH_SHORT).show()
                    } else {
                        startActivity(intent)
                    }
                }
            }
            ParsedResultType.WIFI -> {
                // A WIFI result without a payload just closes the screen.
                if (scanPayload == null) {
                    onBackPressed()
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    //Disabled UI during connect to network
                    actionButton!!.isEnabled = false
                    connectWifiNetwork(scanPayload as WifiConfiguration)
                } else {
                    // From Q on the configuration is not added here; devices supporting Easy
                    // Connect get the enrollee QR scanner, others get the Wi-Fi settings panel.
                    val isEasyConnect =
                        (applicationContext.getSystemService(WIFI_SERVICE) as WifiManager).isEasyConnectSupported

                    if (isEasyConnect) openWifiEnrollScanner() else openWifiSettings()
                }
            }
            // Text-like types have nothing to open, so the button closes the screen;
            // bindResultIcon also hides it for these types.
            ParsedResultType.PRODUCT, ParsedResultType.ISBN, ParsedResultType.VIN, ParsedResultType.TEXT -> {
                onBackPressed()
            }
            else -> {
                onBackPressed()
            }
        }
    }

    private fun init() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(false)
            it.title = ""
        }
        // The screen starts in the scanning state until a result replaces it.
        fragmentType = FragmentType.SCANNING

        findViewById<ImageButton>(R.id.btn_close).setOnClickListener(this)
        // The lookup is nullable, yet later code uses actionButton!!, so the layout must contain
        // btn_action.
        actionButton = findViewById<MaterialButton?>(R.id.btn_action)?.apply {
            setOnClickListener(this@QRCodeBaseActivity)
        }
        progressLayout = findViewById(R.id.progress_layout)
    }

    private fun checkCameraAndStart() {
        val hasCamera = hasCameraPermission()

        if (hasCamera) {
            // Otherwise the cover is shown and the QR permission dialog opened;
            // requestCameraPermission must precede requestQrPermission because it creates
            // permissionManager.
            startQrScan()
        } else {
            requestCameraPermission()
            requestQrPermission()
        }
    }

    private fun connectWifiNetwork(config: WifiConfiguration) {
        val wifiManager = applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
        // The network is added first; only for an id above zero is the current connection dropped,
        // the new one enabled with attemptConnect set, and a reconnect issued. For other ids
        // nothing follows and the button disabled in onClick stays disabled.
        val netId = wifiManager.addNetwork(config)
        if (netId > 0) {
            wifiManager.disconnect()
            wifiManager.enableNetwork(netId, true)
            wifiManager.reconnect()
            Toast.makeText(this, R.string.QR_WIFI_TOAST01, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Checked against the application context, so the result does not depend on this activity's
     * state.
     */
    private fun hasCameraPermission() = ContextCompat.checkSelfPermission(
        applicationContext,
        Manifest.permission.CAMERA
    ) == PackageManager.PERMISSION_GRANTED


    private fun requestCameraPermission() {
        // Closing the dialog ends the screen; being sent to settings arms scanOnStart so onStart
        // retries after the user returns.
        permissionManager = PermissionRequester(this)

        permissionManager!!.setListener(object : com.igaworks.dfinery.internal.c4.PermissionRequestListener {
            override fun onRequestClosed(permissionType: PermissionType) {
                finish()
            }

            override fun onSentToSettings() {
                scanOnStart = true
            }
        })

        coverView = findViewById(R.id.view_cover)
        coverView?.visibility = View.VISIBLE
        // The button is kept invisible behind the cover until a scan result arrives.
        actionButton!!.visibility = View.INVISIBLE
    }

    private fun requestQrPermission() {
        permissionManager!!.showRequestDialog(PermissionType.QRCODE)
    }

    /**
     * Call msg sdk to check the scanned text
     */
    private fun startMsgCheck(uri: String?) {

        // A fresh wrapper builds the client and starts the check; the callback forwards the result
        // code and URL to onMsgResult. uri!! requires QRCodeUtils.msgTextOf to return text for
        // scanning-type results.
        coroutineJob = MsgClientWrapper().checkUri(
            this,
            MsgClientWrapper().createMsgClient(this),
            uri!!,
        ) { result, url ->
            onMsgResult(result, url)
        }
    }

    /**
     * Each call creates a new fragment instance for fragmentType and sets the action button
     * visibility: shown for RESULT and WIFI, gone for WARNING, CAUTION and scanning.
     */
    private fun showFragment() {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()

        when (fragmentType) {
            FragmentType.RESULT -> {
                fragment = QRResultFragment()
                actionButton!!.visibility = View.VISIBLE
            }

            FragmentType.WIFI -> {
                fragment = QRWifiFragment()
                actionButton!!.visibility = View.VISIBLE
            }

            FragmentType.WARNING -> {
                fragment = QRWarningFragment()
                actionButton!!.visibility = View.GONE
            }

            FragmentType.CAUTION -> {
                fragment = QRCautionFragment()
                actionButton!!.visibility = View.GONE
            }

            else -> {
                fragment = QRScanningFragment()
                actionButton!!.visibility = View.GONE
            }
        }

        fragmentTransaction.replace(R.id.layout_fragment_base, fragment!!)
        // commitAllowingStateLoss lets this run from onActivityResult or the MSG callback even
        // after state has been saved, at the cost of losing the transaction if that state is later
        // restored.
        fragmentTransaction.commitAllowingStateLoss()
    }

    private fun bindResultIcon(resultType: ParsedResultType?) {
        // Only the RESULT fragment exposes these setters, and it is the QRResultFragment instance created in
        // showFragment.
        if (fragment == null || fragmentType != FragmentType.RESULT) return

        // Maps each type to a title and icon; for example URI gets QR_URL_TXT01 with the URL icon,
        // while most other types share QR_SMS_TXT01.
        when (resultType) {
            ParsedResultType.ADDRESSBOOK -> {
                (fragment as QRResultFragment).setTitle(getString(R.string.QR_SMS_TXT01))
                (fragment as QRResultFragment).setIcon(R.drawable.icon_qr_contact)
            }
            ParsedResultType.EMAIL_ADDRESS -> {
                (fragment as QRResultFragment).setTitle(getString(R.string.QR_SMS_TXT01))
                (fragment as QRResultFragment).setIcon(R.drawable.icon_qr_mail)
            }
            ParsedResultType.URI -> {
                (fragment as QRResultFragment).setTitle(getString(R.string.QR_URL_TXT01))
                (fragment as QRResultFragment).setIcon(R.drawable.icon_qr_ulr)
            }
            ParsedResultType.GEO -> {
                (fragment as QRResultFragment).setTitle(getString(R.string.QR_SMS_TXT01))
                (fragment as QRResultFragment).setIcon(R.drawable.icon_qr_lacation)
            }
            ParsedResultType.TEL -> {
                (fragment as QRResultFragment).setTitle(getString(R.string.QR_SMS_TXT01))
                (fragment as QRResultFragment).setIcon(R.drawable.icon_qr_call)
            }
            ParsedResultType.SMS -> {
                (fragment as QRResultFragment).setTitle(getString(R.string.QR_SMS_TXT01))
                (fragment as QRResultFragment).setIcon(R.drawable.icon_qr_sms)
            }
            ParsedResultType.CALENDAR -> {
                (fragment as QRResultFragment).setTitle(getString(R.string.QR_SMS_TXT01))
                (fragment as QRResultFragment).setIcon(R.drawable.icon_qr_calendar)
            }
            ParsedResultType.PRODUCT, ParsedResultType.ISBN, ParsedResultType.VIN, ParsedResultType.TEXT -> {
                // Text-like results have no action, so the button shown by showFragment is hidden
                // again.
                actionButton!!.visibility = View.GONE
                (fragment as QRResultFragment).setTitle(getString(R.string.QR_SMS_TXT01))
                (fragment as QRResultFragment).setIcon(R.drawable.icon_text)
            }
            else -> {}
        }
    }

    /**
     * WIFI receives the parsed result and the other fragments the raw string; onMsgResult passes
     * null because it never selects WIFI.
     */
    private fun dispatchResultToFragment(contents: String, parsed: ParsedResult?) {
        when (fragmentType) {
            FragmentType.RESULT -> (fragment as QRResultFragment).setContents(contents)
            FragmentType.WIFI -> (fragment as QRWifiFragment).setResult(parsed)
            FragmentType.WARNING -> (fragment as QRWarningFragment).setContents(contents)
            FragmentType.CAUTION -> (fragment as QRCautionFragment).setContents(contents)
            else -> {}
        }
    }

    private fun setFragmentText(detailTextResId: Int) {
        // Only the result fragment has a detail line; other types skip this.
        if (fragmentType == FragmentType.RESULT)
            (fragment as QRResultFragment).setDetail(getString(detailTextResId))
    }

    /**
     * MSG SDK 위협 판정 결과 처리
     */
    private fun onMsgResult(result: Int, scanUrl: String) {
        setProgressVisibility(View.GONE)
        setStatusBarDim(false)
        // The result type code picks the screen, and the detail value becomes the caution icon
        // through StatusBarHelper.getCategoryIcon.
        val code = MSGValue.getResultType(result)
        val iconRes = MSGValue.getResultDetail(result)
        // 1: warning screen, 3: caution screen, others: plain result
        when (code) {
            1 -> {
                fragmentType = FragmentType.WARNING

                // showFragment hides the action button for warning and caution, so both screens
                // offer only the close button.
                showFragment()
                dispatchResultToFragment(scanUrl, null)
                (fragment as QRWarningFragment).setTitle(getString(R.string.QR_URL_TTL01))
                (fragment as QRWarningFragment).setDescription(getString(R.string.QR_URL_TXT03))
            }
            3 -> {
                fragmentType = FragmentType.CAUTION

                showFragment()
                dispatchResultToFragment(scanUrl, null)
                (fragment as QRCautionFragment).setTitle(getString(R.string.QR_URL_TTL02))
                (fragment as QRCautionFragment).setIcon(
                    com.igaworks.dfinery.internal.e4.StatusBarHelper.getCategoryIcon(this, iconRes)
                )
            }
            else -> {
                fragmentType = FragmentType.RESULT
                // The scanning fragment is replaced by a result fragment; for a URI scan the icon
                // is rebound, the detail becomes QR_URL_TTL03 and the button reads QR_URL_BTN01,
                // with the URL dispatched last.
                showFragment()
                if (resultType != null)
                    bindResultIcon(resultType)
                setFragmentText(R.string.QR_URL_TTL03)
                actionButton!!.setText(R.string.QR_URL_BTN01)
                dispatchResultToFragment(scanUrl, null)
            }
        }
    }

    /**
     * Apply status bar.
     */
    private fun setStatusBarDim(isDim: Boolean) {
        // The dim colour always uses a dark-icon setting of false, while the restore path uses the
        // value read in onCreate.
        if (isDim) {
            com.igaworks.dfinery.internal.e4.StatusBarHelper.setStatusBarColor(
                getWindow(),
                ContextCompat.getColor(this, R.color.Common_bg_popup_dim),
                false
            )
        } else {
            com.igaworks.dfinery.internal.e4.StatusBarHelper.setStatusBarColor(
                getWindow(),
                ContextCompat.getColor(this, R.color.Background_layer00),
                lightStatusBarBackground
            )
        }
    }

    private fun openWifiEnrollScanner() {
        // Opens the system Easy Connect enrollee scanner and shows a hint toast alongside it.
        startActivity(Intent("android.settings.WIFI_DPP_ENROLLEE_QR_CODE_SCANNER"))
        Toast.makeText(this, R.string.QR_WIFI_TOAST02, Toast.LENGTH_SHORT).show()
    }

    private fun openWifiSettings() {
        // Opens the system Wi-Fi settings panel for the user to join the network there.
        startActivity(Intent("android.settings.panel.action.WIFI"))
    }

    private fun startQrScan() {
        // The capture screen is QRCodeScanActivity with beep and barcode image off; the outcome
        // comes back through onActivityResult.
        val qrDecoder = IntentIntegrator(this)
        qrDecoder.setCaptureActivity(QRCodeScanActivity::class.java)
        qrDecoder.setBeepEnabled(false)
        qrDecoder.setBarcodeImageEnabled(false)
        qrDecoder.addExtra("EXTRA_LAUNCHED_FROM_MENU", launchedFromMenu)
        qrDecoder.initiateScan()
    }

    private fun setProgressVisibility(visibility: Int) {
        // Does nothing if the layout lacks progress_layout, since the lookup result is nullable.
        progressLayout?.visibility = visibility
    }
}
