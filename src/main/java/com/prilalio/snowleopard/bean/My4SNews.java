/*
 * Plain serializable record of one news item: record id, title, content, time and image, all held
 * as strings and returned exactly as set.
 */
package com.prilalio.snowleopard.bean;

import java.io.Serializable;

public class My4SNews implements Serializable {
	private static final long serialVersionUID = 5951185146791804542L;
    private String RecID;
    private String Title;
    private String NewsContent;
    /**
     * The time is kept as text, and nothing here parses or checks its format.
     */
    private String NewsTime;
    private String Img;
	public String getRecID() {
		return RecID;
	}
	public void setRecID(String recID) {
		RecID = recID;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getNewsContent() {
		return NewsContent;
	}
	public void setNewsContent(String newsContent) {
		NewsContent = newsContent;
	}
	public String getNewsTime() {
		return NewsTime;
	}
	public void setNewsTime(String newsTime) {
		NewsTime = newsTime;
	}
	/**
	 * @return the img
	 */
	public String getImg() {
		return Img;
	}
	/**
	 * @param img the Img to set
	 */
	public void setImg(String img) {
		// Assigns the capitalized field, with the same effect as the other setters.
		this.Img = img;
	}
    
}
