/*
 * Caches objects by url in a fixed-size ObjectPool and evicts by per-slot counters. Each add or
 * hit raises every counter by one and leaves the touched slot at 1, so a larger counter means
 * older use. With size 2: add A, add B, then get A gives A=1, B=2. Adding C then overwrites B,
 * giving A=2, C=1.
 */
package com.mirazo.appsearch.cache;

/**
 * LRU缓存类
 * 采用最近最久未使用置换算法置换
 *
 */
@Deprecated
public class LRU {

	private ObjectPool myPool = null;
	
	public LRU(int size) {
		this.myPool = new ObjectPool(size);
	}
	
	/**
	 * 
	 * @param url 唯一ID
	 * @param myData 需要存取的信息
	 */
	public final void addObject(String url, Object myData) {
		int i = 0;
		boolean match = false;
		
		// 1. 遍历队列确认是否已经存在
		for(i=0; i<myPool.usedSz; i++) {
			if(myPool.arr[i].url.equals(url)) {
				myPool.arr[i].data = myData;
				myPool.arr[i].time = 0;
				match = true;
				break;
			}
		}
		
		// 2. 不存在时：已满则替换最久未使用的元素，否则追加
		if(!match) {
			if(myPool.usedSz == myPool.size) {
				// When the pool is full, getMax picks the highest counter (the first one on ties),
				// and that slot is overwritten in place, so usedSz stays at size.
				int maxId = myPool.getMax();
				myPool.arr[maxId].time = 0;
				myPool.arr[maxId].url = url;
				myPool.arr[maxId].data = myData;
			} else {
				myPool.arr[myPool.usedSz].url = url;
				myPool.arr[myPool.usedSz].time = 0;
				myPool.arr[myPool.usedSz].data = myData;
				myPool.usedSz++;
			}
		}
		
		for(i=0; i<myPool.usedSz; i++) {
			myPool.arr[i].time++;
		}
	}
	
	
	public final Object getObject(String url) {
		int i = 0;
		
		for(i=0; i<myPool.usedSz; i++) {
			if(myPool.arr[i].url.equals(url)) {
				if(myPool.arr[i].data == null) {
					return null;
				} else {
					for(int j=0; j<myPool.usedSz; j++) {
						myPool.arr[j].time++;
					}
					
					myPool.arr[i].time = 1;
					return myPool.arr[i].data;
				}
			}
		}
		return null;
	}
	
	// 按计数器从小到大排序缓存元素
	public void sortByTime() {
		// Each pass moves the largest counter among slots 0..i to slot i, ordering slots from
		// newest to oldest use.
		for(int i=myPool.usedSz-1; i>0; i--) {
			int maxV = myPool.arr[0].time;
			int maxId = 0;
			for(int j=1; j<=i; j++) {
				if(maxV < myPool.arr[j].time) {
					maxV = myPool.arr[j].time;
					maxId = j;
				}
			}
			
			if(maxId != i) {
				ObjectPool.element temp = myPool.arr[maxId];
				myPool.arr[maxId] = myPool.arr[i];
				myPool.arr[i] =temp;
			}
		}
	}
}
