/*
 * Search box with live suggestions plus a search button. Each text change trims the text, pushes
 * it on a stack and asks LazyAutoComplete for matches, and the reply callback drops any answer
 * whose starting text is no longer on top of the stack before filling the dropdown on the UI
 * thread. Picking a suggestion or pressing the button runs inputSearch. From HomeActivity the
 * search opens AppShowActivity with the keyword; from AppShowActivity it loads results into the
 * listener from setEventListener, ignoring a repeat of the same keyword within about four seconds.
 * The context must be an Activity, because the suggestion callback casts it to one.
 */
package com.mirazo.appsearch.viewfactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mirazo.appsearch.R;
import com.mirazo.appsearch.api.SearchProgressEvent;
import com.mirazo.appsearch.bean.pojo.SearchParam;
import com.mirazo.appsearch.manager.ClientManager;
import com.mirazo.appsearch.ui.activity.AppShowActivity;
import com.mirazo.appsearch.ui.activity.HomeActivity;
import com.mirazo.appsearch.util.CleanSharePreference;
import com.mirazo.appsearch.util.Hidekeyboard;
import com.mirazo.appsearch.util.LazyAutoComplete;
import com.mirazo.appsearch.util.NetStateJudge;
import com.mirazo.appsearch.util.SearchType;
import com.mirazo.appsearch.util.ToastShow;
import com.mirazo.appsearch.util.closure.Processor;

import java.util.Stack;

/**
 * 搜索栏，带智能提示的搜索框
 */
public class SearchBar extends LinearLayout implements android.view.View.OnClickListener{
    /**
     * The custom box is used so the picked suggestion can be read back through getSelectItemStr.
     */
    private AutoCompleteTextViewWeget search_et;
    private ImageView confirm_btn;
    //搜索栈,防止线程堵塞
    private Stack<String> stack = null;
    //延时加载自动提示
    private LazyAutoComplete lazyAutoComplete = null;
    //所搜字段
    private String searchStr = "";
    //避免快速点击
    private long lastClickTime = 0;
    //避免重复请求
    private String lastKeyword = "";
    //自定义异步事件
    private SearchProgressEvent searchProgressEvent = null;
    /**
     * The host activity; besides Intents and Toasts it is cast to Activity to reach the UI thread.
     */
    private Context context;
    private Handler handler;
    private boolean netState;

    public AutoCompleteTextViewWeget getSearch_et() {
        return search_et;
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The stack has to exist before initListener attaches the watcher, which reads it on the
        // first text change.
        stack = new Stack<String>();
        initView(context);
        // Also done before initListener, since the watcher and the item listener both use
        // lazyAutoComplete.
        initObject();
        initListener();
    }

    /**
     * 设置监听器
     */
    public void setEventListener(SearchProgressEvent listener) {
        this.searchProgressEvent = listener;
    }

    private void initView(Context context){
        inflate(context, R.layout.searchbar, this);
        search_et = (AutoCompleteTextViewWeget) findViewById(R.id.auto_complete_weget);
        confirm_btn = (ImageView) findViewById(R.id.searchbtn);
    }

    private void initObject() {
        lazyAutoComplete = new LazyAutoComplete();
    }

