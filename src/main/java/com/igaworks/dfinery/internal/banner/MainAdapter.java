/*
 * Drives a RecyclerView whose first row is a looping banner ViewPager and whose later rows are app
 * promotions read from ActionCache. Position 0 holds the pager, 1 an empty spacer, 2 a title or a
 * loading or empty placeholder, and positions 3 and up hold app rows. loadItems must run once with
 * loaded false to insert the three header entries, then with loaded true to append ads. A static
 * MainHandler carries messages back to the adapter to show or fade a floating scroll button. That
 * button is timed by a background idle-counter thread, and the same handler runs autoScrollTask to
 * advance the pager.
 */
package com.igaworks.dfinery.internal.banner;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.mainnative.AnalyticsManager;
import com.telsarix.v3mobileplus.mainnative.RTSOffSettingActivity;
import com.telsarix.v3mobileplus.mainnative.ViewPagerCustomDuration;
import com.igaworks.dfinery.internal.banner2.ActionCache;
import com.igaworks.dfinery.internal.banner2.ActionHandler;
import com.igaworks.dfinery.internal.banner2.AdInfo;
import com.igaworks.dfinery.internal.logging.Logger2;
import com.igaworks.dfinery.internal.q4.RtsChannelChecker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class MainAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {

    public static final String TAG = "f";
    public final int maxItems = 10;
    /**
     * Rows by adapter position; indexes 0 to 2 are the header placeholders and ads start at index
     * 3, and getItemCount returns this size.
     */
    public ArrayList items = new ArrayList();
    public Context context = null;
    public AnalyticsManager tracker = null;
    /**
     * One Boolean per appended ad, read at position minus 3, set true once that row's content
     * pageview has been logged.
     */
    public ArrayList itemLoaded = new ArrayList();
    public FragmentManager fragmentManager = null;
    public AppCompatActivity activity = null;
    public ViewPagerCustomDuration viewPager = null;
    public RecyclerView recyclerView = null;
    public LinearLayout dotsLayout;
    public BannerPagerAdapter pagerAdapter = null;
    public View rootView = null;
    public RelativeLayout rtsOffLayout;
    public View topContainer;

    /**
     * Highest position that has played the slide-in; rows animate only when the list reaches a
     * position beyond it.
     */
    public int lastAnimatedPosition = -1;
    /**
     * Page index in the pager's own repeated page range, not a profile index; stays -1 until
     * setupDots or a page selection sets it.
     */
    public int currentPosition = -1;
    /**
     * Height given to topContainer by setContainerExpanded(true); it is read there and not
     * assigned in this class.
     */
    public int fullHeight;

    public final int msgSetupButton = 10;
    public final int msgFadeButton = 11;

    /**
     * Static, so each new adapter replaces it, and messages then reach whichever adapter was
     * constructed last.
     */
    public static MainHandler handler;
    /**
     * Chooses between placeholder and real loading in loadItems, and gates row animation, the
     * spinner hiding and the type of row 2.
     */
    public boolean loaded;
    public boolean scrollDown = false;
    /**
     * When true, the next fade message hides the button at once instead of waiting for ten idle
     * ticks.
     */
    public boolean indicatorVisible = false;
    /**
     * Ticks counted by the idle thread; reset to 0 each time the button is shown, and the thread
     * stops once it reaches 10.
     */
    public int idleCount = 0;

    public Thread animThread = null;
    /**
     * Guards against posting a second autoScrollTask chain; the task checks it on every run, so
     * clearing it ends the chain.
     */
    public boolean autoScrolling = false;
    public final int noPosition = -1;
    /**
     * Only while true does touching the pager pause and resume auto-scrolling.
     */
    public boolean enabled = false;

    public int scrollIntervalMs = 5000;
    /**
     * Used as the pager's scroll duration and added to each repeat delay, so with the 5000 default
     * interval steps come every 7000 ms after the first.
     */
    public int pageDelayMs = 2000;

    /**
     * viewPager, dotsLayout and rtsOffLayout stay null here and are filled when the row-0 holder
     * is created, so pager methods depend on that row existing.
     */
    public MainAdapter(Context context, AppCompatActivity activity, AnalyticsManager tracker, FragmentManager fragmentManager, View rootView, RecyclerView recyclerView) {
        this.context = context;
        this.tracker = tracker;
        this.fragmentManager = fragmentManager;
        this.activity = activity;
        this.rootView = rootView;

        pagerAdapter = new BannerPagerAdapter(fragmentManager, context, tracker);

        this.recyclerView = recyclerView;

        handler = new MainHandler(this);
    }

    /**
     * Holds the adapter through a WeakReference, so a queued message does not keep it reachable;
     * messages arriving after it is collected are dropped.
     */
    public static class MainHandler extends Handler {
        public final WeakReference outerRef;

        public MainHandler(MainAdapter main) {
            outerRef = new WeakReference(main);
        }

        @Override
        public void handleMessage(Message msg) {
            MainAdapter adapter = (MainAdapter) outerRef.get();
            if (adapter != null) {
                adapter.dispatchMessage(msg);
            }
        }
    }

    /**
     * Serves both the empty spacer (type 1) and the title row (type 2); onBindViewHolder binds
     * nothing into it.
     */
    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TitleViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Also used for the empty and loading placeholder layouts at position 2, whose bind receives
     * the placeholder AdInfo stored at index 2.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {
        public View itemRoot;
        public ImageView iconView;
        public ImageView openButton;
        public Context context;
        public AnalyticsManager tracker;
        public TextView titleView;
        public TextView descView;

        public AppViewHolder(View v, Context context, AnalyticsManager tracker) {
            super(v);
            itemRoot = v;
            iconView = v.findViewById(R.id.ivItemMainViewAppListIcon);
            titleView = v.findViewById(R.id.tvItemMainViewAppListTitle);
            descView = v.findViewById(R.id.tvItemMainViewAppListDescription);
            openButton = v.findViewById(R.id.ivExecuteApp);
            this.context = context;
            this.tracker = tracker;
        }

        /**
         * Keeps only the text after the first comma, as in a data URI such as
         * "data:image/png;base64,...". Base64.decode throws IllegalArgumentException on malformed
         * input.
         */
        private byte[] decodeBase64(String base64String) {
            String clean = base64String.contains(",") ? base64String.split(",")[1] : base64String;
            return Base64.decode(clean, Base64.DEFAULT);
        }

        /**
         * BitmapFactory returns null when the bytes are not a decodable image.
         */
        private Bitmap decodeBitmap(byte[] bytes) {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }

        public void bind(final AdInfo adInfo, final int position) {
            // Rows whose package name is empty are left untouched.
            if (adInfo != null && !adInfo.getPackageName().equals("")) {

                // Uses the bitmap that loadItems decoded ahead of time. Otherwise it decodes the
                // label here, and any failure or null result hides the icon.
                if (adInfo.getBitmap() == null) {
                    String label = adInfo.getLabel();
                    if (label != null) {
                        try {
                            byte[] bytes = decodeBase64(label);
                            if (bytes != null) {
                                Bitmap bitmap = decodeBitmap(bytes);
                                if (bitmap != null) {
                                    iconView.setImageBitmap(bitmap);
                                } else {
                                    iconView.setVisibility(View.GONE);
                                }
                            } else {
                                iconView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            iconView.setVisibility(View.GONE);
                        }
                    }

                } else {
                    iconView.setImageBitmap(adInfo.getBitmap());
                }

                // Korean-language devices read name and url for title and description; other
                // languages read licenseKey and iconUrl. Both texts are parsed as HTML.
                String lang = this.context.getResources().getConfiguration().locale.getLanguage();
                String titleString;

                if (lang.equals(Locale.KOREA.getLanguage())) {
                    titleString = adInfo.getName();
                } else {
                    titleString = adInfo.getLicenseKey();
                }

                if (titleString != null) {
                    titleView.setText(Html.fromHtml(titleString));
                }

                String descString;

                if (lang.equals(Locale.KOREA.getLanguage())) {
                    descString = adInfo.getUrl();
                } else {
                    descString = adInfo.getIconUrl();
                }

                if (descString != null) {
                    descView.setText(Html.fromHtml(descString));
                }

                // The open image is shown when ActionCache reports the package enabled, otherwise
                // the download image.
                ImageView oButton = openButton;
                if (ActionCache.getInstance().isAppEnabled(this.context, adInfo.getPackageName(), null)) {
                    oButton.setImageResource(R.drawable.btn_partnership_open);
                } else {
                    oButton.setImageResource(R.drawable.btn_partnership_download);
                }
                // The click is recorded before the launch, so the limit check below already counts
                // this click.
                itemRoot.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ClickFrequencyManager.recordClick(context, adInfo, "ACTIVITY_TYPE_MAIN");
                        launchItem(AppViewHolder.this, adInfo);
                        // Once the ad exceeds its click limit the list is rebuilt. Clearing both
                        // lists, adding the three placeholders, then appending only ads still
                        // within limit drops this ad from the rows.
                        if (!ClickFrequencyManager.isWithinLimit(context, adInfo, "ACTIVITY_TYPE_MAIN")) {
                            if (items != null) {
                                items.clear();
                                itemLoaded.clear();
                            }
                            loaded = false;
                            loadItems();
                            loaded = true;
                            loadItems();
                            notifyDataSetChanged();
                        }
                    }
                });
                // App rows start at position 3, so position 3 maps to itemLoaded index 0; the flag
                // makes each row log its pageview once.
                int index = position - 3;
                if (!(boolean) itemLoaded.get(index)) {
                    AnalyticsManager.getInstance(context).logContentsPageview(adInfo.getProfileId(), adInfo.getPackageName());
                    itemLoaded.set(index, true);
                }
            }
        }

        /**
         * Delegates to the given holder's launchApp.
         */
        public void launchItem(AppViewHolder holder, AdInfo adInfo) {
            holder.launchApp(adInfo);
        }

        /**
         * Does nothing, not even the click report, when no local link is found. A value containing
         * "://" is opened as a URI; anything else is treated as a package name and started through
         * its launcher intent.
         */
        public final void launchApp(AdInfo adInfo) {
            String installedPkgName = ActionCache.getInstance().findLocalLink(context, adInfo.getPackageName());
            if (installedPkgName != null && !installedPkgName.isEmpty()) {
                tracker.sendBannerClick(adInfo.getProfileId(), adInfo.getShortCode(), adInfo.getPackageName());
                try {
                    if (installedPkgName.contains("://")) {
                        final Intent customUriIntent = new Intent(Intent.ACTION_VIEW);
                        // NEW_TASK lets the start succeed from a non-Activity Context.
                        customUriIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        customUriIntent.setData(Uri.parse(installedPkgName));
                        context.startActivity(customUriIntent);
                        return;
                    } else {
                        PackageManager pm = context.getPackageManager();
                        Intent launchIntent = pm.getLaunchIntentForPackage(installedPkgName);
                        context.startActivity(launchIntent);
                        return;
                    }

                } catch (Exception e) {
                    // Any exception from either launch attempt, such as ActivityNotFoundException,
                    // falls back to opening the ad's store URL. A failure of that start is
                    // swallowed too.
                    final Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                    storeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    storeIntent.setData(Uri.parse(adInfo.getStoreUrl()));
                    try {
                        context.startActivity(storeIntent);
                    } catch (Exception ex) {
                    }
                }
            }
        }

    }

    /**
     * Creating this holder installs the pager, dots and RTS-off layout into the adapter's shared
     * fields.
     */
    public class TopPagerViewHolder extends RecyclerView.ViewHolder {
        public TopPagerViewHolder(View itemView) {
            super(itemView);

            viewPager = (ViewPagerCustomDuration) itemView.findViewById(R.id.viewPagerPlusMainTop);
            // The adapter is set before setupDots because setupDots moves the pager to its centre
            // page.
            viewPager.setAdapter(pagerAdapter);


            dotsLayout = (LinearLayout) itemView.findViewById(R.id.llMainTopViewPagerCountDots);
            rtsOffLayout = (RelativeLayout) itemView.findViewById(R.id.layoutRTSOff);
            // This runs before the page-change listener is attached, so its jump to the centre
            // does not trigger onPageSelected; tracker state is set there directly.
            setupDots();

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Maps the repeated page index to a profile index; with 3 profiles, page 7
                    // gives 1, which becomes tracker state.
                    int targetState = position % pagerAdapter.getProfileCount();
                    tracker.setState(targetState);
                    currentPosition = position;
                    // Every dot first gets the selecteditem_dot drawable, then the dot for the
                    // current profile gets nonselecteditem_dot.
                    for (Object dot : dotViews) {
                        ((ImageView) dot).setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.selecteditem_dot, null));
                    }
                    if (pagerAdapter.getProfileCount() <= 1) {
                        trackImpression(0);

                    } else {
                        if (dotViews.size() > 0) {
                            ((ImageView) dotViews.get(position % pagerAdapter.getProfileCount())).setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.nonselecteditem_dot, null));
                            trackImpression(position % pagerAdapter.getProfileCount());

                            // Landing on the first or last repeated page jumps back to the centre,
                            // so swiping can continue in both directions.
                            if (position == 0) {
                                viewPager.setCurrentItem(pagerAdapter.getCenterPosition());
                            } else if (position == pagerAdapter.getCount() - 1) {
                                viewPager.setCurrentItem(pagerAdapter.getCenterPosition());
                            }
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            viewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Down or move pauses auto-scroll and up restarts it, but only while enabled.
                    if (enabled) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                            stopAutoScroll();
                        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            startAutoScroll();
                        }
                    }
                    // Returning false leaves the event to the pager so swiping still works.
                    return false;
                }
            });

            // The banner adapter doubles as the page transformer. Keeping 3 pages offscreen and a
            // negative margin of 90 dp makes neighbouring pages overlap the current one.
            viewPager.setPageTransformer(false, pagerAdapter);
            viewPager.setOffscreenPageLimit(3);
            viewPager.setPageMargin(dpToPx(-90));

            rtsOffLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, RTSOffSettingActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
            updateRtsOffVisibility();
        }
    }

    /**
     * On API 26 and above it shows the layout only for reason codes 801, 802 or 804 from
     * RtsChannelChecker. Below that the -999 value matches nothing, so the layout is hidden. It
     * has no effect until row 0 exists.
     */
    public void updateRtsOffVisibility() {
        if (rtsOffLayout != null) {
            int network = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new RtsChannelChecker().getRtsOffReason(this.context) : -999;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (network == 801 || network == 802 || network == 804)) {
                if (rtsOffLayout.getVisibility() != View.VISIBLE) {
                    rtsOffLayout.setVisibility(View.VISIBLE);
                }
            } else if (rtsOffLayout.getVisibility() != View.GONE) {
                rtsOffLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Converts dp to pixels and truncates toward zero; at density 3.0, -90 dp gives -270 px.
     */
    public final int dpToPx(int dp) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return px;
    }

    /**
     * One ImageView per profile, indexed the same way as position % getProfileCount.
     */
    public ArrayList dotViews = new ArrayList();

    /**
     * Runs only from the pager row's constructor, so dots reflect the profiles added before that
     * row was created. No dots are made for one page or fewer.
     */
    public void setupDots() {

        if (dotsLayout != null) {
            // Dividing out the page multiplier yields the number of distinct pages.
            int count = pagerAdapter.getCount() / pagerAdapter.getPageMultiplier();

            if (count > 1) {
                for (int i = 0; i < count; i++) {
                    ImageView imageView = new ImageView(this.context);
                    imageView.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.selecteditem_dot, null));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // These margins are raw pixels, not dp.
                    params.setMargins(12, 0, 12, 0);
                    if (dotsLayout != null) {
                        dotsLayout.addView(imageView, params);
                    }
                    dotViews.add(imageView);

                }

                ((ImageView) dotViews.get(0)).setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.nonselecteditem_dot, null));

                if (dotsLayout != null) {
                    viewPager.setCurrentItem(pagerAdapter.getCenterPosition());
                    this.currentPosition = pagerAdapter.getCenterPosition();
                    tracker.setState(0);
                }
            }
        }
    }

    /**
     * Logs a profile's banner pageview at most once: hide marks it so later selections skip it. If
     * logging throws, the profile is not marked and a later selection tries again.
     */
    public final void trackImpression(final int position) {
        if (pagerAdapter.isVisible(position)) {
            AdInfo adInfo = pagerAdapter.getProfile(position);
            if (adInfo != null) {
                try {
                    AnalyticsManager.getInstance(context).logBannerPageview(adInfo.getProfileId(), adInfo.getPackageName());
                    pagerAdapter.hide(position);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // View type 1, returned for position 1, has no view of its own: an empty row.
        switch (viewType) {
            case 1:
                viewHolder = new TitleViewHolder(new View(parent.getContext()));
                break;
            // Type 3 is an app row, 4 the empty-list placeholder, 5 the loading placeholder and 0
            // the banner pager.
            case 3:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_view_app_list_item, parent, false);
                viewHolder = new AppViewHolder(view, this.context, tracker);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_view_app_list_title, parent, false);
                viewHolder = new TitleViewHolder(view);
                break;
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_main_top_viewpager, parent, false);
                viewHolder = new TopPagerViewHolder(view);
                break;
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_view_app_list_item_none, parent, false);
                viewHolder = new AppViewHolder(view, this.context, tracker);
                break;
            case 5:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_view_app_list_item_loading, parent, false);
                viewHolder = new AppViewHolder(view, this.context, tracker);
                break;
            // getItemViewType returns only 0 to 5.
            default:
                throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleViewHolder) {
        } else if (holder instanceof AppViewHolder) {
            // For placeholder types at position 2 this is the placeholder entry added by
            // loadItems(false).
            AdInfo adInfo = (AdInfo) items.get(position);
            ((AppViewHolder) holder).bind(adInfo, position);
            if(loaded) {
                animateSlideIn(holder.itemView, position);
            }
        } else if (holder instanceof TopPagerViewHolder) {
            // The pager row keeps showing its progress bar until loading finishes and the row is
            // bound again.
            if(loaded){
                View progressBar = holder.itemView.findViewById(R.id.mainTopViewPagerprogressBar);
                progressBar.setVisibility(View.GONE);
            }

        }
    }



    /**
     * Scrolling back up does not replay the animation. lastAnimatedPosition is not reset, so rows
     * at positions already passed stay still after a rebuild.
     */
    public final void animateSlideIn(View view, int position) {
        if (position > lastAnimatedPosition) {
            view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left));
            lastAnimatedPosition = position;
        }
    }

    /**
     * Called by MainHandler on the handler's thread; its return value is ignored there.
     */
    public boolean dispatchMessage(Message msg){
        switch (msg.what){
            case  msgSetupButton:
                showScrollButton();
                break;
            case msgFadeButton:
                showIndicatorButton();
                break;
        }
        return false;
    }


    @Override
    public int getItemViewType(final int position) {
        if (position == 0) {
            return 0;
        } else if (position == 1) {
            return 1;
        } else if (position == 2) {
            // With only the three header entries, position 2 shows the loading placeholder (5)
            // before loading and the empty placeholder (4) after it. With ads present it shows the
            // title (2).
            if (getItemCount() == 3) {
                if (loaded) {
                    return 4;
                } else {
                    return 5;
                }
            }
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Appends to items without clearing them, so a rebuild must clear both lists first, as the row
     * click handler does. The placeholder call returns early without touching the scroll button.
     */
    public void loadItems() {
        if (!loaded) {
            AdInfo dummy = new AdInfo();
            // One shared placeholder fills positions 0 to 2, so appended ads line up with
            // itemLoaded at position minus 3.
            items.add(0, dummy);
            items.add(1, dummy);
            items.add(2, dummy);
            return;
        }

        ArrayList adItems = ActionCache.getInstance().getLocalItems();
        if (adItems != null) {
            try {
                for (Object obj : adItems) {
                    AdInfo adInfo = (AdInfo) obj;

                    // Only non-null ads within their click limit and marked targeted are appended.
                    if (adInfo != null
                            && ClickFrequencyManager.isWithinLimit(context, adInfo, "ACTIVITY_TYPE_MAIN")) {
                        if (adInfo.isTargeted()) {
                            String bitmapStr = adInfo.getLabel();
                            if (bitmapStr != null) {
                                try {
                                    // Decodes the label ahead of time so bind can use the bitmap
                                    // directly. A decode failure is ignored and bind then tries
                                    // again itself.
                                    byte[] decodedString = decodeBase64(bitmapStr);
                                    if (decodedString != null) {
                                        Bitmap bitmap = decodeBitmap(decodedString);
                                        adInfo.setBitmap(bitmap);
                                    }
                                } catch (Exception e) {
                                }
                            }
                            items.add(adInfo);
                            itemLoaded.add(false);
                        }
                    }
                }
            } catch (Exception e) {
                logError(TAG, e);
            }
        }
        // Points the scroll button downward once real items are in.
        this.setScrollDown(true);
    }

    public final void logError(String tag, Throwable e) {
        Logger2.error(tag, e);
    }

    public final byte[] decodeBase64(String base64String) {
        String clean = base64String.contains(",") ? base64String.split(",")[1] : base64String;
        return Base64.decode(clean, Base64.DEFAULT);
    }

    public final Bitmap decodeBitmap(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * The flag is set before posting, so when the message is handled showIndicatorButton hides the
     * button immediately.
     */
    public void fadeButton() {
        indicatorVisible = true;
        handler.sendEmptyMessage(msgFadeButton);
    }

    /**
     * Plays fab_out over 200 ms and sets GONE only when it ends, so the button stays visible
     * during the animation.
     */
    public final void hideFab(final ImageButton view) {
        FastOutSlowInInterpolator sLinearOutSlowIn = new FastOutSlowInInterpolator();
        final Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.fab_out);
        animation.setInterpolator(sLinearOutSlowIn);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(
                        View.GONE
                );
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    /**
     * Makes the view visible first so the fab_in animation can be seen.
     */
    public final void showFab(final ImageButton view) {
        FastOutSlowInInterpolator sLinearOutSlowIn = new FastOutSlowInInterpolator();
        view.setVisibility(View.VISIBLE);
        final Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.fab_in);
        animation.setDuration(200);
        animation.setInterpolator(sLinearOutSlowIn);
        view.startAnimation(animation);
    }

    public final void showIndicatorButton() {
        ImageButton fab = (ImageButton) rootView.findViewById(R.id.fabSAMainScrollIndicator);
        fab.setAlpha(0.4f);

        // Without fadeButton the button hides only when idleCount is exactly 10. A reset by
        // showScrollButton after the idle thread's final message keeps it shown.
        if (indicatorVisible) {
            hideFab(fab);
        } else {
            if (idleCount == 10) {
                hideFab(fab);
            }
        }
    }

    /**
     * Each call restarts the idle countdown. Starting from 0 with 300 ms ticks, the button fades
     * about 3 seconds after the last call.
     */
    public final void showScrollButton() {
        updateIdleCount(true);
        ImageButton fab = (ImageButton) rootView.findViewById(R.id.fabSAMainScrollIndicator);
        fab.setAlpha(0.4f);
        ensureIdleThread();

        if (scrollDown) {
            fab.setImageResource(R.drawable.layer_btn_down);
            fab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Scrolls to the last row, items.size() minus 1.
                    recyclerView.smoothScrollToPosition(items.size() - 1);
                }
            });
        } else {
            fab.setImageResource(R.drawable.layer_btn_top);
            fab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    recyclerView.smoothScrollToPosition(0);
                }
            });
        }
        showFab(fab);
    }

    /**
     * Synchronized because the idle thread increments the count while the handler's thread resets
     * it.
     */
    public final synchronized void updateIdleCount(boolean reset) {
        if (reset) {
            idleCount = 0;
        } else{            idleCount++;
        }
    }

    /**
     * Each pass adds a tick and then sleeps; with the 300 ms interval, ten passes take about 3000
     * ms. An interrupt is printed and the loop continues.
     */
    public final void startIdleThread(final int interval) {
        // Counts idle ticks and fades the scroll indicator once ten have passed
        animThread = new Thread(new Runnable() {
            public void run() {
                while (idleCount < 10) {
                    try {
                        updateIdleCount(false);
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Clearing the flag makes the final fade message depend on idleCount still being
                // 10.
                MainAdapter.this.indicatorVisible = false;
                handler.sendEmptyMessage(msgFadeButton);

            }
        });
        animThread.start();
    }

    /**
     * Starts a thread only when none exists or the previous one has finished, so calls made while
     * one runs just rely on the reset count.
     */
    public final void ensureIdleThread(){
        if (animThread == null) {
            startIdleThread(300);
        } else {
            if (animThread.isAlive() == false) {
                startIdleThread(300);
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Only changes how touches are handled; it neither starts nor stops auto-scrolling.
     */
    public void setEnabled(boolean enabled) {

        this.enabled = enabled;

    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setScrollDown(boolean down) {
        scrollDown = down;

        // The three header entries already give a size of 3, so the button is set up even when no
        // ads were appended.
        if (this.items != null && this.items.size() > 2) {
            handler.sendEmptyMessage(msgSetupButton);

        }
    }

    /**
     * Switches topContainer between fullHeight and zero height; has no effect while topContainer
     * is null.
     */
    public void setContainerExpanded(boolean expanded) {
        if (topContainer != null) {
            ViewGroup.LayoutParams p = topContainer.getLayoutParams();
            if (expanded) {
                p.height = fullHeight;
            } else {
                p.height = 0;
            }
            topContainer.setLayoutParams(p);
        }
    }

    /**
     * Synchronized with stopAutoScroll. The stored interval is in seconds and defaults to -1,
     * which clamps to 0 and leaves auto-scroll off. It has no effect before the pager exists or
     * while a chain is running. A stored 10 gives a first step after 10000 ms and then one every
     * 12000 ms.
     */
    public synchronized void startAutoScroll() {
        try{
            if (viewPager != null && autoScrolling == false) {
                setScrollInterval(ActionHandler.getInstance().getInt(context, ActionHandler.KEY_SCROLL_INTERVAL, -1));
                viewPager.setScrollSpeed(pageDelayMs);
                if (scrollIntervalMs > 0) {
                    handler.postDelayed(autoScrollTask, scrollIntervalMs);
                    autoScrolling = true;
                }
            }
        }catch(Exception e){
            Logger2.error(TAG, e);
        }
    }

    /**
     * Removes the pending task and clears the flag; a task already running checks the flag and
     * does not repost.
     */
    public synchronized void stopAutoScroll() {
        if (autoScrolling) {
            handler.removeCallbacks(autoScrollTask);
            autoScrolling = false;
        }
    }

    /**
     * Runs on the handler's thread. With 3 profiles and currentPosition 301, 301 % 3 = 1, so it
     * asks for page 2. The requested page can equal the profile count, such as 3, when the last
     * profile is showing.
     */
    public Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (autoScrolling) {
                if(pagerAdapter != null  && pagerAdapter.getProfileCount() > 0){
                    int nextItem = (currentPosition % pagerAdapter.getProfileCount()) + 1;
                    scrollToPage(nextItem);
                }
                handler.postDelayed(autoScrollTask, scrollIntervalMs + pageDelayMs);
            }
        }
    };

    /**
     * Does nothing for an empty list or an index past its end. A non-targeted ad is skipped.
     * Exceptions are logged.
     */
    public void addItem(int groupIndex, String title) {
        try {
            ArrayList staticItems = ActionCache.getInstance().getStaticItems();
            if (staticItems != null) {
                if(staticItems.size() == 0){
                    return;
                }
                else if(staticItems.size() > groupIndex) {
                    AdInfo adInfo = (AdInfo) staticItems.get(groupIndex);
                    if (adInfo != null) {
                        if (adInfo.isTargeted()) {
                            pagerAdapter.addProfile(title, adInfo);

                            // When this is the only page, its impression is logged right away.
                            if (pagerAdapter.getCount() == 1) {
                                trackImpression(0);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            logError(TAG, e);
        }
    }

    /**
     * Compares the target with tracker state, the profile index stored by onPageSelected, and
     * steps the pager by one repeated page. From page count minus 2 it jumps to the centre plus
     * the target instead. With 3 profiles, state 2 and target 3, the last branch steps forward to
     * a page whose profile index is 0.
     */
    public void scrollToPage(int page) {

        if (tracker.getState() > page) {
            // A target of 0 from a state above 1 is a wrap-around, so the pager moves forward
            // rather than back.
            if (page == 0 && tracker.getState() > 1) {
                if (currentPosition == pagerAdapter.getCount() - 2) {
                    viewPager.setCurrentItem(pagerAdapter.getCenterPosition());
                } else {
                    viewPager.setCurrentItem(currentPosition + 1, true);
                }
            } else if (currentPosition == 1) {
                viewPager.setCurrentItem(pagerAdapter.getCenterPosition() + page);
            } else {
                viewPager.setCurrentItem(currentPosition - 1, true);
            }

        } else if (tracker.getState() == 0 && page > 1) {
            if (currentPosition == 1) {
                viewPager.setCurrentItem(pagerAdapter.getCenterPosition() - 1);
            } else {
                viewPager.setCurrentItem(currentPosition - 1, true);
            }
        } else {
            if (currentPosition == pagerAdapter.getCount() - 2) {
                viewPager.setCurrentItem(pagerAdapter.getCenterPosition() + page);
            } else {
                viewPager.setCurrentItem(currentPosition + 1, true);
            }
        }
    }

    /**
     * Clamps to 0 to 300 seconds and converts to milliseconds: 450 becomes 300000 and -1 becomes
     * 0, which startAutoScroll treats as off.
     */
    public void setScrollInterval(int seconds) {
        if (seconds > 300) {
            seconds = 300;
        }

        if (seconds < 0) {
            seconds = 0;
        }

        scrollIntervalMs = seconds * 1000;
    }
}
