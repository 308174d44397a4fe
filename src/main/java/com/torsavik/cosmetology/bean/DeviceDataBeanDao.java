/*
 * Maps DeviceDataBean objects to rows of the DEVICE_DATA_BEAN SQLite table through greenDAO's
 * AbstractDao, keyed by a Long id. The Properties ordinals, the column order in createTable, the
 * cursor offsets in both readEntity methods and the statement indexes in both bindValues methods
 * all describe the same 24 columns. Adding, removing or reordering a field therefore means
 * changing all of them together. Writes go from entity through bindValues into a statement, and
 * reads go from a cursor through readEntity into an entity. After an insert, the generated rowid
 * is handed to updateKeyAfterInsert so the entity carries its key.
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
 * DAO for table "DEVICE_DATA_BEAN".
*/
public class DeviceDataBeanDao extends AbstractDao<DeviceDataBean, Long> {

    /**
     * Must equal the quoted table name written out in createTable and dropTable; the name is
     * repeated rather than shared, so renaming the table means editing all three places.
     */
    public static final String TABLENAME = "DEVICE_DATA_BEAN";

    /**
     * Properties of entity DeviceDataBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key mapped to the "_id" column. Each ordinal is also the cursor
         * offset added in readEntity and one less than the index used in bindValues: After_vision
         * has ordinal 20, is read from offset + 20 and is bound at index 21.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mac = new Property(1, String.class, "mac", false, "MAC");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property Before_water = new Property(3, int.class, "before_water", false, "BEFORE_WATER");
        public final static Property After_water = new Property(4, int.class, "after_water", false, "AFTER_WATER");
        public final static Property Before_elasticity = new Property(5, int.class, "before_elasticity", false, "BEFORE_ELASTICITY");
        public final static Property After_elasticity = new Property(6, int.class, "after_elasticity", false, "AFTER_ELASTICITY");
        public final static Property Before_oil = new Property(7, int.class, "before_oil", false, "BEFORE_OIL");
        public final static Property After_oil = new Property(8, int.class, "after_oil", false, "AFTER_OIL");
        public final static Property Before_soft = new Property(9, int.class, "before_soft", false, "BEFORE_SOFT");
        public final static Property After_soft = new Property(10, int.class, "after_soft", false, "AFTER_SOFT");
        public final static Property Before_tight = new Property(11, int.class, "before_tight", false, "BEFORE_TIGHT");
        public final static Property After_tight = new Property(12, int.class, "after_tight", false, "AFTER_TIGHT");
        public final static Property Before_calories = new Property(13, int.class, "before_calories", false, "BEFORE_CALORIES");
        public final static Property After_calories = new Property(14, int.class, "after_calories", false, "AFTER_CALORIES");
        public final static Property Before_melanin = new Property(15, int.class, "before_melanin", false, "BEFORE_MELANIN");
        public final static Property After_melanin = new Property(16, int.class, "after_melanin", false, "AFTER_MELANIN");
        public final static Property Before_fair = new Property(17, int.class, "before_fair", false, "BEFORE_FAIR");
        public final static Property After_fair = new Property(18, int.class, "after_fair", false, "AFTER_FAIR");
        /**
         * The two vision properties are the only double-typed fields; they map to REAL columns and
         * go through bindDouble and getDouble, while every other numeric field is an int stored in
         * an INTEGER column.
         */
        public final static Property Before_vision = new Property(19, double.class, "before_vision", false, "BEFORE_VISION");
        public final static Property After_vision = new Property(20, double.class, "after_vision", false, "AFTER_VISION");
        public final static Property Before_fatigue = new Property(21, int.class, "before_fatigue", false, "BEFORE_FATIGUE");
        public final static Property After_fatigue = new Property(22, int.class, "after_fatigue", false, "AFTER_FATIGUE");
        /**
         * Date is held as text rather than a number, so any SQL comparison or ordering on the DATE
         * column is a text comparison.
         */
        public final static Property Date = new Property(23, String.class, "date", false, "DATE");
    }


    /**
     * Both constructors only forward to AbstractDao; the second one also ties the DAO to a
     * DaoSession.
     */
    public DeviceDataBeanDao(DaoConfig config) {
        super(config);
    }
    
    public DeviceDataBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against a database that already has the table does nothing instead of raising an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id, MAC and DATE may hold NULL. Every int and double column is NOT NULL, which
        // matches the primitive fields that bindValues always binds.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_DATA_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MAC\" TEXT," + // 1: mac
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"BEFORE_WATER\" INTEGER NOT NULL ," + // 3: before_water
                "\"AFTER_WATER\" INTEGER NOT NULL ," + // 4: after_water
                "\"BEFORE_ELASTICITY\" INTEGER NOT NULL ," + // 5: before_elasticity
                "\"AFTER_ELASTICITY\" INTEGER NOT NULL ," + // 6: after_elasticity
                "\"BEFORE_OIL\" INTEGER NOT NULL ," + // 7: before_oil
                "\"AFTER_OIL\" INTEGER NOT NULL ," + // 8: after_oil
                "\"BEFORE_SOFT\" INTEGER NOT NULL ," + // 9: before_soft
                "\"AFTER_SOFT\" INTEGER NOT NULL ," + // 10: after_soft
                "\"BEFORE_TIGHT\" INTEGER NOT NULL ," + // 11: before_tight
                "\"AFTER_TIGHT\" INTEGER NOT NULL ," + // 12: after_tight
                "\"BEFORE_CALORIES\" INTEGER NOT NULL ," + // 13: before_calories
                "\"AFTER_CALORIES\" INTEGER NOT NULL ," + // 14: after_calories
                "\"BEFORE_MELANIN\" INTEGER NOT NULL ," + // 15: before_melanin
                "\"AFTER_MELANIN\" INTEGER NOT NULL ," + // 16: after_melanin
                "\"BEFORE_FAIR\" INTEGER NOT NULL ," + // 17: before_fair
                "\"AFTER_FAIR\" INTEGER NOT NULL ," + // 18: after_fair
                "\"BEFORE_VISION\" REAL NOT NULL ," + // 19: before_vision
                "\"AFTER_VISION\" REAL NOT NULL ," + // 20: after_vision
                "\"BEFORE_FATIGUE\" INTEGER NOT NULL ," + // 21: before_fatigue
                "\"AFTER_FATIGUE\" INTEGER NOT NULL ," + // 22: after_fatigue
                "\"DATE\" TEXT);"); // 23: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there is a no-op; with false, a missing
        // table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_DATA_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceDataBean entity) {
        // Clearing first resets every parameter to NULL, so a skipped bind for a null id, mac or
        // date leaves that column NULL instead of keeping a value left over from a previous use of
        // the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound, which stores NULL into the AUTOINCREMENT primary key and lets
        // SQLite choose the next rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(2, mac);
        }
        // SQLite parameters are 1-based, so each index here is the property ordinal plus one. The
        // int getters widen to long for bindLong.
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getBefore_water());
        stmt.bindLong(5, entity.getAfter_water());
        stmt.bindLong(6, entity.getBefore_elasticity());
        stmt.bindLong(7, entity.getAfter_elasticity());
        stmt.bindLong(8, entity.getBefore_oil());
        stmt.bindLong(9, entity.getAfter_oil());
        stmt.bindLong(10, entity.getBefore_soft());
        stmt.bindLong(11, entity.getAfter_soft());
        stmt.bindLong(12, entity.getBefore_tight());
        stmt.bindLong(13, entity.getAfter_tight());
        stmt.bindLong(14, entity.getBefore_calories());
        stmt.bindLong(15, entity.getAfter_calories());
        stmt.bindLong(16, entity.getBefore_melanin());
        stmt.bindLong(17, entity.getAfter_melanin());
        stmt.bindLong(18, entity.getBefore_fair());
        stmt.bindLong(19, entity.getAfter_fair());
        stmt.bindDouble(20, entity.getBefore_vision());
        stmt.bindDouble(21, entity.getAfter_vision());
        stmt.bindLong(22, entity.getBefore_fatigue());
        stmt.bindLong(23, entity.getAfter_fatigue());
 
        // Date is bound last at index 24, matching its ordinal 23; a null date stays NULL because
        // of the clearBindings call above.
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(24, date);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, but for a raw Android SQLiteStatement. The
     * two must stay identical or rows written through the two paths will differ.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceDataBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(2, mac);
        }
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getBefore_water());
        stmt.bindLong(5, entity.getAfter_water());
        stmt.bindLong(6, entity.getBefore_elasticity());
        stmt.bindLong(7, entity.getAfter_elasticity());
        stmt.bindLong(8, entity.getBefore_oil());
        stmt.bindLong(9, entity.getAfter_oil());
        stmt.bindLong(10, entity.getBefore_soft());
        stmt.bindLong(11, entity.getAfter_soft());
        stmt.bindLong(12, entity.getBefore_tight());
        stmt.bindLong(13, entity.getAfter_tight());
        stmt.bindLong(14, entity.getBefore_calories());
        stmt.bindLong(15, entity.getAfter_calories());
        stmt.bindLong(16, entity.getBefore_melanin());
        stmt.bindLong(17, entity.getAfter_melanin());
        stmt.bindLong(18, entity.getBefore_fair());
        stmt.bindLong(19, entity.getAfter_fair());
        stmt.bindDouble(20, entity.getBefore_vision());
        stmt.bindDouble(21, entity.getAfter_vision());
        stmt.bindLong(22, entity.getBefore_fatigue());
        stmt.bindLong(23, entity.getAfter_fatigue());
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(24, date);
        }
    }

    /**
     * Reads only the primary key from column offset + 0, returning null when that column is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DeviceDataBean readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the all-argument constructor, so the argument order must
        // match that constructor exactly. The offset lets the row's columns start anywhere in the
        // cursor, for example after another table's columns. Only id, mac and date are checked for
        // NULL; the other columns are read directly as int or double.
        DeviceDataBean entity = new DeviceDataBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mac
            cursor.getInt(offset + 2), // type
            cursor.getInt(offset + 3), // before_water
            cursor.getInt(offset + 4), // after_water
            cursor.getInt(offset + 5), // before_elasticity
            cursor.getInt(offset + 6), // after_elasticity
            cursor.getInt(offset + 7), // before_oil
            cursor.getInt(offset + 8), // after_oil
            cursor.getInt(offset + 9), // before_soft
            cursor.getInt(offset + 10), // after_soft
            cursor.getInt(offset + 11), // before_tight
            cursor.getInt(offset + 12), // after_tight
            cursor.getInt(offset + 13), // before_calories
            cursor.getInt(offset + 14), // after_calories
            cursor.getInt(offset + 15), // before_melanin
            cursor.getInt(offset + 16), // after_melanin
            cursor.getInt(offset + 17), // before_fair
            cursor.getInt(offset + 18), // after_fair
            cursor.getDouble(offset + 19), // before_vision
            cursor.getDouble(offset + 20), // after_vision
            cursor.getInt(offset + 21), // before_fatigue
            cursor.getInt(offset + 22), // after_fatigue
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23) // date
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DeviceDataBean entity, int offset) {
        // Overwrites every field of an existing entity from the current row, in the same order and
        // with the same null handling as the constructor-based readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMac(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setBefore_water(cursor.getInt(offset + 3));
        entity.setAfter_water(cursor.getInt(offset + 4));
        entity.setBefore_elasticity(cursor.getInt(offset + 5));
        entity.setAfter_elasticity(cursor.getInt(offset + 6));
        entity.setBefore_oil(cursor.getInt(offset + 7));
        entity.setAfter_oil(cursor.getInt(offset + 8));
        entity.setBefore_soft(cursor.getInt(offset + 9));
        entity.setAfter_soft(cursor.getInt(offset + 10));
        entity.setBefore_tight(cursor.getInt(offset + 11));
        entity.setAfter_tight(cursor.getInt(offset + 12));
        entity.setBefore_calories(cursor.getInt(offset + 13));
        entity.setAfter_calories(cursor.getInt(offset + 14));
        entity.setBefore_melanin(cursor.getInt(offset + 15));
        entity.setAfter_melanin(cursor.getInt(offset + 16));
        entity.setBefore_fair(cursor.getInt(offset + 17));
        entity.setAfter_fair(cursor.getInt(offset + 18));
        entity.setBefore_vision(cursor.getDouble(offset + 19));
        entity.setAfter_vision(cursor.getDouble(offset + 20));
        entity.setBefore_fatigue(cursor.getInt(offset + 21));
        entity.setAfter_fatigue(cursor.getInt(offset + 22));
        entity.setDate(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DeviceDataBean entity, long rowId) {
        // Copies the rowid SQLite assigned on insert into the entity and returns it as the key, so
        // an entity inserted with a null id afterwards makes hasKey return true.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DeviceDataBean entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DeviceDataBean entity) {
        // Unlike getKey, this dereferences entity directly, so the entity passed in must be
        // non-null.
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
