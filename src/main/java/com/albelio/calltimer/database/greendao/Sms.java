/*
 * Holds one message row: an id, which stays null until SmsDao inserts the row and writes the
 * generated key back, and a date.
 */
package com.albelio.calltimer.database.greendao;

import java.util.Date;

/**
 * Entity mapped by SmsDao: a stored message, ordered by its date.
 */
public class Sms {

    private Long id;

    private Date date;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
