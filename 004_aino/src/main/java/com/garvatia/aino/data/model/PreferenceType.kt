/*
 * Lists the five kinds a preference can take.
 */
package com.garvatia.aino.data.model

enum class PreferenceType {
    TEXT, NUMERIC, BOOLEAN, TYPE, IMAGE
}
