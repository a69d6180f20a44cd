/*
 * Maps each ZXing ParsedResultType to what the result screen needs: which fragment to show, the
 * title and button string resources, and the object the button acts on. A scanned URI goes to the
 * SCANNING fragment first, while other types show their result at once, with Wi-Fi on its own
 * fragment. payloadOf builds an Intent for most types and a WifiConfiguration for Wi-Fi, so the
 * caller must check the returned type. A null or unknown type falls back to plain text: the RESULT
 * fragment, the text title, the close button and no payload.
 */
package com.telsarix.v3mobileplus.qrcode

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.net.wifi.WifiConfiguration
import android.provider.CalendarContract
import android.provider.ContactsContract
import com.google.zxing.BarcodeFormat
import com.google.zxing.client.result.AddressBookParsedResult
import com.google.zxing.client.result.CalendarParsedResult
import com.google.zxing.client.result.EmailAddressParsedResult
import com.google.zxing.client.result.GeoParsedResult
import com.google.zxing.client.result.ParsedResult
import com.google.zxing.client.result.ParsedResultType
import com.google.zxing.client.result.SMSParsedResult
import com.google.zxing.client.result.TelParsedResult
import com.google.zxing.client.result.URIParsedResult
import com.google.zxing.client.result.WifiParsedResult
import com.telsarix.v3mobileplus.R

/**
 * What QRCodeBaseActivity shows for each kind of scanned content: which screen, texts, and the
 * Intent (or Wi-Fi configuration) its action button opens.
 */
object QRCodeUtils {

    /** Screens of the QR result area; SCANNING = the content waits for the URL check. */
    enum class FragmentType { SCANNING, RESULT, WIFI, WARNING, CAUTION }

    /** Type of the last result handled, kept for the screen's next start. */
    @JvmStatic
    var lastHandledType: ParsedResultType? = null
        /**
         * Written only through onTypeHandled; other code can only read it.
         */
        private set

    @JvmStatic
    fun barcodeFormatOf(formatName: String?): BarcodeFormat? =
        BarcodeFormat.values().firstOrNull { it.name == formatName }

    /** A web address is checked before it is shown; every other content is shown at once. */
    @JvmStatic
    fun fragmentTypeOf(type: ParsedResultType?): FragmentType = when (type) {
        ParsedResultType.URI -> FragmentType.SCANNING
        ParsedResultType.WIFI -> FragmentType.WIFI
        else -> FragmentType.RESULT
    }

    @JvmStatic
    fun titleResOf(type: ParsedResultType?): Int = when (type) {
        ParsedResultType.ADDRESSBOOK -> R.string.QR_CONTACT_TTL01
        ParsedResultType.EMAIL_ADDRESS -> R.string.QR_MAIL_TTL01
        ParsedResultType.URI -> R.string.QR_URL_TTL03
        ParsedResultType.GEO -> R.string.QR_GEO_TTL01
        ParsedResultType.TEL -> R.string.QR_TEL_TTL01
        ParsedResultType.SMS -> R.string.QR_SMS_TTL01
        ParsedResultType.CALENDAR -> R.string.QR_CAL_TTL01
        ParsedResultType.WIFI -> R.string.QR_WIFI_TTL01
        else -> R.string.QR_TEXT_TTL01
    }

    @JvmStatic
    fun actionLabelOf(type: ParsedResultType?): Int = when (type) {
        ParsedResultType.ADDRESSBOOK -> R.string.QR_CONTACT_BTN01
        ParsedResultType.EMAIL_ADDRESS -> R.string.QR_MAIL_BTN01
        ParsedResultType.URI -> R.string.QR_URL_BTN01
        ParsedResultType.GEO -> R.string.QR_GEO_BTN01
        ParsedResultType.TEL -> R.string.QR_TEL_BTN01
        ParsedResultType.SMS -> R.string.QR_SMS_BTN01
        ParsedResultType.CALENDAR -> R.string.QR_CAL_BTN01
        ParsedResultType.WIFI -> R.string.QR_WIFI_BTN01
        else -> R.string.QR_CLOSE_BTN01
    }

