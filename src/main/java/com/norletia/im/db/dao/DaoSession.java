/*
 * Holds one DAO per entity type for a single database and identity-scope choice. The constructor
 * copies each DaoConfig from the master's shared map before attaching an identity scope, so entity
 * caches belong to this session alone. It then builds the DAOs on those copies and registers each
 * under its entity class, so session calls given an entity reach the matching DAO.
 */
package com.norletia.im.db.dao;

import com.norletia.im.core.message.conversation.ABCConversation;
import com.norletia.im.core.message.system.ABCCustomerMessage;
import com.norletia.im.core.message.system.ABCMessage;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig messageConfig;
    private final DaoConfig customerMessageConfig;
    private final DaoConfig conversationConfig;

    private final ABCMessageDao messageDao;
    private final ABCCustomerMessageDao customerMessageDao;
    private final ABCConversationDao conversationDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning matters: calling initIdentityScope on the master's config would make every
        // session share one cache.
        messageConfig = daoConfigMap.get(ABCMessageDao.class).clone();
        messageConfig.initIdentityScope(type);

        customerMessageConfig = daoConfigMap.get(ABCCustomerMessageDao.class).clone();
        customerMessageConfig.initIdentityScope(type);

        conversationConfig = daoConfigMap.get(ABCConversationDao.class).clone();
        conversationConfig.initIdentityScope(type);

        // DAOs are created only after every config has its scope, since each DAO keeps the config
        // it is given.
        messageDao = new ABCMessageDao(messageConfig, this);
        customerMessageDao = new ABCCustomerMessageDao(customerMessageConfig, this);
        conversationDao = new ABCConversationDao(conversationConfig, this);

        registerDao(ABCMessage.class, messageDao);
        registerDao(ABCCustomerMessage.class, customerMessageDao);
        registerDao(ABCConversation.class, conversationDao);
    }
    
    /**
     * Empties the entity caches of all three DAOs, so the next load reads from the database again,
     * for example after rows were changed outside these DAOs.
     */
    public void clearIdentityScopes() {
        messageConfig.clearIdentityScope();
        customerMessageConfig.clearIdentityScope();
        conversationConfig.clearIdentityScope();
    }

    public ABCMessageDao getMessageDao() {
        return messageDao;
    }

    public ABCCustomerMessageDao getCustomerMessageDao() {
        return customerMessageDao;
    }

    public ABCConversationDao getConversationDao() {
        return conversationDao;
    }

}
