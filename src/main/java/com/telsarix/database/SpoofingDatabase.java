package com.telsarix.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.igaworks.dfinery.internal.storage.AlarmScanDao;
import com.igaworks.dfinery.internal.storage.AuthDao;
import com.igaworks.dfinery.internal.storage.MalwareDao;
import com.igaworks.dfinery.internal.storage.ProfileDao;
import com.igaworks.dfinery.internal.storage.RemoteDataDao;
import com.igaworks.dfinery.internal.storage.ThirdPartyConsentDao;
import com.igaworks.dfinery.internal.storage.ThreatAppDao;
import com.telsarix.database.entity.AlarmScanData;
import com.telsarix.database.entity.AuthData;
import com.telsarix.database.entity.MalwareData;
import com.telsarix.database.entity.ProfileData;
import com.telsarix.database.entity.RemoteData;
import com.telsarix.database.entity.SpoofingAppData;
import com.telsarix.database.entity.SpoofingData;
import com.telsarix.database.entity.ThirdPartyConsentData;
import com.telsarix.database.entity.ThreatAppData;

/**
 * The app's local database (schema version 8). Room finds the generated SpoofingDatabase_Impl by
 * name; its tables are created from the statements written there.
 */
@Database(entities = {SpoofingData.class, SpoofingAppData.class, ThreatAppData.class, AuthData.class,
        ProfileData.class, ThirdPartyConsentData.class, RemoteData.class, MalwareData.class,
        AlarmScanData.class}, version = 8, exportSchema = false)
public abstract class SpoofingDatabase extends RoomDatabase {
    // This is the file Room opens; renaming it starts from an empty database and leaves the old
    // file behind.
    public static final String DATABASE_NAME = "mpl";

    public abstract ThreatAppDao getSpoofingDao();

    public abstract AlarmScanDao getAlarmScanDao();

    public abstract ThreatAppDao getThreatAppDao();

    public abstract AuthDao getAuthDao();

    public abstract ProfileDao getProfileDao();

    public abstract ThirdPartyConsentDao getConsentDao();

    public abstract RemoteDataDao getRemoteDao();

    public abstract MalwareDao getMalwareDao();

    /**
     * Callers query from the main thread; an older schema is dropped and rebuilt.
     */
    public static SpoofingDatabase create(Context context) {
        // The application context keeps the database from holding an Activity. TRUNCATE uses a
        // rollback journal instead of WAL. A version above 8 without a Migration wipes every
        // table, licences in tbl_auth included.
        return Room.databaseBuilder(context.getApplicationContext(), SpoofingDatabase.class, DATABASE_NAME)
                .setJournalMode(JournalMode.TRUNCATE)
                .fallbackToDestructiveMigration()
                .allowMainThreadQueries()
                .build();
    }
}
