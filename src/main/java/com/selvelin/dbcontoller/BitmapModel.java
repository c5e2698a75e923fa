package com.selvelin.dbcontoller;

/**
 * Declared by MalpracticeCaptureActivity's bitmap list; it holds nothing yet.
 */
public class BitmapModel {
}
