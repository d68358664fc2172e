/*
 * Declares inserting one Browse row and reading the Browse rows for a user id.
 */
package com.mirazo.appsearch.bean.mapper;

import com.mirazo.appsearch.bean.pojo.Browse;

import java.util.List;

public interface BrowseMapper {
    int insert(Browse record);

    List<Browse> selectByUserId(long id);
}
