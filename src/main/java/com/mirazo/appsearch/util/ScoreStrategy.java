/*
 * Lazily created singleton that rounds an app score to half steps for display.
 */
package com.mirazo.appsearch.util;

/**
 * 应用评分转为RatingBar显示的星数
 */
public class ScoreStrategy {
	private static ScoreStrategy scoreStrategy = null;

	private ScoreStrategy() {
	}

	public static ScoreStrategy getInstance() {
		if (scoreStrategy == null) {
			scoreStrategy = new ScoreStrategy();
		}
		return scoreStrategy;
	}

	public void realeaseObject() {
		scoreStrategy = null;
	}

	/**
	 * 没有评分时为0，否则取最接近的半颗星，例如3.3得3.5
	 * @param fScore
	 * @return
	 */
	public float getScore(Float fScore) {
		if (fScore == null) {
			return 0f;
		}
		// Doubling, rounding and halving snaps to the nearest 0.5, with ties rounded up: 3.25
		// gives 6.5, then 7, then 3.5.
		return Math.round(fScore.floatValue() * 2) / 2f;
	}
}
