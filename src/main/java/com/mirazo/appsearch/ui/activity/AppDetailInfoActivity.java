/*
 * Shows the details of one app, which is passed in the intent under "AppMergeSerializable". The
 * header is filled at once, full details are fetched through DetailsPageManager with this activity
 * as the callback, and a gallery of markets offers downloads. A RequstData task loads up to four
 * "guess you like" apps. Picking one sets whichshare, and whichApkAppMerge turns whichshare into
 * the app that rating, sharing and feedback act on. Network work runs on plain threads, and
 * results come back through runOnUiThread, the FreshCallback and CommentCallback hooks, or
 * messages to handler. The guess strip, progress layout and failure panel are switched together
 * with the bottom padding of sc.
 */
package com.mirazo.appsearch.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirazo.appsearch.R;
import com.mirazo.appsearch.adapter.GivePointAdapter;
import com.mirazo.appsearch.adapter.MarketViewAdapter;
import com.mirazo.appsearch.api.DetailRequestEvent;
import com.mirazo.appsearch.bean.mapper.CommitComment;
import com.mirazo.appsearch.bean.mapper.FreshView;
import com.mirazo.appsearch.bean.pojo.AppMerge;
import com.mirazo.appsearch.bean.pojo.Browse;
import com.mirazo.appsearch.bean.pojo.Market;
import com.mirazo.appsearch.bean.pojo.SearchParam;
import com.mirazo.appsearch.bean.pojo.Share;
import com.mirazo.appsearch.bean.pojo.UserMark;
import com.mirazo.appsearch.download.DownloadController;
import com.mirazo.appsearch.handler.HandlerAppMergeServlet;
import com.mirazo.appsearch.handler.HandlerBrowseServlet;
import com.mirazo.appsearch.handler.HandlerPrickRecordServlet;
import com.mirazo.appsearch.handler.HandlerShareServlet;
import com.mirazo.appsearch.handler.HandlerUserMarkServlet;
import com.mirazo.appsearch.imageloader.LazyImageLoader;
import com.mirazo.appsearch.manager.ClientManager;
import com.mirazo.appsearch.manager.DetailsPageManager;
import com.mirazo.appsearch.util.AppDetailBarFocusUtil;
import com.mirazo.appsearch.util.ButtonHandler;
import com.mirazo.appsearch.util.CommentCallback;
import com.mirazo.appsearch.util.DateUtil;
import com.mirazo.appsearch.util.DownloadNumStrategy;
import com.mirazo.appsearch.util.FreshCallback;
import com.mirazo.appsearch.util.GetPhoneResolution;
import com.mirazo.appsearch.util.GetShareName;
import com.mirazo.appsearch.util.InsertPrickRecordUtil;
import com.mirazo.appsearch.util.LevenshteinDistanceUtil;
import com.mirazo.appsearch.util.LoggerUtil;
import com.mirazo.appsearch.util.MarketNameStrategy;
import com.mirazo.appsearch.util.NetStateJudge;
import com.mirazo.appsearch.util.PrepareLoadUser;
import com.mirazo.appsearch.util.SDCardUtil;
import com.mirazo.appsearch.util.ScoreStrategy;
import com.mirazo.appsearch.util.Shareby;
import com.mirazo.appsearch.util.ToastShow;
import com.mirazo.appsearch.util.WhichheightforResolution;
import com.mirazo.appsearch.util.closure.Processor;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own click listener. It is also the callback target for detail requests
 * (requestStart, requestFailed, requestSuccess), for comment-list refreshes (fresh) and for
 * comment results (statusCode).
 */
