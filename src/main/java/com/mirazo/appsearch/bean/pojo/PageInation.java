/*
 * Describes a window over a result set in steps of eight. It holds a total count, a sub-total that
 * calculate pages over, start and finish indexes, an optional list of remaining Integer ids, and a
 * payload already turned into a JSON string by fastjson. Each constructor fixes mRowNum at 8, sets
 * the counts and then runs calculate. Moving the window means calling setStart and then calculate,
 * as the count-based constructor does. clone is shallow, so a copy shares resultList.
 */
package com.mirazo.appsearch.bean.pojo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class PageInation implements Cloneable {
    /**
     * The page size is final and set to 8 in both constructors. The list-based constructor splits
     * at a literal 8 rather than at mRowNum, so changing one without the other makes them
     * disagree.
     */
    @JSONField(name="6")
    private final int mRowNum;
    @JSONField(name="0")
    private int totalRecords;// 总记录数
    @JSONField(name="1")
    private int subTotalRecords;// 子查询的总记录数
    @JSONField(name="2")
    private int start = 0;// 开始记录
    @JSONField(name="3")
    private int finish = 0;
    @JSONField(name="4")
    private List<Integer> resultList;// 当前页数据
    @JSONField(name="5")
    private String jsonObj;

    public  PageInation() {
        mRowNum = 8;
    }

    /**
     * Count-based page: with 20 records the first calculate gives finish 8, start then moves to 8,
     * and the second calculate gives finish 16, so the window runs from 8 to 16. With 12 records
     * it ends at 8 to 12, and with 5 records both start and finish end at 5.
     */
    public PageInation(int totalRecords,Object jsonObj,boolean mIsAndroidRequest) {
        mRowNum = 8;
        this.totalRecords = totalRecords;
        // jsonObj is stored already serialized, so getJsonObj returns a JSON string rather than
        // the object passed in.
        this.jsonObj = JSON.toJSONString(jsonObj);
        initialPagination(totalRecords);
        setStart(getFinish());
        calculate();
    }

    /**
     * List-based page: totalRecords is the full list size, subTotalRecords counts only the entries
     * after the first eight, and start stays 0. For 20 ids, resultList keeps ids 8 to 19,
     * subTotalRecords is 12 and finish is 8. For 5 or 8 ids, the kept list is empty and finish is
     * 0.
     */
    public PageInation(List<Integer> resultList,Object jsonObj,boolean mIsAndroidRequest) {
        mRowNum = 8;
        this.totalRecords = resultList.size();
        this.jsonObj = JSON.toJSONString(jsonObj);
        // 前 8 条之后的记录留作后续分页
        if (resultList.size() < 8)
            this.resultList = new ArrayList<>();
        else
        this.resultList = resultList.subList(8, resultList.size());
        // subList returns a view backed by the caller's list, so resultList shares storage with
        // it. Structurally changing the caller's list afterwards makes this view's behaviour
        // undefined under the List contract.
        initialPagination(this.resultList.size());
    }

    private void initialPagination(int subTotalRecords) {
        this.subTotalRecords = subTotalRecords;
        calculate();
    }

    /**
     * Sets finish to start plus eight, capped at subTotalRecords; when subTotalRecords is under
     * eight, finish equals subTotalRecords whatever start is. For subTotalRecords 12, start 0
     * gives 8 and start 8 gives 12.
     */
    public void calculate() {
        if (subTotalRecords < mRowNum) {
            finish = subTotalRecords;
        } else if ((start + mRowNum) > subTotalRecords) {
            finish = subTotalRecords;
        } else {
            finish = start + mRowNum;
        }
    }

    public int getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }

    public int getSubTotalRecords() {
        return subTotalRecords;
    }

    public void setSubTotalRecords(int subTotalRecords) {
        this.subTotalRecords = subTotalRecords;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getFinish() {
        return finish;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public List<Integer> getResultList() {
        return resultList;
    }

    public void setResultList(List<Integer> resultList) {
        this.resultList = resultList;
    }

    public String getJsonObj() {
        return jsonObj;
    }

    public void setJsonObj(String jsonObj) {
        this.jsonObj = jsonObj;
    }

    @Override
    public PageInation clone() {
        PageInation o = null;
        try {
            o = (PageInation)super.clone();
        } catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
}
