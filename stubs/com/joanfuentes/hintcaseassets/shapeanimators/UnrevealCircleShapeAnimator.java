/*
 * Part of the HintCase replacement: names the circle animation; the replacement doesn't animate.
 */
package com.joanfuentes.hintcaseassets.shapeanimators;

import com.joanfuentes.hintcase.ShapeAnimator;

public class UnrevealCircleShapeAnimator extends ShapeAnimator {
}
