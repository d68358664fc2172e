/*
 * Holds a UserMark list until call hands it to the FreshView set through setfv.
 */
package com.mirazo.appsearch.util;

import com.mirazo.appsearch.bean.mapper.FreshView;
import com.mirazo.appsearch.bean.pojo.UserMark;

import java.util.List;

public class FreshCallback {

	public List<UserMark> listUserMark;
	public FreshView fv;
	public FreshCallback(List<UserMark> listUserMark) {
		super();
		this.listUserMark = listUserMark;
	}
	public void setfv(FreshView fv){
		this.fv = fv;
	}
	/**
	 * setfv must be called first; with fv still null this throws NullPointerException.
	 */
	public void call(){
		fv.fresh(this.listUserMark);
	}
	
}
