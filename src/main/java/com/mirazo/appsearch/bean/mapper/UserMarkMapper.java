/*
 * Declares inserting a UserMark and listing the UserMark rows stored for one user id.
 */
package com.mirazo.appsearch.bean.mapper;

import com.mirazo.appsearch.bean.pojo.UserMark;

import java.util.List;

public interface UserMarkMapper {
    int insert(UserMark record);

    List<UserMark> selectUserMark(long user_id);
}
