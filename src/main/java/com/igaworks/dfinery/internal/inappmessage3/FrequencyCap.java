package com.igaworks.dfinery.internal.inappmessage3;

import android.database.Cursor;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.support.logger.Logger;

/**
 * The type Frequency cap.
 */
public final class FrequencyCap {

    /**
     * The values are read from a stored row. If a column is missing, the constructor logs the
     * exception and continues, so every later field stays 0 or null.
     */
    public int frequencyPerCampaign;
    public int frequencyPerDay;
    public int frequencyPerHour;
    public long firstOpenedDatetimeForHour;
    public long lastOpenedDatetime;
    public String unavailableDate;
    public long scheduleEndDatetime;

    public final Logger logger;

    /**
     * Instantiates a new Frequency cap.
     *
     * @param cursor the cursor
     */
    public FrequencyCap(Cursor cursor) {

        super();

        try {

            // The result is discarded; the call only makes a missing campaign_id column throw
            // before any counter is read.
            cursor.getString(cursor.getColumnIndexOrThrow("campaign_id"));
            frequencyPerCampaign = cursor.getInt(cursor.getColumnIndexOrThrow("frequency_per_campaign"));
            frequencyPerDay = cursor.getInt(cursor.getColumnIndexOrThrow("frequency_per_day"));
            frequencyPerHour = cursor.getInt(cursor.getColumnIndexOrThrow("frequency_per_hour"));
            firstOpenedDatetimeForHour = cursor.getLong(cursor.getColumnIndexOrThrow("first_opened_datetime_for_hour"));
            lastOpenedDatetime = cursor.getLong(cursor.getColumnIndexOrThrow("last_opened_datetime"));
            unavailableDate = cursor.getString(cursor.getColumnIndexOrThrow("unavailable_date"));
            scheduleEndDatetime = cursor.getLong(cursor.getColumnIndexOrThrow("schedule_end_datetime"));

        } catch (IllegalArgumentException e) {
            Dfinery.getInstance().getLogger().w("Validation", e, false);
        }

        // The logger is assigned after the try block, so it is set even when the row failed to
        // load.
        logger = Dfinery.getInstance().getLogger();
    }

    /**
     * Gets frequency per campaign.
     *
     * @return the frequency cap per campaign
     */
    public final int getFrequencyPerCampaign() {
        return frequencyPerCampaign;
    }

    /**
     * Gets frequency per day.
     *
     * @return the frequency cap per day
     */
    public final int getFrequencyPerDay() {
        return frequencyPerDay;
    }

    /**
     * Gets frequency per hour.
     *
     * @return the frequency cap per hour
     */
    public final int getFrequencyPerHour() {
        return frequencyPerHour;
    }

    /**
     * Gets first opened datetime for hour.
     *
     * @return the first opened datetime for hour
     */
    public final long getFirstOpenedDatetimeForHour() {
        return firstOpenedDatetimeForHour;
    }

    /**
     * Gets last opened datetime.
     *
     * @return the last opened datetime
     */
    public final long getLastOpenedDatetime() {
        return lastOpenedDatetime;
    }

    /**
     * Gets schedule end datetime.
     *
     * @return the schedule end datetime
     */
    public final long getScheduleEndDatetime() {
        return scheduleEndDatetime;
    }

    /**
     * Gets unavailable date.
     *
     * @return the unavailable date
     */
    public final String getUnavailableDate() {
        return unavailableDate;
    }
}
