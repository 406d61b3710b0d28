/*
 * Abstracts where byte payloads go: save yields a nullable key that restore accepts.
 */
package com.garvatia.aino.kmp.ui.component

interface FormStatePayloadStore {
    fun save(bytes: ByteArray): String?
    fun restore(key: String): ByteArray?
}
