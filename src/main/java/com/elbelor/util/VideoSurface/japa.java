/*
 * Declares an empty public class with no fields or methods.
 */
package com.elbelor.util.VideoSurface;

public class japa
{
}
