/*
 * Centred quad sprite for one bubble image, so the point given to moveTo is its centre; the
 * drawable id is only stored in mDrawableId, which stays -1 when the two-argument constructor is
 * used.
 */
package com.teltario.livewallpaper.asusmywater.sprite;

public class GLBubbleItem extends GLSprites {
	
	public int mDrawableId = -1;
	
	public GLBubbleItem(int drawableID, float width, float height) {
		this(width, height);
		setDrawable(drawableID);
	}
	
	public GLBubbleItem(float width, float height) {		
		setSize(width, height);
		
		float half_width = width / 2;
		float half_height= height / 2;
		// Corners span ±width/2 and ±height/2, e.g. a 23x23 bubble covers -11.5..11.5 on both
		// axes.
		mGrid = new Grid(2, 2, false);
			
		mGrid.set(0, 0, -half_width, -half_height, 0, 0, 1, null);
		mGrid.set(1, 0, half_width, -half_height, 0, 1, 1, null);
		mGrid.set(0, 1, -half_width, half_height, 0, 0, 0, null);
		mGrid.set(1, 1, half_width, half_height, 0, 1, 0, null);
	}
	
	private void setDrawable(int drawableID) {
		mDrawableId=drawableID;
	}
}
