/*
 * Thin layer over the shared Sms DAO. It lists every message, either unsorted or newest first by
 * date, and inserts, updates, counts and batch-deletes messages. It gets its session through
 * CallTimerApplication.context, so it can only be built after the application's onCreate has set
 * that field.
 */
package com.albelio.calltimer.database.respository;

import android.util.Log;

import com.albelio.calltimer.CallTimerApplication;
import com.albelio.calltimer.database.greendao.DaoSession;
import com.albelio.calltimer.database.greendao.Sms;
import com.albelio.calltimer.database.greendao.SmsDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class SmsRepository {


    DaoSession daoSession;
    SmsDao dao;

    public SmsRepository() {
        daoSession = CallTimerApplication.getDaoSession(CallTimerApplication.context);
        dao = daoSession.getSmsDao();
    }

    public List<Sms> getAll() {
        return dao.loadAll();
    }

    public List<Sms> getAllDescend() {
        QueryBuilder<Sms> qb = dao.queryBuilder();
        // Sorted in the query itself on the Date column, descending, so the newest message comes
        // first.
        return qb.orderDesc(SmsDao.Properties.Date).list();
    }

    /**
     * Returns the row id the database assigns to the new message.
     */
    public long insert(Sms entity) {
        Log.d("TEST", "Sms insert");
        return dao.insert(entity);
    }

    public void update(Sms entity) {
        Log.d("TEST", "Sms update");
        dao.update(entity);
    }

    public long count() {
        return dao.count();
    }
    
    /**
     * Deletes the given messages in one transaction, so either all are removed or none are.
     */
    public void deleteAll(List<Sms> lSms) {
        Log.d("TEST", "Sms delete all");
        dao.deleteInTx(lSms);
    }

}
