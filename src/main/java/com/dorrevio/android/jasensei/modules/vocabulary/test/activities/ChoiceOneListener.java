/*
 * First choice button: passes zero-based answer position 0 to ChoiceListener.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.test.activities;

/** Choice button 1. */
class ChoiceOneListener extends ChoiceListener {
    ChoiceOneListener(Test test) {
        super(test, 0);
    }
}
