/*
 * Draws a shot as a 3D model plus a two-plane coloured strip that reaches from the body's
 * camera-space position toward a target copied from Crosshair.worldPos on the first active frame.
 * The constructor picks the model frame and the strip colours from the clone id. tick advances the
 * body and shrinks halfWidth until the body is deactivated. draw rebuilds the strip every frame
 * and queues both nodes on Game.renderer. bodyPos, step and offset are scratch vectors rewritten
 * each frame, while target holds until the body goes inactive and initialized is cleared.
 */
package unnamed;

public final class Bomb extends RenderNode implements Drawable {

	private Body body;
	
	/* Renderable data and style properties */
	private int halfWidth = 80; 
	private RenderNode mesh;
	private RenderNode model;
	private int[] relativeVertices;
	private int[] vertices;
	private int[] colors;
	/**
	 * bodyPos, target and step are each Bomb's own, so two bombs in flight keep their own targets.
	 */
	private Vector3D2 bodyPos;
	private Vector3D2 target;
	private Vector3D2 step;	
	/**
	 * Scratch vector for the camera-space position computed in draw.
	 */
	private Vector3D2 offset;
	
	/**
	 * One row of four colours per variant, indexed by clone id minus 9; the values are used as
	 * given.
	 */
	private static int[][] palettes = {
		{ 0x00000010, 0x0000000D, 0x0000002F, 0x00000013 },
		{ 0x00000020, 0x000000EB, 0x00000041, 0x000000F2 },
		{ 0x00000011, 0x00000036, 0x0000001E, 0x0000003A },
	};
	
	/**
	 * Model frame for each variant, indexed the same way as palettes.
	 */
	private static int[] sizes = {
		0, 1, 9
	};
	
	private LevelScene scene;
	
	/**
	 * False until draw has captured the target; cleared whenever draw finds the body inactive.
	 */
	private boolean initialized;

	/* Constructor and Destructor */
	public Bomb(Body b, int cloneId, LevelScene level) 
	{
		super();		
		scene = level;

		/* Model data */
		body = b;
		bodyPos = new Vector3D2();
		target = new Vector3D2();
		step = new Vector3D2();
		offset = new Vector3D2();
		// bomb clone ids start at 9
		int t = cloneId - 9;
		model = ActorFactory.getGeometry(6781);
		model.setLayer(2);
		// Start and end are both sizes[t], so the model shows a single frame.
		model.setFrameRange(sizes[t], sizes[t]);
		model.setLoopMode((byte) 1);
		model.scaleBy(600, 600, 600);
				
		mesh = RenderNode.createSprite(0, 10, (byte) 2);
		mesh.setTexture(ActorFactory.getTexture(0));
		mesh.setLayer(2);
		vertices = new int[3*40];
		relativeVertices = new int[3*40];
		colors = new int[4*20];
		// The 80 entries are filled eight at a time in ten passes, each repeating palette entries
		// 0,1,2,1,2,3,0,3.
		for(int i = 0; i < colors.length; i+=8)
		{			
			colors[i+0] = palettes[t][0];
			colors[i+1] = palettes[t][1];
			colors[i+2] = palettes[t][2];
			colors[i+3] = palettes[t][1];
			colors[i+4] = palettes[t][2];
			colors[i+5] = palettes[t][3];
			colors[i+6] = palettes[t][0];
			colors[i+7] = palettes[t][3];
		}
				
		/* Flags */
		initialized = false;
	}
	
	public final void release() 
	{
		// body is dereferenced without a null check, so release may run only once; a second call
		// throws NullPointerException.
		body.release();
		body = null;
		if(mesh != null)
		{
			mesh.release();
		}
		mesh = null;
		if(model != null)
		{
			model.release();
		}
		model = null;
	}
	
