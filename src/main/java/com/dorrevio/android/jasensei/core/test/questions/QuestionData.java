package com.dorrevio.android.jasensei.core.test.questions;

import java.util.HashMap;

/** The named values of a test question ("question", "choices", "rightAnswerPosition", ...). */
public class QuestionData {
    private final HashMap<String, Object> values = new HashMap<String, Object>();

    public Object getValue(String name) {
        return values.get(name);
    }

    public void setValue(String name, Object value) {
        values.put(name, value);
    }
}
