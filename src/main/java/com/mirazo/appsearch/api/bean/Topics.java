/*
 * Plain bean pairing a topic name string with an int icon value, with getters, setters and no
 * checks.
 */
package com.mirazo.appsearch.api.bean;

public class Topics {
	String topics_name;

	public String getTopics_name() {
		return topics_name;
	}

	public void setTopics_name(String topics_name) {
		this.topics_name = topics_name;
	}

	public int getTopics_icon() {
		return topics_icon;
	}

	public void setTopics_icon(int topics_icon) {
		this.topics_icon = topics_icon;
	}

	int topics_icon;

}
