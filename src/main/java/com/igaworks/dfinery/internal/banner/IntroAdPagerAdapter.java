/*
 * Feeds a pager of full-page ads, one page per addPage call, with no wrap-around or scaling.
 * addPage appends the image path, the profile and a visible flag at the same index, and getItem
 * copies that profile's data into an IntroAdFragment's argument bundle. The fragment reads the
 * bundle in onCreateView, shows the image and hides its progress circle once the file loads, and
 * on a tap reports the ad click and opens the ad's remote link. The path "none" marks a
 * placeholder page that reads no ad data and ignores taps.
 */
package com.igaworks.dfinery.internal.banner;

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

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.mainnative.AnalyticsManager;
import com.igaworks.dfinery.internal.banner2.ActionCache;
import com.igaworks.dfinery.internal.banner2.AdInfo;

import java.io.File;
import java.util.ArrayList;

public class IntroAdPagerAdapter extends FragmentStatePagerAdapter {

    public ArrayList<AdInfo> profiles;
    public ArrayList<String> imagePaths;
    public ArrayList<Boolean> visible;

    static public class IntroAdFragment extends Fragment implements View.OnClickListener {
        public IntroAdFragment() {
        }

        public static IntroAdFragment newInstance() {
            IntroAdFragment fragment = new IntroAdFragment();

            return fragment;
        }

        /**
         * Filled from the arguments in onCreateView; for a "none" page only imagePath is set, and
         * the other fields keep their defaults.
         */
        public String imagePath;
        public String packageName;
        public int profileId;
        public String productId;
        public String storeUri;

        public void loadImage(View view, String imagePath) {

            // Only an existing, readable file makes the page tappable and hides the progress
            // circle; otherwise the circle keeps showing and taps do nothing. If decodeFile cannot
            // decode the file it returns null, which clears the image while the page still becomes
            // tappable. Exceptions here are swallowed.
            if (imagePath != null) {
                File imageFile = new File(imagePath);
                if (imageFile.exists() && imageFile.canRead()) {
                    try {
                        Bitmap imageBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                        ImageView imageView = view.findViewById(R.id.ivAdLayerImage);
                        imageView.setImageBitmap(imageBitmap);
                        imageView.setOnClickListener(this);
                        View pbCircle = view.findViewById(R.id.progressCircle);
                        pbCircle.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (v != null) {
                // Needs imagePath set, so it relies on onCreateView having run. It uses
                // ActionCache's remote link, whereas the banner carousel uses the local one; with
                // no link there is no report and no launch.
                if (v.getId() == R.id.ivAdLayerImage && !imagePath.equals("none")) {
                    String remoteLink = ActionCache.getInstance().findRemoteLink(getContext(), packageName);
                    if (remoteLink != null && !remoteLink.isEmpty()) {
                        try {
                            // The report sits inside the try, so a failure while reporting also
                            // sends the user to the store URI. The report also comes before the
                            // launch.
                            AnalyticsManager.getInstance(getContext()).sendAdClick(profileId, productId, packageName);
                            // Same rule as the banner: a link with "://" is a URI to view, and
                            // anything else is a package name to launch.
                            if (remoteLink.contains("://")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse(remoteLink));
                                getContext().startActivity(intent);
                            } else {
                                Intent appInfoIntent = getContext().getPackageManager().getLaunchIntentForPackage(remoteLink);
                                startActivity(appInfoIntent);
                            }
                        } catch (Exception e) {
                            // Fall back to the store page when the link or app cannot be opened
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse(storeUri));
                            getContext().startActivity(intent);
                        }
                    }
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View rootView = inflater.inflate(
                    R.layout.fragment_introad, container, false);

            Bundle args = getArguments();

            imagePath = args.getString("image_path");

            // The image path must be non-null; addPage stores whatever string it is given.
            if (!imagePath.equals("none")) {
                profileId = args.getInt("profile_id");
                packageName = args.getString("package_name");
                productId = args.getString("product_id");
                storeUri = args.getString("default_store_uri");
                loadImage(rootView, imagePath);
            }

            return rootView;
        }

    }

    public IntroAdPagerAdapter(FragmentManager fm) {
        super(fm);
        profiles = new ArrayList<>();
        imagePaths = new ArrayList<>();
        visible = new ArrayList<>();
    }

    /**
     * Unlike the banner adapter, the path is stored exactly as given, with no CSV choice and no
     * filtering.
     */
    public void addPage(String imagePath, AdInfo profile) {
        imagePaths.add(imagePath);
        profiles.add(profile);
        visible.add(true);
        notifyDataSetChanged();
    }

    public AdInfo getProfile(int position) {
        return profiles.get(position);
    }

    public boolean isVisible(int position) {
        return visible.get(position);
    }

    /**
     * Only flips the flag read by isVisible; the page still counts and is still built.
     */
    public void hide(int position) {
        visible.set(position, false);
    }

    @Override
    public int getCount() {
        return profiles.size();
    }

    @Override
    public Fragment getItem(int position) {

        // The position indexes the lists directly, so it must be below getCount.
        Fragment fragment = IntroAdFragment.newInstance();

        Bundle args = new Bundle();
        args.putInt("profile_id", profiles.get(position).getProfileId());
        args.putString("image_path", imagePaths.get(position));
        args.putString("package_name", profiles.get(position).getPackageName());
        args.putString("product_id", profiles.get(position).getShortCode());
        args.putString("default_store_uri", profiles.get(position).getStoreUrl());

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Returning POSITION_NONE makes every notifyDataSetChanged, including the one in each addPage,
     * rebuild all pages.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
