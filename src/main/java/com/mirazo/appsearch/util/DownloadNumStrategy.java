/*
 * Turns a download count into a bracketed range label through a lazily created singleton.
 */
package com.mirazo.appsearch.util;

public class DownloadNumStrategy {
	private static DownloadNumStrategy downloadNumStrategy = null;

	private DownloadNumStrategy() {
	}
	
	public static DownloadNumStrategy getInstance(){
		if(downloadNumStrategy==null){
			downloadNumStrategy = new DownloadNumStrategy();
		}
		return downloadNumStrategy;
	}
	
	public void realeaseObject(){
		downloadNumStrategy = null;
	}

	public String getDownloadNum(long downloadNum){
		String num_str = String.valueOf(downloadNum);
		StringBuffer num_sub_str = new StringBuffer();
		
		// The number of padding zeros is the digit count minus two, so 3421 has four digits and
		// gets "00".
		if(num_str.length()>1){
			for(int i=0;i<num_str.length()-2;i++){
				num_sub_str.append("0");
			}
		}
		
		char[] num_c = num_str.toCharArray();
		int[] num_int = new int[num_str.length()];
		
		// A negative count puts "-" first, which parseInt rejects with NumberFormatException.
		for(int i=0;i<num_c.length;i++){
			num_int[i] = Integer.parseInt(String.valueOf(num_c[i]));
		}
		
		String result;
		
		// Four to six digits give the first digit followed by 0 or 5 and the padding, so 3421
		// gives "[3000,3500]", 3721 gives "[3500,4000]" and 9800 gives "[9500,10000]". Up to three
		// digits give "[0,500]" or "[500,1000]", and seven or more give the fixed text.
		if(num_str.length()<=6){
			if(num_str.length()>3){
				if(num_int[1]<5){
					result = "["+num_int[0]+"0"+num_sub_str+","+num_int[0]+"5"+num_sub_str+"]";
				}else{
					int nextFirstDigit = num_int[0]+1;
					result = "["+num_int[0]+"5"+num_sub_str+","+nextFirstDigit+"0"+num_sub_str+"]";
				}
				
			}else{
				if(downloadNum<500L){
					result = "[0,500]";
				}else{
					result = "[500,1000]";
				}
			}
		}else{
			result = "[100万次以上]";
		}
		
		return result;
	}
	
}
