/*
 * Drives the HTTP endpoints through MockMvc against the full Spring context, then checks stored
 * state directly through UserDao and JdbcTemplate. Each test makes its own fresh user with
 * newUser, so one test's ratings and choices do not show up in another's. Requests are shaped by
 * the rate and choose builders, and call asserts the JSON code field that every checked endpoint
 * returns. Error paths go through expectError, which also demands an empty data field.
 */
package com.melnedex.simplerecommendedsystem.controller;

import com.melnedex.simplerecommendedsystem.dao.UserDao;
import com.melnedex.simplerecommendedsystem.domain.OneMovieRating;
import com.melnedex.simplerecommendedsystem.domain.User;
import com.melnedex.simplerecommendedsystem.service.UserService;

import com.jayway.jsonpath.JsonPath;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.matchesPattern;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

@SpringBootTest
@AutoConfigureMockMvc
class UserControllerTest {
    @Autowired
    private MockMvc mockMvc;
    @Autowired
    private UserService userService;
    @Autowired
    private UserDao userDao;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Signs in with a random UUID so each call should yield a new user, then casts the Msg data to
     * User to take its id.
     */
    private long newUser() {
        return ((User) userService.loginOrCreateUser(UUID.randomUUID().toString()).getData()).getUserId();
    }

    /**
     * Performs the request and asserts the body's code field, returning the actions so callers can
     * chain further JSON checks or read the body.
     */
    private ResultActions call(MockHttpServletRequestBuilder request, int code) throws Exception {
        return mockMvc.perform(request).andExpect(jsonPath("$.code").value(code));
    }

    /**
     * An error response must carry the given code and hint and an empty data field.
     */
    private void expectError(MockHttpServletRequestBuilder request, int code, String hint) throws Exception {
        call(request, code).andExpect(jsonPath("$.errorHint").value(hint)).andExpect(jsonPath("$.data").isEmpty());
    }

    /**
     * allRating is pasted raw between the brackets, so callers pass comma-separated JSON objects;
     * for example rate(7, "{...}") sends {"userId":7,"allRating":[{...}]}.
     */
    private MockHttpServletRequestBuilder rate(long userId, String allRating) {
        return put("/movieRating").contentType(MediaType.APPLICATION_JSON)
                .content("{\"userId\":" + userId + ",\"allRating\":[" + allRating + "]}");
    }

    /**
     * kind picks the endpoint, e.g. Favourite gives /chooseFavouriteMovie; both ids go as request
     * parameters, not a body.
     */
    private MockHttpServletRequestBuilder choose(String kind, long movieId, long userId) {
        return put("/choose" + kind + "Movie").param("movieId", "" + movieId).param("userId", "" + userId);
    }

    /**
     * Builds a movie id to rating map so tests can compare against Map.of; a repeated movie id
     * would keep the last rating read.
     */
    private Map<Long, Float> ratings(long userId) {
        Map<Long, Float> ratings = new HashMap<>();
        for (Object rating : userDao.getMovieRatingByUserId(userId))
            ratings.put(((OneMovieRating) rating).getMovieId(), ((OneMovieRating) rating).getRating());
        return ratings;
    }

    /**
     * queryForObject throws if no row or more than one row matches, so this also asserts exactly
     * one like_list row exists.
     */
    private String liked(long userId, long movieId) {
        return jdbcTemplate.queryForObject("SELECT liked FROM like_list WHERE user_id = ? AND movie_id = ?",
                String.class, userId, movieId);
    }

    @Test
    void textEndpointAnswersNo() throws Exception {
        // The text endpoint is expected to answer a bare No rather than a Msg envelope.
        mockMvc.perform(get("/text/1.5")).andExpect(content().string("No"));
    }

