// Stand-in for the com.liyi.viewer image viewer's ViewData (a JitPack library, not served): where a
// page's thumbnail sits on screen, and the size of its image once known.
package com.liyi.viewer;

public class ViewData {
    /** Thumbnail bounds on screen, in px; the viewer opens from them. */
    public float x;
    public float y;
    public float width;
    public float height;
    /** Size of the loaded image, 0 while unknown. */
    public float imageWidth;
    public float imageHeight;
}
