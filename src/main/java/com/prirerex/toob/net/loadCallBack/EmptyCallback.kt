/*
 * Supplies the LoadSir callback whose view is inflated from the empty-state layout.
 */
package com.prirerex.toob.net.loadCallBack

import com.prirerex.toob.R
import com.kingja.loadsir.callback.Callback

class EmptyCallback : Callback() {
    override fun onCreateView(): Int {
        return R.layout.layout_empty_view
    }
}
