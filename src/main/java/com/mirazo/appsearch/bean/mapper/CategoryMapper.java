/*
 * Declares category lookups: a TCateMap list by first-level label, a PageInation by second-level
 * label, and AppMerge rows selected by a CategoryCriteria. Every method declares throws Exception.
 */
package com.mirazo.appsearch.bean.mapper;

import com.mirazo.appsearch.bean.criteria.CategoryCriteria;
import com.mirazo.appsearch.bean.pojo.AppMerge;
import com.mirazo.appsearch.bean.pojo.PageInation;
import com.mirazo.appsearch.bean.pojo.TCateMap;

import java.util.List;

public interface CategoryMapper {

    List<TCateMap> selectCategoryList(String vcCategoryLevel1) throws Exception;

    PageInation selectCategoryByLevel(String vcCategoryLevel2) throws Exception;

    List<AppMerge> selectCategoryByPage(CategoryCriteria criteria) throws Exception;

}
