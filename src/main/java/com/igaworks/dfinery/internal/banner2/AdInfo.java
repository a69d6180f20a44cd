/*
 * Holds one promoted-app profile as plain mutable fields, filled through setters or by copying
 * another instance, and derives addresses from raw inputs. setPackageName and setShortCode build
 * store and short-link addresses. parseImageLinks splits a comma list into base and localized
 * image addresses through buildImageUrls and buildLocalizedImages, parseWebLinks splits the link
 * pair, and checkTargetCodes decides the targeted flag from a version-code list. Several alias
 * accessors read and write the same fields as the older ones, so a write through either name shows
 * through both. Derived fields change only when their input is present, so the order of calls
 * decides which value is kept.
 */
package com.igaworks.dfinery.internal.banner2;

import android.graphics.Bitmap;

import com.igaworks.dfinery.internal.logging.Logger2;

import java.net.URLEncoder;

public class AdInfo {
    /**
     * Log tag that checkTargetCodes passes to logError; the copy constructor leaves it at this
     * default.
     */
    public String tag = AdInfo.class.getSimpleName();
    /**
     * Written by checkTargetCodes and by setSelfEntry, so whichever runs last decides it.
     */
    public boolean targeted = false;

    public int profileId = 0;
    public String name = "";
    public String url = "";
    public String licenseKey = "";
    public String iconUrl = "";
    public String packageName = "";
    public String shortCode = "";

    public long startTime = 0;
    public long endTime = 0;
    public String label = "";
    public int priority = 0;
    public String title = "";
    public String description = "";
    public String storeUrl = "";
    public String marketUrl = "";
    public String shortUrl = "";

    /**
     * Stays null until checkTargetCodes or the copy constructor sets it; getStyleIds returns the
     * same array.
     */
    public int[] targetCodes = null;

    /**
     * Same flag that isEnabled and setEnabled use.
     */
    public boolean visible = true;
    public String imagePath = "";
    public String thumbnailPath = "";
    /**
     * Same flag that setCloseable writes.
     */
    public boolean clickApply = false;
    public int clickCount = 0;
    public long clickStartTime = 0;
    public long clickEndTime = 0;
    /**
     * Same flag that requiresInstalledPackages reads and setRemovable writes.
     */
    public boolean dismissed = false;

    // localized images
    public String imageBase = "";
    public String enImage = "";
    public String krImage = "";
    public String androidLink = "";
    public String link = "";
    public String linkBase = "";
    /**
     * Same value that getMinSdkVersion and setMinSdkVersion use.
     */
    public int category = 0;
    public String subTitle = "";
    public String fileName = "";
    public String urlBase = "";
    public String enImageFull = "";
    public String krImageFull = "";
    public String imageName = "";
    public String webLink = "";

    /**
     * Not carried over by the copy constructor, so a copy starts with no bitmap.
     */
    public Bitmap bitmap = null;
    // actionType: what a tap does before ("bi") and after ("ai") the app is installed: install, link, run or show
    public String notInstalledAction = "";
    public String installedAction = "";
    public String enDescription = "";
    // avUsePkgs: the packages one of which must be installed when requiresInstalledPackages()
    public String requiredPackages = "";
    public String oneStoreUrl = "";

    public AdInfo() {}

    public AdInfo(AdInfo adInfo){

        // A null source yields an instance with every field at its default instead of throwing.
        if(adInfo==null)
            return;

        this.targeted = adInfo.isTargeted();
        this.profileId = adInfo.getProfileId();
        this.name = adInfo.getName();
        this.url = adInfo.getUrl();
        this.licenseKey = adInfo.getLicenseKey();
        this.iconUrl = adInfo.getIconUrl();
        this.packageName = adInfo.getPackageName();
        this.shortCode = adInfo.getShortCode();

        this.startTime = adInfo.getStartTime();
        this.endTime = adInfo.getEndTime();
        this.label = adInfo.getLabel();
        this.priority = adInfo.getPriority();
        this.title = adInfo.getTitle();
        this.description = adInfo.getDescription();
        this.storeUrl = adInfo.getStoreUrl();
        this.marketUrl = adInfo.getMarketUrl();
        this.shortUrl = adInfo.getShortUrl();

        // The array is copied, not shared, so later changes to the source's array don't reach this
        // instance; a null or empty source array leaves targetCodes null.
        if(adInfo.getTargetCodes()!=null && adInfo.getTargetCodes().length > 0 ) {
            this.targetCodes = new int[adInfo.getTargetCodes().length];
            System.arraycopy(adInfo.getTargetCodes(), 0, this.targetCodes, 0,adInfo.getTargetCodes().length);
        }

        this.visible = adInfo.isVisible();
        this.imagePath = adInfo.getImagePath();
        this.thumbnailPath = adInfo.getThumbnailPath();
        this.clickApply = adInfo.isClickApply();
        this.clickCount = adInfo.getClickCount();
        this.clickStartTime = adInfo.getClickStartTime();
        this.clickEndTime = adInfo.getClickEndTime();
        this.dismissed = adInfo.isDismissed();

        // localized images
        this.imageBase = adInfo.getImageBase();
        this.enImage = adInfo.getEnImage();
        this.krImage = adInfo.getKrImage();
        this.urlBase = adInfo.getUrlBase();
        this.androidLink = adInfo.getAndroidLink();
        this.webLink = adInfo.getWebLink();
        this.link = adInfo.getLink();
        this.linkBase = adInfo.getLinkBase();
        this.category = adInfo.getCategory();
        this.subTitle = adInfo.getSubTitle();
        this.fileName = adInfo.getFileName();
        this.enImageFull = adInfo.getEnImageFull();
        this.krImageFull = adInfo.getKrImageFull();
        this.imageName = adInfo.getImageName();
        this.notInstalledAction = adInfo.getNotInstalledAction();
        this.installedAction = adInfo.getInstalledAction();
        this.enDescription = adInfo.getEnDescription();
        this.requiredPackages = adInfo.getRequiredPackages();
        this.oneStoreUrl = adInfo.getOneStoreUrl();
    }

