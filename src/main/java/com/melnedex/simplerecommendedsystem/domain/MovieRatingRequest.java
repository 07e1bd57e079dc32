/*
 * Carries the JSON body of a batch rating request: one user id and the list of movie ratings,
 * which the service validates in full before storing any of them.
 */
package com.melnedex.simplerecommendedsystem.domain;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class MovieRatingRequest {
    private Long userId;
    private List<OneMovieRating> allRating;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public List<OneMovieRating> getAllRating() {
        return allRating;
    }

    public void setAllRating(List<OneMovieRating> allRating) {
        this.allRating = allRating;
    }
}
