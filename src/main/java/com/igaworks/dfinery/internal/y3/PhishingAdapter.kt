/*
 * Shows a list of phishing alarm records in a RecyclerView, one inflated row per entry of items,
 * with a count of zero while items is null. Each bind takes the row's sender icon from the
 * installed app the record names, or a placeholder when that fails. It takes the verdict icon and
 * texts from the record's alarm type, detection type and level. Row clicks go to listener with the
 * row's current position.
 */
package com.igaworks.dfinery.internal.y3

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.telsarix.database.entity.AlarmScanData
import com.telsarix.v3mobileplus.R
import java.util.Calendar

class PhishingAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Replaced from outside, and nothing in this class calls a notify method, so whoever changes
     * it must refresh the adapter.
     */
    var items: MutableList<AlarmScanData>? = null
    /**
     * Read only when a holder is created, so it must be set before rows are first inflated;
     * holders built earlier keep the value they got.
     */
    var listener: PhishingItemListener? = null

    /**
     * Returns null for a null or empty name or for a package that is not installed, and callers
     * then draw the placeholder icon.
     */
    fun loadAppIcon(packageName: String?): Drawable? {
        try {
            if (!packageName.isNullOrEmpty()){
                // API 33 and up uses the PackageInfoFlags overload; older levels use the int flags
                // form with no flags.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA.toLong()))?.applicationInfo?.let {
                        return context.packageManager.getApplicationIcon(it)
                    }
                } else {
                    context.packageManager.getPackageInfo(packageName, 0)?.applicationInfo?.let {
                        return context.packageManager.getApplicationIcon(it)
                    }
                }
            }
        } catch (_: PackageManager.NameNotFoundException) { }
        return null
    }

    class PhishingViewHolder(itemView: View, private val listener: PhishingItemListener?) :
        RecyclerView.ViewHolder(itemView) {
        val textIcon: ImageView = itemView.findViewById(R.id.text_icon)
        val senderIcon: ImageView = itemView.findViewById(R.id.sender_icon)
        val textTitle: TextView = itemView.findViewById(R.id.text_title)
        val textDesc: TextView = itemView.findViewById(R.id.text_desc)
        val senderTitle: TextView = itemView.findViewById(R.id.sender_title)
        val senderTime: TextView = itemView.findViewById(R.id.sender_time)
        val senderDescText: TextView = itemView.findViewById(R.id.sender_desc_text)
        val itemLayout: ConstraintLayout = itemView.findViewById(R.id.phishing_item_layout)

        init {
            itemLayout.setOnClickListener { v ->
                val position = adapterPosition
                // adapterPosition is read at click time so the index matches the row's current
                // place; a row with no adapter position, as while it is being removed, drops the
                // click.
                if (position != RecyclerView.NO_POSITION && listener != null) {
                    listener.onItemClick(v, position)
                }
            }
        }
    }

    /**
     * Formats in the device's default time zone, and Calendar months start at zero, hence the +1;
     * 0L in a UTC zone gives "1970. 1. 1".
     */
    fun formatDate(l: Long): String {
        val time = Calendar.getInstance()
        time.timeInMillis = l
        return "${time[Calendar.YEAR]}. ${time[Calendar.MONTH] + 1}. ${time[Calendar.DAY_OF_MONTH]}"
    }

    fun bindScanResult(holder: PhishingViewHolder, data: AlarmScanData) {
        // Level 1 maps to the warning set and 2 to the caution set; any other value gets the
        // no-app icon with literal text, which makes the second and third values Any.
        val (iconRes, titleRes, descRes) = when (data.level) {
            1 -> Triple(R.drawable.icon_phising_type_warning, R.string.PHSNG_RESULT_WARNING, R.string.PHSNG_TYPE01)
            2 -> Triple(R.drawable.icon_phising_type_caution, R.string.PHSNG_RESULT_CAUTION, R.string.PHSNG_TYPE02)
            else -> Triple(R.drawable.icon_noapp, "UNKNOWN", "UNKNOWN")
        }

        holder.textIcon.background = ContextCompat.getDrawable(context, iconRes)
        // Unknown levels carry plain text instead of string resource ids
        holder.textTitle.text = if (titleRes is Int) context.getString(titleRes) else titleRes.toString()
        holder.textDesc.text = if (descRes is Int) context.getString(descRes) else descRes.toString()

        holder.senderTitle.text = data.title
        holder.senderTime.text = formatDate(data.detectedTime)
        holder.senderDescText.text = data.contents
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        // The cast holds because onCreateViewHolder only builds PhishingViewHolder.
        with(holder as PhishingViewHolder) {
            val obj = items?.get(i)
            obj?.let { data ->
                when (data.alarmType) {
                    // Alarm type 1 always goes through the level mapping; alarm types other than 1
                    // and 2 write nothing to the row.
                    1 -> {
                        holder.senderIcon.background = loadAppIcon(data.packageName) ?: ContextCompat.getDrawable(context, R.drawable.icon_noapp)
                        bindScanResult(holder,data)
                    }
                    2 -> {
                        holder.senderIcon.background = loadAppIcon(data.packageName) ?: ContextCompat.getDrawable(context, R.drawable.icon_noapp)
                        // Detection type 1 reuses the level mapping, while 2 always shows caution
                        // with the type 03 description and its own icon, whatever the level; other
                        // values set only the sender icon.
                        when (data.detectType) {
                            1 -> bindScanResult(holder,data)
                            2 -> {
                                holder.textIcon.background =
                                    ContextCompat.getDrawable(context, R.drawable.icon_phising_type_int)
                                holder.textTitle.text = context.getString(R.string.PHSNG_RESULT_CAUTION)
                                holder.textDesc.text = context.getString(R.string.PHSNG_TYPE03)
                                holder.senderTitle.text = data.title
                                holder.senderTime.text = formatDate(data.detectedTime)
                                holder.senderDescText.text = data.contents

                            }
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int = items?.size ?: 0

    /**
     * The listener current at this moment is handed to the holder and kept for the holder's life.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_phishing_detection, parent, false)
        return PhishingViewHolder(itemView, listener)
    }
}
