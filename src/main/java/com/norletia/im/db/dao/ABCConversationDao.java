/*
 * Maps ABCConversation objects to rows of the ABCCONVERSATION table for greenDAO. It creates and
 * drops the table, binds an entity's fields to statement parameters for inserts and updates, and
 * rebuilds entities from cursor rows. Column order is fixed by the Properties ordinals. The CREATE
 * TABLE statement, the bind indexes (ordinal plus one) and the cursor reads (offset plus ordinal)
 * all follow that order. The primary key is the entity's own string id, not a generated row id.
 * Mention lists and conversation types pass through converter instances when written and read.
 */
package com.norletia.im.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.norletia.im.core.message.conversation.ABCConversation;
import com.norletia.im.core.message.system.ConversationType;
import com.norletia.im.mo.LongListConvert;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ABCConversationDao extends AbstractDao<ABCConversation, String> {

    public static final String TABLENAME = "ABCCONVERSATION";

    /**
     * Each ordinal is a column position, and the fourth argument marks id as the primary key.
     * Adding or moving a column means changing the ordinals, createTable, both bindValues methods
     * and both readEntity methods together.
     */
    public static class Properties {
        public final static Property id = new Property(0, String.class, "id", true, "ID");
        public final static Property conversationId = new Property(1, String.class, "conversationId", false, "CONVERSATION_ID");
        public final static Property messageId = new Property(2, long.class, "messageId", false, "MESSAGE_ID");
        public final static Property portraitUrl = new Property(3, String.class, "portraitUrl", false, "PORTRAIT_URL");
        public final static Property conversationTitle = new Property(4, String.class, "conversationTitle", false, "CONVERSATION_TITLE");
        public final static Property time = new Property(5, long.class, "time", false, "TIME");
        public final static Property senderUserId = new Property(6, String.class, "senderUserId", false, "SENDER_USER_ID");
        public final static Property senderUserName = new Property(7, String.class, "senderUserName", false, "SENDER_USER_NAME");
        public final static Property isTop = new Property(8, boolean.class, "isTop", false, "IS_TOP");
        public final static Property mentioneds = new Property(9, String.class, "mentioneds", false, "MENTIONEDS");
        public final static Property extra = new Property(10, String.class, "extra", false, "EXTRA");
        public final static Property target = new Property(11, String.class, "target", false, "TARGET");
        public final static Property status = new Property(12, int.class, "status", false, "STATUS");
        public final static Property conversationType = new Property(13, Integer.class, "conversationType", false, "CONVERSATION_TYPE");
    }

    /**
     * Turns the list of mentioned ids into a single TEXT column value and back again.
     */
    private final LongListConvert mentionedsConverter = new LongListConvert();
    /**
     * Stores the conversation type as an integer in CONVERSATION_TYPE and maps it back on read.
     */
    private final ConversationType.ABCConversationTypeConvert conversationTypeConverter = new ConversationType.ABCConversationTypeConvert();

    public ABCConversationDao(DaoConfig config) {
        super(config);
    }

    public ABCConversationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is and no error is raised.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Primitive properties get NOT NULL columns. Object properties, including the Integer
        // conversation type, may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"ABCCONVERSATION\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"CONVERSATION_ID\" TEXT," + // 1: conversationId
                "\"MESSAGE_ID\" INTEGER NOT NULL ," + // 2: messageId
                "\"PORTRAIT_URL\" TEXT," + // 3: portraitUrl
                "\"CONVERSATION_TITLE\" TEXT," + // 4: conversationTitle
                "\"TIME\" INTEGER NOT NULL ," + // 5: time
                "\"SENDER_USER_ID\" TEXT," + // 6: senderUserId
                "\"SENDER_USER_NAME\" TEXT," + // 7: senderUserName
                "\"IS_TOP\" INTEGER NOT NULL ," + // 8: isTop
                "\"MENTIONEDS\" TEXT," + // 9: mentioneds
                "\"EXTRA\" TEXT," + // 10: extra
                "\"TARGET\" TEXT," + // 11: target
                "\"STATUS\" INTEGER NOT NULL ," + // 12: status
                "\"CONVERSATION_TYPE\" INTEGER);"); // 13: conversationType
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, no error is raised when the table is already absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ABCCONVERSATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ABCConversation entity) {
        // Clearing comes first because null fields are skipped rather than bound. Without it, a
        // reused statement would keep the previous entity's value at that index; once cleared, an
        // unbound parameter is SQL NULL.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, so property ordinal 0 binds at index 1 and ordinal 13
            // binds at 14.
            stmt.bindString(1, id);
        }

        String conversationId = entity.getConversationId();
        if (conversationId != null) {
            stmt.bindString(2, conversationId);
        }
        stmt.bindLong(3, entity.getMessageId());

        String portraitUrl = entity.getPortraitUrl();
        if (portraitUrl != null) {
            stmt.bindString(4, portraitUrl);
        }

        String conversationTitle = entity.getConversationTitle();
        if (conversationTitle != null) {
            stmt.bindString(5, conversationTitle);
        }
        stmt.bindLong(6, entity.getTime());

        String senderUserId = entity.getSenderUserId();
        if (senderUserId != null) {
            stmt.bindString(7, senderUserId);
        }

        String senderUserName = entity.getSenderUserName();
        if (senderUserName != null) {
            stmt.bindString(8, senderUserName);
        }
        // Booleans are stored as 1 or 0, and readEntity treats any nonzero value as true.
        stmt.bindLong(9, entity.getIsTop() ? 1L : 0L);

        List<Long> mentioneds = entity.getMentioneds();
        if (mentioneds != null) {
            // The converter's string form is stored. A null list leaves the column NULL, while an
            // empty list still goes through the converter.
            stmt.bindString(10, mentionedsConverter.convertToDatabaseValue(mentioneds));
        }

        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(11, extra);
        }

        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(12, target);
        }
        // intValue() is called on getStatus(), so a null status throws here. A non-null value
        // fills the NOT NULL STATUS column.
        stmt.bindLong(13, entity.getStatus().intValue());

        ConversationType conversationType = entity.getConversationType();
        if (conversationType != null) {
            // The converter's integer for the type is stored; a null type leaves CONVERSATION_TYPE
            // as NULL.
            stmt.bindLong(14, conversationTypeConverter.convertToDatabaseValue(conversationType));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ABCConversation entity) {
        // Binds the same values at the same indexes as the DatabaseStatement overload, but on an
        // Android SQLiteStatement. The two overloads must be kept identical.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String conversationId = entity.getConversationId();
        if (conversationId != null) {
            stmt.bindString(2, conversationId);
        }
        stmt.bindLong(3, entity.getMessageId());

        String portraitUrl = entity.getPortraitUrl();
        if (portraitUrl != null) {
            stmt.bindString(4, portraitUrl);
        }

        String conversationTitle = entity.getConversationTitle();
        if (conversationTitle != null) {
            stmt.bindString(5, conversationTitle);
        }
        stmt.bindLong(6, entity.getTime());

        String senderUserId = entity.getSenderUserId();
        if (senderUserId != null) {
            stmt.bindString(7, senderUserId);
        }

        String senderUserName = entity.getSenderUserName();
        if (senderUserName != null) {
            stmt.bindString(8, senderUserName);
        }
        stmt.bindLong(9, entity.getIsTop() ? 1L : 0L);

        List<Long> mentioneds = entity.getMentioneds();
        if (mentioneds != null) {
            stmt.bindString(10, mentionedsConverter.convertToDatabaseValue(mentioneds));
        }

        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(11, extra);
        }

        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(12, target);
        }
        stmt.bindLong(13, entity.getStatus().intValue());

        ConversationType conversationType = entity.getConversationType();
        if (conversationType != null) {
            stmt.bindLong(14, conversationTypeConverter.convertToDatabaseValue(conversationType));
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset shifts every column index, so column n is read at offset + n. The key is column
        // 0, and a NULL value there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public ABCConversation readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which has to match the property
        // ordinals. Nullable columns become null when NULL, and NOT NULL numeric columns are read
        // directly.
        ABCConversation entity = new ABCConversation( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // conversationId
                cursor.getLong(offset + 2), // messageId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // portraitUrl
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // conversationTitle
                cursor.getLong(offset + 5), // time
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // senderUserId
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // senderUserName
                cursor.getShort(offset + 8) != 0, // isTop
                cursor.isNull(offset + 9) ? null : mentionedsConverter.convertToEntityProperty(cursor.getString(offset + 9)), // mentioneds
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // extra
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // target
                cursor.getInt(offset + 12), // status
                cursor.isNull(offset + 13) ? null : conversationTypeConverter.convertToEntityProperty(cursor.getInt(offset + 13)) // conversationType
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ABCConversation entity, int offset) {
        // Refills an existing entity in place, using the same offsets and null handling as the
        // overload that constructs a new entity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setConversationId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMessageId(cursor.getLong(offset + 2));
        entity.setPortraitUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setConversationTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTime(cursor.getLong(offset + 5));
        entity.setSenderUserId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSenderUserName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // Any nonzero value reads as true, which matches the 1 or 0 written by bindValues.
        entity.setIsTop(cursor.getShort(offset + 8) != 0);
        entity.setMentioneds(cursor.isNull(offset + 9) ? null : mentionedsConverter.convertToEntityProperty(cursor.getString(offset + 9)));
        entity.setExtra(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTarget(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setStatus(cursor.getInt(offset + 12));
        // A NULL column yields a null type; otherwise the stored integer goes through the
        // converter.
        entity.setConversationType(cursor.isNull(offset + 13) ? null : conversationTypeConverter.convertToEntityProperty(cursor.getInt(offset + 13)));
    }

    @Override
    protected final String updateKeyAfterInsert(ABCConversation entity, long rowId) {
        // The key is the entity's own string id, so the SQLite row id from the insert is not used.
        return entity.getId();
    }

    @Override
    public String getKey(ABCConversation entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(ABCConversation entity) {
        // Unlike getKey, this dereferences entity, so the argument must be non-null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO refresh loaded entities in place through the three-argument
        // readEntity.
        return true;
    }

}
