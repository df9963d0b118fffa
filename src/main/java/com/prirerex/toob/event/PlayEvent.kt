package com.prirerex.toob.event

/**
 * The player moved on to the chapter at pos: mark it chosen.
 */
class PlayEvent(val pos: Int)
