/*
 * Interpolator that samples a path, by default a cubic curve from (0,0) to (1,1), at evenly spaced
 * distances along its length. An input x is then mapped to y by a binary search over the sampled
 * xs and linear interpolation between the two neighbouring samples.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.Interpolator;

public class PathEasing implements Interpolator {

    public final float[] xs;
    public final float[] ys;

    public PathEasing(float c0x, float c0y, float c1x, float c1y) {
        this(cubicPath(c0x, c0y, c1x, c1y));
    }

    public PathEasing(final Path path) {
        PathMeasure pathMeasure = new PathMeasure(path, false);

        final float pathLength = pathMeasure.getLength();
        // One sample for every 0.002 of arc length, plus one; for example, a length of 1.5 gives
        // 750 + 1 = 751 points.
        final int numPoints = (int) (pathLength / 0.002f) + 1;
        xs = new float[numPoints];
        ys = new float[numPoints];

        float[] position = new float[2];
        for (int i = 0; i < numPoints; ++i) {
            // Spacing by total length divided by numPoints - 1 puts the first sample at the start
            // and the last exactly at the end.
            final float distance = (i * pathLength) / (numPoints - 1);
            pathMeasure.getPosTan(distance, position, null);

            xs[i] = position[0];
            ys[i] = position[1];
        }
    }

    public static Path cubicPath(final float c0x, final float c0y, final float c1x, final float c1y) {
        final Path path = new Path();
        path.moveTo(0, 0);
        path.cubicTo(c0x, c0y, c1x, c1y, 1, 1);

        return path;
    }

    @Override
    public float getInterpolation(float x) {
        if (x <= 0f) {
            return 0;
        } else if (x >= 1f) {
            return 1;
        }

        // Do a binary search for the correct x to interpolate between.
        int startIndex = 0;
        int endIndex = xs.length - 1;

        // Narrows down to adjacent indices with xs[startIndex] <= x < xs[endIndex], which assumes
        // that xs increase along the path.
        while (endIndex - startIndex > 1) {
            int midIndex = (startIndex + endIndex) / 2;
            if (x < xs[midIndex]) {
                endIndex = midIndex;
            } else {
                startIndex = midIndex;
            }
        }

        float xRange = xs[endIndex] - xs[startIndex];
        // Equal neighbouring xs (a vertical step) would divide by zero, so the lower sample's y is
        // returned instead.
        if (xRange == 0) {
            return ys[startIndex];
        }

        float tInRange = x - xs[startIndex];
        float fraction = tInRange / xRange;

        // For example, with xs 0.4 and 0.5, ys 0.2 and 0.4, and x = 0.45, the fraction is 0.5 and
        // the result is 0.2 + 0.5 × 0.2 = 0.3.
        return ys[startIndex] + (fraction * (ys[endIndex] - ys[startIndex]));
    }
}
