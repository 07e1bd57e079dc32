/*
 * Defines the user operations behind the controller, each returning a Msg result envelope.
 * generateRecommendMovieList must succeed before getRecommendMovieList returns movies.
 * returnToOrigin erases a user's genre choices, likes and ratings.
 */
package com.melnedex.simplerecommendedsystem.service;

import com.melnedex.simplerecommendedsystem.domain.MovieRatingRequest;
import com.melnedex.simplerecommendedsystem.domain.Msg;
import com.melnedex.simplerecommendedsystem.domain.User;

public interface UserService {
    Msg searchMovie(String title, long userId);
    Msg chooseFavouriteOrDisgustedMovie(long movieId, long userId, Boolean like);
    Msg chooseFavouriteGenres(Long userId,String favouriteGenres);
    Msg loginOrCreateUser(String wcId);
    Msg movieRating(MovieRatingRequest movieRatingRequest);

    User findUserById(long userId);
    Msg getRecommendMovieList(Long userId);
    Msg generateRecommendMovieList(Long userId);
    void returnToOrigin(Long userId);
}
