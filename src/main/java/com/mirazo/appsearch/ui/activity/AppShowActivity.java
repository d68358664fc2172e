/*
 * Shows app search results, topic lists and software or game category lists in one list view, with
 * a three-tab strip for switching between topics, software and game categories. The search bar and
 * guide bar report back through the SearchProgressEvent callbacks: searchStart shows the loading
 * state, and searchSuccess picks an adapter by cache id. Paged AppMerge results load more rows on
 * scroll: onScroll starts pageRunable on a worker thread, it calls loadingListData, and
 * pageHandler appends the rows on the UI thread. The shared fields pageInation,
 * mLoadingPageInation, mCacheId and misLoading tie these steps together. The chosen tab is kept in
 * the "bar" preferences, which onResume and the Back key read back.
 */
package com.mirazo.appsearch.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.mirazo.appsearch.R;
import com.mirazo.appsearch.adapter.AppInfoAdapter;
import com.mirazo.appsearch.adapter.TopicsAdapter;
import com.mirazo.appsearch.api.SearchProgressEvent;
import com.mirazo.appsearch.bean.criteria.CategoryCriteria;
import com.mirazo.appsearch.bean.pojo.AppMerge;
import com.mirazo.appsearch.bean.pojo.Category;
import com.mirazo.appsearch.bean.pojo.PageInation;
import com.mirazo.appsearch.bean.pojo.SearchAppCategory;
import com.mirazo.appsearch.bean.pojo.SearchParam;
import com.mirazo.appsearch.handler.HandlerAppMergeServlet;
import com.mirazo.appsearch.handler.HandlerCategoryServlet;
import com.mirazo.appsearch.util.CacheAccessData;
import com.mirazo.appsearch.util.CleanSharePreference;
import com.mirazo.appsearch.util.LazyAutoComplete;
import com.mirazo.appsearch.util.LoggerUtil;
import com.mirazo.appsearch.util.NetStateJudge;
import com.mirazo.appsearch.viewfactory.GuibarWeget;
import com.mirazo.appsearch.viewfactory.SearchBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements SearchProgressEvent so the search bar and guide bar registered in initListener report
 * to it, and OnScrollListener for the app list's image loading and paging.
 */
public class AppShowActivity extends BaseActivity implements SearchProgressEvent, OnScrollListener {
    private static final String TAG = "AppShowActivity";
    /**
     * Read in onResume: when true, the guide bar focus is set to "main" and the stored tab in the
     * preferences is ignored.
     */
    public static boolean isSearch = false;
    private SearchBar appshow_mSearchBar;
    private GuibarWeget appshow_guibar;
    private int lookCount = 0;
    /**
     * True from searchStart until the first scroll state change; while true, onScroll loads row
     * logos itself because no idle event has fired yet.
     */
    private boolean isFirstLoad = true;
    private ListView applist;
    /**
     * Paging window of the current AppMerge list; topic and category lists set it to null, which
     * turns paging off in onScroll.
     */
    private PageInation pageInation = null;
    private TextView search_resulte_tv;
    private TextView temp_searchsize;
    private TextView temp_searchnumber;
    private RelativeLayout app_list_layout;
    private RelativeLayout searchresultlayout;
    private ImageView app_search_info;
    private AnimationDrawable animation;
    private RelativeLayout appshow;
    private BaseAdapter infoAdapter;
    private List<AppMerge> listAppMerge = null;
    /**
     * Kind of the current search, compared against CacheObject ordinals and against 100 and 200;
     * pageRunable snapshots it so that a page is cached only under the search it was requested
     * for.
     */
    private int mCacheId;
    /**
     * Set in onScroll before the page thread starts, so that only one page load runs at a time.
     * Cleared on every exit of the load path: null result, exception, page appended or page
     * dropped.
     */
    private boolean misLoading = false;
    // The paging window the running page load was started for; a list shown since replaces it.
    private PageInation mLoadingPageInation = null;
    private View loadMoreView;
    private SharedPreferences preferences;
    private Editor editor;
    private String istopics;
    private TextView zhuantiapp, classification, gametv;
    private String whichone;
    boolean isSoftorGame = false;
    private ImageView clickImage;
    private int scWidth;
    private int selectId;

