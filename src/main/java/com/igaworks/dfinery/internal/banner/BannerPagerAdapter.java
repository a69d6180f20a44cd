/*
 * Backs a horizontally looping banner carousel built from fragments. addProfile picks one image
 * path for each ad profile and appends the profile, the path and a visible flag at the same index.
 * getCount then reports the profile count times pageMultiplier, and getItem folds any virtual
 * position back onto a profile with a modulo and builds a BannerFragment carrying that profile's
 * data in its argument bundle. The adapter is also the pager's page transformer: it fades and
 * shrinks pages by their offset while scrolling, whereas getItem fixes each page's starting scale
 * from centerPosition.
 */
package com.igaworks.dfinery.internal.banner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.mainnative.AnalyticsManager;
import com.telsarix.v3mobileplus.mainnative.MyRelativeLayout;
import com.telsarix.usim.interfaces.AuthJOB;
import com.igaworks.dfinery.internal.banner2.ActionCache;
import com.igaworks.dfinery.internal.banner2.AdInfo;

import java.io.File;
import java.util.ArrayList;

public class BannerPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.PageTransformer {

    /**
     * Parallel lists: index i of profiles, imagePaths and visibility describe the same banner, so
     * addProfile either appends to all three or, by returning early, to none.
     */
    public ArrayList<AdInfo> profiles;
    public ArrayList<String> imagePaths;
    public ArrayList<Boolean> visibility;

    /**
     * Virtual page where the carousel starts, recomputed on each addProfile as
     * size*pageMultiplier/2. That is size*250, always a multiple of the size: with 3 profiles it
     * is 750, and 750 % 3 = 0 maps it to the first profile.
     */
    public int centerPosition;
    public int pageMultiplier;

    public Context context;
    /**
     * Scale handed to the fragment built by the latest getItem call; it only matters at creation,
     * since transformPage rescales pages while scrolling.
     */
    public float currentScale;
    public AnalyticsManager host;

    /**
     * One banner page: the profile's image (a downloaded file, or none for the sentinel paths of
     * the host app's own banner), scaled by the carousel; a tap reports the click and opens the
     * banner's link (a URI, or the package it names), else the store page.
     */
    public static class BannerFragment extends Fragment implements View.OnClickListener {
        public AnalyticsManager host;
        public int profileId;
        public String packageName;
        public String productId;
        public String storeUri;

        public static BannerFragment newInstance() {
            return new BannerFragment();
        }

        /**
         * The host is not kept in the argument bundle, so a fragment instance that never got
         * setHost skips the click report in onClick but still opens the link.
         */
        public void setHost(AnalyticsManager host) {
            this.host = host;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_banner, container, false);
            // Reads the keys that getItem puts in the bundle; getArguments must be non-null here.
            Bundle args = getArguments();
            profileId = args.getInt("profile_id");
            packageName = args.getString("package_name");
            productId = args.getString("product_id");
            storeUri = args.getString("default_store_uri");
            ((MyRelativeLayout) rootView.findViewById(R.id.MyRelativeLayoutRoot)).setScale(args.getFloat("float_param1", 1.0f));

            ImageView imageView = rootView.findViewById(R.id.ivBannerImage);
            String imagePath = args.getString("image_path");
            // A null path, a missing or unreadable file, or one that does not decode leaves the
            // layout's default image; the click listener is attached in every case.
            if (imagePath != null) {
                File imageFile = new File(imagePath);
                if (imageFile.exists() && imageFile.canRead()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
            imageView.setOnClickListener(this);
            return rootView;
        }

        @Override
        public void onClick(View v) {
            // When ActionCache has no link for this package nothing happens, not even the click
            // report.
            String link = ActionCache.getInstance().findLocalLink(getContext(), packageName);
            if (link == null || link.isEmpty()) {
                return;
            }
            // The click is reported before the launch, so it counts even when opening the link
            // fails.
            if (host != null) {
                host.sendBannerClick(profileId, productId, packageName);
            }
            try {
                // A link containing "://" is opened as a URI; anything else is taken as a package
                // name and started through its launch intent. Any exception from either path falls
                // back to viewing the store URI.
                if (link.contains("://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } else {
                    startActivity(getContext().getPackageManager().getLaunchIntentForPackage(link));
                }
            } catch (Exception e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUri));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        }
    }

    public BannerPagerAdapter(FragmentManager fm, Context context, AnalyticsManager host) {
        super(fm);

        profiles = new ArrayList<>();
        imagePaths = new ArrayList<>();
        visibility = new ArrayList<>();

        this.context = context;
        // Each profile is repeated 500 times in the virtual page range, so the user can swipe far
        // in either direction before reaching an end.
        pageMultiplier = 500;
        centerPosition = 0;
        this.host = host;
    }
    
