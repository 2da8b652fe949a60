// Stand-in for materialshowcaseview (uk.co.deanwild:materialshowcaseview), which no registry here serves.
package uk.co.deanwild.materialshowcaseview;

public interface IDetachedListener {

    void onShowcaseDetached(MaterialShowcaseView showcaseView, boolean wasDismissed, boolean wasSkipped);
}
