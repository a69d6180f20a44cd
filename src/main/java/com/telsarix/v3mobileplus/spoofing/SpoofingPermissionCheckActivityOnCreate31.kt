/*
 * Passes the activity's own collaboration view type and package name, together with the given
 * customer name, to its updateCollaborationView.
 */
package com.telsarix.v3mobileplus.spoofing

internal object SpoofingPermissionCheckActivityOnCreate31 {
    internal fun updateCollaborationView(activity: SpoofingPermissionCheckActivity, customerName: String) {
        activity.run {
            updateCollaborationView(getCollaborationViewType(), customerName, getCollaborationPackageName())
        }
    }
}
