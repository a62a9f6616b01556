/*
 * Point list type: an ArrayList of android.graphics.Point with no added members.
 */
package com.taldeza.android.util;

import android.graphics.Point;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class PointList extends ArrayList<Point> {
}
