package com.prirerex.toob.event

/**
 * Sex chosen in SexDialog: 1 男, 2 女.
 */
class SexEvent(val type: Int)