public class AppDetailInfoActivity extends BaseActivity implements
		View.OnClickListener, DetailRequestEvent, FreshView, CommitComment {

	private static final String TAG = "AppDetailInfoActivity";
	
	/**
	 * The app the screen was opened for. It is never reassigned, so it stays the source for
	 * RequstData, the whichshare 0 target and the default share text, even after a guess app's
	 * details are shown.
	 */
	private AppMerge appMerge;
	private AppMerge appSearch_APP;

	private DetailsPageManager detailsPageManager;


	private RelativeLayout details = null;
	
	private RelativeLayout sc = null;
	
	private ImageView loadingfailed = null;
	
	private ImageView guess_iv = null;
	private TextView loadinginfo = null;
	private RelativeLayout progressLayout = null;
	
	private RelativeLayout loadingfailedpart = null;
	
	private Gallery marketGallery;

	// detail information about app
	private RelativeLayout app_search_info;
	private TextView appinfo_app_name_tv;
	private TextView appinfo_app_version_tv;
	private ImageView appinfo_wedget_logo_iv;
	private RatingBar showstar;
	private TextView appinfo_app_download_time_tv;
	private TextView appinfo_app_app_size_tv;
	private TextView appinfo_app_author_tv;
	private TextView appinfo_app_publish_time_tv;
	private TextView appinfo_app_content_tv;
	private ScrollView scrollview;
	private RelativeLayout appinfo_app_detail;
	private TextView whichmarketName;

	// user part
	private ImageView appinfo_userpart_givepoint_iv;
	private ImageView appinfo_userpart_share_iv;
	private ImageView appinfo_userpart_sugest_iv;

	// popuWindow for give point
	private View givePointLayout;
	private RelativeLayout give_point_popu_wholeLayout;
	private RatingBar myRatingBar;
	private Button givecomment_btn;
	private PopupWindow givapointPopu;
	private LayoutInflater layoutInflater;
	private ListView givepoint_list;
	private EditText give_comment_et;

	private HandlerAppMergeServlet handlerAppMergeServlet = null;
	private GivePointAdapter givePointAdapter = null;
	private HandlerPrickRecordServlet handlerPrickRecordServlet = null;
	private HandlerUserMarkServlet handlerUserMark = null;
	

	private HandlerBrowseServlet handlerBrowse;
	private Browse browse;

	private MarketViewAdapter marketViewAdapter = null;
	/**
	 * Null until RequstData succeeds. It is written on the task's background thread and read on
	 * the UI thread. whichApkAppMerge indexes it for whichshare 1 to 4.
	 */
	private List<AppMerge> listanalyzeSoftGuessApp = null;
	private List<AppMerge> newlistanalyzeSoftGuessApp = null;
	private List<Market> listMarket = null;
	/**
	 * Starts as the empty Market created in initView. MarketInfo replaces it with the first market
	 * of appMerge when RequstData runs. The default share text needs both its name and its URL.
	 */
	private Market market;


	// animation
	private AnimationDrawable animation;

	private AppDetailBarFocusUtil focus;
	
	/**
	 * Its resolution result picks the bottom padding in setguessMarginBottom.
	 */
	private GetPhoneResolution getPhoneResolution;


	private Window mWindow;

	/**
	 * The market count returned by dealMarketDetail in MarketInfo.
	 */
	private int numMarket;
	
	//guess ulike's app names
	private TextView guess_you_like_onename;
	private TextView guess_you_like_twoname;
	private TextView guess_you_like_threename;
	private TextView guess_you_like_fourname;
	
	//guess ulike part
	private ImageView guess_you_like_one;
	private ImageView guess_you_like_two;
	private ImageView guess_you_like_three;
	private ImageView guess_you_like_four;
	
	private RelativeLayout guess_you_like_ivs;
	
	private ProgressBar loadingPagepb;
	
	/**
	 * Cached network state. It is refreshed in onCreate, dealwithgivecommentbtn and
	 * clickGuessDatachange, and insertUserMark reads it without refreshing.
	 */
	private boolean netState;
	/**
	 * Set true in doInBackground once the guess load returns, and back to false on any exception
	 * or after onPostExecute shows the strip. onStart and the guess_iv click start a new task only
	 * when this is false and the list is null.
	 */
	private boolean mIsLoadGuessInfo = false;
	
	/**
	 * 0 selects the opened app and 1..4 select a guess slot (list index 0..3). Only the back key
	 * in onKeyDown resets it to 0.
	 */
	private int whichshare = 0;
	
	/**
	 * Cleared just before a logged-in user's feedback record is sent. While it is false, the
	 * suggest button shows a busy toast instead of opening the dialog.
	 */
	private boolean isFeedbackIdle = true;
	
	/**
	 * Becomes true the first time a guess slot is chosen. From then on, requestStart leaves the
	 * details panel visible while the chosen app loads.
	 */
	private boolean isclickguess = false;
	
	/**
	 * hidetheguessUlike sets it and guessShow clears it. A failed RequstData shows the failure
	 * panel only while it is false.
	 */
	private boolean ishideguess = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appdetailinfo);
		// get AppMerge Object from Intent
		appMerge = (AppMerge) getIntent().getExtras().get(
				"AppMergeSerializable");
		// This runs before initView, which reads the first entry of the market list for the market
		// name. The intent's app must therefore carry at least one market, or get(0) throws.
		MarketNameStrategy.getInstance().dealMarketDetail(appMerge);
		
		mWindow = this.getWindow();
		getPhoneResolution = new GetPhoneResolution(AppDetailInfoActivity.this,mWindow);
		focus = new AppDetailBarFocusUtil(mWindow);
		// initView must come first: it creates detailsPageManager and binds every view that
		// initDataBeforRequest and the request callbacks touch.
		initView();
		initDataBeforRequest(appMerge);
		// Passes this as the DetailRequestEvent. Each callback posts its view work through
		// runOnUiThread.
		detailsPageManager.getDetails(appMerge, this);
		getMarketInfo(appMerge);
		
		netState = NetStateJudge.getInstance().NetState(this);
	}

	private void initView() {
		marketGallery = (Gallery) findViewById(R.id.appdetail_marketpic);
		appinfo_app_download = (ImageView) findViewById(R.id.appinfo_app_download);
		
		guess_you_like_ivs = (RelativeLayout) findViewById(R.id.guess_you_like_ivs);
		guess_you_like_one = (ImageView) findViewById(R.id.guess_you_like_iv1);
		guess_you_like_two = (ImageView) findViewById(R.id.guess_you_like_iv2);
		guess_you_like_three = (ImageView) findViewById(R.id.guess_you_like_iv3);
		guess_you_like_four = (ImageView) findViewById(R.id.guess_you_like_iv4);
		
		guess_you_like_onename = (TextView) findViewById(R.id.guess_you_like_iv_nameone);
		guess_you_like_twoname = (TextView) findViewById(R.id.guess_you_like_iv_nametwo);
		guess_you_like_threename = (TextView) findViewById(R.id.guess_you_like_iv_namethree);
		guess_you_like_fourname = (TextView) findViewById(R.id.guess_you_like_iv_namefour);
		
		details = (RelativeLayout) findViewById(R.id.details);
		sc = (RelativeLayout) findViewById(R.id.sc);
		loadingfailed = (ImageView) findViewById(R.id.loadingfailediv);
		loadinginfo = (TextView) findViewById(R.id.loadinginfo);
		progressLayout = (RelativeLayout) findViewById(R.id.loadingprogresslayout);
		loadingPagepb = (ProgressBar) findViewById(R.id.app_search_details_info_pb);
		
		// Starts with the guess button shown as the selected bar item.
		focus.whichFocus(R.id.guess_iv);
		
		loadingfailedpart = (RelativeLayout) findViewById(R.id.loadingfailedpart);
		app_search_info = (RelativeLayout) findViewById(R.id.app_search_details_info);
		detailsPageManager = new DetailsPageManager();
		scrollview = (ScrollView) findViewById(R.id.sc_content);
		whichmarketName = (TextView) findViewById(R.id.whichmarketName);
		appinfo_wedget_logo_iv = (ImageView) findViewById(R.id.appinfo_wedget_logo);
		appinfo_app_name_tv = (TextView) findViewById(R.id.appinfo_app_name);
		appinfo_app_version_tv = (TextView) findViewById(R.id.appinfo_app_version);
		showstar = (RatingBar) findViewById(R.id.appdetail_rating_bar);
		appinfo_app_download_time_tv = (TextView) findViewById(R.id.appinfo_downloadtimes_tv);
		appinfo_app_app_size_tv = (TextView) findViewById(R.id.appinfo_app_size_tv);
		appinfo_app_author_tv = (TextView) findViewById(R.id.appinfo_author_tv);
		appinfo_app_publish_time_tv = (TextView) findViewById(R.id.appinfo_publish_time_tv);
		appinfo_app_content_tv = (TextView) findViewById(R.id.appinfo_content_tv);
		appinfo_app_content_tv.setPadding(15, 0, 0, 0);
		guess_iv = (ImageView) findViewById(R.id.guess_iv);

		appinfo_userpart_givepoint_iv = (ImageView) findViewById(R.id.appinfo_userpart_givepoint);
		appinfo_userpart_share_iv = (ImageView) findViewById(R.id.appinfo_userpart_share);
		appinfo_userpart_sugest_iv = (ImageView) findViewById(R.id.appinfo_userpart_sugest);
		
		// The rating popup is inflated once here and reused each time openGivePointPopu shows it.
		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		givePointLayout = layoutInflater.inflate(R.layout.givepoint_popuwindow, null);
		give_point_popu_wholeLayout = (RelativeLayout) givePointLayout
				.findViewById(R.id.givapoint_popuwindow);

		appinfo_app_detail = (RelativeLayout) findViewById(R.id.appinfo_app_detail);

		whichmarketName.setText(appMerge.getListMarket().get(0)
				.getVcMarketName());
		
		// The popup spans the full width and wraps its content height. The list_back drawable set
		// next is its background.
		givapointPopu = new PopupWindow(givePointLayout,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		givapointPopu.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.list_back));
	
		myRatingBar = (RatingBar) givePointLayout.findViewById(R.id.my_rating_bar);
		give_comment_et = (EditText) givePointLayout.findViewById(R.id.give_comment_et);
		givecomment_btn = (Button) givePointLayout.findViewById(R.id.givecomment_btn);
		givepoint_list = (ListView) givePointLayout.findViewById(R.id.givepoint_list);
		
		appinfo_userpart_givepoint_iv.setOnClickListener(this);
		appinfo_userpart_share_iv.setOnClickListener(this);
		appinfo_userpart_sugest_iv.setOnClickListener(this);
		guess_iv.setOnClickListener(this);
		
		guess_you_like_one.setOnClickListener(this);
		guess_you_like_two.setOnClickListener(this);
		guess_you_like_three.setOnClickListener(this);
		guess_you_like_four.setOnClickListener(this);
		
		givecomment_btn.setOnClickListener(this);
		appinfo_app_download.setOnClickListener(this);
		appinfo_app_content_tv.setOnClickListener(this);
		scrollview.setOnClickListener(this);
		market = new Market();
		// Dismisses the popup on BACK key-down. Returning false lets the event carry on to other
		// handlers.
		give_point_popu_wholeLayout.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					givapointPopu.dismiss();
				}
				return false;
			}
		});
		
		// handlerBrowse and browse are created only for a user with a non-null id. In every other
		// case both stay null.
		if(ClientManager.getInstance().getUser()!=null)	{
			
			if(ClientManager.getInstance().getUser().getNUserId()!=null){
				handlerBrowse = new HandlerBrowseServlet();
				browse = new Browse();
				browse.setNUserId(ClientManager.getInstance().getUser().getNUserId());
			}
		}
		
		// The three servlet handlers are built in order inside one try. If a constructor throws,
		// that handler and any after it stay null.
		try {
			handlerAppMergeServlet = new HandlerAppMergeServlet();
			handlerUserMark = new HandlerUserMarkServlet();
			handlerPrickRecordServlet = new HandlerPrickRecordServlet();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so a load that failed (list null, flag false) is retried when the
		// user returns to the screen.
		if ((listanalyzeSoftGuessApp == null) && (!mIsLoadGuessInfo)) {
			new RequstData().execute((Void[])null);
		}
	}

	/**
	 * Fills name, version, icon and rating from the intent's data before the detail request
	 * returns. Each string must be non-null because length() is called on it. An empty value
	 * leaves the layout's own text.
	 */
	private void initDataBeforRequest(AppMerge appMerge) {
		if (appMerge.getVcAppName().length() != 0)
			appinfo_app_name_tv.setText(appMerge.getVcAppName());

		if (appMerge.getVcVersionCode().length() != 0)
			appinfo_app_version_tv.setText(appMerge.getVcVersionCode());

		if (appMerge.getVcAppIconUrl().length() != 0) {
			loadImage(appMerge.getVcAppIconUrl(), appinfo_wedget_logo_iv);
			appinfo_app_version_tv.setText(appMerge.getVcVersionCode());
		}
		showstar.setRating(ScoreStrategy.getInstance().getScore(
				appMerge.getFScore()));

		UserMark userMark = new UserMark();
		userMark.setNAppMergeId(appMerge.getNAppMergeId());

		// Each gallery item holds its target AppMerge as the tag of its market_name view. Tapping
		// an item queues that download only when SDCardUtil reports a card; otherwise it shows the
		// sdcardnotfound toast.
		marketGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				view.setFocusable(true);
				LinearLayout layout = (LinearLayout) view;
				View marketname = layout.findViewById(R.id.market_name);
				AppMerge galleryAppMerge = (AppMerge)marketname.getTag();
				if(SDCardUtil.getInstance().SDstate()){
					DownloadController.getInstance().submitDownloadTask(galleryAppMerge);
				}else{
					Toast.makeText(AppDetailInfoActivity.this, R.string.sdcardnotfound, Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Fills the fields that only the detail response carries. A null field leaves its view
	 * unchanged, and the literal text "null" is swapped for a fallback.
	 */
	private void initDataAfterRequest(AppMerge appMerge) {

		if (appMerge.getNDownloadNumber() != null) {
			String num = DownloadNumStrategy.getInstance().getDownloadNum(
					appMerge.getNDownloadNumber());
			appinfo_app_download_time_tv.setText(num);
		}
		if (appMerge.getNAppSize() != null) {
			// A size of "null" shows the noauthor string resource instead of a size.
			if (appMerge.getNAppSize().trim().equals("null")) {
				appinfo_app_app_size_tv.setText(getString(R.string.noauthor));
			} else {
				appinfo_app_app_size_tv.setText(appMerge.getNAppSize());
			}
		}
		if (appMerge.getVcAuthor() != null) {
			if (appMerge.getVcAuthor().trim().equals("null"))
				appinfo_app_author_tv.setText("");
			else
				appinfo_app_author_tv.setText(appMerge.getVcAuthor());
		}

		if (appMerge.getDReleaseDate() != null) {
			// The date is formatted by DateUtil up to three times. An empty or "null" result shows
			// zhanwu, the same text used when the date is missing.
			if (DateUtil.getDate(appMerge.getDReleaseDate()).trim().equals("")
					|| DateUtil.getDate(appMerge.getDReleaseDate()).trim()
							.equals("null")) {

				appinfo_app_publish_time_tv.setText(getString(R.string.zhanwu));
			} else
				appinfo_app_publish_time_tv.setText(DateUtil.getDate(appMerge
						.getDReleaseDate()));
		} else {
			appinfo_app_publish_time_tv.setText(getString(R.string.zhanwu));
		}
		if (appMerge.getVcDesc() != null) {
			// A missing description falls back to the app name. Otherwise the text is trimmed and
			// all spaces and line breaks are removed: "  Foo bar\nbaz " becomes "Foo bar\nbaz",
			// then "Foobar\nbaz", then "Foobarbaz".
			if (appMerge.getVcDesc().trim().equals("null")|| appMerge.getVcDesc().trim().equals("")){
				appinfo_app_content_tv.setText(appMerge.getVcAppName());
			}else{
				appinfo_app_content_tv.setText(appMerge.getVcDesc().trim().replaceAll(" ","")
						.replaceAll("[\n\r]", ""));
				appinfo_app_content_tv.setLineSpacing(3f, 1);
			}
		}
	}

	
	/**
	 * A bitmap the loader can return at once is shown directly; otherwise the default logo is
	 * shown. The Processor callback may run later with the loaded bitmap, and it posts to
	 * runOnUiThread before touching the view. A null result there leaves the default logo in
	 * place.
	 */
	public void loadImage(String url, final ImageView wedget_logo) {
		final Bitmap bitmap = LazyImageLoader.getInstance().loadBitmap(url,
				new Processor<Bitmap, Void>() {

					public Void execute(final Bitmap... params) {

						if (params[0] != null) {
							runOnUiThread(new Runnable() {
								public void run() {
									wedget_logo.setImageBitmap(params[0]);
								}
							});
						}

						return null;
					}
				});

		if (bitmap != null) {
			wedget_logo.setImageBitmap(bitmap);
		} else {
			wedget_logo.setImageResource(R.drawable.logo_default);
		}
	}

	
	/**
	 * Resolves the target app from whichshare and starts loading its comments; the list arrives
	 * later through fresh. It then shows the popup full-screen and makes it focusable. update()
	 * applies that change to the popup already on screen.
	 */
	public void openGivePointPopu() {
			
			AppMerge whicAppMerge = whichApkAppMerge();
			System.out.println(">>>>>>>>>>>>>whicAppMerge"+whicAppMerge.getNAppMergeId());
			commentPart(whicAppMerge);
			givapointPopu.setAnimationStyle(R.style.PopupAnimation);
			givapointPopu.showAtLocation((View) givePointLayout
					.findViewById(R.id.givapoint_popuwindow), Gravity.FILL, 0, 0);
			givapointPopu.setFocusable(true);
			givapointPopu.update();
	}

	/**
	 * On the first load, the details panel is hidden until the request ends. After a guess click
	 * (isclickguess), the previous content stays visible while the new app loads.
	 */
	public void requestStart() {

		runOnUiThread(new Runnable() {
			public void run() {
				if(isclickguess == false){
					details.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * Shows the failure image and hides both the loading text and the progress bar.
	 */
	public void requestFailed() {
		runOnUiThread(new Runnable() {
			public void run() {
				loadingfailed.setVisibility(View.VISIBLE);
				loadinginfo.setText(R.string.loadinginfofailed);
				loadinginfo.setVisibility(View.GONE);
				loadingPagepb.setVisibility(View.GONE);

			}
		});
	}

	/**
	 * A null result is ignored, so the loading views stay as they were. Otherwise the fetched
	 * fields are filled in before details is shown and the loading and failure views are hidden.
	 */
	public void requestSuccess(final AppMerge appMerge) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (appMerge != null) {
					initDataAfterRequest(appMerge);
					details.setVisibility(View.VISIBLE);
					loadinginfo.setVisibility(View.GONE);
					app_search_info.setVisibility(View.GONE);
					loadingfailed.setVisibility(View.GONE);

				}
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.appinfo_app_download:
			clickdownloadBtn();
			break;
		case R.id.guess_you_like_iv1:
			whichApp(1);
			break;
		case R.id.guess_you_like_iv2:
			whichApp(2);
			break;
		case R.id.guess_you_like_iv3:
			whichApp(3);
			break;
		case R.id.guess_you_like_iv4:
			whichApp(4);
			break;
		// guessShow runs first: it shows a list that is already loaded, or clears the panels when
		// there is none. A new load then starts only if none exists and none is pending.
		case R.id.guess_iv:
			guessShow();
			if ((listanalyzeSoftGuessApp == null) && (!mIsLoadGuessInfo)) {
				new RequstData().execute((Void[])null);
			}
			break;
		// Each bar button closes the guess strip so the strip and the popup or dialog are not open
		// together.
		case R.id.appinfo_userpart_givepoint:
			focus.whichFocus(R.id.appinfo_userpart_givepoint);
			openGivePointPopu();
			hidetheguessUlike();
			break;
		case R.id.appinfo_userpart_share:
			focus.whichFocus(R.id.appinfo_userpart_share);
			hidetheguessUlike();
			getShareInfo();
			break;
		case R.id.appinfo_userpart_sugest:
			hidetheguessUlike();
			if(isFeedbackIdle){
				focus.whichFocus(R.id.appinfo_userpart_sugest);
				feedback();
			}else{
				Toast.makeText(this, R.string.feedbacking, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.givecomment_btn:
			// The comment goes to the app whichshare currently selects, the same app whose
			// comments the popup listed.
			dealwithgivecommentbtn(whichApkAppMerge());
			break;
		}
	
	}

	/**
	 * Created with the activity, so it handles messages on the main thread. 6 and 7 are the two
	 * feedback outcomes and both re-enable feedback. 19 and 20 are sent by statusCode after a
	 * comment is taken or not.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 6:
				Toast.makeText(AppDetailInfoActivity.this, R.string.fankuisuccess, Toast.LENGTH_SHORT).show();
				isFeedbackIdle = true;
				break;
			case 7:
				Toast.makeText(AppDetailInfoActivity.this, R.string.fankuifailed, Toast.LENGTH_SHORT).show();
				isFeedbackIdle = true;
				break;

			case 19:
				give_comment_et.setText("");
				givapointPopu.dismiss();
				Toast.makeText(AppDetailInfoActivity.this, R.string.pingjia,
						Toast.LENGTH_SHORT).show();
				break;
			case 20:
				Toast.makeText(AppDetailInfoActivity.this, R.string.cannotcomment,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};


	/**
	 * Builds the mark from the popup's rating and text, the target app's id, the current time and
	 * the current user's id, so a logged-in user is required. dealwithgivecommentbtn ensures one
	 * exists. An empty comment only shows a toast. When netState is false, nothing is sent and no
	 * message appears.
	 */
	public void insertUserMark(final AppMerge whichMerge) {
		final UserMark userMark = new UserMark();
		String comment = give_comment_et.getText().toString();
		
		float fScore = myRatingBar.getRating();
		userMark.setDMarkDesc(comment);
		userMark.setFScore(fScore);
		userMark.setNAppMergeId(whichMerge.getNAppMergeId());
		userMark.setDMark(new Date());
		userMark.setNUserId(ClientManager.getInstance().getUser()
				.getNUserId());
		if (comment.length() == 0) {
			Toast.makeText(AppDetailInfoActivity.this, R.string.cannotbenull,
					Toast.LENGTH_SHORT).show();
		} else {
			if(netState){
				new Thread() {
					public void run() {
						try {
							// The insert's return code goes to statusCode through CommentCallback,
							// still on this worker thread. An exception drops the result, so no
							// toast follows.
							int i = handlerUserMark.insert(userMark);

							CommentCallback ccb = new CommentCallback(i, whichMerge);
							ccb.setCommentCallback(AppDetailInfoActivity.this);
							ccb.call();

						} catch (Exception e) {
							e.getMessage();
						}
					}
				}.start();
			}
		}
	}


	/**
	 * Every focus change resets the three bar buttons to normal. Gaining focus while offline shows
	 * the network toast. Losing focus with the static isShareClick flag set marks share as
	 * selected and clears the flag.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		focus.setNormal(R.id.appinfo_userpart_share);
		focus.setNormal(R.id.appinfo_userpart_givepoint);
		focus.setNormal(R.id.appinfo_userpart_sugest);
		if (hasFocus) {
			if (!(NetStateJudge.getInstance().NetState(this))) {
				ToastShow toastShow = new ToastShow();
				toastShow.showState(false, NetStateJudge.getInstance()
						.NetState(AppDetailInfoActivity.this),
						AppDetailInfoActivity.this);
			}
		}else{
			if(AppDetailBarFocusUtil.isShareClick){
				focus.whichFocus(R.id.appinfo_userpart_share);
				AppDetailBarFocusUtil.isShareClick = false;
			}
		}
	}


	/**
	 * BACK first closes the failure panel. Otherwise it replaces this screen with AppShowActivity
	 * and resets whichshare. BACK is always consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if (loadingfailedpart.getVisibility() == View.VISIBLE) {
				hideloadingfailed();
			} else {

				Intent intent = new Intent(AppDetailInfoActivity.this,
						AppShowActivity.class);
				finish();
				startActivity(intent);
				whichshare = 0;
			}
			flag = true;
		}
		else
		{
			// Every key except BACK goes to the default handling.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * Gives the gallery one item per entry of the app's market list.
	 */
	private void getMarketInfo(AppMerge MarketappMerge) {

		MarketViewAdapter viewadapter = new MarketViewAdapter(
				AppDetailInfoActivity.this, MarketappMerge
						.getListMarket(), MarketappMerge, true);
		marketGallery.setAdapter(viewadapter);
	}

	/**
	 * Shows the loaded list in the four slots. Slots past the list's size keep whatever they
	 * showed before; a list of two fills only slots one and two. A non-null empty list changes no
	 * panel, but the padding has already been set for a visible strip.
	 */
	private void guessShow() {
		focus.whichFocus(R.id.guess_iv);
		setguessMarginBottom(true);
		ishideguess = false;
		if (listanalyzeSoftGuessApp!= null) {
			if(listanalyzeSoftGuessApp.size()!=0){
				guess_you_like_ivs.setVisibility(View.VISIBLE);
				loadingfailedpart.setVisibility(View.GONE);
				progressLayout.setVisibility(View.GONE);
				setguessShowData(listanalyzeSoftGuessApp.get(0), guess_you_like_onename, guess_you_like_one);
				
				if(listanalyzeSoftGuessApp.size()>1){
					setguessShowData(listanalyzeSoftGuessApp.get(1), guess_you_like_twoname, guess_you_like_two);	
				}
				
				if(listanalyzeSoftGuessApp.size()>2){
					setguessShowData(listanalyzeSoftGuessApp.get(2), guess_you_like_threename, guess_you_like_three);	
				}
				
				if(listanalyzeSoftGuessApp.size()>3){
					setguessShowData(listanalyzeSoftGuessApp.get(3), guess_you_like_fourname, guess_you_like_four);
				}
			
			}

		} else {
			hidetheguessUlike();
			focus.setNormal(R.id.guess_iv);
			// the user asked for the strip, so a failed reload still shows its panel
			ishideguess = false;
		}
	}

	/**
	 * Sets only the bottom padding of sc. WhichheightforResolution picks the height from whether
	 * the strip is visible and the resolution result.
	 */
	private void setguessMarginBottom(boolean isVisible) {
		int resolution = getPhoneResolution.getResolutionResult();
		int bottomheight = WhichheightforResolution.getInstance().getMarginHeight(isVisible, resolution);
		sc.setPadding(0,0,0,bottomheight);
	}


	/**
	 * The share text is sent through Shareby before any login check. The share record is then
	 * stored only when a user exists, possibly after PrepareLoadUser loads one, and the network is
	 * up.
	 */
	private void getShareInfo() {
		final HandlerShareServlet handlerShare = new HandlerShareServlet();
		final Share share = new Share();
		final AppMerge shareAppMerge = whichApkAppMerge();
		
		if(whichshare ==0){
			shareWhichAPKInfo(shareAppMerge, share, true);
		}else{
			shareWhichAPKInfo(shareAppMerge, share, false);
		}
		// These repeat the id and name that shareWhichAPKInfo set. For whichshare 0, shareAppMerge
		// is appMerge itself, so the values match.
		share.setNAppMergeId(shareAppMerge.getNAppMergeId());
		share.setVcShareName(shareAppMerge.getVcAppName());
		share.setDShare(new Date());
		if (ClientManager.getInstance().getUser() != null) {
			if(ClientManager.getInstance().getUser().getNUserId()!=null){
				share.setNUserId(ClientManager.getInstance().getUser().getNUserId());
			}
			if(NetStateJudge.getInstance().NetState(this)){
				new Thread() {
					public void run() {
						try {
							handlerShare.insert(share);
						} catch (Exception e) {
							e.getMessage();
						}
					}
				}.start();
			}
		}  else {
			// With no user, the loader is tried once. If there is still no user afterwards, only
			// the cannotshare toast appears.
			try {
				PrepareLoadUser prepareLoadUser = new PrepareLoadUser(
						AppDetailInfoActivity.this);
				prepareLoadUser.loadUser();
				if(ClientManager.getInstance().getUser() != null){
					if(NetStateJudge.getInstance().NetState(this)){
						new Thread() {
							public void run() {
								try {
									
									handlerShare.insert(share);
								} catch (Exception e) {
									e.getMessage();
								}
							}
						}.start();
					}
				}else{
					Toast.makeText(AppDetailInfoActivity.this,  R.string.cannotshare, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each panel is hidden only if it is showing, and the padding is reset only when the strip
	 * itself was visible. ishideguess is always set, so a RequstData still running will not bring
	 * up the failure panel afterwards.
	 */
	private void hidetheguessUlike() {
		if(guess_you_like_ivs.getVisibility()==View.VISIBLE){
			guess_you_like_ivs.setVisibility(View.GONE);
			focus.setNormal(R.id.guess_iv);
			setguessMarginBottom(false);
		}

		if(loadingfailedpart.getVisibility() == View.VISIBLE){
			hideloadingfailed();
		}
		
		if(progressLayout.getVisibility()==View.VISIBLE){
			progressLayout.setVisibility(View.GONE);
		}
		ishideguess = true;
	}

	/**
	 * Records a browse, then shows the chosen guess app in the header and market gallery and
	 * requests its details. When the network is down, nothing changes at all. appMerge is left as
	 * the opened app.
	 */
	private void clickGuessDatachange(final AppMerge ClickGuessappMerge) {
		if(ClickGuessappMerge!=null){
			// browse only exists for a logged-in user
			if(browse != null){
				browse.setNAppMergeId(ClickGuessappMerge.getNAppMergeId());
				browse.setDBrowse(new Date());
			}
			netState = NetStateJudge.getInstance().NetState(this);
			if(netState){
				new Thread(){

					public void run() {
						try {
							handlerBrowse.insert(browse);
						} catch (Exception e) {
							e.getMessage();
						}
					}
					
				}.start();
				
				if (listanalyzeSoftGuessApp != null) {
					if(ClickGuessappMerge != null){
						// isclickguess was already set by whichApp, so requestStart keeps the
						// current details visible during this request.
						detailsPageManager.getDetails(ClickGuessappMerge, AppDetailInfoActivity.this);

						appinfo_app_name_tv.setText(ClickGuessappMerge.getVcAppName());
						loadImage(ClickGuessappMerge.getVcAppIconUrl(),appinfo_wedget_logo_iv);
						appinfo_app_version_tv.setText(ClickGuessappMerge.getVcVersionCode());

						showstar.setRating(ScoreStrategy.getInstance().getScore(
								ClickGuessappMerge.getFScore()));
						
						// The return value is the market count. The name is read from index 0
						// only when there is a market.
						int marketNum = MarketNameStrategy.getInstance().dealMarketDetail(ClickGuessappMerge);
						// With no markets, the name and gallery keep showing the previous app's
						// markets.
						if(marketNum>=1){
							whichmarketName.setText(ClickGuessappMerge.getListMarket()
									.get(0).getVcMarketName());
							MarketViewAdapter viewadapter = new MarketViewAdapter(
									AppDetailInfoActivity.this, ClickGuessappMerge
											.getListMarket(), ClickGuessappMerge, true);
							marketGallery.setAdapter(viewadapter);
							
							// Uses the same tag-based download rule as the listener set in
							// initDataBeforRequest, bound again for the new adapter.
							marketGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
									
									view.setFocusable(true);
									LinearLayout layout = (LinearLayout) view;
									View marketname = layout.findViewById(R.id.market_name);
									AppMerge galleryAppMerge = (AppMerge)marketname.getTag();
									if(SDCardUtil.getInstance().SDstate()){
										DownloadController.getInstance().submitDownloadTask(galleryAppMerge);
									}else{
										Toast.makeText(AppDetailInfoActivity.this, R.string.sdcardnotfound, Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					}

				}else{
					Toast.makeText(AppDetailInfoActivity.this, R.string.outline, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * The default branch ignores its app argument. It builds the message from appMerge and the
	 * market chosen by MarketInfo. If the market name or URL is missing, it shows a toast instead
	 * of sharing, but the share record is still filled. The other branch uses GetShareName's text
	 * for the given app.
	 */
	private void shareWhichAPKInfo(AppMerge ShareWhichappMerge,Share share,boolean isDefault) {
		LoggerUtil.d(TAG, "shareWhichAPKInfo");
		if(isDefault){
			if (market!=null&&(market.getVcMarketName()!=null)&&(market.getVcAppUrl()!=null)) {
				Shareby.share(
						AppDetailInfoActivity.this,
						"我正在使用《" + appMerge.getVcAppName() + "》v"
								+ appMerge.getVcVersionCode() + "来自 : "
								+ market.getVcMarketName() + "\n"
								+ market.getVcAppUrl() + " 相当不错哦！\n"
								+ "我是在《应用全能搜》 http://share.example/app 上找到的，你也试试吧");

			}else{
				Toast.makeText(AppDetailInfoActivity.this, R.string.getshare, Toast.LENGTH_SHORT).show();
			}
			share.setVcShareName(appMerge.getVcAppName());
			share.setNAppMergeId(appMerge.getNAppMergeId());
		}else{
			String apknameinfo = GetShareName.getInstance().getSharename(ShareWhichappMerge);
			Shareby.share(
					AppDetailInfoActivity.this,
					"我正在使用" + apknameinfo
							+ " 相当不错哦！\n"
							+ "我是在《应用全能搜》http://share.example/app 上找到的，你也试试吧");
			share.setNAppMergeId(ShareWhichappMerge.getNAppMergeId());
			share.setVcShareName(ShareWhichappMerge.getVcAppName());
		}
		
	}

	/**
	 * A null entry leaves the slot's icon and name unchanged.
	 */
	private void setguessShowData(AppMerge dataAppMerge,TextView guessulikename,ImageView guessulikeicon) {
		if (dataAppMerge != null) {
			loadImage(dataAppMerge.getVcAppIconUrl(), guessulikeicon);
			guessulikename.setText(dataAppMerge.getVcAppName());
		}
	}

	/**
	 * A logged-in user comments at once. Otherwise PrepareLoadUser tries to load one, and the
	 * comment goes ahead only if that works. Both paths re-check the network and show the outline
	 * toast when it is off.
	 */
	private void dealwithgivecommentbtn(final AppMerge whichAppMerge) {
		
		if(ClientManager.getInstance().getUser()!= null){
			netState = NetStateJudge.getInstance().NetState(this);
			if (netState) {
				try {
					insertUserMark(whichAppMerge);
				} catch (Exception e) {
					e.getMessage();
				}
			} else{
				Toast.makeText(AppDetailInfoActivity.this, R.string.outline,
						Toast.LENGTH_SHORT).show();
			}
			
		}
		else {
				try {
					PrepareLoadUser prepareLoadUser = new PrepareLoadUser(
							AppDetailInfoActivity.this);
					prepareLoadUser.loadUser();
					
					if(ClientManager.getInstance().getUser()!=null){
						netState = NetStateJudge.getInstance().NetState(this);
						if (netState) {
							try {
								insertUserMark(whichAppMerge);
							} catch (Exception e) {
								e.getMessage();
							}
						} else{
							Toast.makeText(AppDetailInfoActivity.this, R.string.outline,
									Toast.LENGTH_SHORT).show();
						}
						
					}else{
						Toast.makeText(AppDetailInfoActivity.this, R.string.cannotcomment,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		
	}

	/**
	 * Opens a dialog titled with the target app's name and version. Its etUserName field holds the
	 * contact and etPassWord holds the feedback text, and both must be non-empty. The success
	 * paths dismiss the dialog explicitly, while the empty-field and offline paths only show a
	 * toast.
	 */
	private void feedback() {
		
		final PrepareLoadUser prepareLoadUser_sugest = new PrepareLoadUser(
				AppDetailInfoActivity.this);
		LayoutInflater inflater = LayoutInflater.from(AppDetailInfoActivity.this);
		View sugestView = inflater.inflate(R.layout.feedback_dialog, null);

		final EditText contactway = (EditText) sugestView.findViewById(R.id.etUserName);
		final EditText content = (EditText) sugestView.findViewById(R.id.etPassWord);
		
		final AppMerge whichAppMerge = whichApkAppMerge();
		
		AlertDialog mDialog = new AlertDialog.Builder(AppDetailInfoActivity.this)
				.setTitle(whichAppMerge.getVcAppName() + "  " + whichAppMerge.getVcVersionCode()
						+ "  " + getString(R.string.feed_back_title))
				.setView(sugestView)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {	
					public void onClick(DialogInterface dialog, int which) {
						
						if ((!(contactway.getText().toString().length() == 0))
								&& (!(content.getText().toString().length() == 0))) {
							
							if (ClientManager.getInstance().getUser() != null) {
								final String content_str = content.getText().toString();
								final String contact_str = contactway.getText().toString();
								if (NetStateJudge.getInstance().NetState(AppDetailInfoActivity.this)) {
									try {
										// Cleared before the record is sent. Handler message 6 or
										// 7 from InsertPrickRecordUtil sets it back.
										isFeedbackIdle = false;
										InsertPrickRecordUtil insertPrickRecordUtil = new InsertPrickRecordUtil(
												content_str, contact_str,
												AppDetailInfoActivity.this, handler,
												whichAppMerge,false);
										insertPrickRecordUtil
												.insertTheRecordIntoDataBase();

									} catch (Exception e) {
										e.getMessage();
									}
									dialog.dismiss();
									focus.setNormal(R.id.appinfo_userpart_sugest);
								} else
									Toast.makeText(AppDetailInfoActivity.this,
											R.string.commentnotsuccess,
											Toast.LENGTH_SHORT).show();
							} else {
								try {

									// With no user, the loader is tried first. The record is sent
									// only if that produces a user, and this path does not check
									// the network.
									prepareLoadUser_sugest.loadUser();

									if (ClientManager.getInstance().getUser() != null) {

										new InsertPrickRecordUtil(content.getText().toString(),
												contactway.getText().toString(), AppDetailInfoActivity.this,
												handler, whichAppMerge, false).insertTheRecordIntoDataBase();
										dialog.dismiss();
									} else {
										Toast.makeText(AppDetailInfoActivity.this,
												R.string.cannotcomment,
												Toast.LENGTH_SHORT).show();
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {

							Toast.makeText(AppDetailInfoActivity.this,
									R.string.contact_or_content_cannontnull,
									Toast.LENGTH_SHORT).show();
						}

					}
				})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								
								dialog.dismiss();
								focus.setNormal(R.id.appinfo_userpart_sugest);						
							}
						}).create();

		// swap the dialog's internal button handler for our own
		ButtonHandler buttonHandler = new ButtonHandler(mDialog);
		// Reflection reads the dialog's private mAlert and then that object's mHandler. If either
		// field is missing on the running platform, the exception is swallowed and the dialog
		// keeps its own handler.
		try {
			Field field = mDialog.getClass().getDeclaredField("mAlert");
			field.setAccessible(true);
			Object obj = field.get(mDialog);

			field = obj.getClass().getDeclaredField("mHandler");
			field.setAccessible(true);
			field.set(obj, buttonHandler);
		} catch (Exception e) {

		}
		mDialog.show();
		
	}

	private ImageView appinfo_app_download;

	
	/**
	 * Opening slides the market gallery in and makes the detail block INVISIBLE, so it keeps its
	 * space. Closing plays the push animation, starts the detail block's animation as it begins,
	 * and sets GONE only when it ends. Until then the gallery is still VISIBLE, so a second press
	 * during the close takes the close branch again.
	 */
	private void clickdownloadBtn() {

		if (marketGallery.getVisibility() == View.GONE) {
			appinfo_app_download.setBackgroundDrawable(getResources().getDrawable(R.drawable.download_pressed));
			Animation mPullDrawerAnim = AnimationUtils.loadAnimation(
					AppDetailInfoActivity.this, R.anim.drawer_pull);
			marketGallery.startAnimation(mPullDrawerAnim);
			marketGallery.setVisibility(View.VISIBLE);
			appinfo_app_detail.setVisibility(View.INVISIBLE);
			marketGallery
					.setBackgroundResource(R.drawable.choosebar_backgroundtemp);
		} else {
			appinfo_app_download.setBackgroundDrawable(getResources().getDrawable(R.drawable.download_normal));
			final Animation CloseDrawerAnim = AnimationUtils.loadAnimation(
					AppDetailInfoActivity.this, R.anim.drawer_push);
			final Animation minfoDrawerAnim = AnimationUtils.loadAnimation(
					AppDetailInfoActivity.this, R.anim.appdetailmarketanim);
			CloseDrawerAnim.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {

					appinfo_app_detail.startAnimation(minfoDrawerAnim);
				}

				public void onAnimationRepeat(Animation animation) {

				}

				public void onAnimationEnd(Animation animation) {
					marketGallery.setVisibility(View.GONE);
					appinfo_app_detail.setVisibility(View.VISIBLE);
				}
			});

			marketGallery.startAnimation(CloseDrawerAnim);

		}
	}

	/**
	 * Maps whichshare to the opened app (0) or a guess entry; for example, 3 gives the list's
	 * index 2. A value outside 0 to 4 gives null. whichApp only sets 1 to 4 after checking the
	 * list is long enough.
	 */
	private AppMerge whichApkAppMerge() {
		AppMerge feedAppMerge = null;
		switch(whichshare)
		{
		case 0:
			feedAppMerge = appMerge;
			break;
		case 1:
			feedAppMerge = listanalyzeSoftGuessApp.get(0);
			break;
		case 2:
			feedAppMerge = listanalyzeSoftGuessApp.get(1);
			break;
		case 3:
			feedAppMerge = listanalyzeSoftGuessApp.get(2);
			break;
		case 4:
			feedAppMerge = listanalyzeSoftGuessApp.get(3);
			break;
		}
		return feedAppMerge;
	}

	/**
	 * Offline, only a toast is shown and whichshare is left unchanged. A slot the guess list does
	 * not fill changes nothing either. Otherwise the selection is stored before it is resolved.
	 */
	private void whichApp(int i) {
		if(!(NetStateJudge.getInstance().NetState(this))){
			Toast.makeText(AppDetailInfoActivity.this, R.string.outline, Toast.LENGTH_SHORT).show();
		}else if(listanalyzeSoftGuessApp != null && i <= listanalyzeSoftGuessApp.size()){
			whichshare = i;
			isclickguess = true;
			if(listanalyzeSoftGuessApp != null){
				AppMerge shareWhichAppMerge = whichApkAppMerge();
				if(shareWhichAppMerge!= null){
					clickGuessDatachange(shareWhichAppMerge);
				}else{
					Toast.makeText(AppDetailInfoActivity.this, R.string.getinfoing, Toast.LENGTH_SHORT).show();
					if(listanalyzeSoftGuessApp == null){
						new RequstData().execute((Void[])null);
					}
				}
			}
		}
	}
	
	/**
	 * Also returns the guess button to normal and the padding to the hidden-strip height.
	 */
	private void hideloadingfailed() {
		loadingfailedpart.setVisibility(View.GONE);
		focus.setNormal(R.id.guess_iv);
		setguessMarginBottom(false);
	}

	/**
	 * Runs on the RequstData background thread. A count of one or more takes the first market.
	 * Zero leaves market unchanged, which may still be the empty one from initView.
	 */
	private void MarketInfo(AppMerge appMergeformarket) {
		
		numMarket = MarketNameStrategy.getInstance().dealMarketDetail(appMergeformarket);
		if (numMarket == 1) {
			listMarket = appMergeformarket.getListMarket();
			market = listMarket.get(0);

		}else if(numMarket>1){
			listMarket = appMergeformarket.getListMarket();
			market = listMarket.get(0);
		}
	

	}

	
	/**
	 * Loads the app's marks on a worker thread and passes them to fresh through FreshCallback. An
	 * exception drops the result and the list keeps its old adapter.
	 */
	private void commentPart(final AppMerge whichMerge) {
		new Thread() {
			public void run() {
				try {
					List<UserMark> listUserMark = handlerUserMark
							.selectUserMark(whichMerge.getNAppMergeId());
					FreshCallback fc = new FreshCallback(listUserMark);
					fc.setfv(AppDetailInfoActivity.this);
					fc.call();

				} catch (Exception e) {
					e.getMessage();
				}
			}
		}.start();
	}

	/**
	 * A null list keeps the current adapter. Otherwise a new GivePointAdapter is bound on the UI
	 * thread each time.
	 */
	public void fresh(final List<UserMark> listUserMark) {
		if (listUserMark != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					givePointAdapter = new GivePointAdapter(AppDetailInfoActivity.this, listUserMark,
							givepoint_list);
					givepoint_list.setAdapter(givePointAdapter);

				}
			});
		}
	}

	/**
	 * i == 1 reloads the comment list and sends message 19, which clears the input and closes the
	 * popup. Any other code sends message 20, which only says the comment was not taken.
	 */
	@Override
	public void statusCode(int i, final AppMerge appMerge) {
		if (i == 1) {
			// commentPart starts its own thread, so posting it here only schedules that start. The
			// message is sent from the calling thread, and handler processes it on the main
			// thread.
			runOnUiThread(new Runnable() {
				public void run() {
					commentPart(appMerge);
				}
			});

		}
		Message msg = new Message();
		msg.what = i == 1 ? 19 : 20;
		handler.sendMessage(msg);
	}
	
	/**
	 * Loads the guess list for the opened app. The strip, progress layout and failure panel are
	 * switched before the load starts and again after it ends, on the UI thread.
	 */
	class RequstData extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress panel replaces both the strip and the failure panel, with padding for a
			// visible strip.
			if(progressLayout.getVisibility()!= View.VISIBLE)
				progressLayout.setVisibility(View.VISIBLE);
			setguessMarginBottom(true);
			if(guess_you_like_ivs.getVisibility() == View.VISIBLE)
				guess_you_like_ivs.setVisibility(View.GONE);
			if(loadingfailedpart.getVisibility() == View.VISIBLE)
				loadingfailedpart.setVisibility(View.GONE);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// On success the strip is shown through guessShow, even if the user hid it while the
			// load ran, and the flag is cleared so a later load can start.
			if(mIsLoadGuessInfo){
				if(progressLayout.getVisibility()==View.VISIBLE){
					progressLayout.setVisibility(View.GONE);
					loadingfailedpart.setVisibility(View.GONE);
				}
				guessShow();
				mIsLoadGuessInfo = false;
			}else{
				// On failure, a strip the user hid stays closed. Otherwise the failure panel takes
				// its place.
				if (ishideguess == true) {
					loadingfailedpart.setVisibility(View.GONE);
					guess_you_like_ivs.setVisibility(View.GONE);
					progressLayout.setVisibility(View.GONE);
					setguessMarginBottom(false);
					
				} else {
					loadingfailedpart.setVisibility(View.VISIBLE);
					guess_you_like_ivs.setVisibility(View.GONE);
					progressLayout.setVisibility(View.GONE);
					setguessMarginBottom(true);
				}
			}
			// Whatever the result, being offline when the load ends closes this screen and opens
			// AppShowActivity.
			if(!NetStateJudge.getInstance().NetState(AppDetailInfoActivity.this)){
				Intent intent = new Intent(AppDetailInfoActivity.this, AppShowActivity.class);
				finish();
				startActivity(intent);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				SearchParam searchParam = new SearchParam();
				searchParam.setKeyword(appMerge.getVcAppName());

				// The list is assigned from this background thread. The UI thread reads it once
				// onPostExecute has run.
				listanalyzeSoftGuessApp = LevenshteinDistanceUtil.getInstance()
						.loadAppMerge(appMerge);

				MarketInfo(appMerge);
				
				// Records the opening of this app as a browse on its own thread, but only when a
				// user exists. The user id is set only when it is non-null.
				new Thread() {
					public void run() {
						HandlerBrowseServlet handlerBrowsefirst = new HandlerBrowseServlet();
						Browse browsefirst = new Browse();
						if(ClientManager.getInstance().getUser()!= null)
						{	
							if(ClientManager.getInstance().getUser().getNUserId()!=null){
								browsefirst.setNUserId(ClientManager.getInstance().getUser().getNUserId());
							}
							browsefirst.setNAppMergeId(appMerge.getNAppMergeId());
							browsefirst.setDBrowse(new Date());
							handlerBrowsefirst.insert(browsefirst);
						}

					}
				}.start();
				// The flag is set before the null check, so a null list goes through the catch,
				// which resets both the list and the flag.
				mIsLoadGuessInfo = true;
				if(listanalyzeSoftGuessApp == null){
					throw new RuntimeException();
				}
			} catch (Exception e) {
				e.printStackTrace();
				listanalyzeSoftGuessApp = null;
				mIsLoadGuessInfo = false;
			}
			return null;
		}
		
	}

}
