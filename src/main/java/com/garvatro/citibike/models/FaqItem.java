/*
 * Holds one FAQ question with its answer text.
 */
package com.garvatro.citibike.models;

public class FaqItem {
    public String question;
    public String answer;

    public FaqItem(String question, String answer) {
        this.question   = question;
        this.answer     = answer;
    }
}
