/*
 * Parsed SRS record for one element of one module, as sent in sync results. It holds counters, an
 * ease factor, an interval, a state, two date strings and a version, each with a matching getter
 * and setter and no logic. Most fields default to "" or 0, so missing JSON keys leave those
 * values.
 */
package com.dorrevio.android.jasensei.models.sync.gson;

public class SyncResultSrs {

    /**
     * With a default Gson, JSON keys equal the field names exactly, underscores included, as in
     * "facteur_facilite".
     */
    private String module = "";
    private int elementId = 0;
    private int competence = 0;
    private int repetitions = 0;
    /**
     * A double, so a fractional factor such as 2.5 is kept intact.
     */
    private double facteur_facilite = 0;
    private int qualite_reponse = 0;
    private int total_justes = 0;
    private int total_faux = 0;
    /**
     * Stored as sent; nothing here derives it from total_justes and total_faux, so the three can
     * disagree.
     */
    private int pourcentage_justes = 0;
    private int intervalle = 0;
    /**
     * Defaults to 1, unlike every other int field here, which defaults to 0.
     */
    private int etat = 1;
    /**
     * Boxed and null by default, so callers can tell an absent timestamp or static interval from
     * zero; both getters may return null, and unboxing them into long or int would throw a
     * NullPointerException.
     */
    private Long next_due_ts = null;
    private Integer interval_static = null;
    /**
     * Date strings default to "" rather than null, so callers can test their length without a null
     * check unless JSON or a setter supplies null.
     */
    private String derniere_repetition = "";
    private String derniere_update_intervalle = "";
    private int version = 0;

    /**
     * Same module keys as SyncResultList plus MODULE_RADICALS; they are protected, and setModule
     * checks against none of them.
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
    protected static final String MODULE_RADICALS = "radicals";

    public int getCompetence() {
        return competence;
    }

    public String getDerniere_repetition() {
        return derniere_repetition;
    }

    public String getDerniere_update_intervalle() {
        return derniere_update_intervalle;
    }

    public int getElementId() {
        return elementId;
    }

    public int getEtat() {
        return etat;
    }

    public double getFacteur_facilite() {
        return facteur_facilite;
    }

    public Integer getInterval_static() {
        return interval_static;
    }

    public int getIntervalle() {
        return intervalle;
    }

    public String getModule() {
        return module;
    }

    public Long getNext_due_ts() {
        return next_due_ts;
    }

    public int getPourcentage_justes() {
        return pourcentage_justes;
    }

    public int getQualite_reponse() {
        return qualite_reponse;
    }

    public int getRepetitions() {
        return repetitions;
    }

    public int getTotal_faux() {
        return total_faux;
    }

    public int getTotal_justes() {
        return total_justes;
    }

    public int getVersion() {
        return version;
    }

    public void setCompetence(int competence) {
        this.competence = competence;
    }

    public void setDerniere_repetition(String derniere_repetition) {
        this.derniere_repetition = derniere_repetition;
    }

    public void setDerniere_update_intervalle(String derniere_update_intervalle) {
        this.derniere_update_intervalle = derniere_update_intervalle;
    }

    public void setElementId(int elementId) {
        this.elementId = elementId;
    }

    public void setEtat(int etat) {
        this.etat = etat;
    }

    /**
     * No range check; negative or zero values are stored as given.
     */
    public void setFacteur_facilite(double facteur_facilite) {
        this.facteur_facilite = facteur_facilite;
    }

    public void setInterval_static(Integer interval_static) {
        this.interval_static = interval_static;
    }

    public void setIntervalle(int intervalle) {
        this.intervalle = intervalle;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setNext_due_ts(Long next_due_ts) {
        this.next_due_ts = next_due_ts;
    }

    public void setPourcentage_justes(int pourcentage_justes) {
        this.pourcentage_justes = pourcentage_justes;
    }

    public void setQualite_reponse(int qualite_reponse) {
        this.qualite_reponse = qualite_reponse;
    }

    public void setRepetitions(int repetitions) {
        this.repetitions = repetitions;
    }

    public void setTotal_faux(int total_faux) {
        this.total_faux = total_faux;
    }

    public void setTotal_justes(int total_justes) {
        this.total_justes = total_justes;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
