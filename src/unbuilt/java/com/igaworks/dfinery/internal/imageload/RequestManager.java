/*
 * Manages image load requests for one lifecycle scope on top of a Glide instance: it creates
 * RequestBuilder objects, tracks which targets hold running requests, and clears them. A request
 * enters through track, which records the target in a TargetTracker and starts the request in a
 * RequestTracker; untrack and clearRequest reverse this. Lifecycle callbacks resume, pause or tear
 * down both trackers, and a connectivity listener restarts requests when the network returns.
 * Pause, resume, track, untrack, option and lifecycle methods are synchronized on the manager, and
 * the connectivity listener locks the same monitor. The constructor registers with the lifecycle
 * and with Glide, and onDestroy undoes both.
 */
package com.igaworks.dfinery.internal.imageload;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.igaworks.dfinery.internal.cache.DiskCacheStrategy;
import com.igaworks.dfinery.internal.drawable.ResourceDrawable;
import com.igaworks.dfinery.internal.manager.ConnectivityMonitor;
import com.igaworks.dfinery.internal.manager.ConnectivityMonitorFactory;
import com.igaworks.dfinery.internal.manager.Lifecycle;
import com.igaworks.dfinery.internal.manager.LifecycleListener;
import com.igaworks.dfinery.internal.manager.RequestManagerTreeNode;
import com.igaworks.dfinery.internal.manager.RequestTracker;
import com.igaworks.dfinery.internal.manager.TargetTracker;
import com.igaworks.dfinery.internal.request2.Request;
import com.igaworks.dfinery.internal.request2.RequestOptions;
import com.igaworks.dfinery.internal.target.Target;
import com.igaworks.dfinery.internal.util.EngineInfoReader;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class RequestManager
implements ComponentCallbacks2,
    LifecycleListener {
  /**
   * This download preset caches source data on disk, runs at low priority and skips the memory
   * cache.
   */
  public static final RequestOptions DOWNLOAD_OPTIONS = (RequestOptions) ((RequestOptions) RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA)
      .priority(Priority.LOW))
      .skipMemoryCache(true);
  /**
   * Holds the targets this manager has started requests for; track fills it, and untrack and
   * onDestroy empty it.
   */
  public final TargetTracker requestTracker;

  /**
   * The constructor posts this when it runs off the main thread, so the lifecycle listener is
   * added from the main looper.
   */
  public final Runnable refreshRunnable = new Runnable() {
    @Override
    public void run() {
      lifecycle.addListener(RequestManager.this);
    }
  };
  /**
   * Locked Bitmap decode preset that asBitmap applies to each new builder.
   */
  public static final RequestOptions BITMAP_OPTIONS = (RequestOptions) RequestOptions.decodeTypeOf(Bitmap.class)
      .lock();
  public static final RequestOptions GIF_OPTIONS = (RequestOptions) RequestOptions.decodeTypeOf(ResourceDrawable.class)
      .lock();
  /**
   * Runs refreshRunnable; onDestroy removes any post still pending, so a destroyed manager does
   * not re-register.
   */
  public final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Runs, pauses and restarts Request objects; the same instance is given to ConnectivityListener.
   */
  public final RequestTracker tracker;
  public final ConnectivityMonitor connectivityMonitor;
  /**
   * Starts as a copy of Glide's default request listeners; copy-on-write lets readers iterate
   * while the list changes.
   */
  public final CopyOnWriteArrayList registeredListeners;
  public final Glide glide;
  public final Context context;
  public RequestOptions requestOptions;
  public final Lifecycle lifecycle;
  public final RequestManagerTreeNode treeNode;
  public boolean pauseOnTrim;

  public RequestManager(
      Glide glide,
      Lifecycle lifecycle,
      RequestManagerTreeNode treeNode,
      Context context) {
    // Uses a new RequestTracker and Glide's connectivity monitor factory, then delegates to the
    // full constructor.
    this(glide, lifecycle, treeNode, new RequestTracker(), glide.getConnectivityMonitorFactory(), context);
  }

  public BaseOptions getTransitionOptions(Class transcodeClass) {
    return glide.getGlideContext().getDefaultTransitionOptions(transcodeClass);
  }

  public RequestBuilder buildAs(Class resourceClass) {
    return new RequestBuilder(glide, this, resourceClass, context);
  }

  public RequestBuilder asBitmap() {
    // Builds a Bitmap builder with BITMAP_OPTIONS; the load helpers below start from asDrawable
    // instead.
    return buildAs(Bitmap.class)
        .apply(BITMAP_OPTIONS);
  }

  public RequestBuilder asDrawable() {
    return buildAs(Drawable.class);
  }

  public RequestBuilder loadFile(File file) {
    return asDrawable().load(file);
  }

  public RequestBuilder loadResourceId(Integer resourceId) {
    return asDrawable().load(resourceId);
  }

  public RequestBuilder loadObject(Object model) {
    return asDrawable().load(model);
  }

  public void clear(Target target) {
    // A null target is ignored; any other target goes to clearRequest.
    if (target == null) {
      return;
    }
    clearRequest(target);
  }

  public final void clearRequest(Target target) {
    // If untrack succeeds, or the target had no request, nothing more happens. Otherwise Glide is
    // asked to remove the target from another manager. Only when that also fails and a request
    // exists is the request detached and cleared here. The request is read after untrack, so after
    // a successful untrack it is already null.
    boolean isOwnedByUs = untrack(target);
    Request request = target.getRequest();
    if (!isOwnedByUs
        && !glide.removeFromManagers(target)
        && request != null) {
      target.setRequest(null);
      request.clear();
    }
  }

  public synchronized void pauseAllRequests() {
    // Pauses this manager, then each descendant from the tree node, using pauseRequests and not a
    // recursive pauseAllRequests.
    pauseRequests();
    for (RequestManager requestManager : (Set<RequestManager>) treeNode.getDescendants()) {
      requestManager.pauseRequests();
    }
  }

  public synchronized void pauseRequests() {
    tracker.pauseAllRequests();
  }

  public synchronized void pauseRequestsOnStop() {
    // onStop calls this; it uses the tracker's pauseRequests, unlike pauseRequests above, which
    // calls pauseAllRequests.
    tracker.pauseRequests();
  }

  public synchronized void resumeRequests() {
    tracker.resumeRequests();
  }

  public synchronized void setRequestOptions(RequestOptions toSet) {
    // Stores the result of clone().autoClone() rather than the instance passed in.
    requestOptions = (RequestOptions) ((RequestOptions) toSet
        .clone())
        .autoClone();
  }

  public List getRegisteredListeners() {
    // Returns the list field itself, not a snapshot.
    return registeredListeners;
  }

  public synchronized RequestOptions getRequestOptions() {
    return requestOptions;
  }

  public synchronized void track(
      Target target,
      Request request) {
    // Records the target first, then starts the request through the RequestTracker.
    requestTracker.track(target);
    tracker.runRequest(request);
  }

  public synchronized boolean untrack(Target target) {
    // Returns true when the target has no request or the tracker removed it, and only then
    // untracks the target and nulls its request. A false result leaves the target unchanged.
    Request request = target.getRequest();
    if (request == null) {
      return true;
    }
    if (tracker.clearAndRemove(request)) {
      requestTracker.untrack(target);
      target.setRequest(null);
      return true;
    }
    return false;
  }

  @Override
  public synchronized void onStart() {
    resumeRequests();
    requestTracker.onStart();
  }

  @Override
  public synchronized void onStop() {
    pauseRequestsOnStop();
    requestTracker.onStop();
  }
  @Override
  public synchronized void onDestroy() {
    // Teardown runs in this order: notify the targets, clear each tracked target, empty both
    // trackers, detach both listeners from the lifecycle, drop the pending refresh post, then
    // unregister from Glide.
    requestTracker.onDestroy();
    for (Target target : (List<Target>) requestTracker.getAll()) {
      clear(target);
    }
    requestTracker.clear();
    tracker.clearRequests();
    lifecycle.removeListener(this);
    lifecycle.removeListener(connectivityMonitor);
    mainHandler.removeCallbacks(refreshRunnable);
    glide.unregisterRequestManager(this);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
  }

  @Override
  public void onLowMemory() {
  }

  @Override
  public synchronized String toString() {
    return super.toString() + "{tracker=" + tracker + ", treeNode=" + treeNode + "}";
  }

  @Override
  public void onTrimMemory(int level) {
    // Pauses the whole subtree only at TRIM_MEMORY_MODERATE and only when pauseOnTrim is set;
    // other levels do nothing.
    if ((level == ComponentCallbacks2.TRIM_MEMORY_MODERATE) && pauseOnTrim) {
      pauseAllRequests();
    }
  }

  /**
   * On reconnect it restarts requests while holding the manager's lock; disconnects are ignored.
   */
  public class ConnectivityListener implements ConnectivityMonitor.Listener {
    public final RequestTracker tracker;

    public ConnectivityListener(RequestTracker tracker) {
      this.tracker = tracker;
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
      if (isConnected) {
        synchronized (RequestManager.this) {
          tracker.restartRequests();
        }
      }
    }
  }

  public RequestManager(
      Glide glide,
      Lifecycle lifecycle,
      RequestManagerTreeNode treeNode,
      RequestTracker requestTracker,
      ConnectivityMonitorFactory connectivityMonitorFactory,
      Context context) {
    // The requestTracker parameter is stored as tracker, while the requestTracker field always
    // gets a new TargetTracker.
    this.requestTracker = new TargetTracker();
    this.glide = glide;
    this.lifecycle = lifecycle;
    this.treeNode = treeNode;
    this.tracker = requestTracker;
    this.context = context;
    // The monitor is built from the application context, with a listener bound to the same
    // RequestTracker stored in tracker.
    connectivityMonitor = connectivityMonitorFactory.build(
        context.getApplicationContext(),
        new ConnectivityListener(requestTracker));
    // Off the main thread, registration is posted to the main looper
    if (EngineInfoReader.isOnBackgroundThread()) {
      mainHandler.post(refreshRunnable);
    } else {
      lifecycle.addListener(this);
    }
    // The connectivity monitor is added right away on any thread, unlike this manager's own
    // registration.
    lifecycle.addListener(connectivityMonitor);
    this.registeredListeners =
        new CopyOnWriteArrayList(glide.getGlideContext().getDefaultRequestListeners());
    // Default options go through setRequestOptions, so they are stored as clone().autoClone() as
    // well.
    setRequestOptions(glide.getGlideContext().getDefaultRequestOptions());
    // Registration with Glide comes last, after every field is set; onDestroy unregisters.
    glide.registerRequestManager(this);
  }
}
