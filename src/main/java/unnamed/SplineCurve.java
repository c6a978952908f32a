/*
 * Interpolates a keyframed track over a looping period with cubic Hermite splines. The constructor
 * slices a flat int array into eight-int knots (time, three position values, three direction
 * values, one scalar), then computes Catmull-Rom style tangents and per-segment arc lengths. seek
 * maps a time to a segment and a fraction, and interpolate writes position, tangent and scalar
 * into the public fields, which callers read after each seek. The last segment wraps from the
 * final knot back to the first.
 */
package unnamed;

public final class SplineCurve
{
	private int[][] knots;
	
	private long period;
	
	private int knotCount = 0;
	
	/**
	 * Three floats per knot plus one trailing triple copied from knot 0, which is read as the end
	 * tangent of the wrapping last segment.
	 */
	private float[] positionTangents;
	
	private float[] directionTangents;
	
	private float[] scalarTangents;
	
	private float totalLength;
	
	/**
	 * Arc length of the segment that starts at each knot, including the wrapping segment from the
	 * last knot to the first; only the first knotCount entries are used.
	 */
	private float[] segmentLengths;
	
	/**
	 * Fraction of totalLength covered by the end of each segment.
	 */
	private float[] cumulativeLengths;
	
	private float[] scratchPoint;

	/**
	 * Scratch buffers shared by interpolate and computeTangents; they carry no state between
	 * calls.
	 */
	private int[] startValues = new int[3];
	
	private int[] endValues = new int[3];
	
	public Vector3D2 position = new Vector3D2();
	
	public Vector3D2 tangent = new Vector3D2();
	
	public int scalar = 0;

	public SplineCurve(int[][] keyframes, int track, long period) {
		this.period = period;
		
		// A null table or track leaves knotCount at 0, so seek does nothing and the public fields
		// stay at their initial values.
		if (keyframes == null || keyframes[track] == null)
			return;
		
		// Trailing ints beyond a multiple of eight are dropped: a 20-int track yields two knots.
		knots = new int[keyframes[track].length / 8][];
		
		for (int i = 0; i < keyframes[track].length / 8; i++)
		{
			knots[i] = new int[8];

			System.arraycopy(keyframes[track], i << 3, knots[i], 0, 8);
		}

		if (knots != null)
		{
			knotCount = knots.length;
			
			positionTangents = new float[(knotCount + 1) * 3];
			
			directionTangents = new float[(knotCount + 1) * 3];
			
			scalarTangents = new float[knotCount + 1];
			
			segmentLengths = new float[(knotCount + 1) * 3];
			
			cumulativeLengths = new float[(knotCount + 1) * 3];
			
			scratchPoint = new float[3];

			computeTangents();
			
			computeLengths();
		}
	}

	public final void seek(long t) {
		// With fewer than two knots there is no segment, and the outputs keep their previous
		// values.
		if (knotCount < 2)
			return;

		// A time equal to period is kept as is, and larger times wrap: period 1000 and t 2500 give
		// 500.
		if (t > period)
			t = t % period;

		// With two knots the fraction is t divided by knot 1's time, always on the segment from
		// knot 0, and knot 0's time is not consulted.
		if (knotCount == 2) {
			interpolate((float) t / knots[1][0], 0);
			return;
		}

		// Scans from the last knot down for the latest knot whose time is strictly before t; if
		// none qualifies, nothing is updated.
		for (int i = knotCount - 1; i >= 0; i--)
			if (knots[i][0] < t) {
				float f;
				
				// Inner segments end at the next knot's time and the last knot's segment ends at
				// period. For knots at 0, 400 and 800, period 1200 and t 1000, i is 2 and f = 200
				// / 400 = 0.5, blending from knot 2 toward knot 0.
				if (i == 0 || i != knotCount - 1)
					f = (float) (t - knots[i][0]) / (knots[i + 1][0] - knots[i][0]);
				else
					f = (float) (t - knots[i][0]) / (period - knots[i][0]);
				
				interpolate(f, i);
				return;
			}
	}

