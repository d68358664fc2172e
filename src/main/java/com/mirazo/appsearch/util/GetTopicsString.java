/*
 * Maps a zero-based position to a localized string from the app's resources, using separate tables
 * for topics, software categories and game categories. Each method switches on the position and
 * loads the matching string resource through the given Context. Positions outside a table return
 * null, so callers must handle null. A single instance is created lazily by getInstance.
 */
package com.mirazo.appsearch.util;

import android.content.Context;

import com.mirazo.appsearch.R;

/**
 * 主题选择
 */
public class GetTopicsString {
	private static GetTopicsString getTopicsString = null;

	private GetTopicsString() {

	}

	/**
	 * 
	 * @param location
	 * @param context
	 * @return 该项主题的描述
	 */
	public String getDescription(int location, Context context) {
		// Accepts 0 to 14, so 3 yields R.string.handnews and 15 yields null. Changing the case
		// order changes which text each position shows.
		String description = null;
		switch (location) {
		case 0:
			description = context.getString(R.string.the_best_in_the_week);
			break;
		case 1:
			description = context.getString(R.string.pocketlibrary);
			break;
		case 2:
			description = context.getString(R.string.daren);
			break;
		case 3:
			description = context.getString(R.string.handnews);
			break;
		case 4:
			description = context.getString(R.string.withmusic);
			break;
		case 5:
			description = context.getString(R.string.savemoney);
			break;
		case 6:
			description = context.getString(R.string.photomyself);
			break;
		case 7:
			description = context.getString(R.string.savety);
			break;
		case 8:
			description = context.getString(R.string.livewallpapper);
			break;
		case 9:
			description = context.getString(R.string.moiveliker);
			break;
		case 10:
			description = context.getString(R.string.thebest);
			break;
		case 11:
			description = context.getString(R.string.holdurself);
			break;
		case 12:
			description = context.getString(R.string.iphoneapp);
			break;
		case 13:
			description = context.getString(R.string.threedgame);
			break;
		case 14:
			description = context.getString(R.string.neverhate);
			break;
		default:
			break;
		}
		return description;
	}

	/**
	 * Accepts 0 to 11, where 11 is R.string.othersoft; 12 or a negative value returns null.
	 */
	public String getSoftDescription(int location, Context context) {
		String description = null;
		switch (location) {
		case 0:
			description = context.getString(R.string.wldr);
			break;
		case 1:
			description = context.getString(R.string.qslt);
			break;
		case 2:
			description = context.getString(R.string.sygj);
			break;
		case 3:
			description = context.getString(R.string.yylft);
			break;
		case 4:
			description = context.getString(R.string.bjtx);
			break;
		case 5:
			description = context.getString(R.string.ydtd);
			break;
		case 6:
			description = context.getString(R.string.txsy);
			break;
		case 7:
			description = context.getString(R.string.xtgj);
			break;
		case 8:
			description = context.getString(R.string.shzs);
			break;
		case 9:
			description = context.getString(R.string.klxx);
			break;
		case 10:
			description = context.getString(R.string.bzzt);
			break;
		case 11:
			description = context.getString(R.string.othersoft);
			break;
		default:
			break;
		}
		return description;
	}
	/**
	 * Accepts 0 to 10, ending with R.string.qtyx, and other values return null. The context is
	 * read only when a case matches.
	 */
	public String getGameDescription(int location, Context context) {
		String description = null;
		switch (location) {
		case 0:
			description = context.getString(R.string.jssc);
			break;
		case 1:
			description = context.getString(R.string.yzxx);
			break;
		case 2:
			description = context.getString(R.string.dzby);
			break;
		case 3:
			description = context.getString(R.string.qptd);
			break;
		case 4:
			description = context.getString(R.string.cljy);
			break;
		case 5:
			description = context.getString(R.string.tyjj);
			break;
		case 6:
			description = context.getString(R.string.sjxl);
			break;
		case 7:
			description = context.getString(R.string.scmx);
			break;
		case 8:
			description = context.getString(R.string.wywjx);
			break;
		case 9:
			description = context.getString(R.string.mnyx);
			break;
		case 10:
			description = context.getString(R.string.qtyx);
			break;
		default:
			break;
		}
		return description;
	}
	/**
	 * Creates the shared instance on the first call; this class offers no way to clear it.
	 */
	public static GetTopicsString getInstance() {
		if (getTopicsString == null) {
			getTopicsString = new GetTopicsString();
		}
		return getTopicsString;
	}
}