    @Test
    void signInCreatesOneUserForEachCode() throws Exception {
        // Starts the stub sign-in server as a separate python3 process sharing this console; the
        // finally block stops it even when an assertion fails.
        Process stub = new ProcessBuilder("python3", "stubs/wechat.py").inheritIO().start();
        try {
            // Polls port 8081 up to 50 times at 100 ms gaps, about five seconds, and breaks on the
            // first successful connection; if it never opens, the loop ends quietly and the first
            // request fails instead.
            for (int i = 0; i < 50; i++) {
                try (Socket ignored = new Socket("localhost", 8081)) {
                    break;
                } catch (IOException notYet) {
                    Thread.sleep(100);
                }
            }
            String code = UUID.randomUUID().toString();
            // New ids are expected to be the current user count plus 1000, e.g. 37 users means the
            // next id is 1037.
            long expected = userDao.getUserNumber() + 1000;
            call(get("/getUserId").param("code", code), 200)
                    .andExpect(jsonPath("$.data.userId").value(expected))
                    .andExpect(jsonPath("$.data.wcId").value(matchesPattern("o[0-9a-f]{27}")))
                    .andExpect(jsonPath("$.data.hasRecommend").value("N"))
                    .andExpect(jsonPath("$.data.processing").value("N"));
            // Signing in again with the same code must return the same user rather than create
            // another.
            call(get("/getUserId").param("code", code), 200).andExpect(jsonPath("$.data.userId").value(expected));
            call(get("/getUserId").param("code", code + "x"), 200)
                    .andExpect(jsonPath("$.data.userId").value(expected + 1));
            // An empty code is refused with 600 and WrongCode.
            expectError(get("/getUserId").param("code", ""), 600, "WrongCode");
        } finally {
            stub.destroy();
        }
        // Deleting a user leaves a gap, so the user count no longer tracks the highest id; the
        // creations after it must still succeed.
        long removed = newUser();
        newUser();
        jdbcTemplate.update("DELETE FROM users WHERE user_id = ?", removed);
        newUser();
        List<Long> ids = IntStream.range(0, 20).parallel().mapToObj(i -> newUser()).collect(Collectors.toList());
        // A HashSet collapses duplicates, so size 20 means every parallel creation got its own id.
        assertEquals(20, new HashSet<>(ids).size());
    }