    public String getKrImageFull() {
        return krImageFull;
    }

    public String getAndroidLink() {
        return androidLink;
    }

    public String getWebLink() {
        return webLink;
    }

    public int getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public int getPriority() {
        return priority;
    }

    public String getShortCode() {
        return shortCode;
    }

    public int getProfileId() {
        return profileId;
    }

    public boolean isTargeted() {
        return targeted;
    }

    public long getStartTime() {
        return startTime;
    }

    public int[] getTargetCodes() {
        return targetCodes;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public String getName() {
        return name;
    }

    public boolean isClickApply() {
        return clickApply;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLinkBase(String linkBase) {
        this.linkBase = linkBase;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setClickApply(boolean clickApply) {
        this.clickApply = clickApply;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public void setClickEndTime(long clickEndTime) {
        this.clickEndTime = clickEndTime;
    }

    public void setClickStartTime(long clickStartTime) {
        this.clickStartTime = clickStartTime;
    }

    public String getLinkBase() {
        return linkBase;
    }

    public String getLink() {
        return link;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getClickCount() {
        return clickCount;
    }

    public long getClickEndTime() {
        return clickEndTime;
    }

    public long getClickStartTime() {
        return clickStartTime;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public String getMarketUrl() {
        return marketUrl;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getUrl() {
        return url;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getLabel() {
        return label;
    }

    public void setTargeted(boolean targeted) {
        this.targeted = targeted;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
        // Only a non-null, non-empty name rebuilds storeUrl (web store page) and marketUrl
        // (market: scheme), both with a fixed referrer query; otherwise the earlier addresses
        // stay. setPlayStoreUri also writes marketUrl, so whichever of the two runs last decides
        // it.
        if(this.packageName != null && !packageName.equals("")) {
            this.storeUrl = "https://play.google.com/store/apps/details?id=" +this.packageName + "&referrer=utm_source%3Dv3mobileplus%26utm_medium%3Dbanner";
            this.marketUrl = "market://details?id=" + this.packageName + "&referrer=utm_source%3Dv3mobileplus%26utm_medium%3Dbanner";
        }
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
        // A non-empty code rebuilds shortUrl as a fixed short-link prefix plus the code; null or
        // empty keeps the previous value.
        if(this.shortCode != null && !shortCode.equals("")) {
            this.shortUrl = "http://onesto.re/" + this.shortCode;
        }
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * Decides targeted from versionCode and a comma list of codes, which may be wrapped in
     * brackets. Example: versionCode 5 with "[3,5]" gives startPos 0 and endPos 4, the inner text
     * "3,5", the codes 3 and 5, and because 5 matches, targeted becomes true. Any exception, such
     * as one from a null list, is caught and logged, and the fields keep whatever they held at
     * that point.
     */
    public void checkTargetCodes(int versionCode, String targetedVersionCodes) {
        try {
            int startPos, endPos;
            startPos = targetedVersionCodes.indexOf("[");
            endPos = targetedVersionCodes.indexOf("]", startPos);

            // Without a '[' the whole string is used as the list. With a '[' but no later ']',
            // endPos is -1, substring throws, and the catch logs it.
            if(startPos != -1 ) {
                targetedVersionCodes = targetedVersionCodes.substring(startPos + 1,endPos);
            }

            String[] codes = targetedVersionCodes.split(",");

            // Splitting an empty string returns one empty element rather than an empty array, so
            // the equals("") test is what catches an empty list.
            if(codes == null || codes.length == 0 || targetedVersionCodes.equals("")) {
                // 999 means apply to all
                if(versionCode == 999) {
                    this.targeted = true;
                } else {
                    this.targeted = false;
                }

            } else {
                // Allocated before the branches, so in the three-or-more and 999 paths the array
                // keeps its zero entries and only targeted changes.
                this.targetCodes = new int[codes.length];

                // three or more codes apply to all
                if(codes.length >= 3) {
                    this.targeted = true;
                } else {
                    // With one or two codes, versionCode 999 counts as not targeted, the opposite
                    // of the empty-list case.
                    if(versionCode == 999) {
                        this.targeted = false;
                    } else {
                        // Codes are parsed without trimming, so each must be a bare integer. The
                        // loop goes on after a match and fills the whole array, and it only ever
                        // sets targeted to true, never back to false.
                        for(int i = 0 ; i < codes.length ; i++) {
                            this.targetCodes[i] = Integer.parseInt(codes[i]);
                            if(versionCode == this.targetCodes[i]) {
                                this.targeted = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            logError(tag, e);
        }
    }

    /**
     * Routes errors to Logger2 under the given tag.
     */
    public final void logError(String tag, Throwable th) {
        Logger2.error(tag, th);
    }

    /**
     * Example with label "main" and a first link "img/banner": buildImageUrls sets fileName
     * "banner", imageBase "img/banner", enImage "img/banner_en_main.png" and krImage
     * "img/banner_kr_main.png". Null or empty input changes nothing, and links after the second
     * are ignored.
     */
    public void parseImageLinks(String label, String imageLinks) {
        // first link builds the base image urls, the second one the localized ones
        if(imageLinks != null && !imageLinks.equals("")) {
            // split drops trailing empty strings, so "a," yields one element and takes the
            // single-link branch; the resulting array is never null.
            String[] imageUrls = imageLinks.split(",");
            if(imageUrls != null) {
                if(imageUrls.length == 1) {
                    buildImageUrls(label, imageUrls[0].trim());
                    // The full-image fields, imageName and urlBase default to what buildImageUrls
                    // just set, so they are filled even with a single link. If that link had no
                    // '/', they copy whatever those fields already held.
                    this.enImageFull = this.imageBase;
                    this.krImageFull = this.krImage;
                    this.imageName = this.fileName;
                    this.urlBase = this.imageBase;
                } else if(imageUrls.length > 1) {
                    buildImageUrls(label, imageUrls[0].trim());
                    this.enImageFull = this.imageBase;
                    this.krImageFull = this.krImage;
                    this.imageName = this.fileName;
                    this.urlBase = this.imageBase;
                    // A second element made only of spaces passes this test but trims to empty, so
                    // buildLocalizedImages returns at once and the defaults from the first link
                    // stay.
                    if(imageUrls[1] !=null && !imageUrls[1].equals("")) {
                        buildLocalizedImages(label, imageUrls[1].trim());
                    }
                }
            }
        }
    }

    /**
     * Everything after the last '/' becomes fileName. The prefix up to and including that '/',
     * plus the form-encoded file name, becomes imageBase. The en and kr addresses append "_en_" or
     * "_kr_", the category argument and ".png". Form encoding turns a space into '+', so "my pic"
     * becomes "my+pic". A string without '/' changes nothing.
     */
    public final void buildImageUrls(String category, String urlWithFileName){

        if(urlWithFileName==null||urlWithFileName.equals(""))
            return;

        int index = urlWithFileName.lastIndexOf("/");
        if(index>-1){
            this.fileName = urlWithFileName.substring(index+1);
            this.imageBase = urlWithFileName.substring(0,index+1) + URLEncoder.encode(this.fileName);
            this.enImage = this.imageBase +"_"+ "en" +"_"+category+".png";
            this.krImage = this.imageBase +"_"+  "kr" +"_"+category+".png";
        }
    }

    /**
     * Same split as buildImageUrls, but it writes imageName, urlBase, enImageFull and krImageFull,
     * overwriting the defaults that parseImageLinks copied from the first link.
     */
    public final void buildLocalizedImages(String category, String urlWithFileName) {

        if(urlWithFileName==null||urlWithFileName.equals(""))
            return;

        int index = urlWithFileName.lastIndexOf("/");
        if(index>-1){
            this.imageName = urlWithFileName.substring(index+1);
            this.urlBase = urlWithFileName.substring(0,index+1) + URLEncoder.encode(this.imageName);
            this.enImageFull = this.urlBase + "_en_" + category + ".png";
            this.krImageFull = this.urlBase + "_kr_" + category + ".png";
        }
    }

    public String getUrlBase() {
        return this.urlBase;
    }

    public String getImageBase() {
        return this.imageBase;
    }

    public String getEnImage() {
        return this.enImage;
    }

    public String getEnImageFull() {
        return this.enImageFull;
    }

    public String getKrImage() {
        return this.krImage;
    }

    public String getImageName() {
        return this.imageName;
    }

    /**
     * One link fills both androidLink and webLink. Two or more put the first in androidLink and
     * the second in webLink and ignore the rest, each trimmed. Null or empty input keeps the
     * earlier links.
     */
    public void parseWebLinks(String links) {
        if ((links != null) && !(links.equals(""))) {
            String[] webLinks = links.split(",");
            if (webLinks != null) {
                if (webLinks.length == 1) {
                    this.androidLink = webLinks[0].trim();
                    this.webLink = webLinks[0].trim();
                } else if (webLinks.length > 1) {
                    this.androidLink = webLinks[0].trim();
                    this.webLink = webLinks[1].trim();
                }
            }
        }
    }

    public String getFileName () {
        return this.fileName;
    }

    /** The profile id; the disabled-id lists compare against it. */
    public int getId() {
        return profileId;
    }

    /** The profile's "apply" switch. */
    public boolean isEnabled() {
        // Reads visible, the field shared with isVisible, setVisible and setEnabled.
        return visible;
    }

    /** "minApi": the lowest Android API level the profile is shown on. */
    public int getMinSdkVersion() {
        // Reads category, so setCategory and setMinSdkVersion overwrite each other.
        return category;
    }

    /** "avUse": the profile is shown only when one of getRequiredPackages() is installed. */
    public boolean requiresInstalledPackages() {
        // Reads dismissed, which is shared with isDismissed, setDismissed and setRemovable.
        return dismissed;
    }

    public String getRequiredPackages() {
        return requiredPackages;
    }

    public void setAvUsePackages(String packages) {
        // Stores the string as given; nothing in this class splits it.
        this.requiredPackages = packages;
    }

    public String getEnDescription() {
        return enDescription;
    }

    public void setEnDescription(String enDescription) {
        this.enDescription = enDescription;
    }

    public String getNotInstalledAction() {
        return notInstalledAction;
    }

    public void setNotInstalledAction(String action) {
        this.notInstalledAction = action;
    }

    public String getInstalledAction() {
        return installedAction;
    }

    public void setInstalledAction(String action) {
        this.installedAction = action;
    }

    /** The link a "link" action opens once the app is installed (the first of "link"). */
    public String getInstalledLinkUrl() {
        return androidLink;
    }

    /** The link a "link" action opens while the app is not installed (the second of "link", else the first). */
    public String getLinkUrl() {
        return webLink;
    }

    /** Where a store link falls back to when no store app can open it: the web link. */
    public String getDefaultUrl() {
        // Returns the same field as getLinkUrl.
        return webLink;
    }

    /** The store page address used when the Play Store is there but the market link is not usable. */
    public String getAlternateUrl() {
        // storeUrl is only built by setPackageName or copied, so this stays empty until a
        // non-empty package name arrives.
        return storeUrl;
    }

    public String getOneStoreUrl() {
        return oneStoreUrl;
    }

    public void setOneStoreUri(String uri) {
        this.oneStoreUrl = uri;
    }

    public void setPlayStoreUri(String uri) {
        // Overwrites marketUrl without touching storeUrl; a later setPackageName with a non-empty
        // name replaces it again.
        this.marketUrl = uri;
    }

    /** The carrier codes the profile targets. */
    public int[] getStyleIds() {
        // Returns the same array as getTargetCodes without copying, so changes by the caller alter
        // this instance.
        return targetCodes;
    }

    public void setEnabled(boolean enabled) {
        // Writes visible.
        this.visible = enabled;
    }

    public void setMinSdkVersion(int minSdkVersion) {
        // Writes category.
        this.category = minSdkVersion;
    }

    /** The app's own entry (ActionCache.addSelfEntry) is shown to every carrier. */
    public void setSelfEntry(boolean selfEntry) {
        // Writes targeted, the flag checkTargetCodes also decides, so the later of the two calls
        // wins.
        this.targeted = selfEntry;
    }

    /** Whether the click-frequency rule applies to the entry. */
    public void setCloseable(boolean closeable) {
        // Writes clickApply.
        this.clickApply = closeable;
    }

    /** Whether the entry depends on getRequiredPackages() being installed. */
    public void setRemovable(boolean removable) {
        // Writes dismissed.
        this.dismissed = removable;
    }
}
