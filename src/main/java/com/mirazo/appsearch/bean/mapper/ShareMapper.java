/*
 * Declares inserting a Share and listing the Share rows for one nAppMergeId value.
 */
package com.mirazo.appsearch.bean.mapper;

import com.mirazo.appsearch.bean.pojo.Share;

import java.util.List;

public interface ShareMapper {
    int insert(Share share);

    List<Share> selectShare(long nAppMergeId);
}
