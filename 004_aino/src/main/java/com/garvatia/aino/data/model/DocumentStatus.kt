/*
 * Fixed set of four status values a document can carry.
 */
package com.garvatia.aino.data.model

enum class DocumentStatus {
    DRAFT,
    CONFIRMED,
    MANUAL,
    AUTOMATIC,
}
