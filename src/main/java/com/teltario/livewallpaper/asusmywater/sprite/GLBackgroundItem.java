/*
 * Sprite for one textured rectangle whose top-left corner sits at the local origin, reaching width
 * to the right and height downward; each resize rebuilds the four corners.
 */
package com.teltario.livewallpaper.asusmywater.sprite;

public class GLBackgroundItem extends GLSprites {
	static final float HEIGHT = 1280;
	static final float WIDTH = 1280;
	
	public GLBackgroundItem() {
		this(WIDTH, HEIGHT);
	}
	
	public GLBackgroundItem(float width, float height) {		
		setSize(width, height);
	}
	
	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		
		// The grid is created only on the first resize, and later calls overwrite the same
		// corners, spanning x 0..width and y -height..0.
		if(null == mGrid) mGrid = new Grid(2, 2, false);
		mGrid.set(0, 0, 0, -1.0F * height, 0, 0, 1, null);
		mGrid.set(1, 0, width, -1.0F * height, 0, 1, 1, null);
		mGrid.set(0, 1, 0, 0, 0, 0, 0, null);			
		mGrid.set(1, 1, width, 0, 0, 1, 0, null);
	}
}
