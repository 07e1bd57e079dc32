/*
 * Pairs a movie id with a float rating as one rating entry, exposed through plain getters and
 * setters that apply no range checks.
 */
package com.melnedex.simplerecommendedsystem.domain;

public class OneMovieRating {
    private long movieId;
    private float rating;

    public long getMovieId() {
        return movieId;
    }

    public void setMovieId(long movieId) {
        this.movieId = movieId;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }
}
