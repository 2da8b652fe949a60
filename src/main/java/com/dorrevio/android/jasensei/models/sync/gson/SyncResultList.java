/*
 * Parsed description of one list from sync: module, cloud id, names, category, group, order,
 * element count and element string, plus two int fields. Every field has a non-null default, so
 * missing JSON keys leave "" or 0 instead of null; the accessors read and write fields with no
 * checks.
 */
package com.dorrevio.android.jasensei.models.sync.gson;

public class SyncResultList {

    private String module = "";
    private String cloudId = "";
    private String nomEn = "";
    private String nomFr = "";
    private String categorie = "";
    private String groupe = "";
    private int ordre = 0;
    /**
     * nbrElements is stored apart from elements, and nothing here keeps the two consistent.
     */
    private int nbrElements = 0;
    private String elements = "";
    /**
     * visible and etat are plain ints with no range check; any value that Gson or a setter
     * supplies is kept.
     */
    private int visible = 0;
    private int etat = 0;

    /**
     * Protected module keys, reachable only from this package and subclasses; setModule accepts
     * any string, since no code here compares module against them. SyncResultSrs declares the same
     * keys plus one for radicals.
     */
    protected static final String MODULE_PHRASES = "dorbeno";
    protected static final String MODULE_VOCABULARY = "vocabulary";
    protected static final String MODULE_GRAMMAR = "grammar";
    protected static final String MODULE_VERBS = "verbs";
    protected static final String MODULE_ADJECTIVES = "adjectives";
    protected static final String MODULE_KANJI = "kanji";
    protected static final String MODULE_KANA = "kana";
    protected static final String MODULE_PARTICLES = "particles";
    protected static final String MODULE_COUNTERS = "counters";
    protected static final String MODULE_NUMBERS = "numbers";

    public String getCategorie() {
        return categorie;
    }

    public String getCloudId() {
        return cloudId;
    }

    public String getElements() {
        return elements;
    }

    public int getEtat() {
        return etat;
    }

    public String getGroupe() {
        return groupe;
    }

    public String getModule() {
        return module;
    }

    public int getNbrElements() {
        return nbrElements;
    }

    public String getNomEn() {
        return nomEn;
    }

    public String getNomFr() {
        return nomFr;
    }

    public int getOrdre() {
        return ordre;
    }

    public int getVisible() {
        return visible;
    }

    public void setCategorie(String categorie) {
        this.categorie = categorie;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public void setElements(String elements) {
        this.elements = elements;
    }

    public void setEtat(int etat) {
        this.etat = etat;
    }

    public void setGroupe(String groupe) {
        this.groupe = groupe;
    }

    /**
     * Passing null stores null, replacing the "" default.
     */
    public void setModule(String module) {
        this.module = module;
    }

    public void setNbrElements(int nbrElements) {
        this.nbrElements = nbrElements;
    }

    public void setNomEn(String nomEn) {
        this.nomEn = nomEn;
    }

    public void setNomFr(String nomFr) {
        this.nomFr = nomFr;
    }

    public void setOrdre(int ordre) {
        this.ordre = ordre;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }
}
