/*
 * Holds one decoded tag as mutable fields with plain getters and setters and no checks. Where a
 * value exists both as hex text and as raw bytes, the parser fills both. A field with no data in
 * the record keeps its default, which is null for strings.
 */
package com.rscja.deviceapi.entity;

/**
 * One decoded UHF tag, as the reader listed it.
 */
public class UHFTAGInfo {

    /**
     * Taken from the payload's first two bytes read big-endian, so 01 02 gives 258.
     */
    private int index;
    private int remain;
    private long timestamp;
    /**
     * Four hex digits from the record's first two bytes, such as "3000".
     */
    private String pc;
    private String epc;
    private byte[] epcBytes;
    private String tid;
    private byte[] tidBytes;
    private String user;
    private byte[] userBytes;
    /**
     * Decimal text such as "-99.90", or "N/A" when the two raw bytes are out of range, as with
     * FFFF or 0000.
     */
    private String rssi;
    /**
     * Antenna number as decimal text, so byte 02 gives "2"; null when the record has no antenna
     * byte.
     */
    private String ant;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getRemain() {
        return remain;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getPc() {
        return pc;
    }

    public void setPc(String pc) {
        this.pc = pc;
    }

    public String getEPC() {
        return epc;
    }

    public void setEPC(String epc) {
        this.epc = epc;
    }

    public byte[] getEpcBytes() {
        return epcBytes;
    }

    public void setEpcBytes(byte[] epcBytes) {
        this.epcBytes = epcBytes;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public byte[] getTidBytes() {
        return tidBytes;
    }

    public void setTidBytes(byte[] tidBytes) {
        this.tidBytes = tidBytes;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public byte[] getUserBytes() {
        return userBytes;
    }

    public void setUserBytes(byte[] userBytes) {
        this.userBytes = userBytes;
    }

    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public String getAnt() {
        return ant;
    }

    public void setAnt(String ant) {
        this.ant = ant;
    }
}
