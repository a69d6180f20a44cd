/*
 * A RecyclerView adapter that shows one flat list of AppListItem rows, where each item's integer
 * index is also its view type: headers (0 and 1), installed-app rows (2), partner rows (3) and an
 * empty-list row (5). The constructor seeds the two headers, addAppItem and runLoadInstalled
 * append app rows from BindingManager's maps, and updateAppList appends partner rows from
 * ActionCache's queue, keeping only ads within their ClickFrequencyManager limit.
 * onCreateViewHolder maps each view type to a layout and holder, and onBindViewHolder calls the
 * holder's bind. A partner click opens a link or app and records the click through the holder's
 * AppTracker. Once that ad goes over its limit, the click clears the whole list, rebuilds it in
 * order and refreshes the adapter.
 */
package com.igaworks.dfinery.internal.applist;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telsarix.v3mobileplus.R;
import com.igaworks.dfinery.internal.banner.ClickFrequencyManager;
import com.igaworks.dfinery.internal.banner2.ActionCache;
import com.igaworks.dfinery.internal.banner2.AdInfo;
import com.igaworks.dfinery.internal.banner2.AppTracker;
import com.igaworks.dfinery.internal.binding.BindingManager;
import com.igaworks.dfinery.internal.binding.CacheEntry;
import com.igaworks.dfinery.internal.binding.LicenseEntry;
import com.igaworks.dfinery.internal.logging.Logger2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class AppListAdapter extends RecyclerView.Adapter {

    /**
     * Log tag passed to Logger2.error when loading installed rows fails in runLoadInstalled.
     */
    public static final String TAG = "d";

    /**
     * Adapter-wide context used for string lookups in addDefaultItems and updateAppList, and
     * handed to every holder it creates.
     */
    public Context context = null;
    /**
     * Holds AppListItem objects in display order; getItemViewType reads each item's index, so the
     * order here is exactly the order and row kind shown on screen.
     */
    public ArrayList items = null;

    /**
     * Only the two header rows exist after construction; app and partner rows are appended later
     * through addAppItem and updateAppList.
     */
    public AppListAdapter(Context context, RecyclerView mRecyclerView) {
        this.context = context;
        items = new ArrayList();
        addDefaultItems();
    }

    /**
     * Shared binding logic for the item rows. Each subclass fills only the view fields its layout
     * has and leaves the rest null, which is why every view use below is guarded by a null check.
     */
    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView = null;
        public TextView titleView = null;
        public TextView descriptionView = null;
        public ImageView actionView = null;

        /**
         * One tracker per holder, created with the holder's context; recordClick and
         * recordImpression quietly do nothing while it is null.
         */
        public AppTracker tracker = null;

        public View rootView = null;
        public Context context = null;

        public BaseViewHolder(View v, Context context) {
            super( v );
            this.context = context;
            rootView = v;
            tracker = new AppTracker( context );
        }

        // View type 2 is an installed app item, 3 a partner item.
        public void bind(AppListItem item) {

            // A null item, or any index other than 2 or 3, leaves the views untouched.
            if( item != null ) {
                if( item.getIndex() == 2 ) {
                    bindAppItem(item);
                } else if( item.getIndex() == 3 ) {
                    bindPartnerItem(item);
                }
            }
        }

        /**
         * For rows built by addAppItem the description holds the package name. Null title or
         * description become empty strings, so setText and isAllowedPackage always get non-null
         * input.
         */
        public final void bindAppItem(AppListItem item) {
            if( item != null ) {
                String title_Text = "";
                String packageName = "";

                if( item.getDescription() != null ) {
                    packageName = item.getDescription();
                }

                if( item.getTitle() != null ) {
                    title_Text = item.getTitle();
                }

                if( iconView != null ) {
                    iconView.setImageDrawable( item.getIcon() );
                }

                if( titleView != null ) {
                    titleView.setText( title_Text );
                }

                // A rejected package hides the action icon and clears the listeners. The clearing
                // matters because holders are recycled and may still carry listeners bound for an
                // earlier row.
                if( !isAllowedPackage( packageName ) ) {
                    if( actionView != null ) {
                        if( actionView.getVisibility() != View.GONE ) {
                            actionView.setVisibility( View.GONE );
                        }
                        rootView.setOnTouchListener( null );
                    }
                    rootView.setOnClickListener( null );
                    return;
                }

                // The icon and default background are restored only when a previous rejected row
                // had hidden the icon. A row whose icon is already visible keeps its current
                // background.
                if( actionView != null && actionView.getVisibility() != View.VISIBLE ) {
                    actionView.setVisibility( View.VISIBLE );
                    rootView.setBackgroundResource( R.drawable.shape_appitem_default );
                }
                // Copied into a final local so the anonymous click listener can capture it.
                final String targetPackage = packageName;
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The package is checked again at click time. getLaunchIntentForPackage
                        // returns null when the package has no launchable activity, and then
                        // nothing starts; any exception from the launch is swallowed.
                        if ( targetPackage != null && isAllowedPackage(targetPackage) ) {

                            try {
                                Intent intent = rootView.getContext().getPackageManager().getLaunchIntentForPackage( targetPackage );

                                if( intent != null ) {
                                    rootView.getContext().startActivity( intent );
                                }
                            } catch( Exception e ){

                            }
                        }
                    }
                });

                if( actionView != null ) {
                    // The pressed background and icon are shown on ACTION_DOWN and ACTION_MOVE and
                    // reset on every other action, such as UP or CANCEL. Returning false leaves
                    // the event to the click listener.
                    rootView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            if( event.getAction() == MotionEvent.ACTION_DOWN ||
                                    event.getAction() == MotionEvent.ACTION_MOVE ) {
                                rootView.setBackgroundResource( R.drawable.shape_appitem_press );
                                actionView.setImageResource( R.drawable.list_icon_app_link_pre );
                            } else {
                                rootView.setBackgroundResource( R.drawable.shape_appitem_default );
                                actionView.setImageResource( R.drawable.list_icon_app_link);
                            }
                            return false;
                        }
                    });
                }
            }
        }

        // Bind method of Partner App or Web Page.
        public final void bindPartnerItem( AppListItem item ) {

            // Rows with an empty package name are skipped entirely, so a recycled holder keeps
            // whatever it last displayed.
            if( item == null || item.getDescription().equals("") ) {
                return;
            }

            //List Item Icon set.
            if( iconView != null ) {

                // A preloaded bitmap wins. Otherwise getDetailName is read as base64 image text,
                // and any failure in decoding it hides the icon with INVISIBLE, so the row keeps
                // its layout space.
                if( item.getImage() == null ) {
                    String iconItem = item.getDetailName();

                    if( iconItem != null ) {

                        try {
                            byte[] decodeToIconData = decodeIcon( iconItem );

                            if( decodeToIconData != null ) {
                                Bitmap iconBitmap = decodeBitmap( decodeToIconData );
                                if( iconBitmap != null) {
                                    iconView.setImageBitmap(iconBitmap);
                                } else {
                                    iconView.setVisibility( View.INVISIBLE );
                                }
                            } else {
                                iconView.setVisibility( View.INVISIBLE );
                            }

                        } catch (Exception e) {
                            iconView.setVisibility( View.INVISIBLE );
                        }
                    }
                } else {
                    iconView.setImageBitmap(item.getImage());
                }
            }

            //List Item Title Text set.
            String deviceLanguage = context.getResources().getConfiguration().locale.getLanguage();
            String title = null;
            // A Korean device language selects getDetailExtra and getSubtitleDetail, and any other
            // language selects getDetailLabel and getSubtitle. Both texts are rendered as HTML,
            // and a null text leaves the previous text in place.
            if( deviceLanguage.equals(Locale.KOREA.getLanguage()) ) {
                title = item.getDetailExtra();
            } else {
                title = item.getDetailLabel();
            }

            if( title != null ) {
                titleView.setText( Html.fromHtml(title) );
            }

            if( descriptionView != null ) {
                //List Item Sub-Title Text set.
                String subTitle = "";
                if( deviceLanguage.equals(Locale.KOREA.getLanguage()) ) {
                    subTitle = item.getSubtitleDetail();
                } else {
                    subTitle = item.getSubtitle();
                }

                if( subTitle != null ) {
                    descriptionView.setText(Html.fromHtml(subTitle));
                }
            }

            //Item Action image view set(open to open button image, download to download button image).
            //Shows the open button when the app is enabled, otherwise the download button.
            if( actionView != null ) {
                // isAppEnabled decides which button image, open or download, this row uses. It
                // also decides which pressed variant the touch listener swaps to. Both listeners
                // return false, so the click listener set below still fires.
                if ( ActionCache.getInstance().isAppEnabled(context, item.getDescription(), null)) {

                    actionView.setImageResource(R.drawable.btn_partnership_open);
                    rootView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            if (event.getAction() == MotionEvent.ACTION_DOWN ||
                                    event.getAction() == MotionEvent.ACTION_MOVE) {
                                rootView.setBackgroundResource(R.drawable.shape_appitem_press);
                                actionView.setImageResource(R.drawable.btn_partnership_open_pre);
                            } else {
                                rootView.setBackgroundResource(R.drawable.shape_appitem_default);
                                actionView.setImageResource(R.drawable.btn_partnership_open);
                            }
                            return false;
                        }
                    });
                } else {
                    actionView.setImageResource( R.drawable.btn_partnership_download );
                    rootView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            if (event.getAction() == MotionEvent.ACTION_DOWN ||
                                    event.getAction() == MotionEvent.ACTION_MOVE) {
                                rootView.setBackgroundResource(R.drawable.shape_appitem_press);
                                actionView.setImageResource(R.drawable.btn_partnership_download_pre);
                            } else {
                                rootView.setBackgroundResource(R.drawable.shape_appitem_default);
                                actionView.setImageResource(R.drawable.btn_partnership_download);
                            }

                            return false;
                        }
                    });
                }
            }

            // Captured as finals for the click listener. The profile id is what openApp and
            // recordClick receive as imgId.
            final int count = item.getDetailProfileId();
            final String code = item.getDetailCode();
            final String link = item.getDescription();
            final AdInfo info = item.getDetail();

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openApp( count, code, link, info );

                    // The click is recorded before the limit check, so the click that reaches the
                    // limit triggers the rebuild at once. The rebuild adds headers, then installed
                    // rows, then partner rows; updateAppList filters with isWithinLimit, which
                    // drops this ad. Passing false leaves the new rows unflagged, so their
                    // impressions are recorded again when they are next bound.
                    ClickFrequencyManager.recordClick(context, info, "ACTIVITY_TYPE_AVINFOVIEW");
                    if( !ClickFrequencyManager.isWithinLimit(context, info, "ACTIVITY_TYPE_AVINFOVIEW") ) {
                        if( items != null ) {
                            items.clear();
                        }

                        addDefaultItems();
                        runLoadInstalled();
                        updateAppList(false);
                        notifyDataSetChanged();
                    }
                }
            });

            // Record the impression only once per item.
            if( !item.isFlagged() ) {
                // The flag lives on the item rather than the holder, so rebinding a recycled
                // holder to the same item records nothing more. Each new item that updateAppList
                // creates unflagged records once.
                recordImpression(item.getDetailProfileId(), item.getDescription());
                item.markFlagged();
            }

        }

        // Decodes base64 image data, dropping any prefix before the first comma.
        public final byte[] decodeIcon(String link) {

            String imgLink = null;

            // Only the second comma-separated segment is kept. Input "data:image/png;base64,QUJD"
            // decodes "QUJD", while "a,b,c" decodes just "b". Flag 0 is Base64.DEFAULT, and
            // invalid base64 throws IllegalArgumentException, which bindPartnerItem catches.
            if( link.contains(",") ) {
                imgLink = link.split(",")[1];
            } else {
                imgLink = link;
            }

            return Base64.decode(imgLink, 0);
        }

        //data : byte[] of image data.
        public final Bitmap decodeBitmap( byte[] data ) {

            // BitmapFactory returns null when the bytes are not an image format it can decode; the
            // caller then hides the icon.
            Bitmap deocodeBitmap = BitmapFactory.decodeByteArray( data, 0, data.length );

            return deocodeBitmap;
        }

        //Open the selected item.
        public final void openApp(int imgId, String cd, String link, AdInfo info) {

            //Get URL Type.
            String urlType = ActionCache.getInstance().resolveLink(context, info);

            // resolveLink yields either a URI, meaning anything containing "://", which is opened
            // with ACTION_VIEW, or a package name, which is launched through PackageManager. A
            // null or empty result returns here before any click is recorded.
            if( urlType == null || urlType.isEmpty() ){
                return;
            }

            // Recorded before launching, so the click counts even when every launch attempt fails.
            recordClick( imgId, cd, link );

            try {
                if ( urlType.contains("://") ) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    // NEW_TASK is required when starting an activity from a context that is not an
                    // Activity.
                    intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                    intent.setData( Uri.parse(urlType) );

                    context.startActivity( intent );
                } else {
                    // Any exception from either branch, such as no activity handling the URI,
                    // leads to the store fallback in the catch.
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(urlType);
                    context.startActivity( intent );
                }
            } catch ( Exception e ) {
                // The fallback builds an AdInfo carrying only the package name and opens its store
                // URL. If that launch also fails, the click ends silently.
                AdInfo redirectInfo = new AdInfo();
                redirectInfo.setPackageName( link );

                String url = redirectInfo.getStoreUrl();

                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                intent.setData( Uri.parse(url) );

                try {
                    context.startActivity( intent );
                } catch( Exception storeException ) {
                    //No more effective url link.
                }
            }
        }

        /**
         * Any hyphen rejects the name: "com.example.app" passes, "com-example" fails. A null
         * argument throws, so callers pass an empty string instead, which passes.
         */
        public final boolean isAllowedPackage( String packageName ) {

            if( packageName.contains("-") ) {
                return false;
            }
            return true;
        }

        public final void recordClick( int imgId, String cd, String link ) {
            if( tracker != null ) {
                tracker.recordClick(imgId, cd, link);
            }
        }

        public final void recordImpression( int imgId, String cd ) {
            if( tracker != null ) {
                tracker.recordImpression( imgId, cd );
            }
        }

        /**
         * Adds one app row for each primary-map key that has a LicenseEntry, using the installed
         * app's icon. It then adds at most one web row from the cache map, since the loop stops at
         * the first key with a CacheEntry. Any exception, such as NameNotFoundException from
         * getApplicationIcon for an uninstalled package, ends the loading and is only logged; rows
         * already added stay.
         */
        public final void runLoadInstalled() {

            if( BindingManager.getInstance().isEmpty() ) {
                return;
            }

            try{
                Set mapSet = (Set) BindingManager.getInstance().getPrimaryMap().entrySet();
                Iterator it = mapSet.iterator();

                while( it.hasNext() ) {
                    Map.Entry map = (Map.Entry)it.next();

                    LicenseEntry entry = BindingManager.getInstance().getPrimaryEntry( (String) map.getKey() );

                    if( entry != null ) {
                        String appName = entry.getAppName();

                        PackageManager pkgManager = context.getPackageManager();
                        Drawable iconDraw = pkgManager.getApplicationIcon( (String) map.getKey() );

                        addAppItem( iconDraw, (String) map.getKey(), appName );
                    }
                }

                mapSet = (Set) BindingManager.getInstance().getCacheMap().entrySet();
                it = mapSet.iterator();

                while( it.hasNext() ) {
                    Map.Entry map = (Map.Entry)it.next();

                    // The web row uses a fixed string label and the browser icon, and stores
                    // entry.getId() as its description. That id then passes through
                    // isAllowedPackage and the package launch in bindAppItem.
                    String appName = context.getString( R.string.NONE_CHECK_TXT05 );

                    CacheEntry entry = BindingManager.getInstance().getCacheEntry( (String) map.getKey() );

                    if( entry != null ) {
                        Drawable iconDraw = ResourcesCompat.getDrawable( context.getResources(), R.drawable.icon_web_browser, null );

                        addAppItem( iconDraw, entry.getId(), appName );
                        break;
                    }
                }
            } catch( Exception e ) {
                Logger2.error( TAG, e );
            }
        }
    }

    /**
     * Holder for installed-app rows; its layout has no description view, so descriptionView stays
     * null.
     */
    public class AppViewHolder extends BaseViewHolder {

        public AppViewHolder(View v, Context context) {
            super(v, context);
            iconView = ( ImageView ) v.findViewById(R.id.ivAppIcon);
            titleView = ( TextView ) v.findViewById(R.id.tvAppPackageName);
            actionView = ( ImageView ) v.findViewById(R.id.ivExecuteApp);
        }
    }

    /**
     * Holder for partner rows; its layout supplies all four views.
     */
    public class MainAppViewHolder extends BaseViewHolder {

        public MainAppViewHolder(View v, Context context) {
            super(v, context);
            iconView = ( ImageView ) v.findViewById(R.id.ivItemMainViewAppListIcon);
            titleView = ( TextView ) v.findViewById(R.id.tvItemMainViewAppListTitle);
            descriptionView = ( TextView ) v.findViewById(R.id.tvItemMainViewAppListDescription);
            actionView = ( ImageView ) v.findViewById(R.id.ivExecuteApp);
        }
    }

    /**
     * Appends a type-2 row without notifying the adapter. The partner click path calls
     * notifyDataSetChanged after its rebuild.
     */
    public void addAppItem( Drawable icon, String packageName, String title ) {

        if( items == null ) {
            return;
        }

        AppListItem item = new AppListItem();
        item.setIndex( 2 );
        item.setIcon(icon);
        item.setDescription(packageName);
        item.setTitle(title);
        items.add(item);
    }

    /**
     * Adds the app title header (0) and a list title header (1). items must already exist, which
     * both callers ensure: the constructor creates it, and the click path only clears it.
     */
    public final void addDefaultItems() {

        AppListItem titleItem = new AppListItem();
        titleItem.setIndex( 0 );
        titleItem.setTitle(context.getString(R.string.NONE_CHECK_DES01));
        items.add(titleItem);

        titleItem = new AppListItem();
        titleItem.setIndex( 1 );
        titleItem.setTitle(context.getString(R.string.NONE_CHECK_TXT03));
        items.add( titleItem );
    }

    /**
     * A trailing empty-list row (5) is removed so partner rows follow it directly; otherwise a new
     * list-title header (1) is appended first. After a rebuild, for example, the list is [0, 1, 2,
     * …], so a second header 1 is added, then one type-3 row per queued ad within its limit.
     * Passing true flags these rows so their first bind records no impression.
     */
    public void updateAppList(boolean flagged) {

        //Select list data.
        int lastIndex = items.size() - 1;
        if( ( ( AppListItem ) items.get( lastIndex ) ).getIndex() == 5 ) {
            items.remove( lastIndex );
        } else {
            AppListItem listTitleItem = new AppListItem();
            listTitleItem.setIndex( 1 );
            listTitleItem.setTitle( context.getString(R.string.PLUS_HOME_TTL02) );

            items.add( listTitleItem );
        }

        ArrayList queuedList = ActionCache.getInstance().getQueuedItems();
        if( queuedList != null ) {
            for( Object obj : queuedList ) {

                AdInfo info = ( AdInfo ) obj;

                if( ClickFrequencyManager.isWithinLimit( context, info, "ACTIVITY_TYPE_AVINFOVIEW" ) ) {
                    AppListItem item = new AppListItem();
                    item.setDetail(info);
                    item.setIndex(3);
                    item.setDescription(info.getPackageName());

                    if (flagged)
                        item.markFlagged();

                    items.add(item);
                }
            }

            if( items.size() == 0) {
                AppListItem emptyItem = new AppListItem();
                emptyItem.setIndex( 5 );
                emptyItem.setTitle( context.getString(R.string.PLUS_HOME_PART_DES02) );
                items.add( emptyItem );
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per item, headers included.
        return items.size();
    }

    @Override
    public int getItemViewType( int position ) {
        // The stored index is returned as is, so it must be one of the values onCreateViewHolder
        // accepts.
        return ((AppListItem) items.get(position)).getIndex();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Every holder created by onCreateViewHolder is one of these three classes, so each
        // position reaches a bind call; the item's index then decides what bind draws.
        if( holder instanceof AppListViewHolder ) {
            AppListItem tempItem = ( AppListItem ) items.get(position);
        ( ( AppListViewHolder ) holder ).bind( tempItem );
        } else if( holder instanceof MainAppViewHolder ) {
            AppListItem tempItem = ( AppListItem ) items.get(position);
        ( ( MainAppViewHolder ) holder ).bind( tempItem );
        } else if( holder instanceof AppViewHolder ) {
            AppListItem tempItem = ( AppListItem ) items.get(position);
            ( ( AppViewHolder ) holder ).bind( tempItem );
        }

    }

    // View types: 0 app title, 1 list title, 2 app item, 3 partner item, 5 empty list.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Indexes 0, 1 and 5 share AppListViewHolder with different layouts. Any other value, 4
        // for example, throws, so items may only carry these five indexes.
        if( viewType == 3 ) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_view_app_list_item, parent, false);
            // The layout is inflated with the parent's context, but the holder gets the adapter's
            // context for its strings, tracker and launches.
            MainAppViewHolder viewHolder = new MainAppViewHolder(v, context);
            return viewHolder;
        } else if( viewType == 2 ) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_list_item, parent, false);
            AppViewHolder viewHolder = new AppViewHolder(v, context);
            return viewHolder;
        } else if( viewType == 1 ) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v3mplusinfo_view_app_list_title, parent, false);
            AppListViewHolder viewHolder = new AppListViewHolder(v);
            return viewHolder;
        } else if( viewType == 0 ) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v3mplusinfo_view_app_title, parent, false);
            AppListViewHolder viewHolder = new AppListViewHolder(v);
            return viewHolder;
        } else if( viewType == 5 ) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v3mplusinfo_view_banner_none, parent, false);
            AppListViewHolder viewHolder = new AppListViewHolder(v);
            return viewHolder;
        } else {
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
    }
}
