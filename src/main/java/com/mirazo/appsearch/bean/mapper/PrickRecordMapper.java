/*
 * Declares inserting a PrickRecord and querying PrickRecord rows, with another PrickRecord passed
 * as the query argument.
 */
package com.mirazo.appsearch.bean.mapper;

import com.mirazo.appsearch.bean.pojo.PrickRecord;

import java.util.List;

public interface PrickRecordMapper {
    int insert(PrickRecord record);

    List<PrickRecord> selectPrickRecord(PrickRecord model);
}
