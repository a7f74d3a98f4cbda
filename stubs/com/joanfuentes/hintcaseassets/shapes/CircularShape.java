/*
 * Part of the HintCase replacement: a circle around the target.
 */
package com.joanfuentes.hintcaseassets.shapes;

import com.joanfuentes.hintcase.Shape;

public class CircularShape extends Shape {
}