    /** The Intent the action button starts, a WifiConfiguration for Wi-Fi, or null. */
    @JvmStatic
    fun payloadOf(type: ParsedResultType?, parsed: ParsedResult): Any? = when (type) {
        // Only the first name, number and email go into the contact form; any others are dropped.
        ParsedResultType.ADDRESSBOOK -> (parsed as AddressBookParsedResult).let { r ->
            Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI).apply {
                r.names?.firstOrNull()?.let { putExtra(ContactsContract.Intents.Insert.NAME, it) }
                r.phoneNumbers?.firstOrNull()?.let { putExtra(ContactsContract.Intents.Insert.PHONE, it) }
                r.emails?.firstOrNull()?.let { putExtra(ContactsContract.Intents.Insert.EMAIL, it) }
            }
        }
        ParsedResultType.EMAIL_ADDRESS -> (parsed as EmailAddressParsedResult).let { r ->
            Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (r.tos?.joinToString(",") ?: ""))).apply {
                r.subject?.let { putExtra(Intent.EXTRA_SUBJECT, it) }
                r.body?.let { putExtra(Intent.EXTRA_TEXT, it) }
            }
        }
        ParsedResultType.URI -> Intent(Intent.ACTION_VIEW, Uri.parse((parsed as URIParsedResult).uri))
        ParsedResultType.GEO -> Intent(Intent.ACTION_VIEW, Uri.parse((parsed as GeoParsedResult).geoURI))
        // ACTION_DIAL only fills in the dialer and does not place the call, so no call permission
        // is needed.
        ParsedResultType.TEL -> Intent(Intent.ACTION_DIAL, Uri.parse((parsed as TelParsedResult).telURI))
        ParsedResultType.SMS -> (parsed as SMSParsedResult).let { r ->
            Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + r.numbers.joinToString(","))).apply {
                // "sms_body" is the extra that messaging apps read for the prefilled text.
                r.body?.let { putExtra("sms_body", it) }
            }
        }
        ParsedResultType.CALENDAR -> (parsed as CalendarParsedResult).let { r ->
            Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI).apply {
                putExtra(CalendarContract.Events.TITLE, r.summary)
                // ZXing gives the start as milliseconds since the epoch, the unit the calendar
                // extra expects.
                putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, r.startTimestamp)
                // A negative end timestamp means the event has no end, so the extra is left out.
                if (r.endTimestamp >= 0) putExtra(CalendarContract.EXTRA_EVENT_END_TIME, r.endTimestamp)
                r.location?.let { putExtra(CalendarContract.Events.EVENT_LOCATION, it) }
                r.description?.let { putExtra(CalendarContract.Events.DESCRIPTION, it) }
            }
        }
        // The only branch that returns something other than an Intent or null.
        ParsedResultType.WIFI -> wifiConfigurationOf(parsed as WifiParsedResult)
        else -> null
    }

    @Suppress("DEPRECATION")
    private fun wifiConfigurationOf(r: WifiParsedResult): WifiConfiguration? {
        // Without an SSID there is nothing to join, so the result is null.
        val ssid = r.ssid ?: return null
        return WifiConfiguration().apply {
            // WifiConfiguration expects the SSID and text keys wrapped in double quotes; unquoted
            // values are read as hex.
            SSID = "\"" + ssid + "\""
            hiddenSSID = r.isHidden
            // The encryption name is matched ignoring case. Null or any other name is set up as an
            // open network.
            when (r.networkEncryption?.uppercase()) {
                "WPA", "WPA2" -> {
                    preSharedKey = "\"" + r.password + "\""
                    allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
                }
                "SAE" -> {
                    preSharedKey = "\"" + r.password + "\""
                    allowedKeyManagement.set(WifiConfiguration.KeyMgmt.SAE)
                }
                "WEP" -> {
                    // The WEP key goes into slot 0 and is sent from that slot. Key management
                    // stays NONE, which is how WifiConfiguration marks WEP.
                    wepKeys[0] = "\"" + r.password + "\""
                    wepTxKeyIndex = 0
                    allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                }
                else -> allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            }
        }
    }

    @JvmStatic
    fun onTypeHandled(type: ParsedResultType?) {
        lastHandledType = type
    }

    /** The text the URL check gets: the address itself for a URI, else the display text. */
    @JvmStatic
    fun msgTextOf(parsed: ParsedResult): String? =
        if (parsed is URIParsedResult) parsed.uri else parsed.displayResult
}
