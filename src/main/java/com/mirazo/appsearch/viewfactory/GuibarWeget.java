/*
 * Bottom tab bar of five image buttons that highlights the tapped tab and then either opens
 * another screen or loads a list in place. The constructor inflates the layout, works out the host
 * activity by comparing class simple names, and opens the private preferences file "bar". A tab
 * tap records its key under "whichone" there, so a host can later hand that key to setFocusView to
 * restore the highlight. Hosted in HomeActivity or DownLoadListActivity, a tab starts
 * AppShowActivity with a SearchType ordinal. Elsewhere it asks LazyAutoComplete to load results,
 * passing the listener given through setEventListener, so such hosts should set it before the
 * first tap. The static isDownloadActivityclickBack flag, set by each list tab tap, makes
 * setFocusView reload the list as well as highlight it.
 */
package com.mirazo.appsearch.viewfactory;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mirazo.appsearch.R;
import com.mirazo.appsearch.api.SearchProgressEvent;
import com.mirazo.appsearch.ui.activity.AppShowActivity;
import com.mirazo.appsearch.ui.activity.DownLoadListActivity;
import com.mirazo.appsearch.ui.activity.HomeActivity;
import com.mirazo.appsearch.util.LazyAutoComplete;
import com.mirazo.appsearch.util.SearchType;

/**
 * 底部bar
 */
public class GuibarWeget extends LinearLayout implements android.view.View.OnClickListener{
    /**
     * The five tabs; each selected* method paints one of them pressed and the other four normal,
     * and selectedDefault paints all five normal.
     */
    private ImageView hotAPP, upAPP, guessAPP, topicAPP, manager;
    private ImageView currentView = null;
    /**
     * Set once in the constructor; together with isDownloadListActivity it decides whether a tab
     * tap navigates or loads in place.
     */
    private boolean isHomeActivity = false;
    private boolean isDownloadListActivity = false;
    //用户判断是否点击下载返回键进入到搜索结果
    public static boolean isDownloadActivityclickBack = false;
    //自定义异步事件，这里指的是滚动条到底部，所触发的事件
    private SearchProgressEvent searchProgressEvent = null;
    /**
     * Created at the end of the constructor, so it already exists before any tap can reach
     * onClick.
     */
    private LazyAutoComplete lazyAutoComplete = null;
    private Context context;
    /**
     * The "bar" file is private to the app, and any other code opening the same name sees the
     * "whichone" and "istopics" keys written here.
     */
    private SharedPreferences preferences;
    /**
     * Replaced by a fresh preferences.edit() on each tab tap; commit() writes to disk before
     * onClick goes on.
     */
    private SharedPreferences.Editor editor;

