package com.prirerex.toob.event

/**
 * Request the chapter at pos again (after paying, closing the pay dialog or coming back).
 */
class PlayedEvent(val pos: Int)
