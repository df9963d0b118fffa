/*
 * Supplies the LoadSir callback whose view is inflated from the loading-state layout.
 */
package com.prirerex.toob.net.loadCallBack

import com.prirerex.toob.R
import com.kingja.loadsir.callback.Callback

class LoadingCallback : Callback() {
    override fun onCreateView(): Int {
        return R.layout.layout_loading_view
    }
}
