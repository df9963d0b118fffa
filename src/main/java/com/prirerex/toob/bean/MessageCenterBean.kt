package com.prirerex.toob.bean

/**
 * Latest message of each kind; a kind with no message is null.
 */
class MessageCenterBean {
    var property_message: PropertyMessageBean? = null
    var know_how_message: PropertyMessageBean? = null
    var member_message: PropertyMessageBean? = null
    var system_message: PropertyMessageBean? = null

    /**
     * One message; id, name and logo (a drawable id) are filled in on the client for the message
     * center rows.
     */
    class PropertyMessageBean {
        var id = 0
        var name: String? = null
        var logo = 0
        var createtime: String? = null
        var memo: String? = null
    }
}
