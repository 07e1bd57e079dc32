package com.melnedex.simplerecommendedsystem.utils;

import com.melnedex.simplerecommendedsystem.domain.Msg;

import org.springframework.stereotype.Component;

@Component
public class ResultUtilImpl implements ResultUtil{
    @Override
    public Msg success(Integer code, Object object) {
        // Every call answers with its own Msg, so no value from an earlier or a concurrent response
        // carries over.
        Msg msg = new Msg();
        msg.setCode(code);
        msg.setData(object);
        msg.setErrorHint(null);
        return msg;
    }

    @Override
    public Msg error(Integer code, String errorHint) {
        Msg msg = new Msg();
        msg.setCode(code);
        msg.setData(null);
        msg.setErrorHint(errorHint);
        return msg;
    }
}
