package com.prirerex.toob.event

/**
 * Privacy dialog answer: true = refused (close the app), false = accepted.
 */
class MainFEvent(val refused: Boolean)