    private void initListener() {
        search_et.addTextChangedListener(myTextWatcher);
        confirm_btn.setOnClickListener(this);
        // 列表框添加条目选中监听器
        search_et.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 移除文本变化监听器
                search_et.removeTextChangedListener(myTextWatcher);
                // 设置列表框中选中的文本
                search_et.setText(search_et.getSelectItemStr());
                // 重新设置光标位置
                Editable spanText = search_et.getText();
                // The watcher was removed around setText, so putting the picked text in starts no
                // new lookup; the cursor then goes to the end.
                Selection.setSelection(spanText, spanText.length());
                // An empty adapter drops the old suggestions so the list does not reopen over the
                // chosen text.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.simple_dropdown_item_1line, new String[0]);
                search_et.setAdapter(adapter);
                // 加入文本变化监听器
                search_et.addTextChangedListener(myTextWatcher);
                //检测网络
                if(NetStateJudge.getInstance().NetState(context)){
                    // Offline, a pick only hides the keyboard and no search starts.
                    inputSearch();
                }else{
                    Hidekeyboard.getInstance().hidethekeyboard(context);
                }
            }
        });
    }

    /**
     * 删除智能搜索框事件
     */
    public void removeTextChangedListener(){
        // Pair with addTextChangedListener() to change the text without a lookup; an add without a
        // matching remove registers the same watcher a second time.
        search_et.removeTextChangedListener(myTextWatcher);
    }

    /**
     * 添加智能搜索框事件
     */
    public void addTextChangedListener(){
        search_et.addTextChangedListener(myTextWatcher);
    }

    @Override
    public void onClick(View v) {
        // Only the search button is handled; other ids are ignored.
        switch (v.getId()) {
            case R.id.searchbtn:
                inputSearch();
                break;
        }
    }

    /**清空searchbar*/
    public void clearSearchBar(){
        // Setting empty text still fires the watcher, which pushes "" and asks for matches for it.
        search_et.setText("");
    }

    //Enter进行搜索
    public void startSearch(){
        // Offline, the user only gets the ToastShow notice and nothing else happens.
        if (!NetStateJudge.getInstance().NetState(context)) {
            // 提示网络
            ToastShow toastShow = new ToastShow();
            toastShow.showState(false, NetStateJudge.getInstance().NetState(context),
                    context);
        }else{
            // The host is found by simple class name; with any host other than these two, pressing
            // search while online does nothing here.
            if(context.getClass().getSimpleName().equals(HomeActivity.class.getSimpleName())){
                //如果是HomeActivity
                String keywords;
                // When the trimmed text is empty the hint text becomes the keyword, so the hint
                // works as a default search.
                if(search_et.getText().toString().trim().equals("")) {
                    keywords = search_et.getHint().toString().trim();
                }else{
                    keywords = search_et.getText().toString().trim();
                }
                Intent intent = new Intent(context, AppShowActivity.class);
                intent.putExtra("keyword", keywords);
                intent.putExtra("searchType", SearchType.searchApp.ordinal());
                // The user id is added only when ClientManager holds a user.
                if(ClientManager.getInstance().getUser() != null){
                    intent.putExtra("userid",ClientManager.getInstance().getUser().getNUserId());
                }
                // Cleared before leaving, so returning to the home screen shows an empty box.
                clearSearchBar();
                context.startActivity(intent);
            }else if(context.getClass().getSimpleName().equals(AppShowActivity.class.getSimpleName())){
                //在SearchBar中，点击Enter键，调用代码
                String keyword;
                if(search_et.getText().toString().trim().equals("")) {
                    keyword = search_et.getHint().toString().trim();
                }else{
                    keyword = search_et.getText().toString().trim();
                }

                if (!NetStateJudge.getInstance().NetState(context)) {
                    // 提示网络
                    Toast.makeText(context, context.getString(R.string.outline), Toast.LENGTH_SHORT).show();
                } else {
                    // Without a listener nothing is searched and the throttle state is left
                    // untouched.
                    if (searchProgressEvent != null) {
                        // 避免请求太快
                        long currentClickTime = System.currentTimeMillis();
                        // Integer division by 1000 means a gap of 3999 ms gives 3 and is blocked,
                        // while 4000 ms gives 4 and is let through; a different keyword always
                        // passes. lastClickTime starts at 0, so the first search is never blocked.
                        if ((((currentClickTime - lastClickTime) / 1000) <= 3)
                                && lastKeyword.equals(keyword)) {
                            Toast.makeText(
                                    context,
                                    context.getString(R.string.request_later_click),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // The time is updated only when a search really starts;
                            // startSearch(SearchParam) updates lastKeyword.
                            lastClickTime = System.currentTimeMillis();
                            SearchParam searchParam = new SearchParam();
                            searchParam.setKeyword(keyword);
                            if(ClientManager.getInstance().getUser() != null){
                                searchParam.setNUserId(ClientManager.getInstance().getUser().getNUserId());
                            }
                            startSearch(searchParam);
                        }
                    }
                }
            }
        }
    }

    /**
     * 开始搜索
     */
    public void startSearch(SearchParam searchParam) {
        // Any caller of this method, not only the Enter path, moves the keyword the throttle
        // compares against.
        lastKeyword = searchParam.getKeyword();
        lazyAutoComplete
                .loadMatchString(searchParam, searchProgressEvent);
    }

    /**
     * 判断输入的字符
     * @param Count
     */
    public void overFourtywords(int Count){
        // More than 40 characters only shows a notice; the text is not cut.
        if( Count > 40 ){
            Toast.makeText(context, R.string.overfourty, Toast.LENGTH_SHORT).show();
        }
    }

    /** 文本变化监听器 */
    TextWatcher myTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            try {
                searchStr = search_et.getText().toString();
                //判断searchStr的值是否存在
                if (searchStr != null) {
                    // Trimming makes "ab" and "ab " the same lookup key.
                    searchStr = searchStr.trim();
                }else{
                    if(!"".equals(searchStr)){
                        return;
                    }
                    //需要清空
                    stack.clear();
                    search_et.dismissDropDown();
                }
                // A reply is checked against the text its lookup started with.
                final String lookupStr = searchStr;
                // 输入字符，就压入堆栈中
                if (stack.size() > 0) {
                    // A non-empty stack means a lookup is still pending; a new one starts only if
                    // the text differs from the top. Example: with "ab" pending, typing a space
                    // trims back to "ab", so no request is sent.
                    if (!stack.peek().equals(searchStr)) {
                        stack.push(searchStr);
                        lazyAutoComplete.loadMatchString(searchStr, stack,
                                new Processor<String[], Void>() {
                                    @Override
                                    public Void execute(final String[]... params) {
                                        // An empty stack means an earlier reply has already filled
                                        // the list, so this one is dropped.
                                        if (stack.size() == 0) {
                                            return null;
                                        }else if(!stack.peek().equals(lookupStr)){
                                            return null;
                                        } else {
                                            if(params.length == 0){
                                                return null;
                                            }
                                        }
                                        ((Activity) context).runOnUiThread(new Runnable (){
                                            @Override
                                            public void run() {
                                                // Adapter and dropdown are changed on the UI thread,
                                                // and the stack is cleared so the next keystroke
                                                // starts a lookup right away.
                                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                                        context,
                                                        R.layout.simple_dropdown_item_1line,
                                                        params[0]);
                                                search_et
                                                        .setAdapter(adapter);
                                                stack.clear();
                                                search_et.showDropDown();
                                            }
                                        });
                                        return null;
                                    }
                                }
                        );
                    }
                } else {
                    // No lookup is pending, so the text is always pushed and requested, even when
                    // it matches the last answered text.
                    stack.push(searchStr);
                    lazyAutoComplete.loadMatchString(searchStr, stack,
                            new Processor<String[], Void>() {
                                @Override
                                public Void execute(final String[]... params) {
                                    if (stack.size() == 0) {
                                        return null;
                                    }else if(!stack.peek().equals(lookupStr)){
                                        return null;
                                    } else {
                                        if(params.length == 0){
                                            return null;
                                        }
                                    }
                                    ((Activity) context).runOnUiThread(new Runnable (){
                                        @Override
                                        public void run() {
                                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                                    context,
                                                    R.layout.simple_dropdown_item_1line,
                                                    params[0]);
                                            search_et
                                                    .setAdapter(adapter);
                                            stack.clear();
                                            search_et.showDropDown();
                                        }
                                    });
                                    return null;
                                }
                            }
                    );
                }
            }catch(Exception e){
                // Any failure while handling a keystroke is printed and swallowed, so typing goes
                // on without suggestions.
                e.printStackTrace();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The length is taken from the untrimmed text, so spaces count toward the 40-character
            // limit.
            overFourtywords(search_et.getText().toString().length());
        }
    };

    private void inputSearch(){
        // Runs the search first, then hides the keyboard and, inside AppShowActivity, cleans the
        // stored preferences.
        startSearch();
        //点击search后隐藏键盘
        Hidekeyboard.getInstance().hidethekeyboard(context);
        if(context.getClass().getSimpleName().equals(AppShowActivity.class.getSimpleName())){
            CleanSharePreference cleanSharePreference = new CleanSharePreference(context);
            cleanSharePreference.cleanPreference();
        }
        // Set even when the search was blocked by the network check or the throttle, and it undoes
        // the false written by GuibarWeget.changIsSearch.
        AppShowActivity.isSearch = true;
    }
}
