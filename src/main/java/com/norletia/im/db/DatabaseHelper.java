/*
 * Opens the greenDAO database and migrates it when the schema version rises. The IM client's
 * onUpgradeDb is called before the migration and its onUpgradeEnd after it, and both run on the
 * same call path. The migration covers the message, conversation and customer-message tables.
 */
package com.norletia.im.db;

import android.content.Context;

import com.norletia.im.core.im.ABCIMClient;
import com.norletia.im.db.dao.ABCConversationDao;
import com.norletia.im.db.dao.ABCCustomerMessageDao;
import com.norletia.im.db.dao.ABCMessageDao;
import com.norletia.im.db.dao.DaoMaster;
import com.github.yuweiguocn.library.greendao.MigrationHelper;

import org.norletia.common.util.util.ALog;
import org.greenrobot.greendao.database.Database;

public class DatabaseHelper extends DaoMaster.CreateOpenHelper {

    public DatabaseHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        ALog.d("zc",oldVersion,newVersion);
        // Work happens only on a real version increase; an equal or lower version leaves the
        // tables untouched.
        if (oldVersion < newVersion) {
            ABCIMClient.getInstance().onUpgradeDb();
            MigrationHelper.DEBUG = true;
            // MigrationHelper drops and recreates every table through the listener's callbacks. It
            // restores rows only for the three DAO classes listed after the listener.
            MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
                @Override
                public void onCreateAllTables(Database db, boolean ifNotExists) {
                    DaoMaster.createAllTables(db, ifNotExists);
                }

                @Override
                public void onDropAllTables(Database db, boolean ifExists) {
                    DaoMaster.dropAllTables(db, ifExists);
                }
            }, ABCMessageDao.class,ABCConversationDao.class,ABCCustomerMessageDao.class);

            ABCIMClient.getInstance().onUpgradeEnd();
        }
    }
}
