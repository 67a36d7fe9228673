/*
 * Base for textured 2D sprites: subclasses build a Grid mesh, callers set the texture, colour,
 * size and positions, and draw binds the texture, tints it and renders the mesh. The transform is
 * applied as world offset, then rotation about that point, then local offset. Drawing is skipped
 * when there is no mesh or the texture is 1281 or -1.
 */
package com.teltario.livewallpaper.asusmywater.sprite;

import android.graphics.Color;

import javax.microedition.khronos.opengles.GL10;

public abstract class GLSprites {
	Grid mGrid;
	public float mWidth;
	public float mHeight;
	float mX;
	float mY;
	float mZ;
	float mR=1.0f,mG=1.0f,mB=1.0f,mA=1.0f;
	float mWorldX;
	float mWorldY;	
	/**
	 * 1281 is the no-texture marker that draw checks, so a sprite renders nothing until setTexture
	 * supplies a name.
	 */
	int   mTexture = 1281;
	float mAngle2D = 0;
	
	
	public void draw(GL10 gl) {
		draw(gl, mTexture);
	}
	
	public void draw(GL10 gl,int t) {
		if(null == mGrid || t == 1281 || t == -1)return ;
		gl.glBindTexture(GL10.GL_TEXTURE_2D, t);
		gl.glColor4f(mR, mG, mB, mA);

		gl.glPushMatrix();
		// Loading the identity ignores the caller's modelview, so positions are absolute; push and
		// pop restore that matrix afterwards.
		gl.glLoadIdentity();
		gl.glTranslatef(mWorldX, mWorldY, 0);
		gl.glRotatef(mAngle2D, 0, 0, 1);
		gl.glTranslatef(mX, mY, mZ);
		mGrid.draw(gl, true, false);
		gl.glPopMatrix();
	}
	
	public void setTexture(int textureName) {
		mTexture = textureName;
	}
	
	public void setSize(float width, float height) {
		mWidth = width;
		mHeight = height;
	}
	
	public void moveToWorld(float x, float y) {
		mWorldX = x;
		mWorldY = y;
		
	}
			
	public void moveTo(float x, float y, float z, float rotate2d) {
		mX = x;
		mY = y;
		mZ = z;
		mAngle2D = rotate2d;
	}
	
	public void setColor(float r, float g, float b, float a) {
		mR = r;
		mG = g;
		mB = b;
		mA = a;
	}
	
	public void setColor(int color){
		// Splits a packed ARGB int into 0..1 parts, e.g. 0x80FF0000 gives red 1, green 0, blue 0
		// and alpha about 0.5.
		mR=Color.red(color)/255.0f;
		mG=Color.green(color)/255.0f;
		mB=Color.blue(color)/255.0f;
		mA=Color.alpha(color)/255.0f;
	}
	
	public void setAlpha(float a){
		mA = a;
	}
}
