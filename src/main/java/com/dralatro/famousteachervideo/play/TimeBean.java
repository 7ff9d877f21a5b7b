package com.dralatro.famousteachervideo.play;

/**
 * The video service's /time answer: {"time": "..."}.
 */
public class TimeBean {

    /**
     * Stays null unless parsed from the answer, since there is no setter.
     */
    private String time;

    public String getTime() {
        return time;
    }
}
