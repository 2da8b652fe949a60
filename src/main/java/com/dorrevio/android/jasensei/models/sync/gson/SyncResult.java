/*
 * Parsed sync response: a result code, a server sync version, SRS continuation fields, and three
 * ArrayLists of SyncResultList, SyncResultSrs and SyncResultNote items. Fields start at 0, false,
 * "" and empty lists, so keys missing from the JSON keep these defaults; the class only stores
 * values and runs no logic.
 */
package com.dorrevio.android.jasensei.models.sync.gson;

import java.util.ArrayList;

public class SyncResult {

    /**
     * Defaults to 0, which matches none of the RESULT_CODE constants, so an unset code can be told
     * apart from every known one.
     */
    private int resultCode = 0;
    private int serverSyncVersion = 0;
    /**
     * hasMoreSrs, nextSrsModule, nextSrsOffset and srsBatchSize are plain values; no code here
     * links them together.
     */
    private boolean hasMoreSrs = false;
    private String nextSrsModule = "";
    private int nextSrsOffset = 0;
    private int srsBatchSize = 0;
    private ArrayList<SyncResultList> lists = new ArrayList<>();
    private ArrayList<SyncResultSrs> srs = new ArrayList<>();
    private ArrayList<SyncResultNote> notes = new ArrayList<>();

    /**
     * Codes fall in two groups, 1 to 10 and 101 to 103; nothing here maps a code to its meaning.
     */
    public static final int RESULT_CODE_NEW_DATA_RETRIEVED = 1;
    public static final int RESULT_CODE_CLIENT_ALREADY_UPTODATE = 2;
    public static final int RESULT_CODE_USERNAME_NOT_FOUND = 3;
    public static final int RESULT_CODE_USERNAME_MALFORMED = 4;
    public static final int RESULT_CODE_SYNC_LOCKED = 5;
    public static final int RESULT_CODE_UNKNOWN_ERROR = 6;
    public static final int RESULT_CODE_SERVER_UPDATED = 7;
    public static final int RESULT_CODE_NO_DATA_TO_UPDATE = 8;
    public static final int RESULT_CODE_JSON_FORMAT_ERROR = 9;
    public static final int RESULT_CODE_DATA_FROM_CLIENT_MALFORMED = 10;
    public static final int RESULT_CODE_NO_INTERNET_CONNECTION = 101;
    public static final int RESULT_CODE_USER_NOT_LOGGED_IN = 102;
    public static final int RESULT_CODE_USER_NOT_PREMIUM = 103;

    /**
     * Returns the live list, so adding to it changes this result.
     */
    public ArrayList<SyncResultList> getLists() {
        return lists;
    }

    public String getNextSrsModule() {
        return nextSrsModule;
    }

    public int getNextSrsOffset() {
        return nextSrsOffset;
    }

    public ArrayList<SyncResultNote> getNotes() {
        return notes;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getServerSyncVersion() {
        return serverSyncVersion;
    }

    public ArrayList<SyncResultSrs> getSrs() {
        return srs;
    }

    public int getSrsBatchSize() {
        return srsBatchSize;
    }

    public boolean isHasMoreSrs() {
        return hasMoreSrs;
    }

    public void setHasMoreSrs(boolean hasMoreSrs) {
        this.hasMoreSrs = hasMoreSrs;
    }

    /**
     * Replaces the list reference; passing null makes getLists return null.
     */
    public void setLists(ArrayList<SyncResultList> lists) {
        this.lists = lists;
    }

    public void setNextSrsModule(String nextSrsModule) {
        this.nextSrsModule = nextSrsModule;
    }

    public void setNextSrsOffset(int nextSrsOffset) {
        this.nextSrsOffset = nextSrsOffset;
    }

    public void setNotes(ArrayList<SyncResultNote> notes) {
        this.notes = notes;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setServerSyncVersion(int serverSyncVersion) {
        this.serverSyncVersion = serverSyncVersion;
    }

    public void setSrs(ArrayList<SyncResultSrs> srs) {
        this.srs = srs;
    }

    public void setSrsBatchSize(int srsBatchSize) {
        this.srsBatchSize = srsBatchSize;
    }
}
