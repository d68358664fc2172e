/*
 * Declares inserting a list of InstallRecord rows in one call, returning an int, and reading the
 * InstallRecord rows for a user id.
 */
package com.mirazo.appsearch.bean.mapper;

import com.mirazo.appsearch.bean.pojo.InstallRecord;

import java.util.List;

public interface InstallRecordMapper {
    int insertBatch(List<InstallRecord> records);

    List<InstallRecord> selectByUserId(long user_id);
}
