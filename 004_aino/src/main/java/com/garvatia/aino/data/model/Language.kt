/*
 * Declares four language codes as plain enum constants, with no serial names.
 */
package com.garvatia.aino.data.model

enum class Language {
    FA, EN, CKB, AR
}
