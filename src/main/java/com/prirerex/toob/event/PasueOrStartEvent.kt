package com.prirerex.toob.event

/**
 * Video player state: 0 = paused, otherwise playing.
 */
class PasueOrStartEvent(val pos: Int)
