// Stand-in for materialshowcaseview (uk.co.deanwild:materialshowcaseview), which no registry here serves.
package uk.co.deanwild.materialshowcaseview;

public interface IShowcaseListener {

    void onShowcaseDisplayed(MaterialShowcaseView showcaseView);

    void onShowcaseDismissed(MaterialShowcaseView showcaseView);
}
