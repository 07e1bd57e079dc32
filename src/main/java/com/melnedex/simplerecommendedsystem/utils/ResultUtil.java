/*
 * Builds Msg results: success carries a code and data, error carries a code and a hint.
 */
package com.melnedex.simplerecommendedsystem.utils;

import com.melnedex.simplerecommendedsystem.domain.Msg;

public interface ResultUtil {
    Msg success(Integer code,Object object);
    Msg error(Integer code,String errorHint);
}
