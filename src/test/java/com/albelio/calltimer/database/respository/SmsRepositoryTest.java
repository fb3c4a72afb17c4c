/*
 * Runs SmsRepository against a real greenDAO session in Robolectric. One sequence covers insert,
 * count, update, descending date order and bulk delete, and each assertion depends on the earlier
 * steps.
 */
package com.albelio.calltimer.database.respository;

import static org.junit.Assert.assertEquals;

import com.albelio.calltimer.CallTimerApplication;
import com.albelio.calltimer.database.greendao.Sms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmsRepositoryTest {

    private static Sms sms(long date) {
        Sms sms = new Sms();
        sms.setDate(new Date(date));
        return sms;
    }

    @Test
    public void storesUpdatesListsNewestFirstAndDeletes() {
        CallTimerApplication.initGreenDaoSession(RuntimeEnvironment.getApplication());
        SmsRepository repository = new SmsRepository();
        // insert returns the new row id, which is kept to check the order of getAll later.
        long first = repository.insert(sms(1000));
        Sms second = sms(3000);
        repository.insert(second);
        repository.insert(sms(2000));
        assertEquals(3, repository.count());

        // second got its id from insert, so update rewrites that row, moving it from newest (3000)
        // to oldest (500).
        second.setDate(new Date(500));
        repository.update(second);
        List<Sms> newestFirst = repository.getAllDescend();
        assertEquals(2000, newestFirst.get(0).getDate().getTime());
        assertEquals(1000, newestFirst.get(1).getDate().getTime());
        assertEquals(500, newestFirst.get(2).getDate().getTime());
        assertEquals(first, (long) repository.getAll().get(0).getId());

        repository.deleteAll(repository.getAll());
        assertEquals(0, repository.count());
    }
}
