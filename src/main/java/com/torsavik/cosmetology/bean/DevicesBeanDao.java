/*
 * Maps DevicesBean objects to the DEVICES_BEAN table through greenDAO's AbstractDao, keyed by a
 * Long id. Properties ordinals, createTable column order and readEntity offsets all run from 0 to
 * 8, while bindValues uses 1-based indexes from 1 to 9. Any field change must therefore be
 * mirrored in each of those places and in the DevicesBean all-argument constructor. Inserts bind
 * an entity's fields into a statement, reads rebuild or refill an entity from a cursor, and
 * updateKeyAfterInsert writes the generated rowid back into the entity.
 */
package com.torsavik.cosmetology.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DEVICES_BEAN".
*/
public class DevicesBeanDao extends AbstractDao<DevicesBean, Long> {

    /**
     * Must equal the quoted table name in createTable and dropTable, which repeat it rather than
     * use this constant.
     */
    public static final String TABLENAME = "DEVICES_BEAN";

    /**
     * Properties of entity DevicesBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the cursor offset in readEntity and one less than the bind index:
         * DeviceMac has ordinal 4, is read from offset + 4 and is bound at index 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DeviceName = new Property(1, String.class, "deviceName", false, "DEVICE_NAME");
        public final static Property DName = new Property(2, String.class, "dName", false, "D_NAME");
        /**
         * DeviceType is the only primitive field, so its column is NOT NULL and it is always
         * bound. Every other non-key column is nullable TEXT.
         */
        public final static Property DeviceType = new Property(3, int.class, "deviceType", false, "DEVICE_TYPE");
        public final static Property DeviceMac = new Property(4, String.class, "deviceMac", false, "DEVICE_MAC");
        public final static Property Uuid_service = new Property(5, String.class, "uuid_service", false, "UUID_SERVICE");
        public final static Property Uuid_chara = new Property(6, String.class, "uuid_chara", false, "UUID_CHARA");
        public final static Property Write_uuid_service = new Property(7, String.class, "write_uuid_service", false, "WRITE_UUID_SERVICE");
        public final static Property Write_uuid_chara = new Property(8, String.class, "write_uuid_chara", false, "WRITE_UUID_CHARA");
    }


    /**
     * Both constructors only forward to AbstractDao; the second one also ties the DAO to a
     * DaoSession.
     */
    public DevicesBeanDao(DaoConfig config) {
        super(config);
    }
    
    public DevicesBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICES_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEVICE_NAME\" TEXT," + // 1: deviceName
                "\"D_NAME\" TEXT," + // 2: dName
                "\"DEVICE_TYPE\" INTEGER NOT NULL ," + // 3: deviceType
                "\"DEVICE_MAC\" TEXT," + // 4: deviceMac
                "\"UUID_SERVICE\" TEXT," + // 5: uuid_service
                "\"UUID_CHARA\" TEXT," + // 6: uuid_chara
                "\"WRITE_UUID_SERVICE\" TEXT," + // 7: write_uuid_service
                "\"WRITE_UUID_CHARA\" TEXT);"); // 8: write_uuid_chara
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a missing table is a no-op; with false, it makes execSQL
        // fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICES_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DevicesBean entity) {
        // Clearing first makes every skipped bind below a NULL, so null strings are never replaced
        // by values left from a previous use of the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, so the AUTOINCREMENT primary key receives NULL and SQLite picks
        // the next rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(2, deviceName);
        }
 
        String dName = entity.getDName();
        if (dName != null) {
            stmt.bindString(3, dName);
        }
        // Always bound because the field is a primitive int; a default of 0 is stored as 0, never
        // as NULL.
        stmt.bindLong(4, entity.getDeviceType());
 
        String deviceMac = entity.getDeviceMac();
        if (deviceMac != null) {
            stmt.bindString(5, deviceMac);
        }
 
        String uuid_service = entity.getUuid_service();
        if (uuid_service != null) {
            stmt.bindString(6, uuid_service);
        }
 
        String uuid_chara = entity.getUuid_chara();
        if (uuid_chara != null) {
            stmt.bindString(7, uuid_chara);
        }
 
        String write_uuid_service = entity.getWrite_uuid_service();
        if (write_uuid_service != null) {
            stmt.bindString(8, write_uuid_service);
        }
 
        String write_uuid_chara = entity.getWrite_uuid_chara();
        if (write_uuid_chara != null) {
            stmt.bindString(9, write_uuid_chara);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, for a raw Android SQLiteStatement. Both
     * must stay identical so rows come out the same whichever path writes them.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DevicesBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(2, deviceName);
        }
 
        String dName = entity.getDName();
        if (dName != null) {
            stmt.bindString(3, dName);
        }
        stmt.bindLong(4, entity.getDeviceType());
 
        String deviceMac = entity.getDeviceMac();
        if (deviceMac != null) {
            stmt.bindString(5, deviceMac);
        }
 
        String uuid_service = entity.getUuid_service();
        if (uuid_service != null) {
            stmt.bindString(6, uuid_service);
        }
 
        String uuid_chara = entity.getUuid_chara();
        if (uuid_chara != null) {
            stmt.bindString(7, uuid_chara);
        }
 
        String write_uuid_service = entity.getWrite_uuid_service();
        if (write_uuid_service != null) {
            stmt.bindString(8, write_uuid_service);
        }
 
        String write_uuid_chara = entity.getWrite_uuid_chara();
        if (write_uuid_chara != null) {
            stmt.bindString(9, write_uuid_chara);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the primary key at offset + 0, returning null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DevicesBean readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the all-argument DevicesBean constructor, so the argument
        // order must match it. Every column except deviceType is checked for NULL before it is
        // read.
        DevicesBean entity = new DevicesBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // deviceName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // dName
            cursor.getInt(offset + 3), // deviceType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // deviceMac
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // uuid_service
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // uuid_chara
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // write_uuid_service
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // write_uuid_chara
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DevicesBean entity, int offset) {
        // Overwrites all fields of an existing entity from the current row, with the same offsets
        // and null handling as the constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDeviceType(cursor.getInt(offset + 3));
        entity.setDeviceMac(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUuid_service(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUuid_chara(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setWrite_uuid_service(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setWrite_uuid_chara(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DevicesBean entity, long rowId) {
        // Stores the rowid SQLite assigned on insert into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DevicesBean entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DevicesBean entity) {
        // Dereferences entity directly, so the entity passed in must be non-null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returns a constant true, telling AbstractDao that instances of this entity may be
        // changed in place.
        return true;
    }
    
}
