/*
 * Lazily created singleton that scales a fixed bottom margin to the screen. The margin grows with
 * the square root of the pixel count relative to 480x800, and the base is larger when the guess
 * strip is shown.
 */
package com.mirazo.appsearch.util;

/**
 * 根据分辨率计算详情页滚动区域的底部留白
 */
public class WhichheightforResolution {
	private static WhichheightforResolution whichheightforResolution = null;

	// 以480x800为基准
	private static final int BASE_RESOLUTION = 480 * 800;
	// 猜你喜欢栏显示时的留白
	private static final int GUESS_SHOW_HEIGHT = 150;
	// 猜你喜欢栏隐藏时的留白
	private static final int GUESS_HIDE_HEIGHT = 60;

	private WhichheightforResolution() {
	}

	public static WhichheightforResolution getInstance() {
		if (whichheightforResolution == null) {
			whichheightforResolution = new WhichheightforResolution();
		}
		return whichheightforResolution;
	}

	/**
	 * 留白随屏幕边长缩放，例如480x800时显示为150，隐藏为60；320x480时为94和37
	 * @param isVisible 猜你喜欢栏是否显示
	 * @param resolution 屏幕像素点总数
	 * @return
	 */
	public int getMarginHeight(boolean isVisible, int resolution) {
		int height = isVisible ? GUESS_SHOW_HEIGHT : GUESS_HIDE_HEIGHT;
		// The square root turns the area ratio into a length ratio, and the cast truncates. For
		// 720x1280 the ratio is 2.4, its root about 1.549, so the margins are 232 and 92.
		return (int) (height * Math.sqrt((double) resolution / BASE_RESOLUTION));
	}
}
