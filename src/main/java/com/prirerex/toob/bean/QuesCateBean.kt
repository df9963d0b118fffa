package com.prirerex.toob.bean

class QuesCateBean {
    /**
     * An ArrayList: the screens keep this very list as their tag list.
     */
    var list: ArrayList<ListBean>? = null

    class ListBean {
        var id = 0
        var name: String? = null
        /**
         * Set on the client for the selected tag; not sent by the server.
         */
        var choose = false
    }
}
