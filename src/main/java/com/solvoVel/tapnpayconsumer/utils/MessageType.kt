/*
 * Names message kinds; Warning is its only constant.
 */
package com.solvoVel.tapnpayconsumer.utils

@Suppress("unused")
enum class MessageType {

    Warning
}
