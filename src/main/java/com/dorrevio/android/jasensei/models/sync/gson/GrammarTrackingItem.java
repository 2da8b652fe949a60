/*
 * Mutable holder of three values set together by the constructor, with plain getters and setters
 * and no Gson annotations.
 */
package com.dorrevio.android.jasensei.models.sync.gson;

public class GrammarTrackingItem {

    private long ficheId;
    private int suivi;
    private String modif;

    /**
     * No checks are made: a null modif is stored and returned as is.
     */
    public GrammarTrackingItem(long ficheId, int suivi, String modif) {
        this.ficheId = ficheId;
        this.suivi = suivi;
        this.modif = modif;
    }

    public long getFicheId() {
        return ficheId;
    }

    public String getModif() {
        return modif;
    }

    public int getSuivi() {
        return suivi;
    }

    public void setFicheId(long ficheId) {
        this.ficheId = ficheId;
    }

    public void setModif(String modif) {
        this.modif = modif;
    }

    public void setSuivi(int suivi) {
        this.suivi = suivi;
    }
}
