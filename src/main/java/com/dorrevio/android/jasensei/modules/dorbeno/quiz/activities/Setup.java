package com.dorrevio.android.jasensei.modules.dorbeno.quiz.activities;

/**
 * The phrases quiz setup as the menus, the quiz launchers and the list selector open it: the
 * setup screen of the phrases test (dorbeno.test.activities.Setup), which starts its Test.
 */
public class Setup extends com.dorrevio.android.jasensei.modules.dorbeno.test.activities.Setup {
}
