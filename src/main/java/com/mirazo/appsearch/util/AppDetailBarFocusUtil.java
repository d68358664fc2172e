/*
 * Swaps background drawables on four tab views in the given window so that one tab looks pressed
 * and the others look normal. whichFocus takes the view id of the tapped tab, sets its pressed
 * drawable, sets the plain drawable on the other three, and updates the static isShareClick flag.
 * setNormal restores only one tab. Ids other than these four leave every view untouched.
 */
package com.mirazo.appsearch.util;

import android.view.Window;

import com.mirazo.appsearch.R;

public class AppDetailBarFocusUtil {
	/**
	 * Static, so it is shared by every instance and readable without one; it is true only after
	 * whichFocus last received the share tab id.
	 */
	public static boolean isShareClick = false;
	
	/**
	 * Window whose view tree holds the four tabs; if a tab id is not found there, findViewById
	 * returns null and setBackgroundResource then throws.
	 */
	private Window mWindow;
	public AppDetailBarFocusUtil(Window window) {
		super();
		this.mWindow = window;
	}
/*Highlights the tapped tab, resets the others and records whether share was tapped*/
	public void whichFocus(int RId){
		switch(RId){
		case R.id.guess_iv:
			mWindow.findViewById(R.id.guess_iv).setBackgroundResource(R.drawable.tab_like_press);
			mWindow.findViewById(R.id.appinfo_userpart_givepoint).setBackgroundResource(R.drawable.tab_comment);
			mWindow.findViewById(R.id.appinfo_userpart_share).setBackgroundResource(R.drawable.tab_share);
			mWindow.findViewById(R.id.appinfo_userpart_sugest).setBackgroundResource(R.drawable.tab_question);
			isShareClick = false;
			break;
		case R.id.appinfo_userpart_givepoint:
			mWindow.findViewById(R.id.guess_iv).setBackgroundResource(R.drawable.tab_like);
			mWindow.findViewById(R.id.appinfo_userpart_givepoint).setBackgroundResource(R.drawable.tab_comment_press);
			mWindow.findViewById(R.id.appinfo_userpart_share).setBackgroundResource(R.drawable.tab_share);
			mWindow.findViewById(R.id.appinfo_userpart_sugest).setBackgroundResource(R.drawable.tab_question);
			isShareClick = false;
			break;
		// The only branch that sets isShareClick to true.
		case R.id.appinfo_userpart_share:
			mWindow.findViewById(R.id.guess_iv).setBackgroundResource(R.drawable.tab_like);
			mWindow.findViewById(R.id.appinfo_userpart_givepoint).setBackgroundResource(R.drawable.tab_comment);
			mWindow.findViewById(R.id.appinfo_userpart_share).setBackgroundResource(R.drawable.tab_share_press);
			mWindow.findViewById(R.id.appinfo_userpart_sugest).setBackgroundResource(R.drawable.tab_question);
			isShareClick = true;
			break;
		case R.id.appinfo_userpart_sugest:
			mWindow.findViewById(R.id.guess_iv).setBackgroundResource(R.drawable.tab_like);
			mWindow.findViewById(R.id.appinfo_userpart_givepoint).setBackgroundResource(R.drawable.tab_comment);
			mWindow.findViewById(R.id.appinfo_userpart_share).setBackgroundResource(R.drawable.tab_share);
			mWindow.findViewById(R.id.appinfo_userpart_sugest).setBackgroundResource(R.drawable.tab_question_press);
			isShareClick = false;
			break;
		}
	}
	/**
	 * Resets just the given tab to its unpressed drawable, leaving the other tabs and isShareClick
	 * as they are.
	 */
	public void setNormal(int RId){
		switch(RId){
		case R.id.guess_iv:
			mWindow.findViewById(R.id.guess_iv).setBackgroundResource(R.drawable.tab_like);
			break;
		case R.id.appinfo_userpart_givepoint:
			mWindow.findViewById(R.id.appinfo_userpart_givepoint).setBackgroundResource(R.drawable.tab_comment);
			break;
		case R.id.appinfo_userpart_share:
			mWindow.findViewById(R.id.appinfo_userpart_share).setBackgroundResource(R.drawable.tab_share);
			break;
		case R.id.appinfo_userpart_sugest:
			mWindow.findViewById(R.id.appinfo_userpart_sugest).setBackgroundResource(R.drawable.tab_question);
			break;
		}
	}
}