    public void addProfile(final String imagePathCsv, final AdInfo profile) {
        // An empty path list is kept only for the host app's own banner, which gets a sentinel
        // path chosen by registration status; any other profile is dropped here before the lists
        // are touched.
        if (imagePathCsv.equals("")) {
            if (profile.getPackageName().equals(context.getPackageName())) {
                int regStatus = getRegistrationStatus(context);
                if (regStatus == AuthJOB.REG_OK.getJobId())
                {
                    imagePaths.add("authenticator_reg");
                }
                else
                {
                    imagePaths.add("authenticator_reg_none");
                }
            } else {
                return;
            }
        } else if(!profile.getFileName().equals(profile.getImageName())){
            String[] paths = imagePathCsv.split(",");

            if(paths != null) {

                if(paths.length == 1) {
                    imagePaths.add(paths[0].trim());
                }else{
                    if (profile.getPackageName().equals(context.getPackageName())) {
                        int regStatus = getRegistrationStatus(context);
                        if (regStatus == AuthJOB.REG_OK.getJobId())
                        {
                            imagePaths.add(paths[1].trim());
                        }
                        else
                        {
                            imagePaths.add(paths[0].trim());
                        }
                    } else {
                        if (!ActionCache.getInstance().isAppEnabled(context, profile.getPackageName(), null)){
                            imagePaths.add(paths[0].trim());
                        } else{
                            imagePaths.add(paths[1].trim());
                        }
                    }
                }
            }else{
                imagePaths.add(imagePathCsv);
            }
        }
        else {
            imagePaths.add(imagePathCsv);
        }

        profiles.add(profile);
        visibility.add(true);
        // Example: adding a second profile moves the center from 250 to 500.
        centerPosition = profiles.size()*pageMultiplier/2;

        // Because getItemPosition returns POSITION_NONE, this rebuilds every existing page.
        notifyDataSetChanged();
    }

    public AdInfo getProfile(int position) {
        return profiles.get(position);
    }

    public int getCenterPosition() {
        return centerPosition;
    }

    public int getPageMultiplier() {
        return pageMultiplier;
    }

    public int getProfileCount() {
        return profiles.size();
    }

    /**
     * Ignores the context and returns REG_NONE's id every time.
     */
    public final int getRegistrationStatus(Context context) {
        return AuthJOB.REG_NONE.getJobId();
    }

    /**
     * Only reports the flag set by hide; getCount and getItem still include hidden profiles.
     */
    public boolean isVisible(int position) {
        return visibility.get(position);
    }

    @Override
    public int getCount() {
        // Zero or one profile gives a plain pager with no wrap-around; 4 profiles give 2000
        // virtual pages. With one profile, page 0 never equals centerPosition (250), so that page
        // is created at scale 0.7.
        if (profiles.size() <= 1) {
            return profiles.size();
        } else {
            return profiles.size()*pageMultiplier;
        }
    }

    @Override
    public Fragment getItem(int position) {

        if (position == centerPosition) {
            currentScale = 1;
        } else {
            currentScale = 0.7f;
        }

        int pos;

        // Maps a virtual position back to a profile index: position 751 with 3 profiles gives 1.
        // With no profiles getCount is 0, so the pager requests no items.
        if(profiles.size() > 0) {
            pos = position % profiles.size();
        } else{
            pos = POSITION_NONE;
        }

        BannerFragment fragment = BannerFragment.newInstance();
        fragment.setHost(host);
        final Bundle args = new Bundle();
        args.putInt("position", pos);
        args.putInt("profile_id", profiles.get(pos).getProfileId());
        args.putString("image_path", imagePaths.get(pos));
        args.putString("package_name", profiles.get(pos).getPackageName());
        args.putString("product_id", profiles.get(pos).getShortCode());
        args.putString("default_store_uri", profiles.get(pos).getStoreUrl());
        args.putFloat("float_param1", currentScale);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Takes a profile index, not a virtual page position, and throws for an index outside the
     * list.
     */
    public void hide(int position) {
        visibility.set(position, false);
    }

    @Override
    public void transformPage(View page, float position) {
        // The position is the page's offset from the centered page, in page widths. Opacity falls
        // linearly and reaches zero one page away, so an offset of 0.5 gives alpha 0.5.
        if (position <= -1.0F || position >= 1.0F) {
            page.setAlpha(0.0F);
        } else if (position == 0.0F) {
            page.setAlpha(1.0F);
        } else {
            page.setAlpha(1.0F-Math.abs(position));
        }

        MyRelativeLayout rvBannerElement = page.findViewById(R.id.MyRelativeLayoutRoot);

        // Scale shrinks by 0.3 per page of offset: 0.5 gives 0.85 and ±1 gives 0.7, matching
        // getItem's off-center scale. Beyond about 3.33 pages it is clamped to 0.
        float normalizedposition = position > 0 ? 1.0f-position*0.3f : 1.0f+position*0.3f;
        rvBannerElement.setScale(normalizedposition < 0 ? 0.0f : normalizedposition);
    }
}
