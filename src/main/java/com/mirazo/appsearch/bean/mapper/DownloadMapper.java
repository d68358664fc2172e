/*
 * Declares inserting one Download row and reading the Download rows for a user id.
 */
package com.mirazo.appsearch.bean.mapper;

import com.mirazo.appsearch.bean.pojo.Download;

import java.util.List;

public interface DownloadMapper {
    int insert(Download record);

    List<Download> selectByUserId(long id);
}
