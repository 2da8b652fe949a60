// Stand-in for materialshowcaseview (uk.co.deanwild:materialshowcaseview), which no registry here serves.
// The tree holds the library's sequence under its shrunk name d_2; this class gives it its real name and methods.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;

public class MaterialShowcaseSequence extends d_2 {

    public MaterialShowcaseSequence(Activity activity) {
        super(activity);
    }

    public MaterialShowcaseSequence(Activity activity, String sequenceID) {
        super(activity, sequenceID);
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView sequenceItem) {
        b(sequenceItem);
        return this;
    }

    public boolean hasFired() {
        return c();
    }

    public void start() {
        h();
    }
}
