/*
 * Contract for tree nodes whose children have the implementing type itself.
 */
package com.garvatia.aino.data.model

interface Node<T : Node<T>> {
    val id: Long
    val parentId: Long?
    val name: String
    val level: Int
    val children: List<T>
}
