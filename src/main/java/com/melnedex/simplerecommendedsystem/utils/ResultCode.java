/*
 * Names integer status codes: 200 and 201 for success, 600 for a wrong request parameter, and 902
 * to 905 for generation, rating and movie states.
 */
package com.melnedex.simplerecommendedsystem.utils;

public final class ResultCode {
    private ResultCode() {
    }

    public static final Integer SUCCESS = 200;
    public static final Integer RequestParamentWrong = 600;
    public static final Integer AddSUCCESS = 201;

    public static final Integer hasNotGenerate = 902;
    public static final Integer Generating = 903;
    public static final Integer hasNotRating = 904;
    public static final Integer NoExitTheMovie = 905;
    public static final Integer hasGenerate = 905;
}
