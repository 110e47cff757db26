/*
 * Carries one contest question with its answer choices, numbering and timing values plus a status
 * string, each read and written through a plain getter and setter pair with no checks or derived
 * values.
 */
package app.fennetia.sdk.result;

import java.util.List;

public final class ContestAnswerResult {
    private List<String> choices;
    /**
     * This is boxed but starts at 0, so getQuestion_id returns 0 rather than null until a setter
     * stores null.
     */
    private Integer question_id = 0;
    /**
     * Unlike the primitive float timings, this boxed Float stays null until set, so unboxing it
     * before then throws a NullPointerException.
     */
    private Float previous_question_remain_reveal_time;
    /**
     * Numbering starts at 1, so getQuestion_num reports 1 until set.
     */
    private int question_num = 1;
    /**
     * The three primitive float timings read 0.0 until set and can never be null.
     */
    private float question_remain_start_time;
    private String question;
    private float question_allow_answer_time;
    private float question_remain_answer_time;
    private String status;

    /**
     * Returns the stored list itself, which is null until setChoices runs.
     */
    public final List<String> getChoices() {
        return this.choices;
    }

    /**
     * Stores the reference as given, so later changes to the caller's list show through here.
     */
    public final void setChoices(List<String> choices) {
        this.choices = choices;
    }

    public final Float getPrevious_question_remain_reveal_time() {
        return this.previous_question_remain_reveal_time;
    }

    public final void setPrevious_question_remain_reveal_time(Float previous_question_remain_reveal_time) {
        this.previous_question_remain_reveal_time = previous_question_remain_reveal_time;
    }

    public final int getQuestion_num() {
        return this.question_num;
    }

    public final void setQuestion_num(int question_num) {
        this.question_num = question_num;
    }

    public final float getQuestion_remain_start_time() {
        return this.question_remain_start_time;
    }

    public final void setQuestion_remain_start_time(float question_remain_start_time) {
        this.question_remain_start_time = question_remain_start_time;
    }

    public final float getQuestion_allow_answer_time() {
        return this.question_allow_answer_time;
    }

    public final void setQuestion_allow_answer_time(float question_allow_answer_time) {
        this.question_allow_answer_time = question_allow_answer_time;
    }

    public final Integer getQuestion_id() {
        return this.question_id;
    }

    public final void setQuestion_id(Integer question_id) {
        this.question_id = question_id;
    }

    public final String getQuestion() {
        return this.question;
    }

    public final void setQuestion(String question) {
        this.question = question;
    }

    public final float getQuestion_remain_answer_time() {
        return this.question_remain_answer_time;
    }

    public final void setQuestion_remain_answer_time(float question_remain_answer_time) {
        this.question_remain_answer_time = question_remain_answer_time;
    }

    public final String getStatus() {
        return this.status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }
}
