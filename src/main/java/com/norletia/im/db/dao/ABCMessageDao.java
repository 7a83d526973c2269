/*
 * Maps ABCMessage objects to rows of the ABCMESSAGE table for greenDAO, in the column order set by
 * the Properties ordinals. Unlike the customer message table, most columns may be NULL: each
 * nullable field is bound only when non-null and read back as null when its column is NULL. The
 * key messageId is a boxed Long, so a message with no id leaves _id unbound, SQLite assigns one,
 * and updateKeyAfterInsert stores it in the entity. Send status and conversation type pass through
 * the two converter fields, which turn those values into integers on write and back on read.
 */
package com.norletia.im.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.norletia.im.core.message.system.ABCMessage;
import com.norletia.im.core.message.system.ConversationType;
import com.norletia.im.core.message.type.ABCSendStatus;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ABCMessageDao extends AbstractDao<ABCMessage, Long> {

    public static final String TABLENAME = "ABCMESSAGE";

    /**
     * Properties of entity ABCMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The Java field is messageId but the column is _id; queries built from this Property use
         * the column name.
         */
        public final static Property Id = new Property(0, Long.class, "messageId", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Sender = new Property(2, String.class, "sender", false, "SENDER");
        public final static Property Receiver = new Property(3, String.class, "receiver", false, "RECEIVER");
        public final static Property Timestamp = new Property(4, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property RecTimestamp = new Property(5, long.class, "recTimestamp", false, "REC_TIMESTAMP");
        public final static Property Raw = new Property(6, String.class, "raw", false, "RAW");
        public final static Property ObjName = new Property(7, String.class, "objName", false, "OBJ_NAME");
        public final static Property ConversationId = new Property(8, String.class, "conversationId", false, "CONVERSATION_ID");
        public final static Property IsRead = new Property(9, boolean.class, "isRead", false, "IS_READ");
        public final static Property Flag = new Property(10, int.class, "flag", false, "FLAG");
        public final static Property SelectIndex = new Property(11, String.class, "selectIndex", false, "SELECT_INDEX");
        public final static Property SearchableWord = new Property(12, String.class, "searchableWord", false, "SEARCHABLE_WORD");
        public final static Property Target = new Property(13, String.class, "target", false, "TARGET");
        /**
         * Declared Integer because the column holds the converter's integer, not the entity's send
         * status object.
         */
        public final static Property SendStatus = new Property(14, Integer.class, "sendStatus", false, "SEND_STATUS");
        /**
         * Also stored as the converter's integer; NULL here means the entity's conversationType
         * was null.
         */
        public final static Property ConversationType = new Property(15, Integer.class, "conversationType", false, "CONVERSATION_TYPE");
    }

    /**
     * Each DAO instance keeps its own pair of converters, and the same pair is used for binding
     * and reading, so a stored integer maps back to the value it came from.
     */
    private final ABCSendStatus.ABCSendStatusConvert sendStatusConverter = new ABCSendStatus.ABCSendStatusConvert();
    private final ConversationType.ABCConversationTypeConvert conversationTypeConverter = new ConversationType.ABCConversationTypeConvert();

    public ABCMessageDao(DaoConfig config) {
        super(config);
    }

    public ABCMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Unlike customer_message, _id has no NOT NULL, matching the nullable key; an insert with
        // the key unbound gets an id from SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"ABCMESSAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: messageId
                "\"UUID\" TEXT," + // 1: uuid
                "\"SENDER\" TEXT," + // 2: sender
                "\"RECEIVER\" TEXT," + // 3: receiver
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 4: timestamp
                "\"REC_TIMESTAMP\" INTEGER NOT NULL ," + // 5: recTimestamp
                "\"RAW\" TEXT," + // 6: raw
                "\"OBJ_NAME\" TEXT," + // 7: objName
                "\"CONVERSATION_ID\" TEXT," + // 8: conversationId
                "\"IS_READ\" INTEGER NOT NULL ," + // 9: isRead
                "\"FLAG\" INTEGER NOT NULL ," + // 10: flag
                "\"SELECT_INDEX\" TEXT," + // 11: selectIndex
                "\"SEARCHABLE_WORD\" TEXT," + // 12: searchableWord
                "\"TARGET\" TEXT," + // 13: target
                "\"SEND_STATUS\" INTEGER," + // 14: sendStatus
                "\"CONVERSATION_TYPE\" INTEGER);"); // 15: conversationType
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_ABCMESSAGE__id ON \"ABCMESSAGE\"" +
                " (\"_id\" ASC);");
        // Lets queries that filter on read state use the index instead of scanning the whole
        // table.
        db.execSQL("CREATE INDEX " + constraint + "IDX_ABCMESSAGE_IS_READ ON \"ABCMESSAGE\"" +
                " (\"IS_READ\" ASC);");
        // Composite index on SELECT_INDEX then TIMESTAMP descending, so rows for one selectIndex
        // value can be taken newest first straight from the index, for example the latest messages
        // for that value.
        db.execSQL("CREATE INDEX " + constraint + "SELECT_INDEX ON \"ABCMESSAGE\"" +
                " (\"SELECT_INDEX\" ASC,\"TIMESTAMP\" DESC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // SQLite removes the three indexes created above together with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ABCMESSAGE\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ABCMessage entity) {
        // Clears old values first so that every null field below ends up as NULL rather than a
        // value left from an earlier entity on a reused statement.
        stmt.clearBindings();

        Long messageId = entity.getMessageId();
        // A null messageId leaves parameter 1 NULL, so SQLite picks the row id; with AUTOINCREMENT
        // it is larger than any id the table has used.
        if (messageId != null) {
            stmt.bindLong(1, messageId);
        }

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }

        String sender = entity.getSender();
        if (sender != null) {
            stmt.bindString(3, sender);
        }

        String receiver = entity.getReceiver();
        if (receiver != null) {
            stmt.bindString(4, receiver);
        }
        // The two timestamps are primitives and always bound, matching their NOT NULL columns.
        stmt.bindLong(5, entity.getTimestamp());
        stmt.bindLong(6, entity.getRecTimestamp());

        String raw = entity.getRaw();
        if (raw != null) {
            stmt.bindString(7, raw);
        }

        String objName = entity.getObjName();
        if (objName != null) {
            stmt.bindString(8, objName);
        }

        String conversationId = entity.getConversationId();
        if (conversationId != null) {
            stmt.bindString(9, conversationId);
        }
        // true is stored as 1 and false as 0; the readers accept any non-zero value as true.
        stmt.bindLong(10, entity.getIsRead() ? 1L: 0L);
        stmt.bindLong(11, entity.getFlag());

        String selectIndex = entity.getSelectIndex();
        if (selectIndex != null) {
            stmt.bindString(12, selectIndex);
        }

        String searchableWord = entity.getSearchableWord();
        if (searchableWord != null) {
            stmt.bindString(13, searchableWord);
        }

        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(14, target);
        }

        ABCSendStatus sendStatus = entity.getSendStatus();
        // The converter is called only for a non-null status; a null status leaves column 15 as
        // NULL.
        if (sendStatus != null) {
            stmt.bindLong(15, sendStatusConverter.convertToDatabaseValue(sendStatus));
        }

        ConversationType conversationType = entity.getConversationType();
        if (conversationType != null) {
            stmt.bindLong(16, conversationTypeConverter.convertToDatabaseValue(conversationType));
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ABCMessage entity) {
        // Mirrors the DatabaseStatement variant for a plain Android SQLiteStatement; any change to
        // one must be made to the other.
        stmt.clearBindings();

        Long messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindLong(1, messageId);
        }

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }

        String sender = entity.getSender();
        if (sender != null) {
            stmt.bindString(3, sender);
        }

        String receiver = entity.getReceiver();
        if (receiver != null) {
            stmt.bindString(4, receiver);
        }
        stmt.bindLong(5, entity.getTimestamp());
        stmt.bindLong(6, entity.getRecTimestamp());

        String raw = entity.getRaw();
        if (raw != null) {
            stmt.bindString(7, raw);
        }

        String objName = entity.getObjName();
        if (objName != null) {
            stmt.bindString(8, objName);
        }

        String conversationId = entity.getConversationId();
        if (conversationId != null) {
            stmt.bindString(9, conversationId);
        }
        stmt.bindLong(10, entity.getIsRead() ? 1L: 0L);
        stmt.bindLong(11, entity.getFlag());

        String selectIndex = entity.getSelectIndex();
        if (selectIndex != null) {
            stmt.bindString(12, selectIndex);
        }

        String searchableWord = entity.getSearchableWord();
        if (searchableWord != null) {
            stmt.bindString(13, searchableWord);
        }

        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(14, target);
        }

        ABCSendStatus sendStatus = entity.getSendStatus();
        if (sendStatus != null) {
            stmt.bindLong(15, sendStatusConverter.convertToDatabaseValue(sendStatus));
        }

        ConversationType conversationType = entity.getConversationType();
        if (conversationType != null) {
            stmt.bindLong(16, conversationTypeConverter.convertToDatabaseValue(conversationType));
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
        // Returns null when _id is NULL, which matches the nullable key column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public ABCMessage readEntity(Cursor cursor, int offset) {
        return readMessage(cursor,offset);
    }

    public ABCMessage readMessage(Cursor cursor, int offset) {
        // Builds a new object from columns offset+0 to offset+15 in constructor argument order.
        // Nullable columns are checked first: a NULL SEND_STATUS gives a null sendStatus, while a
        // stored integer is read with getInt and passed to convertToEntityProperty.
        ABCMessage entity = new ABCMessage(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // messageId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sender
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // receiver
                cursor.getLong(offset + 4), // timestamp
                cursor.getLong(offset + 5), // recTimestamp
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // raw
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // objName
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // conversationId
                cursor.getShort(offset + 9) != 0, // isRead
                cursor.getInt(offset + 10), // flag
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // selectIndex
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // searchableWord
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // target
                cursor.isNull(offset + 14) ? null : sendStatusConverter.convertToEntityProperty(cursor.getInt(offset + 14)), // sendStatus
                cursor.isNull(offset + 15) ? null : conversationTypeConverter.convertToEntityProperty(cursor.getInt(offset + 15)) // conversationType
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, ABCMessage entity, int offset) {
        fillEntity(cursor,entity,offset);
    }

    public void fillEntity(Cursor cursor, ABCMessage entity, int offset) {
        // Overwrites every field of an existing object, including setting fields to null where the
        // column is NULL.
        entity.setMessageId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSender(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setReceiver(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTimestamp(cursor.getLong(offset + 4));
        entity.setRecTimestamp(cursor.getLong(offset + 5));
        entity.setRaw(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setObjName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setConversationId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIsRead(cursor.getShort(offset + 9) != 0);
        entity.setFlag(cursor.getInt(offset + 10));
        entity.setSelectIndex(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSearchableWord(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setTarget(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        // The NULL check comes first, so the converters only ever receive integers actually stored
        // in the row.
        entity.setSendStatus(cursor.isNull(offset + 14) ? null : sendStatusConverter.convertToEntityProperty(cursor.getInt(offset + 14)));
        entity.setConversationType(cursor.isNull(offset + 15) ? null : conversationTypeConverter.convertToEntityProperty(cursor.getInt(offset + 15)));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(ABCMessage entity, long rowId) {
        // Writes the row id assigned by SQLite into the entity, so a message inserted with a null
        // id gets its key.
        entity.setMessageId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(ABCMessage entity) {
        return keyOf(entity);
    }
    public Long keyOf(ABCMessage entity) {
        // A null entity, or one not yet inserted and without an id, gives a null key.
        return entity != null ? entity.getMessageId() : null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(ABCMessage entity) {
        return hasEntityKey(entity);
    }
    public boolean hasEntityKey(ABCMessage entity) {
        // A message counts as keyed once messageId is set, whether by an insert, a load or the
        // caller; a new message with no id returns false.
        return entity.getMessageId() != null;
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
