/*
 * Shows the exception entries for one threat category and removes an entry when its row is tapped.
 * onCreate reads the category extra, picks the header text, loads the list from ThreatAppManager
 * and binds it to the adapter. A tap removes that key through the manager, reloads the list, and
 * slides the tapped row. When the slide ends, the adapter is rebound and either the list or the
 * empty text is shown. The animating flag blocks taps until the slide ends, and finish reports
 * whether any tap was accepted.
 */
package com.telsarix.spoofing.threatapp

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telsarix.v3mobileplus.R
import common.ExceptionItem
import common.ExceptionListAdapter
import common.ItemClickListener
import androidx.appcompat.app.AppCompatActivity

class ThreatAppExceptionListActivity : AppCompatActivity(), ItemClickListener {

    private lateinit var recyclerView : RecyclerView
    private lateinit var emptyView : TextView
    private lateinit var mCategory : String
    /**
     * Set on any tap accepted while not animating, even when the list is already empty; finish
     * reads it to choose the result.
     */
    private var changed = false
    /**
     * True from a removal until onAnimationEnd, so only one removal runs at a time.
     */
    private var animating = false

    lateinit var adapter : ExceptionListAdapter
    lateinit var arrayList : ArrayList<ExceptionItem>

    override fun finish() {
        if (changed) {
            // Without this the result stays at the activity default, RESULT_CANCELED.
            setResult(RESULT_ITEM_CHANGED)
        }

        super.finish()
        // Called right after super.finish so the slide applies to this closing.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right)
    }

    override fun onItemClick(view: View, position: Int) {
        // Rows on screen are not rebound until the running animation ends, so their positions do
        // not match arrayList until then.
        if (animating)
            return

        changed = true

        if (arrayList.isEmpty())
            return

        // position indexes the list as it was before this removal, which still matches the rows on
        // screen.
        val key = arrayList[position].getKey()
        if (key != null)
            ThreatAppManager.removeException(mCategory, key)

        // The list is reloaded from the manager instead of edited in place, so it mirrors what the
        // manager now holds.
        arrayList = ThreatAppManager.getExceptionList(mCategory)
        adapter.setItems(arrayList)

        Toast.makeText(this, R.string.EXCP_LIST_TOAST01, Toast.LENGTH_LONG).show()
        animating = true
        // The adapter is not notified yet, so the row at position is still the removed entry while
        // it slides.
        startItemAnimation(position, object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // True when entries remain; it decides whether the list or the empty text is
                // visible.
                val size = arrayList.isNotEmpty()
                if (size) {
                    recyclerView.visibility = View.VISIBLE
                    emptyView.visibility = View.INVISIBLE
                } else {
                    recyclerView.visibility = View.INVISIBLE
                    emptyView.visibility = View.VISIBLE
                }

                // The full rebind drops the removed row only after the slide has finished.
                adapter.notifyDataSetChanged()
                animating = false
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
        setContentView(R.layout.activity_threatapp_exception)
        // If the extra is missing, toString gives "null", which matches no branch below, so the
        // info text stays as the layout set it.
        mCategory = intent?.getStringExtra("category").toString()

        setupToolbar()

        val info = findViewById<TextView>(R.id.exception_info)
        recyclerView = findViewById(R.id.exception_list)
        emptyView = findViewById(R.id.text_empty)

        // Each branch joins a category-specific title and the shared description with a space.
        when (mCategory) {
            THREAT.TYPE_ITEM_MALWARE.getCategory() -> info.text = getString(R.string.THRTAPP_LIST_TXT09) + " " + getString(R.string.EXCP_LIST_DES01)
            THREAT.TYPE_ITEM_FORCE_CALL.getCategory() -> info.text = getString(R.string.THRTAPP_LIST_TXT02) + " " + getString(R.string.EXCP_LIST_DES01)
            THREAT.TYPE_ITEM_REMOTE_CONTROL.getCategory() -> info.text = getString(R.string.THRTAPP_LIST_TXT04) + " " + getString(R.string.EXCP_LIST_DES01)
            THREAT.TYPE_ITEM_ROOTING.getCategory() -> info.text = getString(R.string.THRTAPP_LIST_TXT05) + " " + getString(R.string.EXCP_LIST_DES01)
            THREAT.TYPE_ITEM_UNIDENTIFIED_INSTALLER.getCategory() -> info.text = getString(R.string.THRTAPP_LIST_TXT06) + " " + getString(R.string.EXCP_LIST_DES01)
            THREAT.TYPE_ITEM_SPECIAL_PERMISSION.getCategory() -> info.text = getString(R.string.THRTAPP_LIST_TXT07) + " " + getString(R.string.EXCP_LIST_DES01)
            THREAT.TYPE_ITEM_TAMPERING.getCategory() -> info.text = getString(R.string.THRTAPP_LIST_TXT08) + " " + getString(R.string.EXCP_LIST_DES01)
            THREAT.TYPE_ITEM_PHISHING.getCategory() -> info.text = getString(R.string.THRTAPP_LIST_TXT03) + " " + getString(R.string.EXCP_LIST_DES01)
        }

        arrayList = ThreatAppManager.getExceptionList(mCategory)
        adapter = ExceptionListAdapter(this)
        adapter.setItems(arrayList)

        recyclerView.apply {
            setHasFixedSize(false)
            layoutManager = LinearLayoutManager(this@ThreatAppExceptionListActivity)
        }

        adapter.setOnItemClickListener(this)
        recyclerView.adapter = adapter

        // The empty text replaces the list when the category has no exceptions.
        if (arrayList.size > 0) {
            adapter.notifyDataSetChanged()
            recyclerView.visibility = View.VISIBLE
            emptyView.visibility = View.INVISIBLE
        } else {
            recyclerView.visibility = View.INVISIBLE
            emptyView.visibility = View.VISIBLE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
            // The up arrow acts like back, so closing still goes through finish and keeps its
            // result and transition.
            onBackPressed()

        return super.onOptionsItemSelected(item)
    }

    /**
     * Setup the toolbar with the activity title
     */
    fun setupToolbar() {
        val toolbar: Toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        val ab = supportActionBar
        if (ab != null) {
            ab.elevation = 0f
            // The title is the same for every category; the category shows only in the info text.
            ab.title = getString(R.string.EXCP_LIST_TTL01)
            ab.setDisplayHomeAsUpEnabled(true)
        }
    }

    fun startItemAnimation(position: Int, listener: Animation.AnimationListener) {
        val animation = AnimationUtils.loadAnimation(this, R.anim.item_touch_slide_in_from_left)
        animation.setAnimationListener(listener)
        // Assumes the row at position is laid out; findViewByPosition returns null otherwise, and
        // the !! would throw.
        val v = (recyclerView.layoutManager as LinearLayoutManager).findViewByPosition(position)!!
        v.startAnimation(animation)
    }

    companion object {
        /**
         * Result code that finish sets when at least one tap was accepted.
         */
        const val RESULT_ITEM_CHANGED = 0x6F
    }
}
