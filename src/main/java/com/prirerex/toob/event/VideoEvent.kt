package com.prirerex.toob.event

/**
 * From a chapter list to the player: type = the list's type (play videoFile of chapter pos), or
 * the server code 20003 (members only) / 20004 (chapter must be bought).
 */
class VideoEvent(val type: Int, val pos: Int, val videoFile: String)
