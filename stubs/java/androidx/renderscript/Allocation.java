// Stand-in for the RenderScript support library (androidx.renderscript), which no registry serves: pixels held
// as ARGB ints in Java memory.
package androidx.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    private final Type type;
    int[] pixels;

    private Allocation(Type type) {
        this.type = type;
        this.pixels = new int[type.width * type.height];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        Allocation a = new Allocation(new Type(bitmap.getWidth(), bitmap.getHeight()));
        bitmap.getPixels(a.pixels, 0, a.type.width, 0, 0, a.type.width, a.type.height);
        return a;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    public void copyTo(Bitmap bitmap) {
        bitmap.setPixels(pixels, 0, type.width, 0, 0, type.width, type.height);
    }

    public void destroy() {
        pixels = null;
    }
}
