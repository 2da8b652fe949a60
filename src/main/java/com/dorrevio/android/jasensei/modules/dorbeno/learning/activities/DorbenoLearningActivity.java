package com.dorrevio.android.jasensei.modules.dorbeno.learning.activities;

/**
 * The phrases learning screen as the menus, the search shortcuts and the grammar details open it:
 * LearningActivity of this package, which hosts LearningFragment in dorbeno_list_fragment.
 */
public class DorbenoLearningActivity extends LearningActivity {
}
