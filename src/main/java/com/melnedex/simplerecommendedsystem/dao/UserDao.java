/*
 * Declares the persistence operations the service uses for users, movies, genre choices, like
 * flags, ratings and ranked recommendation lists. MyBatis supplies the implementation through the
 * application's mapper scan.
 */
package com.melnedex.simplerecommendedsystem.dao;

import com.melnedex.simplerecommendedsystem.domain.Movie;
import com.melnedex.simplerecommendedsystem.domain.User;

import java.util.List;

public interface UserDao {
    User findUserById(long userId);
    /**
     * hasRecommend and processing are the "Y"/"N" flags that the service uses to track
     * recommendation state.
     */
    void addUserList(String wcId,long userId,
            String hasRecommend,String processing);
    Integer getUserNumber();
    User findUserByWcId(String wcId);
    void updateUser(Long userId,String hasRecommend,
                    String processing);

    Movie findMovieById(long movieId);
    List findMovieByTitle(String title);
    List popularMoviesInOneGenres(String genres);

    void addLikeOrDisgustList(long userId,long movieId,
                              char like);
    String isGenresExit(String genres);
    /**
     * A null result means the user has no rating for the movie; the service treats any non-null
     * result as already rated.
     */
    Long hasTheMovieRating(Long userId,Long movieId);
    void addFavouriteGenres(long userId,
            String favouriteGenres);
    void addMovieRating(long userId,long movieId,
            float rating);

    List getMovieRatingByUserId(long userId);
    void deleteLikeOrDisgustListByUserId(Long userId);
    void deleteMovieRatingByUserId(Long userId);
    void deleteFavouriteGenresByUserId(Long userId);
    /**
     * order is the 1-based rank, and the service reads ranks 1 through 10 back through
     * getRecommendedMovieId.
     */
    void addRecommendedMovieList(Long userId, Long movieId, int order);
    Long getRecommendedMovieId(Long userId, int order);
}