	private void interpolate(float f, int startKnot) {
		float squared = f * f;
		
		float cubed = f * squared;
		
		// cubic Hermite basis functions
		float h00 = 2.0F * cubed - 3.0F * squared + 1.0F;
		
		float h10 = cubed - 2.0F * squared + f;
		
		float h01 = -2.0F * cubed + 3.0F * squared;
		
		float h11 = cubed - squared;

		// The start value comes from this knot and the end value from the next knot, or from knot
		// 0 for the last knot, which closes the curve into a loop.
		startValues[0] = knots[startKnot][1];
		startValues[1] = knots[startKnot][2];
		startValues[2] = knots[startKnot][3];
		
		if (startKnot == knots.length - 1) {
			endValues[0] = knots[0][1];
			endValues[1] = knots[0][2];
			endValues[2] = knots[0][3];
		} else {
			endValues[0] = knots[startKnot + 1][1];
			endValues[1] = knots[startKnot + 1][2];
			endValues[2] = knots[startKnot + 1][3];
		}
		
		// The end tangent index startKnot + 1 reaches the trailing triple copied from knot 0 on
		// the last segment. At f = 0 the result is the start knot's position, and at f = 1 it is
		// the end knot's.
		position.x = (int) (h00 * startValues[0] + h10 * positionTangents[startKnot * 3] + h01 * endValues[0] + h11
				* positionTangents[(startKnot + 1) * 3]);
		
		position.y = (int) (h00 * startValues[1] + h10 * positionTangents[startKnot * 3 + 1] + h01 * endValues[1] + h11
				* positionTangents[(startKnot + 1) * 3 + 1]);
		
		position.z = (int) (h00 * startValues[2] + h10 * positionTangents[startKnot * 3 + 2] + h01 * endValues[2] + h11
				* positionTangents[(startKnot + 1) * 3 + 2]);

		startValues[0] = knots[startKnot][4];
		startValues[1] = knots[startKnot][5];
		startValues[2] = knots[startKnot][6];
		
		if (startKnot == knots.length - 1) {
			endValues[0] = knots[0][4];
			endValues[1] = knots[0][5];
			endValues[2] = knots[0][6];
		} else {
			endValues[0] = knots[startKnot + 1][4];
			endValues[1] = knots[startKnot + 1][5];
			endValues[2] = knots[startKnot + 1][6];
		}
		
		// The same Hermite blend is applied to the direction values, so tangent holds this
		// interpolated direction rather than the derivative of position.
		tangent.x = (int) (h00 * startValues[0] + h10 * directionTangents[startKnot * 3] + h01 * endValues[0] + h11
				* directionTangents[(startKnot + 1) * 3]);
		
		tangent.y = (int) (h00 * startValues[1] + h10 * directionTangents[startKnot * 3 + 1] + h01 * endValues[1] + h11
				* directionTangents[(startKnot + 1) * 3 + 1]);
		
		tangent.z = (int) (h00 * startValues[2] + h10 * directionTangents[startKnot * 3 + 2] + h01 * endValues[2] + h11
				* directionTangents[(startKnot + 1) * 3 + 2]);

		startValues[0] = knots[startKnot][7];
		
		if (startKnot == knots.length - 1)
			endValues[0] = knots[0][7];
		else
			endValues[0] = knots[startKnot + 1][7];
		
		// On the last segment, scalarTangents[startKnot + 1] reads the slot copied from index 0.
		scalar = (int) (h00 * startValues[0] + h10 * scalarTangents[startKnot] + h01 * endValues[0] + h11
				* scalarTangents[startKnot + 1]);
	}

	private void computeLengths() {
		if (knotCount <= 1) {
			totalLength = 0.0F;
			return;
		}
		
		totalLength = 0.0F;
		
		for (int j = 0; j < knotCount; j++) {
			int steps = 1;
			
			float change = 1.0F;
			
			float lastLength = 0.0F;
			
			// Each pass doubles the number of chords (1, 2, 4, ...) and stops once the length
			// grows by no more than 0.5 percent over the previous pass; the first pass compares
			// against 0, so at least two passes run.
			while (change > 0.005) {
				float stepSize = 1.0F / steps;
				
				scratchPoint[0] = knots[j][1];
				scratchPoint[1] = knots[j][2];
				scratchPoint[2] = knots[j][3];
				
				segmentLengths[j] = 0.0F;

				for (int l = 1; l <= steps; l++) {
					// interpolate overwrites position, tangent and scalar, so after construction
					// those fields hold the last sampled point rather than zero.
					interpolate(l * stepSize, j);
					
					// Sums the straight-line distances between successive samples, starting from
					// the knot's own position.
					segmentLengths[j] = (float) (segmentLengths[j] + Math.sqrt((position.x - scratchPoint[0])
							* (position.x - scratchPoint[0]) + (position.y - scratchPoint[1]) * (position.y - scratchPoint[1])
							+ (position.z - scratchPoint[2]) * (position.z - scratchPoint[2])));
					
					scratchPoint[0] = position.x;
					
					scratchPoint[1] = position.y;
					
					scratchPoint[2] = position.z;
				}

				change = (segmentLengths[j] - lastLength) / segmentLengths[j];
				
				lastLength = segmentLengths[j];
				
				steps <<= 1;
			}

			totalLength += segmentLengths[j];
		}

		// Running sum of normalised lengths: segments of 30 and 10 give 0.75 and then 1.0.
		for (int i = 0; i < knotCount; i++)
			if (i == 0)
				cumulativeLengths[i] = segmentLengths[i] / totalLength;
			else
				cumulativeLengths[i] = cumulativeLengths[i - 1] + segmentLengths[i] / totalLength;
	}

