/*
 * Adds swipe-to-reveal to a RecyclerView's rows. On attach, each row's child view with the
 * configured id gets a closed tag and this object as its touch listener. Leftward drags move that
 * view, and on release it either snaps back or slides open by revealWidth. Only one row is tracked
 * as open, through expandedView: opening another row or tapping elsewhere closes it, and plain
 * taps go to the ItemClickListener. setRecyclerView, setChildViewId and setRevealWidth must be
 * called before rows attach, and setGuide before row 0 attaches if the hint animation is wanted.
 */
package com.telsarix.v3mobileplus.threatapp

import android.animation.Animator
import android.view.MotionEvent
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telsarix.v3mobileplus.R

class SwipeRevealDecoration : RecyclerView.ItemDecoration(),
    RecyclerView.OnChildAttachStateChangeListener, View.OnTouchListener {
    /**
     * When true, every attach of layout position 0 replays the guide animation; the GuideCallback
     * it needs is set together with it through setGuide.
     */
    private var guideEnabled: Boolean = false
    private var swipeEnabled: Boolean = true
    /**
     * Distance in the touch's own x units that the first move must cover leftward before anything
     * moves; after that, each move only has to go further left than the last one.
     */
    private val touchSlop: Int = 10
    /**
     * A release opens the row only when the summed leftward travel is above this value: a total of
     * 150 opens the row, while exactly 100 snaps it back.
     */
    private val swipeThreshold: Int = 100

    private var recyclerView: RecyclerView? = null
    /**
     * The last row slid open. The reference is kept after that row closes, so later closes may
     * animate an already closed view to 0, which leaves it where it is.
     */
    private var expandedView: View? = null
    /**
     * Row 0's child view, captured for the guide animation.
     */
    private var firstView: View? = null

    /**
     * Gesture state. After a release, downX differs from lastX only if a move was applied, which
     * is how a drag is told from a tap.
     */
    private var downX = 0f
    private var lastX = 0f
    private var totalDeltaX = 0f

    private var childViewId: Int = 0
    /**
     * How far left an open row is translated. It defaults to 0, so rows show no visible opening
     * until this is set.
     */
    private var revealWidth: Float = 0f
    private var clickListener: ItemClickListener? = null
    private var guideCallback: GuideCallback? = null

    /**
     * Must come before any row attaches, since the attach handler reads recyclerView with !!.
     */
    fun setRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        recyclerView.addOnChildAttachStateChangeListener(this)
    }

    /**
     * Animates the open row back to rest over 200 ms and marks its tag closed; expandedView still
     * points at it afterwards.
     */
    fun collapseExpandedView() {
        if (expandedView != null) {
            val animation: ViewPropertyAnimator = expandedView!!.animate()
            animation.interpolator = AccelerateDecelerateInterpolator()
            animation.translationX(0f)
            animation.duration = 200
            val dataTag: DataTag = expandedView!!.tag as DataTag
            dataTag.expanded = false
        }
    }

    fun setSwipeEnabled(swipeEnabled: Boolean) {
        this.swipeEnabled = swipeEnabled
    }

    fun setGuide(guideEnabled: Boolean, callback: GuideCallback) {
        this.guideEnabled = guideEnabled
        guideCallback = callback
    }

    fun setItemClickListener(listener: ItemClickListener) {
        clickListener = listener
    }

    fun setChildViewId(childViewId: Int) {
        this.childViewId = childViewId
    }

    fun setRevealWidth(width: Float) {
        revealWidth = width
    }

    /**
     * Slides row 0 left by revealWidth after a 300 ms delay over 400 ms, then back over 400 ms,
     * then calls onGuideEnd. firstView and guideCallback must both be set, as they are read with
     * !!.
     */
    fun playGuideAnimation() {
        val animation: ViewPropertyAnimator = firstView?.animate()!!
        animation.setInterpolator(AccelerateDecelerateInterpolator())
        animation.startDelay = 300
        animation.translationX(-revealWidth)
        animation.duration = 400
        animation.setListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                val animation: ViewPropertyAnimator = firstView?.animate()!!
                animation.setInterpolator(AccelerateDecelerateInterpolator())
                animation.translationX(0f)
                animation.duration = 400
                // Without clearing, the return slide's end would run this handler again, and every
                // later end would do the same, repeating onGuideEnd without stopping.
                animation.setListener(null)
                guideCallback!!.onGuideEnd()
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }
        })
    }

    /**
     * Plays the slide-in animation on the row at the given position after a 500 ms offset. The
     * layout manager must be a LinearLayoutManager and that row must currently be laid out, or the
     * cast or the !! fails.
     */
    fun slideInItem(position: Int, listener: Animation.AnimationListener) {
        val animation: Animation = AnimationUtils.loadAnimation(recyclerView!!.context,
            R.anim.item_touch_slide_in_from_left
        )
        animation.startOffset = 500
        animation.setAnimationListener(listener)

        val manager: LinearLayoutManager = recyclerView?.layoutManager as LinearLayoutManager
        manager.findViewByPosition(position)!!.startAnimation(animation)
    }

    // Tag kept on each swipeable child view: its position and whether it is swiped open.
    class DataTag(val position: Int, var expanded: Boolean) {
        override fun toString(): String {
            return "DataTag(position=" + position + ", expanded=" + expanded + ")"
        }

        /**
         * Combines both fields: for position 2 with expanded true, Boolean's hash of 1231 gives 2
         * * 31 + 1231 = 1293.
         */
        override fun hashCode(): Int {
            var result = position
            val expanded = expanded
            result = result * 31 + expanded.hashCode()
            return result
        }

        /**
         * Value equality on both fields, consistent with hashCode. Because expanded is mutable, a
         * tag's equality and hash change when its row opens or closes.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is DataTag) {
                return false
            }
            if (position != other.position) {
                return false
            }
            return expanded == other.expanded
        }
    }

    /**
     * Runs for every row the RecyclerView attaches, reused views included, so each one gets a
     * fresh closed tag and this touch listener.
     */
    override fun onChildViewAttachedToWindow(view: View) {
        val holder: RecyclerView.ViewHolder = recyclerView?.getChildViewHolder(view)!!
        val position: Int = recyclerView?.getChildLayoutPosition(view)!!
        // Each time position 0 attaches with the guide on, the hint plays again, for example after
        // scrolling back to the top.
        if (position == 0 && guideEnabled) {
            firstView = holder.itemView.findViewById(childViewId)
            playGuideAnimation()
        }
        // The lookup result is held as non-null, so every row layout must contain childViewId.
        val childView: View = holder.itemView.findViewById(childViewId)
        // The tag stores the layout position at attach time; clicks report the row's current
        // layout position. A reused view is moved back to rest to match its closed tag.
        childView.tag = DataTag(position, false)
        childView.translationX = 0f
        childView.setOnTouchListener(this)
    }

    /**
     * Detached rows keep their tag and offset until the next attach resets them.
     */
    override fun onChildViewDetachedFromWindow(view: View) {
    }

    /**
     * Always returns false, so the view's own handling still sees every event. By Android's
     * dispatch rules, MOVE and UP only arrive here if that handling consumes DOWN.
     */
    override fun onTouch(view: View, event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                lastX = downX
            }
            MotionEvent.ACTION_MOVE -> {
                if (!swipeEnabled) {
                    return false
                }

                // Only leftward drags past the touch slop move the item
                if ((!(lastX == downX) || downX - event.x >= touchSlop) && downX > event.x && lastX > event.x) {
                    val delta: Float = lastX - event.x
                    // Shifting view.x changes translationX by the same amount, so the later
                    // translationX animations start from where the finger left the row.
                    view.x -= delta
                    lastX = event.x
                    totalDeltaX += delta
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val childHolder: DataTag = view.tag as DataTag
                // A move was applied, so the release either snaps the row back or opens it.
                if (downX != lastX) {
                    if (!swipeEnabled) {
                        return false
                    }

                    // A short drag, or a drag on a row that is already open, closes the row.
                    if (totalDeltaX <= swipeThreshold || childHolder.expanded) {
                        val animation: ViewPropertyAnimator = view.animate()
                        animation.setInterpolator(AccelerateDecelerateInterpolator())
                        animation.translationX(0f)
                        animation.duration = 200
                        val oldTag = view.tag as DataTag
                        oldTag.expanded = false
                    } else {
                        // Any other open row is closed first, so at most one stays open.
                        if (expandedView != null) {
                            val oldAnimation: ViewPropertyAnimator = expandedView!!.animate()
                            oldAnimation.interpolator = AccelerateDecelerateInterpolator()
                            oldAnimation.translationX(0f)
                            oldAnimation.duration = 200
                            val oldTag = expandedView!!.tag as DataTag
                            oldTag.expanded = false
                        }
                        val animation: ViewPropertyAnimator = view.animate()
                        animation.setInterpolator(AccelerateDecelerateInterpolator())
                        animation.translationX(-revealWidth)
                        animation.duration = 200
                        expandedView = view
                        val oldTag = expandedView!!.tag as DataTag
                        oldTag.expanded = true
                    }
                } else if (childHolder.expanded || clickListener == null || event.action != 1) {
                    // Tapping the open row closes it; otherwise this tap closes whichever row is
                    // open. Both need swiping enabled.
                    if (childHolder.expanded && swipeEnabled) {
                        val animation: ViewPropertyAnimator = view.animate()
                        animation.setInterpolator(AccelerateDecelerateInterpolator())
                        animation.translationX(0f)
                        animation.duration = 200
                        childHolder.expanded = false
                        view.tag = childHolder
                    } else if (expandedView != null && swipeEnabled) {
                        val animation: ViewPropertyAnimator = expandedView!!.animate()
                        animation.setInterpolator(AccelerateDecelerateInterpolator())
                        animation.translationX(0f)
                        animation.duration = 200
                        val oldTag = expandedView!!.tag as DataTag
                        oldTag.expanded = false
                    }
                } else {
                    // Reports the row's current layout position, falling back to the tag's
                    // attach-time position if the view is no longer inside a row. A click on a
                    // closed row leaves any other open row open.
                    val itemView: View? = recyclerView?.findContainingItemView(view)
                    clickListener?.onItemClick(view,
                        if (itemView != null) recyclerView!!.getChildLayoutPosition(itemView) else childHolder.position)
                }
                // Resets the gesture state so the next touch starts from zero totals.
                downX = 0f
                lastX = 0f
                totalDeltaX = 0f
            }
        }
        return false
    }

    interface GuideCallback {
        fun onGuideEnd()
    }

    interface ItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }
}
