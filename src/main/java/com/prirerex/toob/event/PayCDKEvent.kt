package com.prirerex.toob.event

/**
 * A membership code typed into PayDialog.
 */
class PayCDKEvent(val cdkStr: String)
