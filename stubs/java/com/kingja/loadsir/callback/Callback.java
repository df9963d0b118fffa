// Stand-in for LoadSir (com.kingja.loadsir), which no registry serves: one state page (loading/empty/error).
package com.kingja.loadsir.callback;

import android.view.View;

public abstract class Callback {

    /** Layout id of the page. */
    protected abstract int onCreateView();

    /** Lets LoadService (another package) read the layout id. */
    public final int layoutId() {
        return onCreateView();
    }

    public interface OnReloadListener {
        void onReload(View v);
    }
}
