/*
 * Second choice button: passes zero-based answer position 1 to ChoiceListener.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.test.activities;

/** Choice button 2. */
class ChoiceTwoListener extends ChoiceListener {
    ChoiceTwoListener(Test test) {
        super(test, 1);
    }
}
