package com.telsarix.v3mobileplus.qrcode

import com.journeyapps.barcodescanner.CaptureActivity

/**
 * The camera screen QRCodeBaseActivity starts through IntentIntegrator; zxing-android-embedded
 * decodes the frames and returns the contents as the activity result.
 */
class QRCodeScanActivity : CaptureActivity()
