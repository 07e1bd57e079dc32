/*
 * Holds one movie's id, title and genres as plain mutable fields, with getters and setters that do
 * no checks; genres is kept as a single string.
 */
package com.melnedex.simplerecommendedsystem.domain;

public class Movie {
    long movieId;
    String title;
    String genres;

    public long getMovieId() {
        return movieId;
    }

    public void setMovieId(long movieId) {
        this.movieId = movieId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGenres() {
        return genres;
    }

    public void setGenres(String genres) {
        this.genres = genres;
    }
}
