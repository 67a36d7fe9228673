/*
 * Tall water-body rectangle, as wide as the surface strip and 1235 high, hanging below its origin.
 * draw repeats it downward, stepping one mHeight per copy, for as long as the height set through
 * setBundaryHeight requires.
 */
package com.teltario.livewallpaper.asusmywater.sprite;

import javax.microedition.khronos.opengles.GL10;

public class GLWaterBodyItem extends GLSprites {
	
	float mBundaryHeight = 0;
	
	public GLWaterBodyItem() {
		
		setSize(GLSurfaceItem.WIDTH, 1235);
		
		float half_width = mWidth / 2;
		
		mGrid = new Grid(2, 2, false);
			
		mGrid.set(0, 0, -half_width, 0, 0, 0, 0, null);
		mGrid.set(0, 1, half_width, 0, 0, 1, 0, null);
		
		mGrid.set(1, 0, -half_width, -mHeight, 0, 0, 1, null);
		mGrid.set(1, 1, half_width, -mHeight, 0, 1, 1, null);
		
	}
	
	@Override
	public void draw(GL10 gl, int t) {
		if(null == mGrid || t == 1281 || t == -1)return ;
        
		gl.glBindTexture(GL10.GL_TEXTURE_2D, t);
				
		gl.glColor4f(mR, mG, mB, mA);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glTranslatef(mWorldX, mWorldY, 0);
		gl.glRotatef(mAngle2D, 0, 0, 1);
		gl.glTranslatef(mX, mY, mZ);
		// tile the body downwards until the boundary height is covered
		for(int i = 0; i < mBundaryHeight; i += mHeight){
			mGrid.draw(gl, true, false);
			gl.glTranslatef(0, -mHeight, 0);
		}	
		gl.glPopMatrix();
	}

	public void setBundaryHeight(float bundaryHeight) {
		mBundaryHeight = bundaryHeight;
	}
}
