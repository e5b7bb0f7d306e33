package com.quavotro.atmyhomelib.model;

/**
 * Model class describing a visual section for the main user page
 */
public class AHSection {

	public String title;
	public int iconRes;
	public boolean secondary = false;
	
	/**
	 * iconRes is an Android resource id; secondary is always taken from the argument.
	 */
	public AHSection(String aTitle, int InIconRes, boolean aSecondary) {
		
		this.title = aTitle;
		this.iconRes = InIconRes;
		this.secondary = aSecondary;
	}
}
