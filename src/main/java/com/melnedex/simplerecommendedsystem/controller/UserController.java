/*
 * Exposes the recommender's HTTP endpoints as thin adapters. Each handler pulls the user and movie
 * identifiers from the request and passes them to UserService, returning its Msg unchanged. The
 * login handler first exchanges a client code for an openid at an external endpoint, then hands
 * that id to the service, which finds or creates the user. Recommendation takes two calls:
 * generateRecommendMovieList computes and stores a list, and getRecommendedMovieList reads it back
 * or reports its state.
 */
package com.melnedex.simplerecommendedsystem.controller;

import com.melnedex.simplerecommendedsystem.domain.MovieRatingRequest;
import com.melnedex.simplerecommendedsystem.domain.Msg;
import com.melnedex.simplerecommendedsystem.service.UserService;
import com.melnedex.simplerecommendedsystem.utils.ResultCode;
import com.melnedex.simplerecommendedsystem.utils.ResultUtil;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

@RestController
public class UserController {
    @Autowired
    private UserService userService;
    @Autowired
    private ResultUtil resultUtil;
    /**
     * Base URL of the code-to-openid exchange; getUserId appends the query string to it.
     */
    @Value("${wechat.url}")
    private String wechatUrl;

    /**
     * Ignores its path value and returns the fixed text "No"; a segment that is not a number fails
     * float binding before the method runs.
     */
    @RequestMapping(value = "text/{a}",method= RequestMethod.GET)
    public String test(@PathVariable float a){
        return "No";
    }

    @RequestMapping(value = "/searchMovie",method = RequestMethod.GET)
    public Msg searchMovie(@RequestParam("userId")Long userId,
                           @RequestParam("title")String title){
        return userService.searchMovie(title,userId);
    }

    @PutMapping(value = "/chooseFavouriteMovie")
    public Msg chooseFavouriteMovie(@RequestParam("movieId") Long movieId,@RequestParam("userId") Long
            userId){
        // true marks the movie as liked, and the service stores it with a rating of 5.0.
        return userService.chooseFavouriteOrDisgustedMovie(movieId,userId,true);
    }

    @RequestMapping(value = "/chooseDisgustedMovie",method = RequestMethod.PUT)
    public Msg chooseDisgustedMovie(@RequestParam("movieId") Long movieId,@RequestParam("userId") Long userId){
        // false marks the movie as disliked, and the service stores it with the lowest rating,
        // 0.5.
        return userService.chooseFavouriteOrDisgustedMovie(movieId,userId,false);
    }

    @PutMapping("/chooseFavouriteGenres")
    public Msg chooseFavouriteGenres(HttpServletRequest request){
        // Read as raw parameters rather than bound; a missing or non-numeric userId makes
        // parseLong throw NumberFormatException.
        long userId = Long.parseLong(request.getParameter("userId"));
        // A '|'-separated list of genre names, which the service checks against the known genres.
        String favouriteGenres = request.getParameter("favouriteGenres");
        return userService.chooseFavouriteGenres(userId,favouriteGenres);
    }

    @PutMapping("/movieRating")
    public Msg movieRating(@RequestBody MovieRatingRequest movieRatingRequest){
        return userService.movieRating(movieRatingRequest);
    }

    @GetMapping("/getUserId")
    public Msg getUserId(@RequestParam("code") String code){
        String appId = "YOUR_APP_ID";
        String secret = "YOUR_APP_SECRET";
        String getOpenId = wechatUrl + "?appid=" + appId +
                "&secret=" + secret +"&js_code=" +code;
        RestTemplate restTemplate = new RestTemplate();
        ResponseEntity<String> responseEntity = restTemplate.getForEntity(getOpenId,String.class);

        String body = responseEntity.getBody();
        // The body is scanned as text rather than parsed as JSON; a response without an openid
        // field rejects the code.
        if(!body.contains("\"openid\":\""))
            return resultUtil.error(ResultCode.RequestParamentWrong,"WrongCode");
        // Takes the text between "openid":" and the next quote, so
        // {"openid":"abc","session_key":"x"} yields abc.
        return userService.loginOrCreateUser(body.split("\"openid\":\"")[1].split("\"")[0]);
    }

    @GetMapping("/getRecommendedMovieList")
    public Msg getRecommendedMovieList(@RequestParam("userId") Long userId){
        return userService.getRecommendMovieList(userId);
    }

    /**
     * Runs the recommendation script synchronously, so the request blocks until the list is
     * computed and stored.
     */
    @GetMapping("/generateRecommendMovieList")
    public Msg generateRecommendMovieList(@RequestParam("userId") Long userId) {return userService
            .generateRecommendMovieList(userId);    }

}
