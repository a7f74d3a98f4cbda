/*
 * Part of the HintCase replacement: how a hint's shape appears or goes; the replacement shows and
 * hides without animation.
 */
package com.joanfuentes.hintcase;

public abstract class ShapeAnimator {
}
