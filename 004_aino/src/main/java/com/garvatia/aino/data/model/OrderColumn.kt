/*
 * Declares no members, so implementing it adds no obligations; it only serves as a shared type.
 */
package com.garvatia.aino.data.model

interface OrderColumn
