/*
 * Supplies the fixed slot array that LRU reads and writes directly. Only the first usedSz slots
 * are live; unused slots are pre-built with time -1 and a null url.
 */
package com.mirazo.appsearch.cache;

@Deprecated
public class ObjectPool {

	public int size;  		// 缓存大小
	public int usedSz;      // 已经缓存的数量
	public element arr[];   
	
	public ObjectPool(int sz) {
		this.size = sz;
		this.usedSz = 0;
		
		// 申请缓存
		this.arr = new element[this.size];
		for(int i=0; i<this.size;i++) {
			this.arr[i] = new element();
			this.arr[i].time = -1;
			this.arr[i].url = null;
		}
	}
	
	/**
	 * 查找计数器最大（最久未使用）的元素
	 * @return 元素下标，没有元素时为-1
	 */
	public int getMax() {
		int maxId = -1;
		int maxV = -1;
		
		for(int i=0; i<this.usedSz; i++) {
			// The strict comparison keeps the first slot among equal counters.
			if(maxV < this.arr[i].time) {
				maxId = i;
				maxV = this.arr[i].time;
			}
		}
				
		
		return maxId;
	}
	
	/**
	 * 缓存元素
	 */
	public class element {
		public String url;   //唯一ID
		public int time;     //计数器，未使用计数器自动增加
		public Object data;	 //缓存内容
	}
	
}
