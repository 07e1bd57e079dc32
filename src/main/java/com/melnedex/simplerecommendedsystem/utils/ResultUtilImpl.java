package com.melnedex.simplerecommendedsystem.utils;

import com.melnedex.simplerecommendedsystem.domain.Msg;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ResultUtilImpl implements ResultUtil{
    @Autowired
    Msg msg;

    @Override
    public Msg success(Integer code, Object object) {
        // All three fields are set on every call, so no value from an earlier response carries
        // over.
        msg.setCode(code);
        msg.setData(object);
        msg.setErrorHint(null);
        return msg;
    }

    @Override
    public Msg error(Integer code, String errorHint) {
        msg.setCode(code);
        msg.setData(null);
        msg.setErrorHint(errorHint);
        return msg;
    }
}
