/*
 * Fourth choice button: passes zero-based answer position 3 to ChoiceListener.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.test.activities;

/** Choice button 4. */
class ChoiceFourListener extends ChoiceListener {
    ChoiceFourListener(Test test) {
        super(test, 3);
    }
}
