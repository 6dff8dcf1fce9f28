// Stand-in for the com.liyi.viewer image viewer's image loader callback (a JitPack library, not
// served): the viewer asks it to show the image of a page.
package com.liyi.viewer;

import android.widget.ImageView;

public interface ImageLoader {
    /** Shows src, the image of page position, in imageView. */
    void displayImage(int position, Object src, ImageView imageView);
}
