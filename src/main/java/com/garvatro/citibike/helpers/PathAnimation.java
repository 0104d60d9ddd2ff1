/*
 * On each animation frame, copies the stretch of a path from its start up to the interpolated
 * fraction of its length into subPath, then invalidates the client view. A view that draws
 * getCurrentPath() therefore shows the line growing from start to end.
 */
package com.garvatro.citibike.helpers;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class PathAnimation extends Animation {

    private PathMeasure measure;
    private Path subPath;
    private Path tempPath;
    private View clientView;

    public PathAnimation(View clientView, Path fullPath) {
        // forceClosed is false, so the length covers only the path as drawn, with no added closing
        // segment.
        measure = new PathMeasure(fullPath, false);
        tempPath = new Path();
        subPath = new Path();

        this.clientView = clientView;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        // For example, with a length of 200 and interpolatedTime 0.25, the segment runs from 0 to
        // 50.
        float length = measure.getLength();

        // distance along the path reached so far
        float distance = length * interpolatedTime;

        // Subpath start/stop (distance from 0).
        measure.getSegment(0, distance, tempPath, true);

        subPath.reset();
        subPath.addPath(tempPath);

        //repaint canvas
        clientView.invalidate();

    }

    /**
     * Returns the same Path instance on every call, rewritten on each frame.
     */
    public Path getCurrentPath() {
        return subPath;
    }
}
