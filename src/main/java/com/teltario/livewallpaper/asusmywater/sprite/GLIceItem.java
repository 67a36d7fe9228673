/*
 * Centred quad sprite for an object floating on the water. calculateBoatX keeps a horizontal
 * position inside the screen, and calculateBoatY gives the wave height there, using the same sine
 * formula that GLSurfaceItem applies to its mesh.
 */
package com.teltario.livewallpaper.asusmywater.sprite;

public class GLIceItem extends GLSprites {
	
	public static final float HEIGHT = 226;
	public static final float WIDTH = 324; 
	
	public GLIceItem() {
		this(WIDTH, HEIGHT);
	}
	
	public GLIceItem(float width, float height) {		
		setSize(width, height);
		
		float half_width = width / 2;
		float half_height= height / 2;
		mGrid = new Grid(2, 2, false);
			
		mGrid.set(0, 0, -half_width, -half_height, 0, 0, 1, null);
		mGrid.set(1, 0, half_width, -half_height, 0, 1, 1, null);
		mGrid.set(0, 1, -half_width, half_height, 0, 0, 0, null);
		mGrid.set(1, 1, half_width, half_height, 0, 1, 0, null);		
	}
	
	@Override
	public void moveTo(float x, float y, float z, float rotate2d) {		
		super.moveTo(x, y, z, rotate2d);
	}
	public float calculateBoatX(int screen_width, int screen_height, float boat_x){
		// The limit is half the shorter screen side minus half of mHeight, which serves as the
		// object's length, e.g. a 720x1280 screen with height 226 gives ±247.
		int half_min_side=Math.min(screen_width, screen_height)>>1;
		int boat_half_length=(int)(mHeight/2);
		if(boat_x<-half_min_side+boat_half_length)
			boat_x=-half_min_side+boat_half_length;
		else if(boat_x>half_min_side-boat_half_length)
			boat_x= half_min_side-boat_half_length;
		return boat_x;
	}
	public float calculateBoatY(float period,float amp,float boat_x,float surface_w){
		// Turns boat_x into a mesh column, adding 20 because the surface mesh's x starts at
		// -width/2; boat_x 0 gives column 20, the middle of the mesh.
		final float column =  boat_x * GLSurfaceItem.MESH_WIDTH / surface_w + 20; 
		// Uses the same theta as prepareHorizonMesh, WAVE_CONST*(period + column/40), so the
		// result matches that column's vertex offset on the surface.
		return amp * (float)Math.sin(GLSurfaceItem.WAVE_CONST*(column / GLSurfaceItem.MESH_WIDTH + period));
	}
}
