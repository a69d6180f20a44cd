/*
 * Drives a floating scroll indicator over a RecyclerView, showing a down or top arrow depending on
 * scroll position. Starting a drag hides it, and it also hides itself after a run of idle ticks.
 * The scroll listener sets scrollDownShown, which posts message 10 to the handler to rebuild and
 * show the button. A background watcher thread counts idle ticks and posts message 11 to hide it.
 * View work runs in the handler, while the watcher only touches idleCount and hideRequested. The
 * anchor view must be set before any message is handled, and listSize must exceed 8 for the button
 * ever to appear.
 */
package com.igaworks.dfinery.internal.applist;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telsarix.v3mobileplus.R;

public class ScrollTopController {

    /**
     * Both setupButton and refreshIndicator look up the indicator button from this view, so it has
     * to be set first.
     */
    public View anchorView;
    public RecyclerView recyclerView = null;
    public boolean scrollDownShown = false;
    public boolean hideRequested = false;
    /**
     * The watcher thread raises this once per tick and setupButton resets it to 0. Reaching 10
     * ends the watcher and allows the auto-hide.
     */
    public int idleCount = 0;
    public Thread watcherThread = null;
    /**
     * Used both as the threshold for showing the button (more than 8) and to compute the last
     * position for the down arrow.
     */
    public int listSize = 0;

    /**
     * Synchronized because the watcher thread increments the count while setupButton on the
     * handler's thread resets it.
     */
    public final synchronized void updateIdleCount(boolean reset) {
        if(reset) {
            this.idleCount = 0;
        } else {
            this.idleCount++;
        }
    }

    /**
     * Visibility is set before the animation starts so that the zoom-in is actually drawn.
     */
    public final void showButton(ImageButton button) {
        FastOutSlowInInterpolator fastOutSlowInInterpolator = new FastOutSlowInInterpolator();
        button.setVisibility(View.VISIBLE);
        Animation zoomIn = AnimationUtils.loadAnimation(button.getContext(), R.anim.fab_in);
        zoomIn.setDuration(200);
        zoomIn.setInterpolator(fastOutSlowInInterpolator);
        button.startAnimation(zoomIn);
    }

    /**
     * The button stays visible while the zoom-out plays and is set to GONE only when the animation
     * ends.
     */
    public final void hideButton(ImageButton button) {
        FastOutSlowInInterpolator fastOutSlowInInterpolator = new FastOutSlowInInterpolator();
        Animation zoomOut = AnimationUtils.loadAnimation(button.getContext(), R.anim.fab_out);
        zoomOut.setInterpolator(fastOutSlowInInterpolator);
        zoomOut.setDuration(200);
        zoomOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                button.setVisibility(View.GONE);
            }
        });
        button.startAnimation(zoomOut);
    }

    /**
     * After an explicit hide request the button hides at once. Otherwise it hides only when
     * idleCount is exactly 10, that is, when the watcher ran out without setupButton resetting it.
     */
    public final void refreshIndicator() {
        final ImageButton btnInd = anchorView.findViewById(R.id.fabSAMainScrollIndicator);
        btnInd.setAlpha(0.4f);
        if(this.hideRequested) {
            hideButton(btnInd);
        } else {
            if(this.idleCount == 10) {
                hideButton(btnInd);
            }
        }
    }

    public void requestHide() {
        this.hideRequested = true;    // only for fast hiding after list scroll start. For auto hide, checks idleCount.
        handler.sendEmptyMessage(11);
    }

    /**
     * Each loop pass adds one tick and then sleeps DELAY ms. Starting from 0 with DELAY 300, ten
     * passes take about 3 seconds before message 11 is posted. A reset from setupButton during the
     * run extends it. An interrupt is printed and the loop goes on.
     */
    public final void startIdleWatcher(final int DELAY) {
        this.watcherThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while(idleCount < 10) {
                    try {
                        updateIdleCount(false);
                        Thread.sleep(DELAY);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Cleared so that refreshIndicator takes the idle-count path instead of the
                // immediate-hide path.
                hideRequested = false;
                handler.sendEmptyMessage(11);
            }
        });

        this.watcherThread.start();
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    /**
     * Dragging hides the button at once. When scrolling settles, the listener reads the visible
     * range and decides which arrow to show.
     */
    public void attachScrollListener(final LinearLayoutManager layoutManager, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch(newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        requestHide();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        int lastVisibleIndex = layoutManager.findLastVisibleItemPosition();
                        int listCount = layoutManager.getItemCount();

                        int firstVisibleIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
                        int lastCompVisibleIndex = layoutManager.findLastCompletelyVisibleItemPosition();

                        // If the last item is not on screen, the down arrow is shown. For example,
                        // with 20 items and last visible index 7, 7 != 19 gives down.
                        if(lastVisibleIndex != listCount - 1) {
                            setScrollDownShown(true);
                        } else if(lastVisibleIndex == lastCompVisibleIndex) {
                            if(firstVisibleIndex != 0)  // -1 is also bad index. so must be 0
                                setScrollDownShown(false);
                        } else {
                            if(firstVisibleIndex == 0)
                                setScrollDownShown(true);
                        }

                        break;
                }
            }
        });
    }

    public void setListSize(int listSize) {
        this.listSize = listSize;
    }

    /**
     * Resetting idleCount restarts the auto-hide countdown. Each call replaces the click listener,
     * so the target follows the current scrollDownShown.
     */
    public final void setupButton() {
        /*  update scroll status  */
        updateIdleCount(true);

        final ImageButton button = anchorView.findViewById(R.id.fabSAMainScrollIndicator);
        button.setAlpha(0.4f);

        this.ensureWatcherRunning();

        if (scrollDownShown) {
            button.setImageResource(R.drawable.layer_btn_down);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (recyclerView != null) {
                        // Scrolls to listSize - 1, which relies on setListSize matching the
                        // adapter's item count.
                        recyclerView.smoothScrollToPosition(listSize - 1);
                    }
                }
            });
        } else {
            button.setImageResource(R.drawable.layer_btn_top);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (recyclerView != null) {
                        recyclerView.smoothScrollToPosition(0);
                    }
                }
            });
        }

        showButton(button);
    }

    /**
     * The flag is always stored, but the button is rebuilt only when listSize is above 8. With
     * listSize 8, for example, no message is sent and nothing is shown.
     */
    public void setScrollDownShown(boolean flag) {
        this.scrollDownShown = flag;
        // change button when list size is over a certain amount
        if(listSize > 8) {
            handler.sendEmptyMessage(10);
        }
    }

    /**
     * Message 10 rebuilds and shows the button, and message 11 may hide it. A no-argument Handler
     * binds to the Looper of the thread that builds this object, so that thread must have one. The
     * watcher thread posts here instead of touching views itself.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 10:
                    setupButton();
                    break;
                case 11:
                    refreshIndicator();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A new watcher is started only when none exists or the previous one has finished. A live
     * watcher is kept, and its count is simply reset by setupButton.
     */
    public final void ensureWatcherRunning() {
        if(this.watcherThread == null) {
            /*  start auto hide watch thread  */
            this.startIdleWatcher(300);
            return;
        }

        if(!this.watcherThread.isAlive()) {
            /*  start auto hide watch thread  */
            this.startIdleWatcher(300);
            return;
        }
    }
}
