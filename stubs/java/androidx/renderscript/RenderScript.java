// Stand-in for the RenderScript support library (androidx.renderscript), which no registry serves: a context
// for the plain-Java allocations and blur of this package.
package androidx.renderscript;

import android.content.Context;

public class RenderScript {
    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
