/*
 * Holds one personalization rule read from a database cursor row: the placeholder key, the event
 * property to read, the default text, an optional datetime format and a number that selects how
 * item lists are shown. DefaultDfineryInAppMessage reads these getters to resolve and format the
 * value that replaces the placeholder in a message.
 */
package com.igaworks.dfinery.internal.inappmessage3;

import android.database.Cursor;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.settings.MatchMode;
import com.igaworks.dfinery.internal.support.logger.Logger;

/**
 * The type Personalized attribute.
 */
public final class PersonalizedAttribute {

    /**
     * Wrapped in "${p:" and "}" to form the placeholder searched for in the message text.
     */
    public String key;
    public String campaignId;
    /**
     * Either a direct event property name, or a name containing "df_items_" whose remainder names
     * a field of each item.
     */
    public String property;
    public String propertyDefaultValue;
    public String dateTimeFormat;
    /**
     * Stored number that getItemsFormat maps to a MatchMode.
     */
    public int itemsFormatType;

    public final Logger logger;

    /**
     * Instantiates a new Personalized attribute.
     *
     * @param cursor the cursor
     */
    public PersonalizedAttribute(Cursor cursor) {

        super();

        // A missing column throws IllegalArgumentException, which is logged; fields read before it
        // keep their values and later ones stay null or 0.
        try {

            key = cursor.getString(cursor.getColumnIndexOrThrow("personalized_attributes_key"));
            campaignId = cursor.getString(cursor.getColumnIndexOrThrow("campaign_id"));
            property = cursor.getString(cursor.getColumnIndexOrThrow("property"));
            propertyDefaultValue = cursor.getString(cursor.getColumnIndexOrThrow("property_default_value"));
            dateTimeFormat = cursor.getString(cursor.getColumnIndexOrThrow("date_time_format"));
            itemsFormatType = cursor.getInt(cursor.getColumnIndexOrThrow("items_format_type"));

        } catch (IllegalArgumentException e) {
            Dfinery.getInstance().getLogger().w("PersonalizedAttributes", e, false);
        }

        // Assigned after the try, so it is set even when a column read fails.
        logger = Dfinery.getInstance().getLogger();
    }

    /**
     * Gets key.
     *
     * @return the key
     */
    public final String getKey() {
        return key;
    }

    /**
     * Gets property.
     *
     * @return the property
     */
    public final String getProperty() {
        return property;
    }

    /**
     * Gets property default value.
     *
     * @return the property default value
     */
    public final String getPropertyDefaultValue() {
        return propertyDefaultValue;
    }

    /**
     * Gets datetime format.
     *
     * @return the datetime format
     */
    public final String getDateTimeFormat() {
        return dateTimeFormat;
    }

    /**
     * Gets items format.
     *
     * @return the items format
     */
    public final MatchMode getItemsFormat() {
        // 1 maps to NOT_SPECIFIED and 2 to FIRST_AND_MORE; 0 and any other number give null, which
        // makes the items lookup fall back to the default value.
        switch (itemsFormatType) {
            case 0:
                return null;
            case 1:
                return MatchMode.NOT_SPECIFIED;
            case 2:
                return MatchMode.FIRST_AND_MORE;
            default:
                return null;
        }
    }

    @Override
    public final String toString() {
        return "{" +
                "key='" + key + '\'' +
                ", campaignId='" + campaignId + '\'' +
                ", property='" + property + '\'' +
                ", propertyDefaultValue='" + propertyDefaultValue + '\'' +
                ", dateTimeFormat='" + dateTimeFormat + '\'' +
                ", itemsFormat=" + itemsFormatType +
                '}';
    }
}
