/*
 * Plain data holder for one app list row: title, description, icon, image, an index and a flag,
 * plus an optional AdInfo whose values the detail and subtitle getters expose. Those getters
 * return a fallback when no AdInfo has been set, so callers can read them before setDetail is
 * called. AppListViewHolder reads only the title.
 */
package com.igaworks.dfinery.internal.applist;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.igaworks.dfinery.internal.banner2.AdInfo;

public class AppListItem {

    public String title;
    public String description;
    public Drawable icon;
    public Bitmap image;

    public AdInfo detail = null;

    public boolean flagged = false;

    public int index;

    public Drawable getIcon() {
        return this.icon;
    }

    public String getTitle() {
        return title;
    }

    public Bitmap getImage() {
        return this.image;
    }

    public String getSubtitle() {
        if(this.detail != null) {
            return this.detail.getIconUrl();
        }
        return "";
    }

    public String getSubtitleDetail() {
        if(this.detail != null) {
            return this.detail.getUrl();
        }
        return "";
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public String getDescription() {
        return this.description;
    }

    public String getDetailCode() {
        if(this.detail != null) {
            return this.detail.getShortCode();
        }
        return "";
    }

    public int getDetailProfileId() {
        if(this.detail != null) {
            // 0 when there is no detail.
            return this.detail.getProfileId();
        }
        return 0;
    }

    public AdInfo getDetail() {
        return this.detail;
    }

    public String getDetailLabel() {
        if(this.detail != null) {
            return this.detail.getLicenseKey();
        }
        return "";
    }

    /**
     * Unlike the other string detail getters, this one falls back to null rather than an empty
     * string, so callers must check for null.
     */
    public String getDetailName() {
        if(this.detail != null) {
            return this.detail.getLabel();
        }
        return null;
    }

    public String getDetailExtra() {
        if(this.detail != null) {
            return this.detail.getName();
        }
        return "";
    }

    public int getIndex() {
        return this.index;
    }

    public void setIcon(Drawable id) {
        this.icon = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String desc) {
        this.description = desc;
    }

    public void setDetail(AdInfo detail) {
        // Stores a new AdInfo built from the argument, not the reference that was passed in.
        this.detail = new AdInfo(detail);
    }

    public void markFlagged() {
        this.flagged = true;
    }

    /**
     * Any index other than 3 also sets flagged, and nothing clears it. An item first given index 0
     * therefore stays flagged even if it is later set to 3.
     */
    public void setIndex(int idx) {
        this.index = idx;

        if(idx != 3) {
            this.markFlagged();
        }
    }
}
