/*
 * A callback interface that hands over an integer status code together with the AppMerge it
 * concerns.
 */
package com.mirazo.appsearch.bean.mapper;

import com.mirazo.appsearch.bean.pojo.AppMerge;

public interface CommitComment {
    void statusCode(int statusCode, AppMerge model);
}