	/* Public Interface */
	// Drawable Interface
	public final void draw() 
	{		
		if(body.active == true)
		{
			if(initialized == false)
			{
				if(body.active == true)
				{
					// The target is copied only once per flight, so later crosshair movement does
					// not bend the strip.
					target.copyFrom(Crosshair.worldPos);
					initialized = true;
				}
			}
			
			Camera2 cameraTransform = scene.getWorld().model.getLocalTransform();

			// offset is computed from the previous frame's bodyPos before bodyPos is overwritten
			// below.
			offset.copyFrom(cameraTransform.transformPoint(bodyPos));
			if(body.position != null)
			{
				bodyPos.copyFrom(body.position);
				// step is borrowed here as scratch for the rotated body position; it is recomputed
				// as the segment increment further down.
				step = cameraTransform.rotate(bodyPos, step);
				offset.add(step);				
			}
			
			model.setScale(cameraTransform.getScaleX(), cameraTransform.getScaleY(), cameraTransform.getScaleZ());
			
			model.addPosition(offset);		
		
			bodyPos.copyFrom(offset);
			
			// step becomes a tenth of the difference between target and bodyPos, truncated by
			// integer division; a difference of 1005 in x gives 100.
			step = target.differenceInto(bodyPos, step);
			step.x/=10;
			step.y/=10;
			step.z/=10;
			// The first 60 ints hold five quads of four corners; quad temp spans bodyPos+temp*step
			// to bodyPos+(temp+1)*step, widened by ±halfWidth along x, so the strip covers five
			// tenths of the difference; v=24 gives temp 2, corners at 2*step and 3*step.
			for(int v = 0; v < vertices.length>>1; v+=12)
			{				
				int temp = v/12;
				
				vertices[v+0] = bodyPos.x + step.x * temp + halfWidth;
				vertices[v+1] = bodyPos.y + step.y * temp;
				vertices[v+2] = bodyPos.z + step.z * temp;
				vertices[v+3] = bodyPos.x + step.x * temp - halfWidth;
				vertices[v+4] = bodyPos.y + step.y * temp;
				vertices[v+5] = bodyPos.z + step.z * temp;
				
				vertices[v+6] = bodyPos.x + step.x * (temp+1) - halfWidth;
				vertices[v+7] = bodyPos.y + step.y * (temp+1);
				vertices[v+8] = bodyPos.z + step.z * (temp+1);
				vertices[v+9] = bodyPos.x + step.x * (temp+1) + halfWidth;
				vertices[v+10] = bodyPos.y + step.y * (temp+1);
				vertices[v+11] = bodyPos.z + step.z * (temp+1);
			}
			//vertical plans
			for(int v = vertices.length>>1; v < vertices.length; v+=12)
			{				
				int temp = (v - (vertices.length>>1))/12;
				
				vertices[v+0] = bodyPos.x + step.x * temp;
				vertices[v+1] = bodyPos.y + step.y * temp + halfWidth;
				vertices[v+2] = bodyPos.z + step.z * temp + halfWidth;
				vertices[v+3] = bodyPos.x + step.x * temp;
				vertices[v+4] = bodyPos.y + step.y * temp - halfWidth;
				vertices[v+5] = bodyPos.z + step.z * temp - halfWidth;
				
				vertices[v+6] = bodyPos.x + step.x * (temp+1);
				vertices[v+7] = bodyPos.y + step.y * (temp+1) - halfWidth;
				vertices[v+8] = bodyPos.z + step.z * (temp+1) - halfWidth;
				vertices[v+9] = bodyPos.x + step.x * (temp+1);
				vertices[v+10] = bodyPos.y + step.y * (temp+1) + halfWidth;
				vertices[v+11] = bodyPos.z + step.z * (temp+1) + halfWidth;
			}
			
			// vertices rebound to origin
			for(int v = 0; v < vertices.length; v+=3)
			{
				relativeVertices[v+0] = vertices[v+0] - bodyPos.x;
				relativeVertices[v+1] = vertices[v+1] - bodyPos.y;
				relativeVertices[v+2] = vertices[v+2] - bodyPos.z;
			}
			mesh.moveBy(bodyPos.x, bodyPos.y, bodyPos.z);
			((Mesh)mesh).setGeometry(relativeVertices, colors);
			
			Game.renderer.add(model);            				

			Game.renderer.add(mesh);

			// The bomb stops on a spent shot only after this frame has been queued for
			// rendering.
			if(body.life[0] <= 0)
			{
				body.active = false;
			}
		}
		else
		{
			// Clearing initialized makes the next active frame capture a fresh crosshair target.
			initialized = false;
			return;
		}
	}

	public final void tick(long elapsedTime) 
	{
		// The body is stepped first, so the active check below sees this tick's state.
		body.step(elapsedTime);
		
		if(body.active == true)
		{
			// The cast binds before the shift, so the elapsed time is divided by 4; 40 ms ticks
			// remove 10 each, reach 0 from 150 after 15 ticks, and the 16th goes negative, clamps
			// and deactivates.
			halfWidth -= (int)elapsedTime>>2;

			if(halfWidth < 0)
			{
				halfWidth = 0;
				body.active = false;
			}
		}
		else
		{
			// Refills the width for the next activation.
			halfWidth = 150;
		}			
	}
	// SceneNode
	public final SceneNode copy() 
	{
		return null;
	}
	public final void setTexture(Event e) 
	{
	}
	
}
