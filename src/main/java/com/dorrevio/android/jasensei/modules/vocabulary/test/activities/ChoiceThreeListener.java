/*
 * Third choice button: passes zero-based answer position 2 to ChoiceListener.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.test.activities;

/** Choice button 3. */
class ChoiceThreeListener extends ChoiceListener {
    ChoiceThreeListener(Test test) {
        super(test, 2);
    }
}
