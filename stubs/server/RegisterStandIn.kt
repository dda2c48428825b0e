/*
 * STAND-IN for the registration server of new drivers, which can't be had here. It adds /register to the
 * HTTP stand-in (HttpStandIn, 127.0.0.1): GET getinterfacedescr answers the form from
 * <dataDir>/register/form.json; POST senddata checks the applicant's data against that same form and
 * answers a RegisterStatus (1 = under review, or 2 = to correct, with an error for each wrong field);
 * GET getstatus?requestid= answers the status of what that applicant sent last (404 before any).
 * Other paths under /register are files of <dataDir>/register (the example photos).
 * Tests: RegisterStandIn.start(port, dataDir). Command line: main(port [dataDir]).
 */
package stubs

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import rhen.taxiandroid.register.result.RegisterData
import rhen.taxiandroid.register.result.RegisterError
import rhen.taxiandroid.register.result.RegisterInterfaceDescription
import rhen.taxiandroid.register.result.RegisterStatus
import rhen.taxiandroid.register.spec.InputEmail
import rhen.taxiandroid.register.spec.InputVehicleVin
import java.net.URLDecoder
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.concurrent.ConcurrentHashMap

class RegisterStandIn private constructor(dataDir: Path) {
    private val dir = dataDir.toAbsolutePath().normalize().resolve("register")
    private val mapper = jacksonObjectMapper()
    /** What each applicant (by requestId) sent last, and the status it got. */
    val sent = ConcurrentHashMap<String, RegisterData>()
    val statuses = ConcurrentHashMap<String, RegisterStatus>()

    /** Every field of the form that the data leaves empty or gets wrong. */
    fun check(data: RegisterData): List<RegisterError> {
        val form = mapper.readValue(dir.resolve("form.json").toFile(), RegisterInterfaceDescription::class.java)
        return form.screens.flatMap { it.views }.mapNotNull { spec ->
            val value = data.elements.firstOrNull { it.id == spec.id }?.data
            when {
                spec.valid(value) -> null
                value == null || value == false || value.toString().isBlank() -> RegisterError(spec.id, "Не заполнено")
                spec is InputEmail -> RegisterError(spec.id, "Неверный e-mail")
                spec is InputVehicleVin -> RegisterError(spec.id, "Неверный VIN")
                else -> RegisterError(spec.id, "Неверное значение")
            }
        }
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.removePrefix("/register").trimStart('/')
        when {
            path == "getinterfacedescr" -> reply(ex, 200, Files.readAllBytes(dir.resolve("form.json")))
            path == "getstatus" -> {
                val id = ex.requestURI.rawQuery.orEmpty().split('&').map { it.split('=', limit = 2) }
                    .firstOrNull { it[0] == "requestid" }?.getOrNull(1)?.let { URLDecoder.decode(it, "UTF-8") }
                val status = statuses[id]
                if (status == null) reply(ex, 404, "no application $id".toByteArray()) else reply(ex, 200, mapper.writeValueAsBytes(status))
            }
            path == "senddata" && ex.requestMethod == "POST" -> {
                val data = mapper.readValue(ex.requestBody.readAllBytes(), RegisterData::class.java)
                val errors = check(data)
                val code = if (errors.isEmpty()) RegisterStatus.STATUS_CODE_IN_PROCESS else RegisterStatus.STATUS_CODE_NEED_CORRECTION
                val status = RegisterStatus(code, System.currentTimeMillis(), errors)
                sent[data.requestId] = data
                statuses[data.requestId] = status
                reply(ex, 200, mapper.writeValueAsBytes(status))
            }
            else -> {
                val file = dir.resolve(path).normalize()
                if (file.startsWith(dir) && Files.isRegularFile(file)) reply(ex, 200, Files.readAllBytes(file))
                else reply(ex, 404, "no file $path".toByteArray())
            }
        }
    }

    private fun reply(ex: HttpExchange, code: Int, body: ByteArray) {
        val json = body.isNotEmpty() && (body[0] == '{'.code.toByte() || body[0] == '['.code.toByte())
        ex.responseHeaders.set("Content-Type", if (json) "application/json; charset=utf-8" else "application/octet-stream")
        ex.sendResponseHeaders(code, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    companion object {
        /** The HTTP stand-in on port (0 = any) serving dataDir, with /register added; stop it with stop(). */
        @JvmStatic
        fun start(port: Int, dataDir: Path): Pair<HttpServer, RegisterStandIn> {
            val server = HttpStandIn.start(port, dataDir)
            val standIn = RegisterStandIn(dataDir)
            server.createContext("/register") { ex ->
                try {
                    standIn.handle(ex)
                } catch (e: Exception) {
                    standIn.reply(ex, 400, e.toString().toByteArray())
                }
            }
            return server to standIn
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.getOrNull(0)?.toInt() ?: 8080, Paths.get(args.getOrNull(1) ?: "stubs/server/data")).first
            println("HTTP stand-in with /register on http://127.0.0.1:${server.address.port}/")
        }
    }
}
