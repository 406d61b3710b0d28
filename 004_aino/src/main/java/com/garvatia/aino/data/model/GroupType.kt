/*
 * Kinds of group a request can target: products or contacts.
 */
package com.garvatia.aino.data.model

enum class GroupType { PRODUCT, CONTACT }
