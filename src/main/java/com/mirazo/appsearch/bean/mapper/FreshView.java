/*
 * A callback interface that receives a list of UserMark objects through its single fresh method.
 */
package com.mirazo.appsearch.bean.mapper;

import com.mirazo.appsearch.bean.pojo.UserMark;

import java.util.List;

public interface FreshView {
    void fresh(List<UserMark> model);
}
