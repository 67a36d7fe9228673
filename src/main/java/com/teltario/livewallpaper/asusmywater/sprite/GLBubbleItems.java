/*
 * Keeps one preset sprite per bubble image and draws a list of Bubble records by reusing those
 * sprites. Each bubble picks its sprite through Bubble's id tables, is positioned with its y
 * flipped against the screen height, and is drawn in turn. setScreen must run first so the flip
 * uses the real height, and the two-argument draw stores the list that the one-argument draw
 * walks. Only charge bubbles turn by the angle from setRotate.
 */
package com.teltario.livewallpaper.asusmywater.sprite;

import com.teltario.livewallpaper.asusmywater.Bubble;
import com.teltario.livewallpaper.asusmywater.R;

import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

public class GLBubbleItems {
	public GLBubbleItem mBubbleItem[];
	private float mAngle2D = 0;
	private LinkedList<Bubble> mBubbleList;
	private int mScreenWidth;
	private int mScreenHeight;
	public GLBubbleItems() {		
		// The sprites start with no texture, so each draws nothing until setTexture is called on
		// it; the id tables in Bubble index these slots, so reordering them changes which image a
		// bubble shows.
		mBubbleItem = new GLBubbleItem[12];
		mBubbleItem[0] = new GLBubbleItem(R.drawable.bubble1_small1, 23, 23);
		mBubbleItem[1] = new GLBubbleItem(R.drawable.bubble_small1, 18, 18);
		mBubbleItem[2] = new GLBubbleItem(R.drawable.bubble1_medium, 31, 31);
		mBubbleItem[3] = new GLBubbleItem(R.drawable.bubble_medium, 23, 23);
		mBubbleItem[4] = new GLBubbleItem(R.drawable.bubble1_big, 42, 40);
		mBubbleItem[5] = new GLBubbleItem(R.drawable.bubble_big, 29, 29);
		//shape ID order was defined in Bubble.java 
		mBubbleItem[6] = new GLBubbleItem(R.drawable.white_bubble_sets_1, 25, 126);
		mBubbleItem[7] = new GLBubbleItem(R.drawable.white_bubble_sets_2, 25, 92);
		mBubbleItem[8] = new GLBubbleItem(R.drawable.white_bubble_sets_3, 25, 73);
		mBubbleItem[9] = new GLBubbleItem(R.drawable.white_bubble_sets_4, 25, 87);
		mBubbleItem[10] = new GLBubbleItem(R.drawable.white_bubble_sets_5, 25, 78);
		mBubbleItem[11] = new GLBubbleItem(R.drawable.white_bubble_sets_6, 25, 106);
	}
	
	public void draw(GL10 gl){
        // Walks the list stored by draw(gl, list), so that overload must have run at least once
        // before this one.
        for(Bubble b : mBubbleList){
        	int id=0;
        	if(b.type==Bubble.TYPE_CHARGE){//battery charge bubble		
        		id = Bubble.CHARGEBUBBLEIDS[b.bitmapid];
        		// The y flip is mScreenHeight - tY, e.g. tY 100 on a 1280-high screen gives 1180.
        		// Placing the bubble through the world offset makes the rotation in the next call
        		// turn it about its own centre.
        		mBubbleItem[id].moveToWorld(b.tX, mScreenHeight - b.tY);
        		mBubbleItem[id].moveTo( 0, 0, 0, mAngle2D);
        		mBubbleItem[id].draw(gl);
        	}
        	else{
        		id=Bubble.BUBBLEIDS[b.bitmapid];
        		// Other bubbles are placed through the local offset with no rotation.
        		mBubbleItem[id].moveTo(b.tX, mScreenHeight - b.tY, 0, 0);
        		mBubbleItem[id].draw(gl);
        	}
        }
	}
	
	public void setRotate(float rotate2d) {
		mAngle2D = rotate2d;
	}
	
	public void draw(GL10 gl, LinkedList<Bubble> bubbleList){
		mBubbleList = bubbleList;
		draw(gl);
	}
	
	public void setScreen(int width, int height) {
		mScreenWidth = width;
		mScreenHeight = height;			
	}
}
