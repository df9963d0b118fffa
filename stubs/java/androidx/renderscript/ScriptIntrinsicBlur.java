// Stand-in for the RenderScript support library (androidx.renderscript), which no registry serves: a separable
// Gaussian blur in plain Java over each ARGB channel (sigma = 0.4 * radius + 0.6, as the intrinsic uses).
package androidx.renderscript;

public class ScriptIntrinsicBlur {
    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    /**
     * The element is ignored here; the support library's create throws unless the element is
     * compatible with U8_4 or U8.
     */
    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            // An out-of-range radius throws IllegalArgumentException in this stub; the support
            // library throws its own RSIllegalArgumentException for the same check.
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation out) {
        int w = input.getType().width;
        int h = input.getType().height;
        if (out.getType().width != w || out.getType().height != h) {
            throw new IllegalArgumentException("Output size differs from input size.");
        }
        float[] kernel = kernel();
        int[] tmp = new int[w * h];
        pass(input.pixels, tmp, w, h, kernel, 1, w);   // rows
        pass(tmp, out.pixels, w, h, kernel, w, 1);     // columns
    }

    private float[] kernel() {
        int r = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] k = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            k[i + r] = (float) Math.exp(-(i * i) / (2.0 * sigma * sigma));
            sum += k[i + r];
        }
        for (int i = 0; i < k.length; i++) {
            k[i] /= sum;
        }
        return k;
    }

    /** One 1-D pass: step is the distance between neighbours, lineStep between lines; edges are clamped. */
    private static void pass(int[] src, int[] dst, int w, int h, float[] k, int step, int lineStep) {
        int r = k.length / 2;
        int lines = step == 1 ? h : w;
        int len = step == 1 ? w : h;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                float a = 0, red = 0, g = 0, b = 0;
                for (int j = -r; j <= r; j++) {
                    int p = src[base + Math.min(len - 1, Math.max(0, i + j)) * step];
                    float f = k[j + r];
                    a += f * (p >>> 24);
                    red += f * ((p >> 16) & 0xff);
                    g += f * ((p >> 8) & 0xff);
                    b += f * (p & 0xff);
                }
                dst[base + i * step] = (Math.round(a) << 24) | (Math.round(red) << 16)
                        | (Math.round(g) << 8) | Math.round(b);
            }
        }
    }

    public void destroy() {
        input = null;
    }
}
