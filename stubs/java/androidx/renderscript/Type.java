// Stand-in for the RenderScript support library (androidx.renderscript), which no registry serves: the size of
// a 2-D allocation.
package androidx.renderscript;

public class Type {
    final int width;
    final int height;

    Type(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
