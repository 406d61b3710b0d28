/*
 * Enum with two constants, AUTOMATIC and MANUAL, for classifying documents.
 */
package com.garvatia.aino.data.model

enum class DocumentType {
    AUTOMATIC, MANUAL;

}
