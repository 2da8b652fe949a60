/*
 * Fifth choice button: passes zero-based answer position 4 to ChoiceListener.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.test.activities;

/** Choice button 5. */
class ChoiceFiveListener extends ChoiceListener {
    ChoiceFiveListener(Test test) {
        super(test, 4);
    }
}
