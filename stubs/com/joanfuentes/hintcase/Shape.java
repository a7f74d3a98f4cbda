/*
 * Part of the HintCase replacement: the outline a hint puts around its target.
 */
package com.joanfuentes.hintcase;

public abstract class Shape {
}
