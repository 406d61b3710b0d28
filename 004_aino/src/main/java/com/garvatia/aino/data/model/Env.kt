/*
 * Enum with two constants distinguishing documents from pictures; no behavior attached.
 */
package com.garvatia.aino.data.model

enum class Env {
    DOCUMENTS,
    PICTURES
}
