/*
 * Plain greenDAO entity for one saved entry tied to a phone number, with a name, a duration, an
 * alarm time and four flags. Every field is a boxed type, so any of them may be null, and
 * CutRecallRepository stores, finds and updates these entries by their number.
 */
package com.albelio.calltimer.database.greendao;

public class CutRecall {

    /**
     * Primary key; null for a new entity, and CutRecallRepository.insert copies it from an
     * existing row with the same number before updating.
     */
    private Long id;

    /**
     * Stored exactly as given, and the exact-match lookups in CutRecallRepository compare this
     * text, so the same number written another way counts as a different entry.
     */
    private String number;

    private String name;

    private Long duration;

    private Long alarmTime;

    private Boolean callBack;

    private Boolean freeCall;

    private Boolean freeSms;

    private Boolean isNumber;

    /**
     * Leaves every field null.
     */
    public CutRecall() {
    }

    public CutRecall(Long id) {
        this.id = id;
    }

    /**
     * Sets every column in declaration order; pass null for id to let the database assign one on
     * insert.
     */
    public CutRecall(Long id, String number, String name, Long duration, Long alarmTime, Boolean callBack, Boolean freeCall, Boolean freeSms, Boolean isNumber) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.duration = duration;
        this.alarmTime = alarmTime;
        this.callBack = callBack;
        this.freeCall = freeCall;
        this.freeSms = freeSms;
        this.isNumber = isNumber;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return this.number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getDuration() {
        return this.duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Long getAlarmTime() {
        return this.alarmTime;
    }

    public void setAlarmTime(Long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public Boolean getCallBack() {
        return this.callBack;
    }

    public void setCallBack(Boolean callBack) {
        this.callBack = callBack;
    }

    public Boolean getFreeCall() {
        return this.freeCall;
    }

    public void setFreeCall(Boolean freeCall) {
        this.freeCall = freeCall;
    }

    public Boolean getFreeSms() {
        return this.freeSms;
    }

    public void setFreeSms(Boolean freeSms) {
        this.freeSms = freeSms;
    }

    public Boolean getIsNumber() {
        return this.isNumber;
    }

    public void setIsNumber(Boolean isNumber) {
        this.isNumber = isNumber;
    }

}