    @Test
    void searchGivesTheFirstMatchingMovie() throws Exception {
        long userId = newUser();
        // Only the first match is expected, so the search yields a single entry.
        call(get("/searchMovie").param("userId", "" + userId).param("title", "matrix"), 200)
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].movieId").value(2571))
                .andExpect(jsonPath("$.data[0].title").value("Matrix, The (1999)"));
        expectError(get("/searchMovie").param("userId", "" + userId).param("title", "no such film"), 905,
                "NoExitTheMovie");
        // Id 1 lies below the 1000 offset used for new ids, so it is expected to be unknown.
        expectError(get("/searchMovie").param("userId", "1").param("title", "matrix"), 600, "WrongUserId");
    }

    @Test
    void likeStoresTheMovieRatedFiveOnce() throws Exception {
        long userId = newUser();
        // Liking must store the movie as a rating of 5 and a Y flag in like_list.
        call(choose("Favourite", 1, userId), 201);
        assertEquals(Map.of(1L, 5.0f), ratings(userId));
        assertEquals("Y", liked(userId, 1));

        // Once a movie is chosen, neither liking nor disliking it again is accepted, movie 3 is
        // expected to be unknown, and none of these refusals may change the stored ratings.
        expectError(choose("Favourite", 1, userId), 600, "HasRated");
        expectError(choose("Disgusted", 1, userId), 600, "HasRated");
        expectError(choose("Favourite", 3, userId), 600, "WrongMovieId");
        expectError(choose("Favourite", 1, 1), 600, "WrongUserId");
        assertEquals(Map.of(1L, 5.0f), ratings(userId));
    }

    @Test
    void dislikeStoresTheMovieRatedHalf() throws Exception {
        long userId = newUser();
        // Disliking must store 0.5 and an N flag.
        call(choose("Disgusted", 2, userId), 201);
        assertEquals(Map.of(2L, 0.5f), ratings(userId));
        assertEquals("N", liked(userId, 2));
    }

    @Test
    void favouriteGenresGiveDistinctPopularMoviesOfThoseGenres() throws Exception {
        long userId = newUser();
        String body = call(put("/chooseFavouriteGenres").param("userId", "" + userId)
                .param("favouriteGenres", "Action|Drama|Sci-Fi"), 201)
                .andReturn().getResponse().getContentAsString();
        List<Map<String, Object>> movies = JsonPath.read(body, "$.data");
        Set<Object> ids = new HashSet<>();
        // ids.add returns false on a repeat, so a movie listed twice fails; each genres string
        // must contain at least one chosen genre.
        for (Map<String, Object> movie : movies) {
            assertTrue(ids.add(movie.get("movieId")), "movie twice: " + movie);
            assertTrue(((String) movie.get("genres")).matches(".*(Action|Drama|Sci-Fi).*"), movie.toString());
        }
        // Between 1 and 15 movies are expected.
        assertTrue(!ids.isEmpty() && ids.size() <= 15, ids.toString());
        assertEquals("Action|Drama|Sci-Fi", jdbcTemplate.queryForObject(
                "SELECT genres FROM favourite_genres WHERE user_id = ?", String.class, userId));

        // An unknown genre, a repeated genre and a four-genre list are each refused with
        // WrongGenres.
        for (String wrong : new String[] {"Action|Nonsense", "Action|Action", "Action|Drama|Sci-Fi|War"})
            expectError(put("/chooseFavouriteGenres").param("userId", "" + userId).param("favouriteGenres", wrong),
                    600, "WrongGenres");
    }

    @Test
    void ratingsAreStoredRoundedOnlyWhenAllAreRight() throws Exception {
        long userId = newUser();
        // 3.04 is expected back as 3.0 while 4.5 is kept as sent.
        call(rate(userId, "{\"movieId\":260,\"rating\":4.5},{\"movieId\":2571,\"rating\":3.04}"), 201);
        assertEquals(Map.of(260L, 4.5f, 2571L, 3.0f), ratings(userId));

        long other = newUser();
        // Each bad second rating, 0.3, 5.5 or 2.3, follows a valid rating of movie 1 and must
        // reject the whole request.
        for (String wrong : new String[] {"0.3", "5.5", "2.3"})
            expectError(rate(other, "{\"movieId\":1,\"rating\":5},{\"movieId\":2,\"rating\":" + wrong + "}"), 600,
                    "WrongRating");
        expectError(rate(other, "{\"movieId\":1,\"rating\":5},{\"movieId\":3,\"rating\":5}"), 600, "WrongMovieId");
        // The valid first entries were refused too, so nothing is stored: the request is all or
        // nothing.
        assertTrue(ratings(other).isEmpty());
    }

    @Test
    void readingBeforeGeneratingAnswers902AndResetsTheUser() throws Exception {
        long userId = newUser();
        call(choose("Favourite", 1, userId), 201);
        call(put("/chooseFavouriteGenres").param("userId", "" + userId).param("favouriteGenres", "Drama"), 201);
        // The user has a like and genres but never generated, so reading the list answers 902 and
        // is expected to wipe those choices.
        call(get("/getRecommendedMovieList").param("userId", "" + userId), 902);
        assertTrue(ratings(userId).isEmpty());
        // Both choice tables must hold no rows for this user afterwards.
        for (String table : new String[] {"like_list", "favourite_genres"})
            assertEquals(0, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM " + table + " WHERE user_id = ?",
                    Integer.class, userId));
    }

    @Test
    void generatedRecommendationsAreStoredAndReadBackInOrder() throws Exception {
        long userId = newUser();
        call(rate(userId, "{\"movieId\":260,\"rating\":5},{\"movieId\":2571,\"rating\":5},"
                + "{\"movieId\":589,\"rating\":4.5}"), 201);
        // Points the service at a missing script so generation throws out of MockMvc; the original
        // value is restored in finally, otherwise later generations in this context would fail.
        Object script = ReflectionTestUtils.getField(userService, "recommendScript");
        ReflectionTestUtils.setField(userService, "recommendScript", "stubs/no-such-script.py");
        try {
            assertThrows(Exception.class, () -> mockMvc.perform(get("/generateRecommendMovieList")
                    .param("userId", "" + userId)));
        } finally {
            ReflectionTestUtils.setField(userService, "recommendScript", script);
        }
        // With the real script restored, generation must return 10 entries.
        String generated = call(get("/generateRecommendMovieList").param("userId", "" + userId), 200)
                .andExpect(jsonPath("$.data", hasSize(10)))
                .andReturn().getResponse().getContentAsString();
        List<Integer> ids = JsonPath.read(generated, "$.data[*].movieId");
        // All 10 must be distinct and none may be a movie the user already rated.
        assertEquals(10, new HashSet<>(ids).size());
        for (int rated : new int[] {260, 2571, 589})
            assertTrue(!ids.contains(rated), ids.toString());
        String read = call(get("/getRecommendedMovieList").param("userId", "" + userId), 200)
                .andReturn().getResponse().getContentAsString();
        // List equality compares position by position, so reading back must give the same ids in
        // the same order.
        assertEquals(ids, JsonPath.read(read, "$.data[*].movieId"));

        // A second generation is refused with 905, and a fresh user with no ratings gets 904.
        expectError(get("/generateRecommendMovieList").param("userId", "" + userId), 905, "hasGenerate");
        expectError(get("/generateRecommendMovieList").param("userId", "" + newUser()), 904, "hasNotRating");
    }

    @Test
    void whileGeneratingBothCallsAnswer903() throws Exception {
        long userId = newUser();
        // Sets the user's flags through the DAO to the in-progress state without running any
        // script; both generate and read must then answer 903.
        userDao.updateUser(userId, "N", "Y");
        expectError(get("/generateRecommendMovieList").param("userId", "" + userId), 903, "generating");
        call(get("/getRecommendedMovieList").param("userId", "" + userId), 903);
    }
}
