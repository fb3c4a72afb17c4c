/*
 * Wraps the shared CutRecall DAO with lookups by phone number. Existence, id and deletion use
 * exact matches, while getByNumber uses a suffix match. insert updates the existing row rather
 * than adding a second one for the same number. Every instance takes the process-wide session from
 * CallTimerApplication.
 */
package com.albelio.calltimer.database.respository;

import android.content.Context;

import com.albelio.calltimer.CallTimerApplication;
import com.albelio.calltimer.database.greendao.CutRecall;
import com.albelio.calltimer.database.greendao.CutRecallDao;
import com.albelio.calltimer.database.greendao.DaoSession;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class CutRecallRepository {


    DaoSession daoSession;
    CutRecallDao dao;

    public CutRecallRepository(Context context) {
        daoSession = CallTimerApplication.getDaoSession(context);
        dao = daoSession.getCutRecallDao();
    }

    public int count() {
        return (int) dao.count();
    }

    /**
     * The returned lazy list loads rows from its open cursor on demand, so the cursor stays open
     * until the list is closed.
     */
    public List<CutRecall> getAll() {
        QueryBuilder<CutRecall> qb = dao.queryBuilder();
        return qb.listLazy();
    }

    public void insertAll(List<CutRecall> entities) {
        dao.insertInTx(entities);
    }

    /**
     * Exact text match, so a number counts as existing only when it is stored in the same form.
     */
    public boolean exist(CutRecall entity) {
        QueryBuilder<CutRecall> qb = dao.queryBuilder();
        CutRecall previous = qb.where(CutRecallDao.Properties.Number.eq(entity.getNumber())).limit(1).unique();

        return previous != null;
    }

    /**
     * Checks for an existing row by exact number. update matches by primary key, so an entity
     * without id takes that row's id.
     */
    public void insert(CutRecall entity) {
        if (exist(entity)) {
            if (entity.getId() == null)
                entity.setId(getIdCutRecall(entity.getNumber()));
            dao.update(entity);
        } else
            dao.insert(entity);
    }

    public CutRecall getByNumber(String num)
    {
        // Suffix match, so "12345678" finds "5512345678". With several matches the first one is
        // returned, and '%' or '_' in num act as wildcards.
        return dao.queryBuilder().where(CutRecallDao.Properties.Number.like("%"+num)).limit(1).unique();
    }

    public CutRecall getNumberCutRecall(String numero)
    {
        return getByNumber(numero);
    }

    /**
     * Returns the id of the first exact match, or null when nothing matches.
     */
    public Long getIdCutRecall(String numero)
    {
        Long id = null;
        List<CutRecall> lCutRecall = dao.queryBuilder().where(CutRecallDao.Properties.Number.eq(numero)).list();
        if(lCutRecall.size() > 0)
            id = lCutRecall.get(0).getId();
        return id;
    }

    /**
     * Deletes only the first exact match and returns whether one was found; any other rows with
     * the same number remain.
     */
    public boolean removeCutRecall(String numero)
    {
        boolean removido = false;
        List<CutRecall> lCutRecall = dao.queryBuilder().where(CutRecallDao.Properties.Number.eq(numero)).list();
        if(lCutRecall.size() > 0){
            dao.delete(lCutRecall.get(0));
            removido = true;
        }
        return removido;
    }

}
