package com.galvonex.cast.help.bean;

import java.io.Serializable;

/**
 * 常见问题: the question and its answer, as string resource ids. Passed to the answer page as a
 * Serializable extra.
 */
public class QuestionHelpItem implements Serializable {
    private final int question;
    private final int answer;

    public QuestionHelpItem(int question, int answer) {
        this.question = question;
        this.answer = answer;
    }

    public int getQuestion() {
        return question;
    }

    public int getAnswer() {
        return answer;
    }
}
