/*
 * Declares lookups over AppMerge data, with no implementation shown here. Four of them return a
 * PageInation and take an isAndroidRequest flag, together with a search parameter, a type code, a
 * category id or a user id. The rest return AppMerge lists, one AppMerge by id, SearchAppCategory
 * entries, or a String array for an app name.
 */
package com.mirazo.appsearch.bean.mapper;

import com.mirazo.appsearch.bean.pojo.AppMerge;
import com.mirazo.appsearch.bean.pojo.PageInation;
import com.mirazo.appsearch.bean.pojo.SearchAppCategory;
import com.mirazo.appsearch.bean.pojo.SearchParam;

import java.util.List;

public interface AppMergeMapper {

    /**
     * 根据应用名称分页，根据产品结构AppMerge
     **/
    PageInation selectSearch(SearchParam param, boolean isAndroidRequest);

    /**
     * 根据应用排行的名称分页，根据产品结构AppMerge
     **/
    PageInation selectRecommendApp(int type, boolean isAndroidRequest);

    /**
     * 根据类别名称分页，根据产品结构AppMerge
     **/
    PageInation selectSoftTopicApp(long categoryId, boolean isAndroidRequest);


    /**
     * This method is paged like the three above it; user_id is a primitive long, so a caller
     * cannot pass null.
     */
    PageInation selectUserGuessApp(long user_id, boolean isAndroidRequest);

    String[] selectAutoTip(String vcAppName);

    AppMerge selectDetailAppMergeInfo(long id);

    /**根据热搜来重推**/
    List<AppMerge> selectLatestAppsearch();

    List<AppMerge> selectSoftGuessApp(long user_id);

    List<AppMerge> analyzeSoftGuessApp(SearchParam param, long user_id);

    List<SearchAppCategory> selectSoftTopicAppName();

    /**
     * The id list is passed straight through to the query.
     */
    List<AppMerge> selectSearchList(List<Integer> ids);

}
