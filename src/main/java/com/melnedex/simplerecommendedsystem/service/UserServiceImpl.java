/*
 * Implements the user operations on top of UserDao and ResultUtil. Most operations first look up
 * the user and validate the input before writing. Liking or disliking a movie is stored both as a
 * flag and as a rating, so likes feed the ratings that drive recommendations. Generation collects
 * a user's ratings, runs an external Python script with them, parses the movie ids it prints and
 * stores them by rank. The user's hasRecommend and processing flags track the state that
 * getRecommendMovieList reports.
 */
package com.melnedex.simplerecommendedsystem.service;

import com.melnedex.simplerecommendedsystem.dao.UserDao;
import com.melnedex.simplerecommendedsystem.domain.Movie;
import com.melnedex.simplerecommendedsystem.domain.MovieRatingRequest;
import com.melnedex.simplerecommendedsystem.domain.Msg;
import com.melnedex.simplerecommendedsystem.domain.OneMovieRating;
import com.melnedex.simplerecommendedsystem.domain.User;
import com.melnedex.simplerecommendedsystem.utils.ResultCode;
import com.melnedex.simplerecommendedsystem.utils.ResultUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class UserServiceImpl implements UserService{
    @Autowired
    private ResultUtil resultUtil;
    @Autowired
    private UserDao userDao;
    /**
     * Path of the script, passed to python as its first argument.
     */
    @Value("${recommend.script}")
    private String recommendScript;

    @Override
    public Msg searchMovie(String title, long userId) {
        User user = findUserById(userId);
        if(user==null) return resultUtil.error(ResultCode.RequestParamentWrong,"WrongUserId");

        // Only the first match is returned, wrapped in a one-element list.
        List findedMovieList = userDao.findMovieByTitle(title);
        if(findedMovieList.size()==0)
            return resultUtil.error(ResultCode.NoExitTheMovie,"NoExitTheMovie");
        List tempResult = new ArrayList();
        tempResult.add(findedMovieList.get(0));
        return resultUtil.success(ResultCode.SUCCESS, tempResult);
    }
    @Override
    public Msg chooseFavouriteOrDisgustedMovie(long movieId, long userId,Boolean like) {
        if(findUserById(userId)==null)
            return resultUtil.error(ResultCode.RequestParamentWrong,"WrongUserId");
        if(userDao.findMovieById(movieId)==null)
            return resultUtil.error(ResultCode.RequestParamentWrong,"WrongMovieId");
        // A movie that is already rated, whether through this method or through movieRating,
        // cannot be liked or disliked again.
        if(userDao.hasTheMovieRating(userId,movieId)!=null)
            return resultUtil.error(ResultCode.RequestParamentWrong,"HasRated");

        // Writes both a flag and a rating: Y with 5.0 or N with 0.5, the two ends of the range
        // that isRatingRight accepts.
        if(like) {
            userDao.addLikeOrDisgustList(userId, movieId, 'Y');
            userDao.addMovieRating(userId,movieId,5.0f);
        }else {
            userDao.addLikeOrDisgustList(userId, movieId, 'N');
            userDao.addMovieRating(userId,movieId,0.5f);
        }
        return resultUtil.success(ResultCode.AddSUCCESS,null);
    }
    @Override
    public Msg chooseFavouriteGenres(Long userId,String favouriteGenres) {
        if(findUserById(userId)==null)
            return resultUtil.error(ResultCode.RequestParamentWrong,"WrongUserId");
        // The string is split on '|', so "Action|Comedy" becomes two names. It is stored as given
        // only if the names pass isGenresRight.
        if(isGenresRight(favouriteGenres.split("\\|"))) {
            userDao.addFavouriteGenres(userId, favouriteGenres);
            return resultUtil.success(ResultCode.AddSUCCESS, getPopularMovies(favouriteGenres.split("\\|")));
        }
        else
            return resultUtil.error(ResultCode.RequestParamentWrong,"WrongGenres");
    }
    /**
     * For each genre, picks 5 random positions in that genre's popular list and loads those
     * movies, skipping any already collected. A genre with fewer than 5 entries adds nothing.
     * Positions can repeat, so one genre may add fewer than 5 movies.
     */
    public List getPopularMovies(String []favouriteGenres){
        ArrayList<Movie> popularMovieSet = new ArrayList<>();
        for(String genres:favouriteGenres){
            List popularMovie = userDao.popularMoviesInOneGenres(genres);
            // The first call only tests the size; the second call draws the positions that are
            // actually used.
            if(RandomChooseMovieId(popularMovie.size(),5)!=null) {
                for (Object object : RandomChooseMovieId(popularMovie.size(), 5)) {
                    // Each list element must be a Long movie id, or the unboxing cast throws
                    // ClassCastException.
                    Movie temp = userDao.findMovieById((long) (popularMovie.get((int) object)));
                    if (!isContain(temp,popularMovieSet))
                        popularMovieSet.add(temp);
                }
            }
        }
        return popularMovieSet;
    }
    /**
     * Compares by movie id, so the same movie loaded twice is detected.
     */
    private boolean isContain(Movie one,ArrayList<Movie> popularMovieSet){
        for(Movie element:popularMovieSet){
            if(element.getMovieId()==one.getMovieId())
                return true;
        }
        return false;
    }
    /**
     * Returns null when count is below requiredNumber. Otherwise it returns requiredNumber indices
     * in [0, count), drawn independently so duplicates can occur; count 8 and required 5 might
     * give [3, 0, 3, 7, 1].
     */
    public ArrayList RandomChooseMovieId(int count,int requiredNumber){
        if(count<requiredNumber) return null;
        Random random = new Random();
        ArrayList randomNumSet = new ArrayList();
        for (int element : random.ints(requiredNumber, 0, count).toArray()){
            randomNumSet.add(element);
        }
        return randomNumSet;
    }

    @Override
    public synchronized Msg loginOrCreateUser(String wcId) {
        User temp = userDao.findUserByWcId(wcId);
        if(temp==null) {
            // The new id is the current user count plus 1000, so with 4 users the next id is 1004;
            // both flags start at N.
            userDao.addUserList(wcId,userDao.getUserNumber()+1000,"N","N");
            // Re-reads the row so that the user is returned as stored.
            return resultUtil.success(ResultCode.SUCCESS,userDao.findUserByWcId(wcId));
        }
        else
            return resultUtil.success(ResultCode.SUCCESS,temp);
    }

    @Override
    public Msg movieRating(MovieRatingRequest movieRatingRequest) {
        if(findUserById(movieRatingRequest.getUserId())==null)
            return resultUtil.error(ResultCode.RequestParamentWrong,"WrongUserId");
        // Validates every entry before writing any, so one bad movie id or rating rejects the
        // whole batch.
        for(OneMovieRating element:movieRatingRequest.getAllRating()){
            if(userDao.findMovieById(element.getMovieId())==null)
                return resultUtil.error(ResultCode.RequestParamentWrong,"WrongMovieId");
            if(!isRatingRight(element.getRating()))
                return resultUtil.error(ResultCode.RequestParamentWrong,"WrongRating");
        }

        for(OneMovieRating element:movieRatingRequest.getAllRating()){
            // Rounds to one decimal: 3.04 becomes round(30.4) = 30, then 3.0.
            userDao.addMovieRating(movieRatingRequest.getUserId(),element.getMovieId(),
                    (float)(Math.round(element.getRating()*10)*1.0/10));
        }
        return resultUtil.success(ResultCode.AddSUCCESS,null);
    }

    /**
     * Accepts at most three names; each name must be found by isGenresExit and appear only once,
     * checked by comparing every pair, so "Drama|Drama" fails.
     */
    public Boolean isGenresRight(String[] movieGenres){
        if(movieGenres.length>=0&&movieGenres.length<=3){
            for (int i = 0; i < movieGenres.length; i++) {
                if(userDao.isGenresExit(movieGenres[i])==null)
                    return false;
                for (int j = 0; j < movieGenres.length; j++) {
                    if(movieGenres[i].equals(movieGenres[j])&&i!=j)
                        return false;
                }
            }
            return true;
        }else return false;
    }

    public Boolean isRatingRight(float rating){
        // Rejects values outside 0.5 to 5, allowing a 0.000001 tolerance at each end.
        if((Math.abs(rating-0.5)>0.000001&&rating<0.5)||(Math.abs(rating-5)>0.000001&&rating>5))
            return false;
        // Scales to tenths and requires a multiple of 5, which means half-point steps: 3.5 gives
        // 35 and passes, 3.2 gives 32 and fails.
        int temp = Math.round(rating*10);
        if(temp%5==0) return true;
        else return false;
    }

    @Override
    public User findUserById(long userId) {
        return userDao.findUserById(userId);
    }

    @Override
    public Msg getRecommendMovieList(Long userId) {
        User temp = userDao.findUserById(userId);
        if (temp==null) return resultUtil.error(ResultCode.RequestParamentWrong,"WrongUserId");
        // Y means generateRecommendMovieList stored a list, so ranks 1 to 10 are read back and
        // each movie is loaded.
        if(temp.getHasRecommend().equals("Y")){
            ArrayList<Movie> recommendMovieList = new ArrayList<>();
            for (int i = 1; i <= 10; i++) {
                recommendMovieList.add(userDao.findMovieById(userDao.getRecommendedMovieId(userId,i)));
            }
            return resultUtil.success(ResultCode.SUCCESS,recommendMovieList);
        }else if(temp.getProcessing().equals("Y")){
            return resultUtil.success(ResultCode.Generating,null);
        }else{
            // With no list stored and none in progress, the user's genre, like and rating data are
            // erased before the method reports that nothing was generated.
            returnToOrigin(userId);
            return resultUtil.success(ResultCode.hasNotGenerate,null);
        }
    }

    @Override
    public Msg generateRecommendMovieList(Long userId) {
        User temp = userDao.findUserById(userId);
        if (temp==null) return resultUtil.error(ResultCode.RequestParamentWrong,"WrongUserId");
        // A user generates only once: a stored list or a run already in progress is refused.
        if(temp.getHasRecommend().equals("Y")){
            return resultUtil.error(ResultCode.hasGenerate,"hasGenerate");
        }else if(temp.getProcessing().equals("Y")){
            return resultUtil.error(ResultCode.Generating,"generating");
        }

        List<OneMovieRating> movieRatings = userDao.getMovieRatingByUserId(userId);
        // At least one rating is needed as input for the script.
        if(movieRatings.size()<1) return resultUtil.error(ResultCode.hasNotRating,"hasNotRating");
        ArrayList<Movie> recommendMovieList = new ArrayList<>();
        int count = 0;
        // Marks the run as in progress before the slow script call, so that meanwhile
        // getRecommendMovieList reports Generating and further calls here are refused.
        userDao.updateUser(userId,"N","Y");
        try {
            for(Long element:getRecommendedMovieId(movieRatings)){
                recommendMovieList.add(userDao.findMovieById(element));
                // The pre-increment makes ranks start at 1, matching the 1-to-10 reads in
                // getRecommendMovieList.
                userDao.addRecommendedMovieList(userId,element,++count);
            }
        } catch (RuntimeException e) {
            // On failure both flags are reset to N so the user can try again, and the exception is
            // rethrown.
            userDao.updateUser(userId,"N","N");
            throw e;
        }
        // The list is marked ready only after every rank has been stored.
        userDao.updateUser(userId,"Y","N");
        return resultUtil.success(ResultCode.SUCCESS,recommendMovieList);
    }
    /**
     * Builds the command python <script> n n id1..idn r1..rn, reads all of stdout, then parses the
     * printed id list; two ratings give python script 2 2 10 20 4.5 3.0.
     */
    private ArrayList<Long> getRecommendedMovieId(List<OneMovieRating> movieRatings){
        List<String> cmdParam = new ArrayList<>();
        cmdParam.add("python");
        cmdParam.add(recommendScript);
        // The rating count is passed twice, as the script's first two arguments.
        cmdParam.add(movieRatings.size()+"");
        cmdParam.add(movieRatings.size()+"");
        for(OneMovieRating element:movieRatings){
            cmdParam.add(element.getMovieId()+"");
        }
        for(OneMovieRating element:movieRatings){
            cmdParam.add(element.getRating()+"");
        }
        String tempResult = "";

            Process pr = null;
        try {
            pr = Runtime.getRuntime().exec(cmdParam.toArray(new String[0]));
            BufferedReader in = new BufferedReader(new InputStreamReader(pr
                    .getInputStream()));
            String line = "";
            while ((line = in.readLine()) != null) {
                // Lines are joined without separators, so the parsing below works on a single
                // string.
                tempResult = tempResult + line;
            }
            in.close();
            // Waits for the process to end only after its output has been fully read.
            pr.waitFor();
        } catch (IOException e) {
            // Checked exceptions are rethrown unchecked, so the RuntimeException handler in
            // generateRecommendMovieList resets the flags.
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // The script prints a bracketed, comma-separated id list after its progress message
        tempResult = tempResult.split("Done computing similarity matrix.")[1];
        // Drops the first and last characters, the brackets: "[12, 7, 30]" becomes "12, 7, 30",
        // which splits on ", " into 12, 7 and 30.
        tempResult = tempResult.substring(1,tempResult.length()-1);
        ArrayList<Long> recommendedMovieId = new ArrayList<>();
        for (String element:tempResult.split(", ")){
            recommendedMovieId.add(Long.parseLong(element));
        }
        return recommendedMovieId;
    }

    @Override
    public void returnToOrigin(Long userId) {
        // Deletes the user's genre choices, like flags and ratings, but keeps the user row, its
        // flags and any stored recommendation list. An unknown id only prints a message.
        if( userDao.findUserById(userId)==null) {
            System.out.println("returnToOriginWrong:WrongUserId");
            return;
        }
        userDao.deleteFavouriteGenresByUserId(userId);
        userDao.deleteLikeOrDisgustListByUserId(userId);
        userDao.deleteMovieRatingByUserId(userId);
    }
}
