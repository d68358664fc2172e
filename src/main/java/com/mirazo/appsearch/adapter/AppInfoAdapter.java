/*
 * Binds a list of app search results to rows that show an icon, name, version and star rating.
 * Tapping the info area opens the detail screen when the network is up, and the download button
 * toggles a drawer holding a Gallery of markets, from which a tap submits a download. Icons come
 * from LazyImageLoader, and the logo view's plain tag holds the icon URL so a late-arriving bitmap
 * can find its row. The isShowing map and both drawer animations are shared by every row, and
 * mBusy, set from outside, switches icon loading to cache-only.
 */
package com.mirazo.appsearch.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirazo.appsearch.R;
import com.mirazo.appsearch.bean.pojo.AppMerge;
import com.mirazo.appsearch.download.DownloadController;
import com.mirazo.appsearch.downloadmanager.FileHelper;
import com.mirazo.appsearch.imageloader.LazyImageLoader;
import com.mirazo.appsearch.ui.activity.AppDetailInfoActivity;
import com.mirazo.appsearch.util.MarketNameStrategy;
import com.mirazo.appsearch.util.NetStateJudge;
import com.mirazo.appsearch.util.ScoreStrategy;
import com.mirazo.appsearch.util.closure.Processor;
import com.mirazo.appsearch.viewfactory.GuibarWeget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppInfoAdapter extends BaseAdapter {
	private static final String TAG = "AppInfoAdapter";
	private List<AppMerge> datas = null;
	private Context context;
	/**
	 * Both drawer animations are loaded once in the constructor and the same instances are started
	 * on many row views.
	 */
	private Animation mPullDrawerAnim;
	private Animation CloseDrawerAnim;
	private LayoutInflater factory;
	/**
	 * Maps a list position to whether that row's market Gallery has been built since the row was
	 * last bound; getView writes false and the first download click writes true.
	 */
	private Map<Integer, Boolean> isShowing = null;
	private FileHelper fileHelper;
	public static boolean isView = true;
	/**
	 * When true, getView reads icons only from the cache and never starts an asynchronous load.
	 */
	private boolean mBusy = false;
	private ListView applist;
	
	public AppInfoAdapter(Context context, List<AppMerge> datas,ListView applist) {
		super();
		this.context = context;
		this.datas = datas;
		this.applist = applist;
		this.factory = LayoutInflater.from(context);
		this.isShowing = new HashMap<Integer, Boolean>();
		mPullDrawerAnim = AnimationUtils.loadAnimation(context,
				R.anim.drawer_pull);
		CloseDrawerAnim = AnimationUtils.loadAnimation(context,
				R.anim.drawer_push);
	}

	public boolean ismBusy() {
		return mBusy;
	}

	public void setmBusy(boolean mBusy) {
		this.mBusy = mBusy;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the AppMerge; callers that need the row data go
		// through getDatas().
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * A cache hit is shown at once, otherwise the default logo is shown until the callback
	 * delivers the bitmap; the callback casts context to Activity to post onto the UI thread, so
	 * the adapter needs an Activity context.
	 */
	public void loadImage(ImageView wedget_logo,final String url){
		Bitmap bitmap = LazyImageLoader.getInstance().loadBitmap(url,new Processor<Bitmap, Void>(){

			@Override
			public Void execute(final Bitmap... params) {
				if(params[0]!=null){
					((Activity) context).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The view is looked up by URL rather than held directly, because by
							// the time the bitmap arrives the row may have been recycled for
							// another app; then no view matches and the bitmap is not applied.
							ImageView iv = (ImageView) applist.findViewWithTag(url);
							if(iv!=null){
								iv.setImageBitmap(params[0]);
							}
						}
					});
				}
				return null;
			}
			
		});
		if (bitmap!=null) {
			wedget_logo.setImageBitmap(bitmap);
		}else {
			//设置默认图片
			wedget_logo.setImageResource(R.drawable.logo_default);
   		}
		
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		 final AppMerge appMerge = datas.get(position);
   	  AppInfoViewHolder holder;
   	  // Standard holder reuse; the holder is kept under the keyed tag R.layout.appinfoitem because
   	  // the logo's plain tag is used for the icon URL.
   	  if (convertView == null) {
   		  holder = new AppInfoViewHolder();
   		  convertView = factory.inflate(R.layout.appinfoitem, null);
   		  holder.wedget_logo = (ImageView) convertView.findViewById(R.id.wedget_logo);
   		  holder.appname = (TextView)convertView.findViewById(R.id.app_name);
   		  holder.appversion = (TextView)convertView.findViewById(R.id.app_version);
   		  holder.market = (Gallery)convertView.findViewById(R.id.marketpic);
   		  holder.show_detail = (LinearLayout)convertView.findViewById(R.id.whole_item);
   		  holder.download = (ImageView)convertView.findViewById(R.id.app_download_btn);
   		  holder.wedget_state = (ImageView)convertView.findViewById(R.id.wedget_detail_state);
   		  holder.star = (RatingBar)convertView.findViewById(R.id.appinfo_rating_bar);
   		  holder.infoLayout = (LinearLayout)convertView.findViewById(R.id.clickpart);
   		  holder.rootlayout = (RelativeLayout)convertView.findViewById(R.id.rootlayout);
   		  holder.left= (ImageView)convertView.findViewById(R.id.left);
   		  holder.right= (ImageView)convertView.findViewById(R.id.right);
   		  
   		  holder.marketlayout=(LinearLayout) convertView.findViewById(R.id.marketlayout);
   		  
   		  convertView.setTag(R.layout.appinfoitem, holder);
   		   
   	  }else {
   		  holder = (AppInfoViewHolder)convertView.getTag(R.layout.appinfoitem);
   	  }
   	  // Alternates row backgrounds by parity, for example positions 0 and 2 green and positions 1
   	  // and 3 white.
   	  if((position%2)==0){
   		  holder.show_detail.setBackgroundResource(R.drawable.list_background_green);
   	  }else{
   		  holder.show_detail.setBackgroundResource(R.drawable.list_background_white);
   	  }
   	  
   	  // This URL tag is what findViewWithTag in loadImage matches against.
   	  holder.wedget_logo.setTag(appMerge.getVcAppIconUrl());
   	  // The R.id.wedget_logo key holds the URL only when the view is busy and the cache missed; in
   	  // every other path it is cleared to null.
   	  if(!mBusy){
   		loadImage(holder.wedget_logo,appMerge.getVcAppIconUrl());
   	  holder.wedget_logo.setTag(R.id.wedget_logo,null);
   	  }else{
   		  Bitmap bitmap = LazyImageLoader.getInstance().loadBitmap(appMerge.getVcAppIconUrl());
   		  if (bitmap!=null) {
   	   	   		holder.wedget_logo.setImageBitmap(bitmap);
   	   	   		holder.wedget_logo.setTag(R.id.wedget_logo,null);
   	   	  }else{
   	   	   		holder.wedget_logo.setTag(R.id.wedget_logo,appMerge.getVcAppIconUrl());
   	   	   		holder.wedget_logo.setImageResource(R.drawable.logo_default);
   	   	  }
   	  }
   	  
   	holder.appversion.setText(appMerge.getVcVersionCode());
   	holder.appname.setText(appMerge.getVcAppName());
   	holder.appversion.setText(appMerge.getVcVersionCode());
   	  
   	  // The raw score is mapped through ScoreStrategy before it reaches the RatingBar.
   	  holder.star.setRating(ScoreStrategy.getInstance().getScore(appMerge.getFScore()));
   	  holder.appname.setText(appMerge.getVcAppName());
   	  
   	  // A final copy is needed so the anonymous listeners below can reach this row's views.
   	  final AppInfoViewHolder viewHolder = holder;
   	 holder.infoLayout.setOnClickListener(new View.OnClickListener() {
   	
   	@Override
   	public void onClick(View v) {
		// Without a network only a toast is shown; otherwise the whole AppMerge travels to the
		// detail screen as a Serializable under the key "AppMergeSerializable".
		if (!NetStateJudge.getInstance().NetState(context)) {
			Toast.makeText(context,R.string.outline, Toast.LENGTH_SHORT).show();
		}else {
			Intent intent=new Intent(context,AppDetailInfoActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("AppMergeSerializable", appMerge);
			intent.putExtras(bundle);
			context.startActivity(intent);
			GuibarWeget.isDownloadActivityclickBack=false;
		}
   	}
   		  });
   		  
   	// Rebinding marks the gallery as not built and collapses a drawer left open by the recycled
   	// view, so an expanded state never carries over to another app.
   	isShowing.put(position, false);
   		if (holder.marketlayout.getVisibility() == View.VISIBLE) {
   			holder.marketlayout.setVisibility(View.GONE);
   			holder.wedget_state.setBackgroundResource(R.drawable.list_closed);
   		}
   		  
   		  
		
		holder.download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the first click after binding, dealMarketDetail returns the market count;
				// with one market both arrows are hidden, and with fewer than one the method
				// returns before the drawer is toggled, so it never opens.
				if(!isShowing.get(position)){
					final int marketNum = MarketNameStrategy.getInstance().dealMarketDetail(appMerge);
					if(marketNum ==1){							
						viewHolder.left.setVisibility(View.GONE);
						viewHolder.right.setVisibility(View.GONE);
					}
					
					if(marketNum <1){
						return;
					}
					
					if((position%2) == 0){
						viewHolder.rootlayout.setBackgroundResource(R.drawable.list_background_green);
					}else{
						viewHolder.rootlayout.setBackgroundResource(R.drawable.list_background_white);
					}
					
					final MarketViewAdapter viewadapter = new MarketViewAdapter(context, appMerge.getListMarket(),appMerge,false);
					viewHolder.market.setAdapter(viewadapter);
					viewHolder.market.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> adapterView, View arg1, int selectedPosition, long arg3) {
							// With several markets, for example three, selecting index 2 (the
							// last) shows only the right arrow, selecting index 0 shows only the
							// left arrow, and index 1 leaves the arrows as they were.
							if(marketNum>1){
								if(selectedPosition+1 == adapterView.getCount()){
									viewHolder.left.setVisibility(View.GONE);
									viewHolder.right.setVisibility(View.VISIBLE);
								}
								if(selectedPosition == 0){
									viewHolder.left.setVisibility(View.VISIBLE);
									viewHolder.right.setVisibility(View.GONE);
								}
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
							
						}
					});
					
					isShowing.put(position, true);
				}
				
				// The drawer's current visibility decides the direction: GONE opens it, anything
				// else closes it.
				if(viewHolder.marketlayout.getVisibility() == View.GONE){
					viewHolder.download.setBackgroundResource(R.drawable.download_pressed);
					viewHolder.wedget_state.setBackgroundResource(R.drawable.list_opened);
					viewHolder.marketlayout.startAnimation(mPullDrawerAnim);
					viewHolder.marketlayout.setVisibility(View.VISIBLE);
					viewHolder.market.setVisibility(View.VISIBLE);
					
						// Every visible child whose top in the window lies below the clicked
						// button is given the same pull animation, so the rows beneath appear to
						// move with the opening drawer.
						int [] viewLoc = new int [2];
						v.getLocationInWindow(viewLoc);
						for (int i = 0; i < parent.getChildCount(); i++) {
							View childView = parent.getChildAt(i);
							childView.getLayoutParams();
							int[] location = new int[2];
							childView.getLocationInWindow(location);
							if (location[1] > viewLoc[1]) {
								childView.clearAnimation();
								childView.setAnimation(mPullDrawerAnim);
								childView.startAnimation(mPullDrawerAnim);
							}
						}
					
				}else{
					viewHolder.download.setBackgroundResource(R.drawable.download_normal);
					viewHolder.wedget_state.setBackgroundResource(R.drawable.list_closed);
					// The layout is set to GONE only when the push animation ends, so it stays on
					// screen while it slides closed; the listener is replaced on every close
					// because the animation object is shared.
					CloseDrawerAnim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							viewHolder.marketlayout.setVisibility(View.GONE);
						}
					});
					
						int [] viewLoc = new int [2];
						v.getLocationInWindow(viewLoc);
						for (int i = 0; i < parent.getChildCount(); i++) {
							View childView = parent.getChildAt(i);
							childView.getLayoutParams();
							int[] location = new int[2];
							childView.getLocationInWindow(location);
							if (location[1] > viewLoc[1]) {
								childView.clearAnimation();
								childView.setAnimation(CloseDrawerAnim);
								childView.startAnimation(CloseDrawerAnim);
							}
						}
					viewHolder.marketlayout.startAnimation(CloseDrawerAnim);
					
				}
			}
		});
		
		// This position parameter is the Gallery index and hides the row position captured by
		// getView.
		holder.market.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					
				view.setFocusable(true);
				LinearLayout v = (LinearLayout)view;
				if (!NetStateJudge.getInstance().NetState(context)) {
					Toast.makeText(context,R.string.outline, Toast.LENGTH_SHORT).show();
				}else {
					//点击那个图标即下载那个应用商店的apk
					TextView marketName =(TextView)view.findViewById(R.id.market_name);
					
					// The market-specific AppMerge to download is read from the tag on the item's
					// market_name view.
					AppMerge marketAppMerge=(AppMerge)v.findViewById(R.id.market_name).getTag();
					// Whether to download is decided by the row app's id, not the market entry's;
					// an app already downloaded only gets a toast.
					boolean notYetDownloaded=FileHelper.getInstance().isNotDownloaded(appMerge.getNAppInfoId());
					if (notYetDownloaded) {
						downloadApp(marketAppMerge);	
					}else {
					Toast.makeText(context,R.string.alreadydown, Toast.LENGTH_SHORT).show();
					}
				}
			}
	  });
   	  
   	  return convertView;
	}

	  public class AppInfoViewHolder{
		  ImageView wedget_logo;
		  TextView appname;
		  TextView appversion;
		  Gallery market;
		  LinearLayout show_detail;
		  ImageView download;
		  ImageView wedget_state;
		  TextView appdownloadtime;
		  TextView percent;
		  LinearLayout marketlayout;//下载流程层
		  RatingBar star;
		  LinearLayout infoLayout;//提供一个没有下载能力，可以查看应用信息的层
		  RelativeLayout rootlayout;
		  ImageView left,right;
	  }
	  
	  private void downloadApp(AppMerge appMerge) {
		  DownloadController.getInstance().submitDownloadTask(appMerge);
	}
	  /**
	   * Appends to the same list passed to the constructor and does not notify observers, so the
	   * caller must call notifyDataSetChanged to refresh the list.
	   */
	  public void addNewItems(List<AppMerge> listAppMerge){
		  datas.addAll(listAppMerge);
	  }
	  /**
	   * Returns the live backing list, so changes made through it show up in the adapter.
	   */
	  public List<AppMerge> getDatas(){
		  return datas;
	  }
}
