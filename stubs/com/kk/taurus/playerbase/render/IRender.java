/*
 * Stand-in for PlayerBase's render view interface (only ever on JCenter): the view that shows the
 * video, sized to the video and the aspect ratio.
 */
package com.kk.taurus.playerbase.render;

import android.view.View;

public interface IRender {
    View getRenderView();

    void updateVideoSize(int videoWidth, int videoHeight);

    void updateAspectRatio(AspectRatio aspectRatio);
}
