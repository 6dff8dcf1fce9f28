package com.prirarix.calendar.recog;

/**
 * A recognizer's answer: the candidate texts, best first, and the raw answer they were read from.
 */
public class RecogResult {
    public String[] results;
    public String rawResult;
}
