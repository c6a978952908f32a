/*
 * Draws a crosshair image centred on the screen projection of a point ahead of the camera, which
 * update recomputes. worldPos and screenPos are static, so every instance shares them and each new
 * instance replaces them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Crosshair
{
	private int[] position;
	
	private Image image;
	
	public static Vector3D2 worldPos;
	
	public static Vector3D2 screenPos;

	public Crosshair() {
		worldPos = new Vector3D2();
		
		screenPos = new Vector3D2();

		try {
			String s = "/data/interface/hud_crosshair_png24.png";
			
			// On a load failure the exception is only printed, and image stays null.
			image = ImageLoader.loadReversedImage(s, true);
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		position = new int[3];
	}

	public final void update(Camera2 camera, Camera view) {
		// Places the point five direction units ahead of the camera; the camera projects it to
		// screenPos.
		position[0] = camera.getX() + 5 * camera.getDirX();
		
		position[1] = camera.getY() + 5 * camera.getDirY();
		
		position[2] = camera.getZ() + 5 * camera.getDirZ();
		
		worldPos.setComponents(position[0], position[1], position[2]);
		
		// Projection works on the copy, so worldPos keeps the unprojected point.
		screenPos.copyFrom(worldPos);

		view.projectInside(screenPos);
	}

	public final void release() {
		position = null;
		
		// This clears the shared projected point, so draw must not run after release.
		screenPos = null;
		
		image = null;
	}

	public final void draw() {
		Game.graphics.drawImage(image, screenPos.x, screenPos.y, Graphics.HCENTER | Graphics.VCENTER);
	}
}