    /**
     * initView runs before this.context is assigned, which works only because it uses its own
     * parameter; every field onClick reads is set by the time the constructor returns.
     */
    public GuibarWeget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        this.context = context;
        preferences = context.getSharedPreferences("bar", Context.MODE_PRIVATE);
        // 判断bar所在的activity,是否在HomeActivity
        if(context.getClass().getSimpleName().equals(HomeActivity.class.getSimpleName())){
            isHomeActivity = true;
        }else{
            isHomeActivity = false;
        }
        // Both checks run independently; in HomeActivity this gives isHomeActivity true and
        // isDownloadListActivity false.
        if(context.getClass().getSimpleName().equals(DownLoadListActivity.class.getSimpleName())){
            isDownloadListActivity = true;
        }else{
            isDownloadListActivity = false;
        }
        lazyAutoComplete = new LazyAutoComplete();
    }

    /**
     * Inflating with this as the root attaches the layout's children to this bar, which is what
     * lets findViewById find the five tabs.
     */
    private void initView(Context context){
        inflate(context, R.layout.guibar, this);
        hotAPP = (ImageView) findViewById(R.id.hotapp);
        upAPP = (ImageView) findViewById(R.id.upapp);
        guessAPP = (ImageView) findViewById(R.id.guessapp);
        topicAPP = (ImageView) findViewById(R.id.topicapp);
        manager = (ImageView) findViewById(R.id.manager);
        hotAPP.setOnClickListener(this);
        upAPP.setOnClickListener(this);
        guessAPP.setOnClickListener(this);
        topicAPP.setOnClickListener(this);
        manager.setOnClickListener(this);
        // Must come after all five findViewById calls, since it paints every tab and would fail on
        // an unassigned one.
        selectedDefault();
    }

    /**
     * 设置监听器，主要在滚动条到底部被调用
     */
    public void setEventListener(SearchProgressEvent listener) {
        // May stay null; the value is passed unchanged into every LazyAutoComplete call made from
        // this bar.
        this.searchProgressEvent = listener;
    }

    @Override
    public void onClick(View v) {
        // Tabs are told apart only by view id, so a layout change to any of these ids silently
        // stops its tab from working.
        switch (v.getId()) {
            case R.id.hotapp:
                //点击热门推荐
                selectedHotApp();
                // Marks the app as no longer showing keyword results and sets the static back flag
                // that setFocusView checks.
                changIsSearch();
                editor = preferences.edit();
                editor.putString("whichone", "hotapp");
                // Cleared by the hot, rising and guess tabs; the topic tab leaves this key as it
                // was.
                editor.putString("istopics", "");//判断是否点击的是软件游戏的热门话题
                editor.commit();
                if(isHomeActivity){
                    //如果是HomeActivity
                    Intent intent = new Intent(context, AppShowActivity.class);
                    // Only the enum position is sent, so reordering SearchType changes what the
                    // receiving screen is told to show.
                    intent.putExtra("searchType", SearchType.hotAPP.ordinal());
                    context.startActivity(intent);
                }else{
                    // The download list behaves like the home screen here: it leaves for
                    // AppShowActivity instead of loading a list under itself.
                    if(isDownloadListActivity){
                        Intent intent = new Intent(context, AppShowActivity.class);
                        intent.putExtra("searchType", SearchType.hotAPP.ordinal());
                        context.startActivity(intent);
                    }else{
                        // Type code 2 goes to loadRecommendApp for this tab, and the rising tab
                        // below sends 3.
                        startRecommendAppSearch(2);
                    }
                }
                break;

            case R.id.upapp:
                //点击最火上升推荐
                changIsSearch();
                selectedUpApp();
                editor = preferences.edit();
                editor.putString("istopics", "");
                editor.putString("whichone", "upapp");
                editor.commit();
                if(isHomeActivity){
                    //如果是HomeActivity
                    Intent intent = new Intent(context, AppShowActivity.class);
                    intent.putExtra("searchType", SearchType.upAPP.ordinal());
                    context.startActivity(intent);
                }else{
                    if(isDownloadListActivity){
                        Intent intent = new Intent(context, AppShowActivity.class);
                        intent.putExtra("searchType", SearchType.upAPP.ordinal());
                        context.startActivity(intent);
                    }else{
                        startRecommendAppSearch(3);
                    }
                }
                break;

            case R.id.guessapp:
                //点击猜你喜欢
                changIsSearch();
                selectedGuessApp();
                editor = preferences.edit();
                editor.putString("istopics", "");
                editor.putString("whichone", "guessapp");
                editor.commit();
                if(isHomeActivity){
                    //如果是HomeActivity
                    Intent intent = new Intent(context, AppShowActivity.class);
                    intent.putExtra("searchType", SearchType.guessAPP.ordinal());
                    context.startActivity(intent);
                }else{
                    if(isDownloadListActivity){
                        Intent intent = new Intent(context, AppShowActivity.class);
                        intent.putExtra("searchType", SearchType.guessAPP.ordinal());
                        context.startActivity(intent);
                    }
                    else {
                        // Same call as startGuessYouLikeAppSearch, made directly with the stored
                        // listener.
                        lazyAutoComplete.loadGuessYouLikeApp(searchProgressEvent);
                    }

                }
                break;

            case R.id.topicapp:
                //点击话题
                changIsSearch();
                selectedTopicApp();
                editor = preferences.edit();
                // Unlike the other three list tabs, this one does not reset "istopics".
                editor.putString("whichone", "topicapp");
                editor.commit();
                if(isHomeActivity){
                    //如果是HomeActivity
                    Intent intent = new Intent(context, AppShowActivity.class);
                    intent.putExtra("searchType", SearchType.topicAPP.ordinal());
                    context.startActivity(intent);
                }else{
                    if(isDownloadListActivity){
                        Intent intent = new Intent(context, AppShowActivity.class);
                        intent.putExtra("searchType", SearchType.topicAPP.ordinal());
                        context.startActivity(intent);
                    }else{
                        // The topic tab loads through loadSoftorGameTopics with a fixed category
                        // string, not through startTopicsSearch, which calls loadTopics.
                        lazyAutoComplete.loadSoftorGameTopics(searchProgressEvent, "软件");
                    }

                }
                break;
            case R.id.manager:
                // The manager tab writes no preference and does not call changIsSearch, so
                // "whichone" keeps naming the last list tab tapped.
                selectedManager();
                // Inside the download list itself only the highlight changes, which avoids
                // stacking a second copy of that screen.
                if(!isDownloadListActivity){
                    Intent intent = new Intent(context, DownLoadListActivity.class);
                    context.startActivity(intent);
                }
                break;
        }
    }

    /**
     * 设置获得焦点
     * @param whichone
     */
    public void setFocusView(String whichone){
        // A null key throws here; an unknown key matches no branch and leaves the bar unchanged.
        // The keys are checked one after another, and since they are all different at most one
        // branch runs.
        if(whichone.equals("hotapp")){
            selectedHotApp();
            // Nothing in this class sets the flag back to false, so after any list tab tap each
            // later call with a list key also reloads that list.
            if(isDownloadActivityclickBack){
                //只用在下载界面返回的时候
                startRecommendAppSearch(2);
            }
        }
        if(whichone.equals("upapp")){
            selectedUpApp();
            if(isDownloadActivityclickBack){
                //只用在下载界面返回的时候
                startRecommendAppSearch(3);
            }
        }
        if(whichone.equals("guessapp")){
            selectedGuessApp();
            if(isDownloadActivityclickBack){
                //只用在下载界面返回的时候
                startGuessYouLikeAppSearch();
            }
        }
        if(whichone.equals("topicapp")){
            selectedTopicApp();
            if(isDownloadActivityclickBack){
                //只用在下载界面返回的时候
                lazyAutoComplete.loadSoftorGameTopics(searchProgressEvent, "软件");
            }
        }
        // The "manager", "main" and "istopics" keys only repaint the tabs and never start a load.
        if(whichone.equals("manager")){
            selectedManager();
        }
        if(whichone.equals("main")){
            selectedDefault();
        }
        //因为滚动条滑到不同的底部，bar上的选项会有不同的值
        if(whichone.equals("istopics")){
            // "istopics" lights the topic tab without reloading it, even when the back flag is
            // set.
            selectedTopicApp();
        }
    }

    /**
     * Every selected* method makes the same ten calls: one image and one background for each tab,
     * with only the chosen tab getting the pressed pair.
     */
    private void selectedHotApp(){
        hotAPP.setImageDrawable(getResources().getDrawable(R.drawable.tab_hot_pressed));
        upAPP.setImageDrawable(getResources().getDrawable(R.drawable.tab_fastest_normal));
        guessAPP.setImageDrawable(getResources().getDrawable(R.drawable.tab_favor_normal));
        topicAPP.setImageDrawable(getResources().getDrawable(R.drawable.tab_topic_normal));
        manager.setImageDrawable(getResources().getDrawable(R.drawable.tab_download_normal));
        hotAPP.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_pressed));
        upAPP.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_normal));
        guessAPP.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_normal));
        topicAPP.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_normal));
        manager.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_normal));
    }

    private void selectedUpApp(){
        hotAPP.setImageDrawable(getResources().getDrawable(R.drawable.tab_hot_normal));
        upAPP.setImageDrawable(getResources().getDrawable(R.drawable.tab_fastest_pressed));
        guessAPP.setImageDrawable(getResources().getDrawable(R.drawable.tab_favor_normal));
        topicAPP.setImageDrawable(getResources().getDrawable(R.drawable.tab_topic_normal));
        manager.setImageDrawable(getResources().getDrawable(R.drawable.tab_download_normal));
        hotAPP.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_normal));
        upAPP.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_pressed));
        guessAPP.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_normal));
        topicAPP.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_normal));
        manager.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_normal));
    }

    private void selectedGuessApp(){
        hotAPP.setImageDrawable(getResources().getDrawable(R.drawable.tab_hot_normal));
        upAPP.setImageDrawable(getResources().getDrawable(R.drawable.tab_fastest_normal));
        guessAPP.setImageDrawable(getResources().getDrawable(R.drawable.tab_favor_pressed));
        topicAPP.setImageDrawable(getResources().getDrawable(R.drawable.tab_topic_normal));
        manager.setImageDrawable(getResources().getDrawable(R.drawable.tab_download_normal));
        hotAPP.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_normal));
        upAPP.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_normal));
        guessAPP.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_pressed));
        topicAPP.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_normal));
        manager.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_normal));
    }

    private void selectedTopicApp(){
        hotAPP.setImageDrawable(getResources().getDrawable(R.drawable.tab_hot_normal));
        upAPP.setImageDrawable(getResources().getDrawable(R.drawable.tab_fastest_normal));
        guessAPP.setImageDrawable(getResources().getDrawable(R.drawable.tab_favor_normal));
        topicAPP.setImageDrawable(getResources().getDrawable(R.drawable.tab_topic_pressed));
        manager.setImageDrawable(getResources().getDrawable(R.drawable.tab_download_normal));
        hotAPP.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_normal));
        upAPP.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_normal));
        guessAPP.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_normal));
        topicAPP.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_pressed));
        manager.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_normal));
    }

    private void selectedManager(){
        hotAPP.setImageDrawable(getResources().getDrawable(R.drawable.tab_hot_normal));
        upAPP.setImageDrawable(getResources().getDrawable(R.drawable.tab_fastest_normal));
        guessAPP.setImageDrawable(getResources().getDrawable(R.drawable.tab_favor_normal));
        topicAPP.setImageDrawable(getResources().getDrawable(R.drawable.tab_topic_normal));
        manager.setImageDrawable(getResources().getDrawable(R.drawable.tab_download_pressed));
        hotAPP.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_normal));
        upAPP.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_normal));
        guessAPP.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_normal));
        topicAPP.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_normal));
        manager.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_pressed));
    }

    /**
     * Used at startup and for the "main" key so that no tab looks chosen.
     */
    private void selectedDefault(){
        hotAPP.setImageDrawable(getResources().getDrawable(R.drawable.tab_hot_normal));
        upAPP.setImageDrawable(getResources().getDrawable(R.drawable.tab_fastest_normal));
        guessAPP.setImageDrawable(getResources().getDrawable(R.drawable.tab_favor_normal));
        topicAPP.setImageDrawable(getResources().getDrawable(R.drawable.tab_topic_normal));
        manager.setImageDrawable(getResources().getDrawable(R.drawable.tab_download_normal));
        hotAPP.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_normal));
        upAPP.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_normal));
        guessAPP.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_normal));
        topicAPP.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_normal));
        manager.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_normal));
    }



    /**
     * 开始推荐游戏搜索
     */
    public void startRecommendAppSearch(int type) {
        // The type code is forwarded unchanged; inside this class the callers pass 2 or 3.
        lazyAutoComplete.loadRecommendApp(type, searchProgressEvent);
    }

    /**开始猜你喜欢搜索*/
    public void startGuessYouLikeAppSearch() {
        // Results go to the listener set through setEventListener, or null if none was set.
        lazyAutoComplete.loadGuessYouLikeApp(searchProgressEvent);
    }

    /**开始话题搜索*/
    public void startTopicsSearch() {
        // No tap or setFocusView branch in this class calls this; it reaches loadTopics rather
        // than the loadSoftorGameTopics used by the topic tab.
        lazyAutoComplete.loadTopics(searchProgressEvent);
    }

    /**
     * 设置是否返回搜索结果界面
     */
    public void changIsSearch(){
        // Writes static state read by other screens; SearchBar.inputSearch sets the same field
        // back to true.
        AppShowActivity.isSearch = false;
        isDownloadActivityclickBack = true;
    }
}
