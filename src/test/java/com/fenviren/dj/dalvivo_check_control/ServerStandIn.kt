package com.fenviren.dj.dalvivo_check_control

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit

/**
 * Starts the stand-in for the fleet's backend server (stubs/server/server.py) on 127.0.0.1, on the
 * given port or a free one (0), for a test; close() stops it. Each instance starts from the seeded fleet.
 */
class ServerStandIn(requestedPort: Int = 0) : AutoCloseable {

    /**
     * The server's errors go to the test's error output; its stdout is read only for the first
     * line.
     */
    private val process: Process =
        ProcessBuilder("python3", File(System.getProperty("user.dir"), "stubs/server/server.py").path, "--port", "$requestedPort")
            .redirectError(ProcessBuilder.Redirect.INHERIT)
            .start()

    /** Read from the server's first stdout line, "listening on 127.0.0.1:PORT". */
    val port: Int = readPort()

    /** What Retrofit takes as base URL: it ends in "/". */
    val baseUrl: String
        get() = "http://127.0.0.1:$port/"

    private fun readPort(): Int {
        // This blocks until the server prints its first line, and is null if the server exits
        // first.
        val line = BufferedReader(InputStreamReader(process.inputStream, Charsets.UTF_8)).readLine()
        val match = line?.let { Regex("""^listening on 127\.0\.0\.1:(\d+)$""").find(it) }
        if (match == null) {
            // The process is stopped before the exception, so no server outlives the test.
            close()
            throw IllegalStateException("server stand-in did not start: $line")
        }
        return match.groupValues[1].toInt()
    }

    override fun close() {
        process.destroy()
        // A server still running 5 s after the normal stop is killed.
        if (!process.waitFor(5, TimeUnit.SECONDS)) process.destroyForcibly()
    }
}
