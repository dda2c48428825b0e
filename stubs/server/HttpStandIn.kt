/*
 * STAND-IN for the app's HTTP servers (update files, log upload), which can't be had here. On 127.0.0.1 it
 * serves the files of a data folder (GET) and stores what is uploaded (POST/PUT: appended to the file at the
 * request path). Replies come from those files and requests. Tests: HttpStandIn.start(port, dataDir)
 * (port 0 = any; stop with server.stop(0)). Command line: main([port [dataDir]]), default 8080 stubs/server/data.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardOpenOption

object HttpStandIn {
    @JvmStatic
    fun main(args: Array<String>) {
        val dir = Paths.get(args.getOrNull(1) ?: "stubs/server/data")
        val server = start(args.getOrNull(0)?.toInt() ?: 8080, dir)
        println("HTTP stand-in on http://127.0.0.1:${server.address.port}/ serving ${dir.toAbsolutePath()}")
    }

    @JvmStatic
    fun start(port: Int, dataDir: Path): HttpServer {
        val root = dataDir.toAbsolutePath().normalize()
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/") { ex ->
            try {
                handle(ex, root)
            } catch (e: Exception) {
                reply(ex, 500, e.toString().toByteArray(), "text/plain")
            }
        }
        server.start()
        return server
    }

    private fun handle(ex: HttpExchange, root: Path) {
        val path = URLDecoder.decode(ex.requestURI.rawPath, "UTF-8")
        val file = root.resolve(path.trimStart('/')).normalize()
        val method = ex.requestMethod
        when {
            !file.startsWith(root) -> reply(ex, 403, "outside the data folder".toByteArray(), "text/plain")
            method == "POST" || method == "PUT" -> {
                val body = ex.requestBody.use { it.readBytes() }
                Files.createDirectories(file.parent)
                Files.write(file, body, StandardOpenOption.CREATE, StandardOpenOption.APPEND)
                reply(ex, 200, "stored ${body.size} bytes in ${root.relativize(file)}".toByteArray(), "text/plain")
            }
            method != "GET" && method != "HEAD" -> reply(ex, 405, "method $method not served".toByteArray(), "text/plain")
            Files.isRegularFile(file) -> reply(ex, 200, Files.readAllBytes(file), contentType(file.toString()))
            else -> reply(ex, 404, "no file $path".toByteArray(), "text/plain")
        }
    }

    private fun contentType(name: String) = when {
        name.endsWith(".json") -> "application/json; charset=utf-8"
        name.endsWith(".html") -> "text/html; charset=utf-8"
        name.endsWith(".ver") || name.endsWith(".txt") -> "text/plain; charset=utf-8"
        else -> "application/octet-stream"
    }

    private fun reply(ex: HttpExchange, code: Int, body: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        val head = ex.requestMethod == "HEAD"
        ex.sendResponseHeaders(code, if (head) -1 else body.size.toLong())
        ex.responseBody.use { if (!head) it.write(body) }
    }
}