    /**
     * Where the tab indicator image last came to rest ("left" or "right"); getAnimation reads it
     * to choose the game tab's start offset.
     */
    private String rightorleft = "right";
    /**
     * Set when the game tab is clicked; getAnimation uses it to start the topic or software slide
     * from the middle position, then clears it.
     */
    private boolean isMiddle = false;
    private LazyAutoComplete lazyAutoComplete = null;
    /**
     * Last non-empty level-2 category passed to searchSuccess; loadingListData sends it as the
     * criteria for server-side category paging.
     */
    private String clickWhich = "";
    private boolean isclicksoft = true;
    private boolean isclickgame = true;
    private boolean isclickzhuanti = true;
    /**
     * Created with the activity, so its messages run on the main looper. Message 1 starts the
     * loading animation, and message 2 stops it and shows the failed image.
     */
    private Handler mAnimationHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    startAnimation();
                    break;
                case 2:
                    stopAnimation();
                    break;
            }
        }
    };
    /**
     * Runs on the UI thread with a page fetched by pageRunable. It appends the rows to the adapter
     * and moves the window forward: start takes the old finish (for example 0..8 becomes start 8),
     * and calculate then sets the next window.
     */
    private Handler pageHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        // A page of a list that has since been replaced is dropped.
                        if (mLoadingPageInation != pageInation) {
                            misLoading = false;
                            break;
                        }
                        // msg.obj is the list built by pageRunable; msg.arg1 is the cache id that
                        // was current when the request began.
                        List<AppMerge> pageListAppMerge = (List<AppMerge>) msg.obj;
                        ((AppInfoAdapter) infoAdapter).addNewItems(pageListAppMerge);
                        ((AppInfoAdapter) infoAdapter).notifyDataSetChanged();
                        applist.requestFocusFromTouch();
                        pageInation.setStart(pageInation.getFinish());
                        pageInation.calculate();
                        // only cache the page if the search has not changed in the meantime
                        if (mCacheId == msg.arg1) {
                            // The whole adapter list is serialized, not only the new page, so the
                            // cached entry holds every row loaded so far together with the
                            // advanced window.
                            pageInation.setJsonObj(JSON.toJSONString(((AppInfoAdapter) infoAdapter).getDatas()));
                            CacheAccessData.getInstance().getCacheData().put(msg.arg1, pageInation.clone());
                        }
                        misLoading = false;
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                misLoading = false;
            }

        }
    };
    /**
     * Started on a new plain Thread from onScroll, so the network fetch stays off the UI thread;
     * the result goes back through pageHandler.
     */
    private Runnable pageRunable = new Runnable() {
        public void run() {
            try {
                // Read before the fetch, because a new search may change mCacheId while the
                // request runs; pageHandler compares the two and skips caching when they differ.
                int mCacheIdBack = mCacheId;
                List<AppMerge> pageListAppMerge = loadingListData();

                if (pageListAppMerge != null) {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = pageListAppMerge;
                    message.arg1 = mCacheIdBack;
                    pageHandler.sendMessage(message);
                } else {
                    // A null result means loadingListData failed and has already reset the window;
                    // clearing the flag lets the next scroll try again.
                    misLoading = false;
                }
            } catch (Exception e) {
                misLoading = false;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appshow);
        LoggerUtil.d(TAG, "onCreate");
        // The "bar" file holds the keys "whichone", "istopics" and "isSoftorGame", which onResume,
        // onKeyDown and the tab clicks read and write.
        preferences = getSharedPreferences("bar", MODE_WORLD_READABLE);
        initView();
        initListener();
        // Runs after initView and initListener because the searches it starts report back through
        // the listeners set there.
        processIntent(getIntent());
        applist.setSelection(10);


    }

    /**
     * The "searchType" extra picks the first content. 0 is a keyword search with the "keyword" and
     * "userid" extras, 1 and 2 are recommendation searches with arguments 2 and 3, 3 is
     * guess-you-like, and 4 is topics plus software categories. A missing extra (-1) or any other
     * value starts nothing.
     */
    private void processIntent(Intent intent) {
        if (intent != null) {
            int type = intent.getIntExtra("searchType", -1);
            switch (type) {
                case 0:
                    SearchParam searchParam = new SearchParam();
                    searchParam.setKeyword(getIntent().getStringExtra("keyword"));
                    searchParam.setNUserId(getIntent().getLongExtra("userid", -1));
                    // The text listener is detached while the keyword is filled in from code, so
                    // the change is not seen as typing; it is attached again after the search
                    // starts.
                    appshow_mSearchBar.removeTextChangedListener();
                    appshow_mSearchBar.getSearch_et().setText(searchParam.getKeyword());
                    appshow_mSearchBar.startSearch(searchParam);
                    appshow_mSearchBar.addTextChangedListener();
                    break;
                case 1:
                    appshow_guibar.startRecommendAppSearch(2);
                    appshow_guibar.setFocusView("hotapp");
                    break;
                case 2:
                    appshow_guibar.startRecommendAppSearch(3);
                    appshow_guibar.setFocusView("upapp");
                    break;
                case 3:
                    appshow_guibar.startGuessYouLikeAppSearch();
                    appshow_guibar.setFocusView("guessapp");
                    break;
                case 4:
                    appshow_guibar.startTopicsSearch();
                    lazyAutoComplete.loadSoftorGameTopics(this, "软件");
                    appshow_guibar.setFocusView("topicapp");
                    break;
            }
        }

    }

    /**
     * Looks up the same list view again; searchStart calls it at the start of every search.
     */
    private void initListView() {
        applist = (ListView) findViewById(R.id.app_list_appshow);
    }

    private void initView() {
        appshow_guibar = (GuibarWeget) findViewById(R.id.guidebar_appshow);
        appshow_mSearchBar = (SearchBar) findViewById(R.id.searchpart_appshow);
        applist = (ListView) findViewById(R.id.app_list_appshow);
        app_list_layout = (RelativeLayout) findViewById(R.id.app_list_layout);
        searchresultlayout = (RelativeLayout) findViewById(R.id.searchresultlayout);
        temp_searchsize = (TextView) findViewById(R.id.temp_searchsize);
        temp_searchnumber = (TextView) findViewById(R.id.temp_searchnumber);
        search_resulte_tv = (TextView) findViewById(R.id.search_result);
        app_search_info = (ImageView) findViewById(R.id.app_search_info);
        // The ImageView's background drawable is cast to AnimationDrawable; startAnimation and
        // stopAnimation null-check it.
        animation = (AnimationDrawable) app_search_info.getBackground();
        appshow = (RelativeLayout) findViewById(R.id.appshow);
        clickImage = (ImageView) findViewById(R.id.clickimg);
        clickImage.setVisibility(View.GONE);
        zhuantiapp = (TextView) findViewById(R.id.zhuantiapp);
        classification = (TextView) findViewById(R.id.classification);
        classification.setBackgroundResource(R.drawable.clickimageview);
        gametv = (TextView) findViewById(R.id.gametopic);
        appshow_mSearchBar.setBackgroundResource(R.drawable.search_background);
        // Inflated once and reused as the list footer. searchSuccess adds it when more pages
        // remain, and onScroll removes it once the window is used up.
        loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
        DisplayMetrics display = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display);
        // Screen width in pixels; getAnimation derives the indicator slide offsets from it.
        scWidth = display.widthPixels;
        selectId = 0;
        lazyAutoComplete = new LazyAutoComplete();
    }


    private void initListener() {
        appshow_mSearchBar.setEventListener(this);
        appshow_guibar.setEventListener(this);
        applist.setOnScrollListener(this);
        // Each tab gets its own BtnClickListener, which dispatches on the view id.
        zhuantiapp.setOnClickListener(new BtnClickListener());
        classification.setOnClickListener(new BtnClickListener());
        gametv.setOnClickListener(new BtnClickListener());
    }

    private void setViewAdapter(BaseAdapter baseAdapter) {
        applist.setAdapter(baseAdapter);
    }

    /**
     * mCacheId and isFirstLoad are set on the caller's thread straight away, while the view
     * changes are posted to the UI thread. The list is hidden, the start message is shown, and the
     * loading animation begins through message 1.
     */
    @Override
    public void searchStart(final int mCacheId) {
        initListView();
        isFirstLoad = true;
        this.mCacheId = mCacheId;
        runOnUiThread(new Runnable() {
            public void run() {
                // Only the selectSearch kind moves the guide bar focus to "main".
                if (mCacheId == CacheAccessData.CacheObject.selectSearch.ordinal()) {
                    appshow_guibar.setFocusView("main");
                }
                app_list_layout.setVisibility(View.GONE);
                searchresultlayout.setVisibility(View.GONE);
                search_resulte_tv.setVisibility(View.VISIBLE);
                app_search_info.setVisibility(View.VISIBLE);
                appshow.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_back));
                search_resulte_tv.setText(R.string.app_search_info_start);
                mAnimationHandler.obtainMessage(1).sendToTarget();
            }
        });
    }

    @Override
    public void searchSuccess(final Object pageObject, final int mCacheId, final String vcCategoryLevel2) {
        LoggerUtil.d(TAG, "searchSuccess");
        runOnUiThread(new Runnable() {
            public void run() {
                // An empty level-2 value keeps the previous clickWhich, so later paging stays in
                // the last chosen category.
                if (!vcCategoryLevel2.equals("")) {
                    clickWhich = vcCategoryLevel2;
                }
                try {
                    // Removes the previous list's footer first; it is added again below only if
                    // the new list has more pages.
                    if (applist.getFooterViewsCount() > 0) {
                        applist.removeFooterView(loadMoreView);
                    }
                    // 100 = game categories, 200 = software categories
                    if (mCacheId == CacheAccessData.CacheObject.selectSoftTopicAppName.ordinal() || mCacheId == 100 || mCacheId == 200) {
                        if (mCacheId == CacheAccessData.CacheObject.selectSoftTopicAppName.ordinal()) {
                            pageInation = null;
                            @SuppressWarnings("unchecked")
                            List<SearchAppCategory> listSearchAppCategory = (List<SearchAppCategory>) pageObject;
                            infoAdapter = new TopicsAdapter(AppShowActivity.this, listSearchAppCategory, AppShowActivity.this, "zhuanti");
                            temp_searchsize.setText(getString(R.string.searchsize, listSearchAppCategory.size()));
                        } else if (mCacheId == 100 || mCacheId == 200) {
                            pageInation = null;
                            @SuppressWarnings("unchecked")
                            List<Category> listCategory = (List<Category>) pageObject;
                            String type = "";
                            if (mCacheId == 100) {
                                type = "game";
                            } else {
                                type = "soft";
                                // For software categories, the tab strip is reset so the
                                // classification tab is highlighted and the other two are cleared.
                                gametv.setBackgroundColor(0);
                                zhuantiapp.setBackgroundColor(0);
                                classification.setBackgroundResource(R.drawable.clickimageview);
                                zhuantiapp.setTextColor(Color.BLACK);
                                classification.setTextColor(Color.WHITE);
                                gametv.setTextColor(Color.BLACK);
                            }
                            infoAdapter = new TopicsAdapter(AppShowActivity.this, listCategory, AppShowActivity.this, type);
                        } else {
                            infoAdapter = new AppInfoAdapter(AppShowActivity.this, new ArrayList<AppMerge>(), applist);
                            temp_searchsize.setText(getString(R.string.searchsize, 0));
                        }
                    } else {
                        // A null page object for a paged search is shown as a failure.
                        if (pageObject == null) {
                            searchFailed();
                            return;
                        }
                        pageInation = (PageInation) pageObject;
                        listAppMerge = JSONArray.parseArray(pageInation.getJsonObj(), AppMerge.class);
                        if (listAppMerge.size() == 0) {
                            infoAdapter = new AppInfoAdapter(AppShowActivity.this, new ArrayList<AppMerge>(), applist);
                            temp_searchsize.setText(getString(R.string.searchsize, 0));
                        } else {
                            // Start equal to finish means no further window remains, so no "load
                            // more" footer is added; for example, start 8 with finish 8 adds none.
                            boolean isApplistAddLoadMore = pageInation.getStart() == pageInation.getFinish() ? false : true;
                            if (isApplistAddLoadMore) {
                                applist.addFooterView(loadMoreView);
                            }
                            infoAdapter = new AppInfoAdapter(AppShowActivity.this, listAppMerge, applist);
                            // Shows the total record count for the search, not the number of rows
                            // loaded so far.
                            temp_searchsize.setText(getString(R.string.searchsize, pageInation.getTotalRecords()));
                        }

                    }
                    app_list_layout.setVisibility(View.VISIBLE);
                    // Topic and category lists get the tab-strip header; searches get the
                    // result-count header.
                    if (mCacheId == CacheAccessData.CacheObject.selectSoftTopicAppName.ordinal() || mCacheId == 100 || mCacheId == 200) {
                        showclassification(true);
                    } else {
                        showclassification(false);
                    }
                    // The footer is added before setAdapter, which older ListView versions
                    // require.
                    setViewAdapter(infoAdapter);
                } catch (Exception e) {
                    searchFailed();
                }
            }
        });
    }

    @Override
    public void searchFailed() {
        LoggerUtil.d(TAG, "searchFailed");
        runOnUiThread(new Runnable() {
            public void run() {
                app_list_layout.setVisibility(View.GONE);
                searchresultlayout.setVisibility(View.GONE);
                search_resulte_tv.setVisibility(View.VISIBLE);
                app_search_info.setVisibility(View.VISIBLE);
                search_resulte_tv.setText(R.string.app_search_info_fail);
                appshow.setBackgroundDrawable(getResources().getDrawable(R.drawable.background));
                mAnimationHandler.obtainMessage(2).sendToTarget();
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (infoAdapter != null && infoAdapter instanceof AppInfoAdapter) {
            switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_IDLE:
                    LoggerUtil.d(TAG, "SCROLL_STATE_IDLE");
                    ((AppInfoAdapter) infoAdapter).setmBusy(false);
                    int count = view.getChildCount();
                    for (int i = 0; i < count; i++) {
                        ViewGroup layoutView = (ViewGroup) view.getChildAt(i);
                        View tempView = layoutView.findViewById(R.id.wedget_logo);
                        if (tempView != null && tempView.getTag(R.id.wedget_logo) != null) {
                            ((AppInfoAdapter) infoAdapter).loadImage(((ImageView) tempView), tempView.getTag().toString());
                            tempView.setTag(R.id.wedget_logo, null);
                        }
                    }

                    break;
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    ((AppInfoAdapter) infoAdapter).setmBusy(true);
                    break;
                case OnScrollListener.SCROLL_STATE_FLING:
                    ((AppInfoAdapter) infoAdapter).setmBusy(true);
                    break;
            }

            // The first scroll state change ends the first-load phase, so onScroll stops scanning
            // rows.
            if (isFirstLoad) {
                isFirstLoad = false;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (infoAdapter != null && infoAdapter instanceof AppInfoAdapter) {
            if (isFirstLoad) {
                int count = view.getChildCount();
                for (int i = 0; i < count; i++) {
                    View tempView = ((ViewGroup) view.getChildAt(i)).findViewById(R.id.wedget_logo);
                    if (tempView != null && tempView.getTag(R.id.wedget_logo) != null) {
                        ((AppInfoAdapter) infoAdapter).loadImage(((ImageView) tempView), tempView.getTag().toString());
                        tempView.setTag(R.id.wedget_logo, null);
                    }
                }
            }

            if (pageInation != null) {
                // Counts the footer row too. For example, first 12 plus visible 8 reaches a total
                // of 20, so loadMore is true.
                boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
                boolean isApplistAddLoadMore = pageInation.getStart() == pageInation.getFinish() ? false : true;
                // firstVisibleItem > 0 requires that the user has scrolled, while visible >= total
                // lets a short first page that fits on screen load its next page; for example, 0,
                // 5 and 5 also loads.
                if ((firstVisibleItem > 0 || visibleItemCount >= totalItemCount) && loadMore
                        && isApplistAddLoadMore && !misLoading) {
                    misLoading = true;
                    // Records the window this load belongs to, so pageHandler can drop the page if
                    // searchSuccess has installed a new list in the meantime.
                    mLoadingPageInation = pageInation;
                    new Thread(pageRunable).start();
                }
                // Runs on every scroll call once the window is used up; removing a footer that is
                // not there does nothing.
                if (!isApplistAddLoadMore) {
                    applist.removeFooterView(loadMoreView);
                }
            }

        }
    }

    /**
     * Runs on the worker thread. Kinds above 100 fetch up to 8 rows from the server by offset and
     * clickWhich. Other kinds take the ids from resultList[start, finish) and fetch those apps. On
     * any failure it returns null, resets the window to its entry values and clears misLoading.
     */
    private List<AppMerge> loadingListData() {
        int start = pageInation.getStart();
        int finish = pageInation.getFinish();
        List<AppMerge> pageListAppMerge = null;

        try {
            // category lists are paged on the server, search results by their id list
            if (mCacheId > 100) {
                CategoryCriteria mCategoryCriteria = new CategoryCriteria();
                mCategoryCriteria.setVcCategoryLevel2(clickWhich);
                mCategoryCriteria.setOffset(start);
                mCategoryCriteria.setLimit(8);
                HandlerCategoryServlet mHandlerCategoryServlet = new HandlerCategoryServlet();
                pageListAppMerge = mHandlerCategoryServlet.selectCategoryByPage(mCategoryCriteria);

            } else {
                // For example, start 8 and finish 16 fetch the ids at positions 8 to 15. A range
                // past the list size throws and goes to the catch below.
                List<Integer> listIntegers = pageInation.getResultList().subList(start, finish);
                HandlerAppMergeServlet handlerAppMergeServlet = new HandlerAppMergeServlet();
                pageListAppMerge = handlerAppMergeServlet.selectSearchList(listIntegers);

                if (pageListAppMerge == null) {
                    // A null answer is turned into an exception so it takes the same reset path as
                    // every other failure.
                    throw new NullPointerException();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            pageListAppMerge = null;
            // Puts back the start and finish read on entry, so a later retry asks for the same
            // window.
            pageInation.setStart(start);
            pageInation.setFinish(finish);
            misLoading = false;
        }
        return pageListAppMerge;
    }

    @Override
    protected void onStop() {
        LoggerUtil.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onResume() {
        LoggerUtil.d(TAG, "onResume");
        // Removes the fill-after translation that getAnimation leaves on the indicator image.
        clickImage.clearAnimation();
        if (isSearch) {
            appshow_guibar.setFocusView("main");

        } else {
            whichone = preferences.getString("whichone", "");
            // The two category tab names are mapped to the guide bar's "topicapp" focus name.
            if (whichone.equals("classification") || whichone.equals("gametopic")) {
                whichone = "topicapp";
            }
            appshow_guibar.setFocusView(whichone);
            istopics = preferences.getString("istopics", "");
            // When "istopics" is "yes", focus is set to "main" and then to "istopics", in that
            // order.
            if (istopics.equals("yes")) {
                appshow_guibar.setFocusView("main");
                appshow_guibar.setFocusView("istopics");
            }
        }

        // Being offline only shows a toast; the screen still resumes.
        if (!NetStateJudge.getInstance().NetState(this)) {
            Toast.makeText(this, R.string.outline, Toast.LENGTH_SHORT).show();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        LoggerUtil.d(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Acts only when the animation is not already running. setBackgroundResource replaces the
     * background object, so the drawable is fetched again before start.
     */
    protected void startAnimation() {
        if (animation != null && (!animation.isRunning())) {
            app_search_info.setVisibility(View.VISIBLE);
            app_search_info.setBackgroundResource(R.anim.loadinganim);
            animation = (AnimationDrawable) app_search_info.getBackground();
            animation.start();
        }
    }

    /**
     * Acts only while the animation runs: the failed image is shown and the old drawable is
     * stopped. A failure that arrives while nothing is animating leaves the image as it is.
     */
    protected void stopAnimation() {
        if (animation != null && animation.isRunning()) {
            app_search_info.setVisibility(View.VISIBLE);
            app_search_info.setBackgroundResource(R.drawable.loding_failed);
            animation.stop();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            whichone = preferences.getString("whichone", "");
            isSoftorGame = preferences.getBoolean("isSoftorGame", false);
            if (isSoftorGame) {
                if (whichone.equals("zhuantitopics")) {
                    appshow_guibar.startTopicsSearch();
                    clickImage.startAnimation(getAnimation(0));
                }
                if (whichone.equals("soft")) {
                    clickImage.startAnimation(getAnimation(1));
                    lazyAutoComplete.loadSoftorGameTopics(AppShowActivity.this, "软件");
                }
                if (whichone.equals("game")) {
                    clickImage.startAnimation(getAnimation(2));
                    lazyAutoComplete.loadSoftorGameTopics(AppShowActivity.this, "游戏");
                }

                // commit writes the values at once, so the next onResume already reads "topicapp".
                editor = preferences.edit();
                editor.putString("istopics", "");
                editor.putString("whichone", "topicapp");
                editor.putBoolean("isSoftorGame", false);
                editor.commit();
            } else {
                Intent intent = new Intent(AppShowActivity.this, HomeActivity.class);
                finish();
                CleanSharePreference cleanSharePreference = new CleanSharePreference(this);
                cleanSharePreference.cleanPreference();
                startActivity(intent);
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * true shows the tab strip and hides the count, message and info views; false does the reverse
     * and resets the indicator state to "right" and not middle.
     */
    private void showclassification(boolean isclassification) {
        if (isclassification) {
            zhuantiapp.setVisibility(View.VISIBLE);
            classification.setVisibility(View.VISIBLE);
            gametv.setVisibility(View.VISIBLE);
            searchresultlayout.setBackgroundResource(R.drawable.classificationbackground);
            temp_searchsize.setVisibility(View.GONE);
            temp_searchnumber.setVisibility(View.GONE);
            search_resulte_tv.setVisibility(View.GONE);
            app_search_info.setVisibility(View.GONE);
        } else {
            zhuantiapp.setVisibility(View.GONE);
            classification.setVisibility(View.GONE);
            gametv.setVisibility(View.GONE);
            searchresultlayout.setBackgroundResource(R.drawable.result);
            temp_searchsize.setVisibility(View.VISIBLE);
            temp_searchnumber.setVisibility(View.VISIBLE);
            search_resulte_tv.setVisibility(View.VISIBLE);
            app_search_info.setVisibility(View.VISIBLE);
            isMiddle = false;
            rightorleft = "right";
        }
        searchresultlayout.setVisibility(View.VISIBLE);
    }


    /**
     * Builds a 500 ms horizontal slide for the tab indicator, and fillAfter keeps it at its end
     * position. With a width of 480: id 0 from the side goes 0 to 250, id 1 goes 330 to 0, and id
     * 2 from the right goes 330 to 195. The tab's search starts only when the slide ends.
     */
    public Animation getAnimation(final int selectId) {

        Animation animation = null;
        if (selectId == 0) {
            rightorleft = "left";
            // The game tab sets isMiddle, so the topic slide then starts from the fixed middle
            // position (180 to 260) and clears the flag.
            if (isMiddle) {
                animation = new TranslateAnimation(180, 260, 0, 0);
                isMiddle = false;
            } else {
                animation = new TranslateAnimation(0, scWidth - 230, 0, 0);
            }
        }
        if (selectId == 1) {
            rightorleft = "right";
            // Both branches slide from scWidth - 150 to 0; the middle branch also clears isMiddle.
            if (isMiddle) {
                animation = new TranslateAnimation(scWidth - 75 - 75, 0, 0, 0);
                isMiddle = false;
            } else {
                animation = new TranslateAnimation(scWidth - 75 - 75, 0, 0, 0);
            }
        }
        if (selectId == 2) {
            if (rightorleft.equals("right")) {
                animation = new TranslateAnimation(scWidth - 75 - 75, scWidth - 75 - 75 - 75 - 60, 0, 0);
            }
            if (rightorleft.equals("left")) {
                animation = new TranslateAnimation(260, 130, 0, 0);
            }
        }

        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The tab colours and the new load are applied in onAnimationEnd, so the list
                // changes only after the indicator arrives.
                if (selectId == 0) {
                    appshow_guibar.startTopicsSearch();
                    zhuantiapp.setTextColor(Color.WHITE);
                    classification.setTextColor(Color.BLACK);
                    gametv.setTextColor(Color.BLACK);
                }
                if (selectId == 1) {
                    zhuantiapp.setTextColor(Color.BLACK);
                    classification.setTextColor(Color.WHITE);
                    gametv.setTextColor(Color.BLACK);
                    lazyAutoComplete.loadSoftorGameTopics(AppShowActivity.this, "软件");
                }
                if (selectId == 2) {
                    zhuantiapp.setTextColor(Color.BLACK);
                    classification.setTextColor(Color.BLACK);
                    gametv.setTextColor(Color.WHITE);
                    lazyAutoComplete.loadSoftorGameTopics(AppShowActivity.this, "游戏");
                }
            }
        });
        return animation;
    }

    /**
     * Stores the chosen tab under "whichone" for onResume and the Back key.
     */
    private void commitWhich(String which) {
        editor = preferences.edit();
        editor.putString("whichone", which);
        editor.commit();
    }

    /**
     * Only the classification and game tabs store "whichone"; the game tab also sets isMiddle for
     * the next indicator slide.
     */
    class BtnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.zhuantiapp:
                    changeOtherBoolean(0);
                    break;
                case R.id.classification:
                    commitWhich("classification");
                    changeOtherBoolean(1);
                    break;
                case R.id.gametopic:
                    isMiddle = true;
                    commitWhich("gametopic");
                    changeOtherBoolean(2);
                    break;
            }
        }
    }

    /**
     * Highlights the chosen tab with the clickimageview background and white text, clears the
     * other two, hides the indicator image, and starts that tab's load: 0 is topics, 1 is software
     * categories, 2 is game categories. The three isclick flags record the chosen tab by being
     * false for it.
     */
    private void changeOtherBoolean(int clickwhich) {
        switch (clickwhich) {
            case 0:
                clickImage.setVisibility(View.GONE);
                gametv.setBackgroundColor(0);
                zhuantiapp.setBackgroundResource(R.drawable.clickimageview);
                classification.setBackgroundColor(0);
                appshow_guibar.startTopicsSearch();
                zhuantiapp.setTextColor(Color.WHITE);
                classification.setTextColor(Color.BLACK);
                gametv.setTextColor(Color.BLACK);
                isclicksoft = true;
                isclickgame = true;
                isclickzhuanti = false;
                break;
            case 1:
                clickImage.setVisibility(View.GONE);
                gametv.setBackgroundColor(0);
                zhuantiapp.setBackgroundColor(0);
                classification.setBackgroundResource(R.drawable.clickimageview);
                zhuantiapp.setTextColor(Color.BLACK);
                classification.setTextColor(Color.WHITE);
                gametv.setTextColor(Color.BLACK);
                lazyAutoComplete.loadSoftorGameTopics(AppShowActivity.this, "软件");
                isclicksoft = false;
                isclickgame = true;
                isclickzhuanti = true;
                break;
            case 2:
                clickImage.setVisibility(View.GONE);
                gametv.setBackgroundResource(R.drawable.clickimageview);
                zhuantiapp.setBackgroundColor(0);
                classification.setBackgroundColor(0);
                zhuantiapp.setTextColor(Color.BLACK);
                classification.setTextColor(Color.BLACK);
                gametv.setTextColor(Color.WHITE);
                lazyAutoComplete.loadSoftorGameTopics(AppShowActivity.this, "游戏");
                isclicksoft = true;
                isclickgame = false;
                isclickzhuanti = true;
                break;
        }
    }
}
