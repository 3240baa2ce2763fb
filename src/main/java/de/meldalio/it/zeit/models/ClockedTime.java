/*
 * A clocking event: a timestamp with a direction (coming, going or unset) and a sync state, stored
 * in the CLOCKED_TIME table and sent to the server. The nested converters turn both enums into
 * their integer ids and back for ClockedTimeDao. getAsJson builds a JSON object from a type code
 * and a formatted timestamp. Gson output instead goes through the adapter named by @JsonAdapter.
 */
package de.meldalio.it.zeit.models;

import android.support.annotation.NonNull;

import com.google.gson.annotations.JsonAdapter;

import de.meldalio.it.zeit.utils.TimeJsonAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.greendao.converter.PropertyConverter;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

@JsonAdapter(TimeJsonAdapter.class)
public class ClockedTime implements Comparable<ClockedTime> {
    /**
     * Stays null until the row is inserted, when the DAO sets it to the new row id. The
     * constructors without an id leave it null.
     */
    private Long id;
    private Date date;
    private SyncState synced;
    private ClockingType clockingType;

    /**
     * Orders by date descending, so later times sort first. If this is at 2000 ms and o at 1000
     * ms, o's time is the smaller one and the result is -1, which places this ahead of o.
     */
    @Override
    public int compareTo(@NonNull ClockedTime o) {
        if (o.getDate().getTime() < getDate().getTime()) {
            return -1;
        } else if (o.getDate().getTime() > getDate().getTime()) {
            return 1;
        }

        return 0;
    }

    public ClockedTime(Date date, SyncState synced, ClockingType clockingType) {
        this.date = date;
        this.synced = synced;
        this.clockingType = clockingType;
    }

    public ClockedTime(Long id, Date date, SyncState synced, ClockingType clockingType) {
        this.id = id;
        this.date = date;
        this.synced = synced;
        this.clockingType = clockingType;
    }

    public ClockedTime() {
    }

    /**
     * COMING and GOING map to their fixed type codes and any other type maps to an empty string.
     * The date is written with milliseconds and a numeric zone offset, in the device's default
     * time zone. A JSONException is only logged, so the caller gets whatever keys were added
     * before it.
     */
    public JSONObject getAsJson() {
        JSONObject result = new JSONObject();
        try {
            switch (getClockingType()) {
                case COMING:
                    result.put("Type", "P10");
                    break;
                case GOING:
                    result.put("Type", "P20");
                    break;
                case DEFAULT:
                default:
                    result.put("Type", "");
            }

            Date date = getDate();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            result.put("Timestamp", format.format(date));
        } catch (JSONException e) {
            Timber.e(e);
        }

        return result;
    }

    public Date getDate() {
        return date;
    }

    public SyncState getSyncedState() {
        return synced;
    }

    public ClockingType getClockingType() {
        return clockingType;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * getSynced and getSyncedState return the same field, and setSynced and setSyncedState set it.
     * The DAO uses the getSynced and setSynced pair.
     */
    public SyncState getSynced() {
        return this.synced;
    }

    public void setSyncedState(SyncState synced) {
        this.synced = synced;
    }

    public void setClockingType(ClockingType clockingType) {
        this.clockingType = clockingType;
    }

    public void setSynced(SyncState synced) {
        this.synced = synced;
    }

    /**
     * Gives the integer stored for a state; for example SUCCESS gives 1 and ERROR gives -1.
     */
    public static Integer getSyncStateDatabaseValue(SyncState sync) {
        return sync.id;
    }

    public enum ClockingType {
        DEFAULT(-1), COMING(0), GOING(1);

        /**
         * This is the integer stored in CLOCKING_TYPE. The converters match on it, so each value
         * must stay unique.
         */
        final int id;

        ClockingType(int id) {
            this.id = id;
        }
    }

    public enum SyncState {
        ERROR(-1), SYNCING(0), SUCCESS(1);

        final int id;

        SyncState(int id) {
            this.id = id;
        }
    }

    /**
     * A null or unknown column value is read as ERROR, so an out-of-range 5 loads as ERROR. A null
     * state is written as null.
     */
    public static class SyncStateConverter implements PropertyConverter<SyncState, Integer> {
        @Override
        public SyncState convertToEntityProperty(Integer databaseValue) {
            if (databaseValue == null) {
                return SyncState.ERROR;
            }

            for (SyncState type : SyncState.values()) {
                if (type.id == databaseValue) {
                    return type;
                }
            }

            return SyncState.ERROR;
        }

        @Override
        public Integer convertToDatabaseValue(SyncState entityProperty) {
            return entityProperty == null ? null : entityProperty.id;
        }
    }

    /**
     * Works like SyncStateConverter but falls back to DEFAULT for a null or unknown value.
     */
    public static class ClockingTypeConverter implements PropertyConverter<ClockingType, Integer> {
        @Override
        public ClockingType convertToEntityProperty(Integer databaseValue) {
            if (databaseValue == null) {
                return ClockingType.DEFAULT;
            }

            for (ClockingType type : ClockingType.values()) {
                if (type.id == databaseValue) {
                    return type;
                }
            }

            return ClockingType.DEFAULT;
        }

        @Override
        public Integer convertToDatabaseValue(ClockingType entityProperty) {
            return entityProperty == null ? null : entityProperty.id;
        }
    }
}
