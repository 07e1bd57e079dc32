/*
 * Holds one user row: the numeric id, the external login id it was created from, and two "Y"/"N"
 * flags. The service uses these flags to mark whether a recommendation list is stored and whether
 * one is being generated.
 */
package com.melnedex.simplerecommendedsystem.domain;

public class User {
    long userId;
    String wcId;
    String hasRecommend;
    String processing;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getWcId() {
        return wcId;
    }

    public void setWcId(String wcId) {
        this.wcId = wcId;
    }

    public String getHasRecommend() {
        return hasRecommend;
    }

    public void setHasRecommend(String hasRecommend) {
        this.hasRecommend = hasRecommend;
    }

    public String getProcessing() {
        return processing;
    }

    public void setProcessing(String processing) {
        this.processing = processing;
    }
}
