/*
 * Sends print bytes to a TCP printer on the IO dispatcher through a non-blocking socket channel.
 * The connect and each write are polled with short delays, each under its own ten-second timeout.
 * transferPrinterJob calls the write callback with an offset and count and gets back the number of
 * bytes written.
 */
package com.garvatia.aino.printing

import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.channels.SocketChannel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

suspend fun sendTcp(
    profile: PrinterProfile,
    bytes: ByteArray,
    progress: (Int) -> Unit,
) {
    withContext(Dispatchers.IO) {
        // use closes the channel on success, timeout or failure.
        SocketChannel.open().use { socket ->
            socket.configureBlocking(false)
            // Non-blocking connect, polled until it completes or times out.
            withTimeout(10_000L) {
                socket.connect(InetSocketAddress(profile.address, profile.port))
                while (!socket.finishConnect()) {
                    delay(20L)
                }
            }
            transferPrinterJob(profile, bytes, progress) { offset, count ->
                withTimeout(10_000L) {
                    val buffer = ByteBuffer.wrap(bytes, offset, count)
                    var written: Int
                    // Retry until the socket accepts at least one byte.
                    do {
                        written = socket.write(buffer)
                        if (written == 0) {
                            delay(10L)
                        }
                    } while (written == 0)
                    // This may be fewer than count, since the callback returns after the first
                    // write that moves any bytes.
                    written
                }
            }
        }
    }
}
