/*
 * Lists the stored threat app exceptions in an expandable list with every group opened, or shows
 * an empty-state text when there are none. Clicking an item reloads the exceptions from
 * ThreatAppManager into the adapter, shows a toast and slides the clicked row out. When the
 * animation ends, it switches between the list and the empty text. A click marks the list as
 * changed, and finish then reports result code 111 to the caller.
 */
package com.telsarix.spoofing.threatapp

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ExpandableListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.telsarix.v3mobileplus.R
import common.ItemClickListener
import common.ThreatAppExceptionsAdapter

/**
 * UI 구동
 */
class ThreatAppAllExceptionsListActivity : AppCompatActivity(), ItemClickListener {

    lateinit var mListView: ExpandableListView
    /**
     * Stays false until the first item click, and only decides whether finish sets a result.
     */
    var listChanged = false
    lateinit var mAdapter: ThreatAppExceptionsAdapter
    lateinit var mEmptyView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
        setContentView(R.layout.activity_threatapp_exception_all)

        setupToolbar()
        // Setup ExpandableListView
        mListView = findViewById(R.id.exception_list)
        mEmptyView = findViewById(R.id.text_empty)

        val mgr = ThreatAppManager
        // mAdapter is assigned only in the non-empty branch, so any code that uses it must run
        // only when the list had at least one exception at creation.
        when (mgr.getExceptions(true).isEmpty()) {
            true -> {
                mEmptyView.visibility = View.VISIBLE
                mListView.visibility = View.GONE
            }
            false -> {
                mAdapter = ThreatAppExceptionsAdapter(this@ThreatAppAllExceptionsListActivity, mgr.getExceptions(true))
                mAdapter.setListener(this)
                mListView.setAdapter(mAdapter)
                val count = mAdapter.groupCount
                // Expanding each group up front shows every child row without a tap.
                for (i in 0 until count) {
                    mListView.expandGroup(i)
                }
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun finish() {
        if (listChanged) {
            // When nothing changed, no result is set here.
            setResult(111)
        }

        super.finish()
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right)
    }

    fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // Set up the back button
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.elevation = 0f
            actionBar.setTitle(getString(R.string.EXCP_LIST_TTL01))
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onItemClick(v: View, pos: Int) {
        listChanged = true
        // The adapter gets a fresh list from the manager, so the rows reflect what the manager
        // holds at click time.
        mAdapter.setItems(ThreatAppManager.getExceptions(true))
        Toast.makeText(this@ThreatAppAllExceptionsListActivity, R.string.EXCP_LIST_TOAST01, Toast.LENGTH_LONG).show()

        animateItemRemoval(v, object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                // The check runs after the animation so the clicked row finishes sliding before
                // the list may be hidden.
                when (ThreatAppManager.getExceptions(true).isEmpty()) {
                    false -> {
                        mEmptyView.visibility = View.GONE
                        mListView.visibility = View.VISIBLE
                    }
                    true -> {
                        mEmptyView.visibility = View.VISIBLE
                        mListView.visibility = View.GONE
                    }
                }
                mAdapter.notifyDataSetChanged()
            }
        })
    }

    fun animateItemRemoval(view: View, listener: Animation.AnimationListener) {
        val slideOut: Animation = AnimationUtils.loadAnimation(this@ThreatAppAllExceptionsListActivity, R.anim.item_touch_slide_in_from_left)
        slideOut.setAnimationListener(listener)

        // 터치된 항목의 행에만 애니메이션 적용 (플랫 위치를 화면에 보이는 자식 인덱스로 변환)
        val flatPos = mListView.getPositionForView(view)
        // getChildAt counts only visible children, so the flat position is shifted by the first
        // visible one. For example, flat position 7 with first visible position 5 gives child 2.
        flatPos.also { mListView.getChildAt(it - mListView.firstVisiblePosition).startAnimation(slideOut) }
    }

}
