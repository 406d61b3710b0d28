/*
 * Closed set of page formats, where A4 and A5 each also have a landscape variant.
 */
package com.garvatia.aino.data.model

enum class PageType { A4, A4_LANDSCAPE, A5, A5_LANDSCAPE, EIGHT_CM }