	/**
	 * Each knot's tangent is half the difference between its next and previous neighbours, with
	 * both neighbours wrapping around the loop; neighbours at x = 10 and x = 50 give 20.
	 */
	private void computeTangents() {
		if (knotCount > 1) {
			positionTangents[0] = 0.0F;
			
			positionTangents[1] = 0.0F;
			
			positionTangents[2] = 0.0F;
			
			positionTangents[(knotCount - 1) * 3] = 0.0F;
			
			positionTangents[(knotCount - 1) * 3 + 1] = 0.0F;
			
			positionTangents[(knotCount - 1) * 3 + 2] = 0.0F;
			

			for (int i = 0; i < knotCount; i++) 
			{
				if (i == knotCount - 1) {
					startValues[0] = knots[0][1];
					startValues[1] = knots[0][2];
					startValues[2] = knots[0][3];
				} else {
					startValues[0] = knots[i + 1][1];
					startValues[1] = knots[i + 1][2];
					startValues[2] = knots[i + 1][3];
				}
				
				if (i == 0) {
					endValues[0] = knots[knots.length - 1][1];
					endValues[1] = knots[knots.length - 1][2];
					endValues[2] = knots[knots.length - 1][3];
				} else {
					endValues[0] = knots[i - 1][1];
					endValues[1] = knots[i - 1][2];
					endValues[2] = knots[i - 1][3];
				}
				
				positionTangents[i * 3] = 0.5F * (startValues[0] - endValues[0]);
				
				positionTangents[i * 3 + 1] = 0.5F * (startValues[1] - endValues[1]);
				
				positionTangents[i * 3 + 2] = 0.5F * (startValues[2] - endValues[2]);
			}

			// The trailing entry copies knot 0's tangent so interpolate can read index startKnot +
			// 1 on the last segment.
			positionTangents[knotCount * 3] = positionTangents[0];
			
			positionTangents[knotCount * 3 + 1] = positionTangents[1];
			
			positionTangents[knotCount * 3 + 2] = positionTangents[2];
			

			directionTangents[0] = 0.0F;
			
			directionTangents[1] = 0.0F;
			
			directionTangents[2] = 0.0F;
			
			directionTangents[(knotCount - 1) * 3] = 0.0F;
			
			directionTangents[(knotCount - 1) * 3 + 1] = 0.0F;
			
			directionTangents[(knotCount - 1) * 3 + 2] = 0.0F;

			for (int k = 0; k < knotCount; k++) {
				if (k == knotCount - 1) {
					startValues[0] = knots[0][4];
					startValues[1] = knots[0][5];
					startValues[2] = knots[0][6];
				} else {
					startValues[0] = knots[k + 1][4];
					startValues[1] = knots[k + 1][5];
					startValues[2] = knots[k + 1][6];
				}
				
				if (k == 0) {
					endValues[0] = knots[knots.length - 1][4];
					endValues[1] = knots[knots.length - 1][5];
					endValues[2] = knots[knots.length - 1][6];
				} else {
					endValues[0] = knots[k - 1][4];
					endValues[1] = knots[k - 1][5];
					endValues[2] = knots[k - 1][6];
				}
				
				directionTangents[k * 3] = 0.5F * (startValues[0] - endValues[0]);
				
				directionTangents[k * 3 + 1] = 0.5F * (startValues[1] - endValues[1]);
				
				directionTangents[k * 3 + 2] = 0.5F * (startValues[2] - endValues[2]);
			}

			directionTangents[knotCount * 3] = directionTangents[0];
			
			directionTangents[knotCount * 3 + 1] = directionTangents[1];
			
			directionTangents[knotCount * 3 + 2] = directionTangents[2];
			

			scalarTangents[0] = 0.0F;
			
			scalarTangents[knotCount - 1] = 0.0F;

			for (int m = 0; m < knotCount; m++) {
				if (m == knotCount - 1)
					startValues[0] = knots[0][7];
				else
					startValues[0] = knots[m + 1][7];
				
				if (m == 0)
					endValues[0] = knots[knots.length - 1][7];
				else
					endValues[0] = knots[m - 1][7];
				
				scalarTangents[m] = 0.5F * (startValues[0] - endValues[0]);
			}

			scalarTangents[knotCount] = scalarTangents[0];
		}
	}
}
