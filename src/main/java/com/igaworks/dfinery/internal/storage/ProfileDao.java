/*
 * Declares inserting a profile, looking one up by its client string, and updating it.
 */
package com.igaworks.dfinery.internal.storage;

import com.telsarix.database.entity.ProfileData;

public interface ProfileDao {

    long insert(ProfileData profileData);

    ProfileData getProfile(String client);

    int update(ProfileData profileData);
}
