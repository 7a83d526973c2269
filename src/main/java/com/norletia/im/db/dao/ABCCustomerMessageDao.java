/*
 * Maps ABCCustomerMessage objects to rows of the customer_message table for greenDAO. The
 * Properties ordinals fix each field's column position: bindValues writes field N into statement
 * parameter N+1, while readCustomerMessage and fillEntity read column offset+N, so the table
 * definition, both binders and both readers must keep the same order. The key is a primitive long
 * that is always bound, and after an insert greenDAO copies the generated row id back into the
 * entity. Only content may be NULL; every other column is declared NOT NULL.
 */
package com.norletia.im.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.norletia.im.core.message.system.ABCCustomerMessage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ABCCustomerMessageDao extends AbstractDao<ABCCustomerMessage, Long> {

    /**
     * The create and drop statements below spell the same name out again as literals, so renaming
     * the table means changing all three places.
     */
    public static final String TABLENAME = "customer_message";

    /**
     * Properties of entity ABCCustomerMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 plus the primary-key flag make this the entity key; the Java field is id while
         * the column is _id.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property CustomerAppId = new Property(1, long.class, "customerAppID", false, "CUSTOMER_APP_ID");
        public final static Property CustomerId = new Property(2, long.class, "customerID", false, "CUSTOMER_ID");
        public final static Property StoreId = new Property(3, long.class, "storeID", false, "STORE_ID");
        public final static Property SellerId = new Property(4, long.class, "sellerID", false, "SELLER_ID");
        /**
         * A boolean field kept in an INTEGER column as 1 for true and 0 for false.
         */
        public final static Property IsSupport = new Property(5, boolean.class, "isSupport", false, "IS_SUPPORT");
        /**
         * An int field; bindValues widens it to long when binding and the readers read it back
         * with getInt.
         */
        public final static Property Timestamp = new Property(6, int.class, "timestamp", false, "TIMESTAMP");
        public final static Property Flags = new Property(7, int.class, "flags", false, "FLAGS");
        public final static Property Content = new Property(8, String.class, "content", false, "CONTENT");
    }


    public ABCCustomerMessageDao(DaoConfig config) {
        super(config);
    }

    public ABCCustomerMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false SQLite raises an error for an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"customer_message\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," + // 0: id
                "\"CUSTOMER_APP_ID\" INTEGER NOT NULL ," + // 1: customerAppID
                "\"CUSTOMER_ID\" INTEGER NOT NULL ," + // 2: customerID
                "\"STORE_ID\" INTEGER NOT NULL ," + // 3: storeID
                "\"SELLER_ID\" INTEGER NOT NULL ," + // 4: sellerID
                "\"IS_SUPPORT\" INTEGER NOT NULL ," + // 5: isSupport
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 6: timestamp
                "\"FLAGS\" INTEGER NOT NULL ," + // 7: flags
                "\"CONTENT\" TEXT);"); // 8: content
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes SQLite raise an error
        // instead of doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"customer_message\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ABCCustomerMessage entity) {
        // Resets every parameter to NULL first, so that if the statement is reused, a null content
        // cannot keep the previous entity's text in parameter 9.
        stmt.clearBindings();
        // Bound unconditionally because getId returns a primitive and the entity always supplies
        // some value for the key.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getCustomerAppID());
        stmt.bindLong(3, entity.getCustomerID());
        stmt.bindLong(4, entity.getStoreID());
        stmt.bindLong(5, entity.getSellerID());
        // Writes true as 1 and false as 0; the readers turn any non-zero value back into true.
        stmt.bindLong(6, entity.getIsSupport() ? 1L: 0L);
        stmt.bindLong(7, entity.getTimestamp());
        stmt.bindLong(8, entity.getFlags());

        String content = entity.getContent();
        // A null content leaves parameter 9 unbound, which SQLite treats as NULL, matching the
        // only nullable column.
        if (content != null) {
            stmt.bindString(9, content);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ABCCustomerMessage entity) {
        // Same bindings as the DatabaseStatement variant, for a plain Android SQLiteStatement; the
        // two must change together or rows would differ by statement type.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getCustomerAppID());
        stmt.bindLong(3, entity.getCustomerID());
        stmt.bindLong(4, entity.getStoreID());
        stmt.bindLong(5, entity.getSellerID());
        stmt.bindLong(6, entity.getIsSupport() ? 1L: 0L);
        stmt.bindLong(7, entity.getTimestamp());
        stmt.bindLong(8, entity.getFlags());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(9, content);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return readKeyValue(cursor,offset);
    }

    public Long readKeyValue(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row: 0 for a plain query, or
        // for example 5 when five other columns come first, putting _id at column 5. No null check
        // is made here because _id is NOT NULL.
        return cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public ABCCustomerMessage readEntity(Cursor cursor, int offset) {
        return readCustomerMessage(cursor,offset);
    }

    public ABCCustomerMessage readCustomerMessage(Cursor cursor, int offset) {
        // Builds a new object from columns offset+0 to offset+8 in constructor argument order;
        // isSupport is true for any non-zero stored value and content is null when its column is
        // NULL.
        ABCCustomerMessage entity = new ABCCustomerMessage(
                cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // customerAppID
                cursor.getLong(offset + 2), // customerID
                cursor.getLong(offset + 3), // storeID
                cursor.getLong(offset + 4), // sellerID
                cursor.getShort(offset + 5) != 0, // isSupport
                cursor.getInt(offset + 6), // timestamp
                cursor.getInt(offset + 7), // flags
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // content
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, ABCCustomerMessage entity, int offset) {
        fillEntity(cursor,entity,offset);
    }

    public void fillEntity(Cursor cursor, ABCCustomerMessage entity, int offset) {
        // Overwrites every field of an existing object in place, including setting content to null
        // when the column is NULL.
        entity.setId(cursor.getLong(offset + 0));
        entity.setCustomerAppID(cursor.getLong(offset + 1));
        entity.setCustomerID(cursor.getLong(offset + 2));
        entity.setStoreID(cursor.getLong(offset + 3));
        entity.setSellerID(cursor.getLong(offset + 4));
        entity.setIsSupport(cursor.getShort(offset + 5) != 0);
        entity.setTimestamp(cursor.getInt(offset + 6));
        entity.setFlags(cursor.getInt(offset + 7));
        entity.setContent(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(ABCCustomerMessage entity, long rowId) {
        // Stores the row id SQLite returned for the insert in the entity and also returns it as
        // the key.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(ABCCustomerMessage entity) {
        return keyOf(entity);
    }
    public Long keyOf(ABCCustomerMessage entity) {
        // A null entity gives a null key instead of an exception; any other entity always yields a
        // boxed value.
        return entity != null ? entity.getId() : null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(ABCCustomerMessage entity) {
        return hasEntityKey(entity);
    }
    public boolean hasEntityKey(ABCCustomerMessage entity) {
        // Every call throws, so hasKey cannot be used with this DAO to tell whether an entity
        // already has a key.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO write values such as the generated key back into entity
        // objects it is given.
        return true;
    }

}
