/*
 * Water-surface strip built as a 41-by-2 vertex mesh. prepareHorizonMesh fills mVerts with x
 * positions across the width and y heights carrying a sine wave, and loadMesh copies them into the
 * Grid, shifted down by mHeight. loadMesh(true) also assigns texture coordinates, while
 * loadMesh(false) passes only the y values through setVertexs.
 */
package com.teltario.livewallpaper.asusmywater.sprite;

public class GLSurfaceItem extends GLSprites {
	final float mVerts[] ;
	/**
	 * 12.566371 is 4π, so theta covers two full sine periods across the mesh width.
	 */
	static final float WAVE_CONST = 12.566371F;
	static final int MESH_WIDTH = 40;
	static final int MESH_HEIGHT = 1;
	/**
	 * 41 columns times 2 rows gives 82 vertices, and mVerts holds an x,y pair for each, 164
	 * floats.
	 */
	static final int COUNT = (MESH_WIDTH + 1) * (MESH_HEIGHT + 1);

	public static final float HEIGHT = 80;
	public static final float WIDTH = 2272;
	
	public GLSurfaceItem() {
		this(WIDTH, HEIGHT);
	}

	public GLSurfaceItem(float width, float height) {
		mVerts = new float[COUNT * 2];
		setSize(width, height);
		mGrid = new Grid(MESH_WIDTH + 1, 2, false);
		prepareHorizonMesh(0, 0);
		loadMesh(true);
	}
	
	public void loadMesh(boolean assign_texture) {		
		final int w = MESH_WIDTH;
		final int h = MESH_HEIGHT;
		
		final float verts[] = mVerts;
		
		int x, y;
		int index = 0;
		
		for (y = 0; y <= h; y++) {
			for (x = 0; x <= w; x++) {
				int idx2 = index << 1;
				// u runs from 0 to 1 across the strip, and v is 1 on row 0 and 0 on row 1; after
				// subtracting mHeight the top row sits at the wave offset and the bottom row
				// mHeight below it.
				if(assign_texture)
					mGrid.set(x, y, verts[idx2], verts[idx2+1] - mHeight, 0, (float) x / w,  ((float) h - y) / h , null);
				else
					mGrid.setVertexs(x, y,true, 0, false, verts[idx2+1] - mHeight, true, 0);
				index++;
			}
		}
	}
	
	public void prepareHorizonMesh(float period, float amp) {
		final int w = MESH_WIDTH;
		final int h = MESH_HEIGHT;
		final float width = mWidth;
		final float height = mHeight; 
		
		final float verts[] = mVerts;
		
		int x, y;
		float fx, fy;
		int index = 0;
		
		for (y = 0; y <= h; y++) {
			fy = y * height / h;
			for (x = 0; x <= w; x++) {
				// x spans -width/2..width/2, e.g. with width 2272 column 0 gives -1136, 20 gives 0
				// and 40 gives 1136.
				fx = (x - w/2) * width / w;
				
				// Both rows of a column get the same wave offset, so the strip keeps its thickness
				// as it moves.
				float theta = WAVE_CONST * (period + (float) x / w );	                    
				float fz;
				if(y > 1)
					fz =  height;
				else
					fz = fy + amp * (float)Math.sin(theta);
				
				int idx2 = index << 1;
				verts[idx2] = fx;
				verts[idx2 + 1] = fz;
				
				index++;
			}
		}
	}
}
