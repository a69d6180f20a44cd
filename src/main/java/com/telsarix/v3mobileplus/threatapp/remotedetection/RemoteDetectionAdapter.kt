package com.telsarix.v3mobileplus.threatapp.remotedetection

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.igaworks.dfinery.internal.logging.PackageUtil
import com.telsarix.v3mobileplus.R
import com.telsarix.v3mobileplus.threatapp.ItemClickListener

/**
 * Rows of the remote-control apps screen: the app's icon and name, and the description of its
 * service status (RemoteDetectionManager.getDescription). A row click goes to the listener.
 */
class RemoteDetectionAdapter(private val context: Context) :
    RecyclerView.Adapter<RemoteDetectionAdapter.RemoteViewHolder>() {

    private val items = ArrayList<RemoteDetectionManager.RemoteDetectionData>()
    private var listener: ItemClickListener? = null

    /**
     * The RecyclerView is not notified here, so the caller must notify after setData. The adapter
     * keeps its own list, so later changes to data do not show.
     */
    fun setData(data: ArrayList<RemoteDetectionManager.RemoteDetectionData>) {
        items.clear()
        items.addAll(data)
    }

    fun setClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RemoteViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_remote_detection, parent, false)
        return RemoteViewHolder(view)
    }

    override fun onBindViewHolder(holder: RemoteViewHolder, position: Int) {
        val data = items[position]
        holder.icon.setImageDrawable(PackageUtil.getAppIconOrDefault(context, data.pkgName))
        holder.title.text = data.appName
        holder.description.text = RemoteDetectionManager.getDescription(context, data.serviceStatus)
        // The position is read at click time rather than at bind time, so a moved row reports
        // where it is now. It can be NO_POSITION.
        holder.itemView.setOnClickListener { listener?.onItemClick(it, holder.adapterPosition) }
    }

    class RemoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.text_icon)
        val title: TextView = itemView.findViewById(R.id.text_title)
        val description: TextView = itemView.findViewById(R.id.text_description)
    }
}
