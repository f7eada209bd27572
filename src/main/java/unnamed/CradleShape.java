/*
 * Traces one edge of a Material shape with a rounded cutout centred horizontally at right plus a
 * horizontal offset, and scales the cutout's depth by the interpolation value. getEdgePath runs in
 * this order: a line to the cutout, an entry arc, then either a single arc or, with arrows, an
 * arc, a line and another arc, then an exit arc and a final line to left. A stem width of zero, or
 * any settings that push the end offset up to the start offset, give a straight line instead. The
 * setters only store values; the vertical offset is the only one that is checked.
 */
package unnamed;

import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.ShapePath;

public class CradleShape extends EdgeTreatment implements Cloneable {
    public float cradleVerticalOffset;
    /**
     * -1 is the value that means no arrows.
     */
    public float arrowSize = -1f;
    public float cradleRadius;
    public float cradleDepth;
    public float cradleHorizontalOffset;
    public float stemWidth;

    /**
     * Creates a shape with the given parameters.
     */
    public CradleShape(float cradle, float depth, float offset) {
        // Here arrowSize stays -1 and stemWidth stays 0, so the edge stays a straight line until
        // setStemWidth is called.
        cradleRadius = cradle;
        cradleDepth = depth;
        setCradleVerticalOffset(offset);
        cradleHorizontalOffset = 0f;
    }

    @Override
    public void getEdgePath(float left, float right, float interpolation, ShapePath p) {
        if (stemWidth == 0f) {
            p.lineTo(left, 0);
            return;
        }

        // Half of the cradle diameter plus the stem width. For example, cradleRadius 10 and
        // stemWidth 4 give (20 + 4) / 2 = 12.
        float stemStartOffset = (cradleRadius * 2 + stemWidth) / 2;

        float radius = interpolation * cradleDepth;
        // This moves from stemStartOffset at interpolation 0 to cradleVerticalOffset at 1. For
        // example, depth 8, vertical offset 3, start offset 12 and interpolation 0.5 give radius 4
        // and end offset 1.5 + 6 = 7.5.
        float stemEndOffset = cradleVerticalOffset * interpolation + (1 - interpolation) * stemStartOffset;

        float x = right + cradleHorizontalOffset;
        // A ratio of 1 or more means no cutout, for example at interpolation 0. Bailing out here
        // also keeps innerRad at least outerRad, so the square root below never gets a negative
        // value.
        if (stemEndOffset / stemStartOffset >= 1) {
            p.lineTo(left, 0);
            return;
        }

        float arrowSize = this.arrowSize * interpolation;
        // The test uses the unscaled arrow size. For example, stem width 4 and arrow size 2 give
        // |4 - 4| < 0.1, so no arrows are drawn.
        boolean noArrows = this.arrowSize == -1f || Math.abs((2 * this.arrowSize) - stemWidth) < 0.1f;
        // With arrows the vertical offset is dropped and the angle is widened slightly.
        if (!noArrows) {
            stemEndOffset = 0;
        }
        float arrowExtension = noArrows ? 0 : 1.75f;

        float innerRad = radius + stemStartOffset;
        float outerRad = radius + stemEndOffset;

        // l4c is the horizontal distance from x to each side of the cutout. With innerRad 16 and
        // outerRad 11.5 it is sqrt(256 - 132.25) ≈ 11.12, and angle is atan(11.12 / 11.5) ≈ 44.0
        // degrees.
        float l4c = (float) Math.sqrt((innerRad * innerRad) - (outerRad * outerRad));
        float l2 = x - l4c;
        float r1 = x + l4c;
        float angle = (float) Math.toDegrees(Math.atan(l4c / outerRad));

        float a2 = 90 - angle;
        float a1 = a2 + arrowExtension;

        p.lineTo(l2, 0);
        // The entry arc lies on a circle of diameter 2·radius that touches the edge at l2, and it
        // sweeps angle degrees from the top (270).
        p.addArc(l2 - radius, 0, l2 + radius, 2 * radius, 270, angle);
        if (noArrows) {
            // Uses one arc of the circle of radius stemStartOffset centred at (x, -stemEndOffset),
            // starting at 180 - a1 and sweeping 2·a1 - 180. That sweep is symmetric about the
            // vertical through x.
            p.addArc(
                    x - stemStartOffset,
                    -stemStartOffset - stemEndOffset,
                    x + stemStartOffset,
                    stemStartOffset - stemEndOffset,
                    180 - a1,
                    (a1 * 2) - 180.0f);
        } else {
            // With arrows, the cradle is split into a left arc with half the sweep, a straight
            // segment, and a right arc that starts at 90 degrees, using the interpolated arrow
            // size.
            p.addArc(
                    x - stemStartOffset,
                    -(arrowSize + cradleRadius),
                    x - stemStartOffset + (cradleRadius + (2 * arrowSize)),
                    cradleRadius + arrowSize,
                    180 - a1,
                    ((a1 * 2) - 180.0f) / 2);
            p.lineTo(
                    x + stemStartOffset - (cradleRadius / 2f + arrowSize), cradleRadius + arrowSize);
            p.addArc(
                    x + stemStartOffset - ((2 * arrowSize) + cradleRadius),
                    -(arrowSize + cradleRadius),
                    x + stemStartOffset,
                    cradleRadius + arrowSize,
                    90,
                    a1 - 90);
        }
        // The exit arc mirrors the entry arc about x, centred at r1 = x + l4c.
        p.addArc(
                r1 - radius, 0, r1 + radius, 2 * radius, 270 - angle, angle);

        p.lineTo(left, 0);
    }

    public float getCradleVerticalOffset() {
        return cradleVerticalOffset;
    }

    public float getArrowSize() {
        return arrowSize;
    }

    public float getCradleRadius() {
        return cradleRadius;
    }

    public float getCradleDepth() {
        return cradleDepth;
    }

    public float getStemWidth() {
        return stemWidth;
    }

    public float getCradleHorizontalOffset() {
        return cradleHorizontalOffset;
    }

    /**
     * Sets the vertical offset of the cradle.
     *
     * @param cradleVerticalOffset An offset that cannot be negative.
     */
    public void setCradleVerticalOffset(float cradleVerticalOffset) {
        // Negative offsets throw IllegalArgumentException; zero is accepted.
        if (cradleVerticalOffset < 0) {
            throw new IllegalArgumentException("cradleVerticalOffset must be positive.");
        }
        this.cradleVerticalOffset = cradleVerticalOffset;
    }

    /**
     * Sets the arrow size; -1 means no arrows.
     *
     * @param arrowSize The arrow size
     */
    public void setArrowSize(float arrowSize) {
        // Any value other than -1 turns arrows on, unless twice the value falls within 0.1 of the
        // stem width.
        this.arrowSize = arrowSize;
    }

    public void setCradleRadius(float cradleRadius) {
        this.cradleRadius = cradleRadius;
    }

    public void setCradleDepth(float cradleDepth) {
        this.cradleDepth = cradleDepth;
    }

    public void setStemWidth(float stemWidth) {
        this.stemWidth = stemWidth;
    }

    public void setCradleHorizontalOffset(float cradleHorizontalOffset) {
        this.cradleHorizontalOffset = cradleHorizontalOffset;
    }
}
