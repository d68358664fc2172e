/*
 * Declares inserting a User and listing the User rows that match one nImsi string.
 */
package com.mirazo.appsearch.bean.mapper;

import com.mirazo.appsearch.bean.pojo.User;

import java.util.List;

public interface UserMapper {
    int insert(User record);

    List<User> selectByExample(String nImsi);
}
