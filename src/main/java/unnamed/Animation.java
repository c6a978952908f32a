/*
 * Recomputes the node's world transform, from its group's world transform when it has a group and
 * from its own local transform otherwise. It then stores a rotated vector and a scaled size in
 * attributes and clears both refresh flags.
 */
package unnamed;

public abstract class Animation extends SceneNode
{
	private static Vector3D2 scratch = new Vector3D2();
	
	protected int scale = 0;
	
	public void setEnabled(boolean isEnabled) {
		if (dirty || isEnabled) {
			if (group != null)
				worldTransform = group.worldTransform.multiply(localTransform, worldTransform);
			else
				worldTransform.set(localTransform);

			scratch = worldTransform.transform(scratch);
			
			int maximum = MathUtil.max(MathUtil.max(MathUtil.abs(scratch.x), MathUtil.abs(scratch.y)), MathUtil
					.abs(scratch.z));
			
			// Fixed-point product with 12 fractional bits: a largest component of 4096 with scale
			// 5000 gives 5000.
			int scaleReduced = maximum * scale >> 12;

			scratch = worldTransform.rotate(scratch);

			attributes.setValues(scratch.x, scratch.y, scratch.z, scaleReduced);
			
			dirty = false;
			
			needsRefresh = false;
		}
	}

	
	public final void resetScale(int s) { scale = 5000; }

	protected final String formatString(String s, int indent) {
		for (int i = 0; i < indent; i++)
			s = s + "  ";

		return s + "\n";
	}
}
