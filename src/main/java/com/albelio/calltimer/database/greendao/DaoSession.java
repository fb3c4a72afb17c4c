/*
 * greenDAO session holding one DAO for CutRecall and one for Sms. Each DAO is built from a private
 * clone of its config, so its identity cache belongs to this session alone. The constructor needs
 * both DAO classes in the config map, and it registers each DAO under its entity class so that
 * generic session calls can find it.
 */
package com.albelio.calltimer.database.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig cutRecallDaoConfig;
    private final DaoConfig smsDaoConfig;

    private final CutRecallDao cutRecallDao;
    private final SmsDao smsDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        cutRecallDaoConfig = daoConfigMap.get(CutRecallDao.class).clone();
        cutRecallDaoConfig.initIdentityScope(type);

        smsDaoConfig = daoConfigMap.get(SmsDao.class).clone();
        smsDaoConfig.initIdentityScope(type);

        cutRecallDao = new CutRecallDao(cutRecallDaoConfig, this);
        smsDao = new SmsDao(smsDaoConfig, this);

        registerDao(CutRecall.class, cutRecallDao);
        registerDao(Sms.class, smsDao);
    }
    
    /**
     * Empties both identity caches, so later loads build fresh objects from the database instead
     * of returning cached instances.
     */
    public void clear() {
        cutRecallDaoConfig.getIdentityScope().clear();
        smsDaoConfig.getIdentityScope().clear();
    }

    public CutRecallDao getCutRecallDao() {
        return cutRecallDao;
    }

    public SmsDao getSmsDao() {
        return smsDao;
    }

}
