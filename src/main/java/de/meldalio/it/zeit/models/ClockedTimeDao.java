/*
 * Maps ClockedTime to the CLOCKED_TIME table for greenDAO. Column 0 holds the id as primary key, 1
 * the date as epoch milliseconds, 2 the sync state id and 3 the clocking type id. bindValues
 * writes an entity into an insert or update statement, readEntity and readKey read a cursor row
 * back, and updateKeyAfterInsert copies the new row id into the entity. The enum columns go
 * through the converters nested in ClockedTime.
 */
package de.meldalio.it.zeit.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "CLOCKED_TIME".
*/
public class ClockedTimeDao extends AbstractDao<ClockedTime, Long> {

    public static final String TABLENAME = "CLOCKED_TIME";

    /**
     * Properties of entity ClockedTime.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the column position. It must match the column order in
         * createTable and the offsets read in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Date = new Property(1, java.util.Date.class, "date", false, "DATE");
        public final static Property Synced = new Property(2, int.class, "synced", false, "SYNCED");
        public final static Property ClockingType = new Property(3, int.class, "clockingType", false, "CLOCKING_TYPE");
    }

    private final ClockedTime.SyncStateConverter syncedConverter = new ClockedTime.SyncStateConverter();
    private final ClockedTime.ClockingTypeConverter clockingTypeConverter = new ClockedTime.ClockingTypeConverter();

    public ClockedTimeDao(DaoConfig config) {
        super(config);
    }
    
    public ClockedTimeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" is declared INTEGER PRIMARY KEY, so SQLite uses it as the rowid and assigns a
        // value when a null is inserted.
        db.execSQL("CREATE TABLE " + constraint + "\"CLOCKED_TIME\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"DATE\" INTEGER NOT NULL ," + // 1: date
                "\"SYNCED\" INTEGER NOT NULL ," + // 2: synced
                "\"CLOCKING_TYPE\" INTEGER NOT NULL );"); // 3: clockingType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CLOCKED_TIME\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ClockedTime entity) {
        // Clearing first matters because statements are reused. Without it, the id of a previous
        // entity would stay bound when this entity has none.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Statement parameters are 1-based, one above the Property position. The date is stored as
        // its getTime milliseconds.
        stmt.bindLong(2, entity.getDate().getTime());
        stmt.bindLong(3, syncedConverter.convertToDatabaseValue(entity.getSynced()));
        stmt.bindLong(4, clockingTypeConverter.convertToDatabaseValue(entity.getClockingType()));
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ClockedTime entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getDate().getTime());
        stmt.bindLong(3, syncedConverter.convertToDatabaseValue(entity.getSynced()));
        stmt.bindLong(4, clockingTypeConverter.convertToDatabaseValue(entity.getClockingType()));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ClockedTime readEntity(Cursor cursor, int offset) {
        // The offset is where this entity's columns begin in the cursor row, so the four columns
        // are read from offset through offset plus 3.
        ClockedTime entity = new ClockedTime( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            new java.util.Date(cursor.getLong(offset + 1)), // date
            syncedConverter.convertToEntityProperty(cursor.getInt(offset + 2)), // synced
            clockingTypeConverter.convertToEntityProperty(cursor.getInt(offset + 3)) // clockingType
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ClockedTime entity, int offset) {
        // Fills an existing instance in place, using the same column mapping as the readEntity
        // that constructs a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(new java.util.Date(cursor.getLong(offset + 1)));
        entity.setSynced(syncedConverter.convertToEntityProperty(cursor.getInt(offset + 2)));
        entity.setClockingType(clockingTypeConverter.convertToEntityProperty(cursor.getInt(offset + 3)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ClockedTime entity, long rowId) {
        // Writes the row id that SQLite assigned back into the entity, so later updates and
        // deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ClockedTime entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ClockedTime entity) {
        // An entity with no id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
