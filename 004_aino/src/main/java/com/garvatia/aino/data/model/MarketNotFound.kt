/*
 * Open Throwable with no message that callers can throw, catch by type or subclass.
 */
package com.garvatia.aino.data.model

open class MarketNotFound : Throwable()
