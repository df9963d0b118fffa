/*
 * One chapter with video image and file paths, plus a mutable choose flag defaulting to false.
 */
package com.prirerex.toob.bean

class CourseChapterBean {
    var choose = false

    var id = 0
    var name: String? = null
    var video_image: String? = null
    var video_file: String? = null
}
