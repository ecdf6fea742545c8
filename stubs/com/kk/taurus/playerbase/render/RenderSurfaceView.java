/*
 * Stand-in for PlayerBase's SurfaceView render (only ever on JCenter).
 */
package com.kk.taurus.playerbase.render;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

public class RenderSurfaceView extends SurfaceView implements IRender {
    private final RenderMeasure measure = new RenderMeasure();

    public RenderSurfaceView(Context context) {
        super(context);
    }

    @Override
    public View getRenderView() {
        return this;
    }

    @Override
    public void updateVideoSize(int videoWidth, int videoHeight) {
        measure.videoWidth = videoWidth;
        measure.videoHeight = videoHeight;
        requestLayout();
    }

    @Override
    public void updateAspectRatio(AspectRatio aspectRatio) {
        measure.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] size = measure.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(size[0], size[1]);
    }
}
