/*
 * Resolves an icon name to a drawable resource id in the com.mirazo.appsearch package, falling
 * back to R.drawable.icon.
 */
package com.mirazo.appsearch.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.mirazo.appsearch.R;

public class GetWhichIcon {

	private Resources mResources;

	public GetWhichIcon(Context context) {
		PackageManager packageManager = context.getPackageManager();
		try {
			// If this lookup fails, mResources stays null and getWhichIcon returns the default for
			// every name.
			mResources = packageManager.getResourcesForApplication("com.mirazo.appsearch");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public int getWhichIcon(String name) {
		int iconId = R.drawable.icon;

		// Null or empty names skip the lookup and get the default.
		if (name == null || name.equals("")) {
			return iconId;
		} else if (mResources != null) {
			try {
				// getIdentifier returns 0 when no drawable has this name; the default stays then.
				int found = mResources.getIdentifier(name, "drawable", "com.mirazo.appsearch");
				if (found != 0) {
					iconId = found;
				}
			} catch (Exception e) {
				
			}
		}

		return iconId;
	}
}
