// Stand-in for the RenderScript support library (androidx.renderscript), which no registry serves: the pixel
// element; only 8-bit RGBA (held as ARGB ints) exists here.
package androidx.renderscript;

public class Element {
    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
