// Stands in for the app's backend server, which cannot be had (see the class comment and README).
package com.briverex.itime.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.security.MessageDigest
import java.time.Instant
import java.time.ZoneOffset
import java.util.Base64
import java.util.UUID
import javax.imageio.ImageIO
import kotlin.random.Random

/**
 * Stands in for the app's backend, which cannot be had: the endpoints the app's Retrofit interfaces
 * (com.briverex.itime.api) declare, under /api/v1/ and /api/v2/, over an in-memory store, with
 * uploaded files kept in [storage]. Replies are {code, message, data}; code 0 is success.
 * The SMS gateway is not rebuilt: the code is printed. Payments are never made: an Alipay order
 * stays unpaid unless [pay] is called (tests only), so nobody is premium otherwise.
 */
class BackendServer private constructor(private val server: HttpServer, val storage: File) {

    val url get() = "http://127.0.0.1:${server.address.port}"

    private class Fail(val code: Int, message: String, val data: JsonElement = JsonNull.INSTANCE) : Exception(message)

    private class Account(val id: Long) {
        var phone: String? = null
        var passwordHash: String? = null
        var wechat: String? = null
        var nick = ""
        var avatar: String? = null
        var icsToken: String? = null
        var premiumPlan: JsonObject? = null
        var premiumUntil: Instant? = null
        val moments = LinkedHashMap<String, JsonObject>()
        var labels = JsonArray()
        var alerts = JsonArray()
        val scenes = LinkedHashMap<Long, JsonObject>()
        val history = LinkedHashMap<Long, Pair<Long, JsonObject>>()
    }

    private class Order(val account: Account, val plan: JsonObject, var paid: Boolean = false)

    private val gson = Gson()
    private val accounts = ArrayList<Account>()
    private val tokens = HashMap<String, Account>()
    private val captchas = HashMap<String, String>()
    private val smsCodes = HashMap<String, Pair<String, Long>>()
    private val orders = HashMap<String, Order>()
    private var nextId = 10000L

    private val plans = listOf(
        plan(1, "MONTHLY", "Premium for a month", 600, 1),
        plan(2, "YEARLY", "Premium for a year", 3000, 12),
        plan(3, "PERMANENT", "Premium for life", 6800, 0)
    )
    private val publicMoments = listOf(
        publicMoment("New Year's Day", "SOLAR", 1, 1), publicMoment("Valentine's Day", "SOLAR", 2, 14),
        publicMoment("Spring Festival", "LUNAR", 1, 1), publicMoment("Mid-Autumn Festival", "LUNAR", 8, 15),
        publicMoment("Christmas", "SOLAR", 12, 25)
    )

    /** The SMS code last sent to [phone] (the gateway's stand-in prints it too). */
    @Synchronized
    fun lastSmsCode(phone: String) = smsCodes[phone]?.first

    /** The text of the picture code [uuid], as a person reads it off the image. */
    @Synchronized
    fun captchaCode(uuid: String) = captchas[uuid]

    /** Marks an order paid, as Alipay's notification would: its account becomes premium. */
    @Synchronized
    fun pay(order: String) {
        val o = orders.getValue(order).apply { paid = true }
        val months = o.plan["months"].asLong
        o.account.premiumPlan = o.plan
        o.account.premiumUntil = if (months == 0L) Instant.parse("2099-12-31T00:00:00Z")
        else (o.account.premiumUntil?.takeIf { it.isAfter(Instant.now()) } ?: Instant.now()).atOffset(ZoneOffset.UTC).plusMonths(months).toInstant()
    }

    fun stop() = server.stop(0)

    private fun plan(id: Long, duration: String, content: String, fee: Int, months: Int) = JsonObject().apply {
        addProperty("id", id); addProperty("durationType", duration); addProperty("content", content)
        addProperty("fee", fee); addProperty("months", months)
    }

    private fun publicMoment(name: String, dateType: String, month: Int, day: Int) = JsonObject().apply {
        addProperty("name", name); addProperty("momentType", "COUNTDOWN"); addProperty("dateType", dateType)
        addProperty("periodType", -3); addProperty("month", month); addProperty("dayOfMonth", day)
    }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.removePrefix("/").replace(Regex("^api/v[12]/"), "")
            if (ex.requestMethod == "GET" && serveFile(ex, path)) return
            val body = ex.requestBody.readBytes()
            val params = HashMap<String, String>()
            for (part in listOfNotNull(ex.requestURI.rawQuery, body.decodeToString().takeIf {
                    ex.requestHeaders.getFirst("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true }))
                part.split("&").filter { it.isNotEmpty() }.forEach {
                    params[URLDecoder.decode(it.substringBefore("="), "UTF-8")] = URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
                }
            val token = ex.requestHeaders.getFirst("token")?.takeIf { it.isNotEmpty() } ?: ex.requestHeaders.getFirst("itime-token")
            val reply = try {
                envelope(0, "OK", synchronized(this) { route(ex.requestMethod, path, params, body, token, ex) })
            } catch (f: Fail) {
                envelope(f.code, f.message!!, f.data)
            }
            send(ex, 200, "application/json; charset=utf-8", reply.toString().toByteArray())
        } catch (e: Exception) {
            e.printStackTrace()
            send(ex, 500, "application/json; charset=utf-8", envelope(500, "Server error: $e", JsonNull.INSTANCE).toString().toByteArray())
        }
    }

    private fun envelope(code: Int, message: String, data: JsonElement) = JsonObject().apply {
        addProperty("code", code); addProperty("message", message); add("data", data)
    }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /** Files (uploads, media), the calendar feed and the privacy page, outside the JSON envelope. */
    private fun serveFile(ex: HttpExchange, path: String): Boolean {
        when {
            path.startsWith("files/") -> {
                val file = File(storage, path.removePrefix("files/")).canonicalFile
                if (!file.path.startsWith(storage.canonicalPath) || !file.isFile) send(ex, 404, "text/plain", "Not found".toByteArray())
                else send(ex, 200, Files.probeContentType(file.toPath()) ?: "application/octet-stream", file.readBytes())
            }
            path.startsWith("ics/") && path != "ics/token" -> {
                val account = synchronized(this) { accounts.firstOrNull { it.icsToken != null && it.icsToken == path.removePrefix("ics/") } }
                if (account == null) send(ex, 404, "text/plain", "Unknown calendar".toByteArray())
                else send(ex, 200, "text/calendar; charset=utf-8", calendar(account).toByteArray())
            }
            path == "privacy" -> send(ex, 200, "text/html; charset=utf-8",
                "<html><body><h1>Privacy</h1><p>Your account, moments and focus records are kept only to sync them between your devices.</p></body></html>".toByteArray())
            else -> return false
        }
        return true
    }

    private fun calendar(account: Account) = synchronized(this) {
        account.moments.values.filter { it.has("solarDate") && !it.has("deleteAt") }.joinToString("", "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//itime backend//EN\r\n", "END:VCALENDAR\r\n") {
            "BEGIN:VEVENT\r\nUID:${it["uuid"].asString}\r\nSUMMARY:${it["name"]?.asString ?: ""}\r\nDTSTART;VALUE=DATE:${it["solarDate"].asString.replace("-", "")}\r\nEND:VEVENT\r\n"
        }
    }

    private fun route(method: String, path: String, p: Map<String, String>, body: ByteArray, token: String?, ex: HttpExchange): JsonElement {
        val me by lazy { tokens[token] ?: throw Fail(401, "Please sign in") }
        return when ("$method $path") {
            "GET captcha" -> {
                val code = (1..4).map { "ABCDEFGHJKMNPQRSTUVWXYZ23456789".random() }.joinToString("")
                val uuid = UUID.randomUUID().toString()
                captchas[uuid] = code
                JsonObject().apply { addProperty("img", Base64.getEncoder().encodeToString(captchaImage(code))); addProperty("uuid", uuid) }
            }
            "POST sms/code" -> {
                if (captchas.remove(p["uuid"] ?: "")?.equals(p["captcha"], ignoreCase = true) != true) throw Fail(400, "Wrong or expired picture code")
                sendSms(p["phone"])
            }
            "POST sms/send" -> sendSms(p["phone"])
            "POST user/register" -> {
                val phone = checkSms(p["phone"], p["captcha"])
                if (accounts.any { it.phone == phone }) throw Fail(400, "This phone already has an account")
                signIn(newAccount().apply { this.phone = phone; passwordHash = hash(password(p)) })
            }
            "POST user/login" -> signIn(accounts.firstOrNull { it.phone == p["phone"] && it.passwordHash != null && it.passwordHash == hash(p["password"] ?: "") }
                ?: throw Fail(400, "Wrong phone or password"))
            "POST user/login/sms" -> {
                val phone = checkSms(p["phone"], p["code"])
                signIn(accounts.firstOrNull { it.phone == phone } ?: newAccount().apply { this.phone = phone })
            }
            "POST user/password/reset" -> {
                val phone = checkSms(p["phone"], p["code"])
                val account = accounts.firstOrNull { it.phone == phone } ?: throw Fail(404, "No account has this phone")
                account.passwordHash = hash(password(p))
                tokens.values.removeIf { it === account }
                JsonArray()
            }
            "POST wechat/login" -> {
                val openId = weChatId(p["code"])
                signIn(accounts.firstOrNull { it.wechat == openId } ?: newAccount().apply { wechat = openId })
            }
            "GET moment/public" -> JsonArray().apply { publicMoments.forEach(::add) }
            "GET premium/plan" -> JsonArray().apply { plans.forEach(::add) }
            "GET media" -> media(p["type"] ?: "PICTURE", p["ratio"] ?: "RATIO_9_16")
            "GET app/version" -> JsonArray().apply {
                if ((p["versionCode"]?.toIntOrNull() ?: 0) < LATEST_VERSION) add(JsonObject().apply {
                    addProperty("versionCode", LATEST_VERSION.toString()); addProperty("versionName", "2.0.3")
                    addProperty("content", "Bug fixes"); addProperty("url", "$url/files/app/latest.apk")
                })
            }
            "GET user/profile" -> JsonArray().apply { add(user(me)) }
            "GET user/bind" -> JsonArray().apply {
                me.phone?.let { add(bindType("PHONE", it.take(3) + "****" + it.takeLast(4))) }
                me.wechat?.let { add(bindType("WECHAT", "WeChat")) }
            }
            "POST user/nick" -> JsonPrimitive(p["nick"]?.trim()?.takeIf { it.isNotEmpty() }?.also { me.nick = it } ?: throw Fail(400, "The nick is empty"))
            "POST user/avatar" -> {
                me.avatar = store("avatar", "${me.id}-${System.currentTimeMillis()}.png", body, ex)
                JsonArray().apply { add(user(me)) }
            }
            "POST user/password" -> {
                if (me.passwordHash != null && me.passwordHash != hash(p["oldPassword"] ?: "")) throw Fail(400, "Wrong password")
                me.passwordHash = hash(password(p))
                JsonArray()
            }
            "POST user/bind/phone" -> {
                if (me.phone != null) throw Fail(400, "A phone is bound already")
                bindPhone(me, checkSms(p["phone"], p["code"]))
                me.passwordHash = hash(password(p))
                JsonArray()
            }
            "POST sms/bind" -> { bindPhone(me, checkSms(p["phone"], p["code"])); JsonArray() }
            "POST sms/unbind" -> {
                if (me.wechat == null) throw Fail(400, "Bind WeChat first: the phone is this account's only sign-in")
                me.phone = null; me.passwordHash = null
                JsonArray()
            }
            "POST wechat/bind" -> {
                val openId = weChatId(p["code"])
                if (accounts.any { it !== me && it.wechat == openId }) throw Fail(400, "This WeChat belongs to another account")
                me.wechat = openId
                JsonArray().apply { add(user(me)) }
            }
            "POST wechat/unbind" -> {
                if (me.phone == null) throw Fail(400, "Bind a phone first: WeChat is this account's only sign-in")
                me.wechat = null
                JsonArray()
            }
            "POST user/logout" -> { tokens.remove(token); JsonArray() }
            "DELETE user" -> {
                accounts.remove(me); tokens.values.removeIf { it === me }
                JsonArray()
            }
            "GET moment" -> JsonArray().apply { me.moments.values.forEach(::add) }
            "POST moment" -> {
                val refused = JsonArray()
                for (m in list(body)) {
                    val uuid = m["uuid"]?.takeIf { it.isJsonPrimitive }?.asString ?: throw Fail(400, "A moment has no uuid")
                    if (accounts.any { it !== me && uuid in it.moments }) refused.add(m) else me.moments[uuid] = merge(me.moments[uuid], m)
                }
                if (refused.size() > 0) throw Fail(403, "These moments belong to another account", refused)
                JsonArray()
            }
            "DELETE moment" -> { list(body).forEach { me.moments.remove(it["uuid"]?.asString) }; JsonArray() }
            "GET label" -> me.labels
            "POST label" -> { me.labels = JsonParser.parseString(body.decodeToString()).asJsonArray; JsonNull.INSTANCE }
            "GET alert" -> me.alerts
            "POST alert" -> { me.alerts = JsonParser.parseString(body.decodeToString()).asJsonArray; JsonArray() }
            "GET premium" -> JsonArray().apply {
                val until = me.premiumUntil
                if (until != null && until.isAfter(Instant.now())) add(JsonObject().apply {
                    addProperty("expireAt", until.toString()); add("premiumPlan", me.premiumPlan)
                })
            }
            "POST alipay/order" -> {
                val plan = plans.firstOrNull { it["id"].asString == p["planId"] } ?: throw Fail(404, "No such plan")
                val tradeNo = "T" + System.currentTimeMillis() + Random.nextInt(1000, 9999)
                orders[tradeNo] = Order(me, plan)
                // A real Alipay app-pay order string is signed and puts its trade fields inside
                // biz_content. This one has no sign and lists them loose, so Alipay's SDK could
                // not pay it; only pay() settles the order.
                JsonPrimitive("app_id=backend-stand-in&method=alipay.trade.app.pay&out_trade_no=$tradeNo&total_amount=${plan["fee"].asInt / 100.0}&subject=${plan["content"].asString}")
            }
            "GET ics/token" -> JsonPrimitive(me.icsToken ?: UUID.randomUUID().toString().also { me.icsToken = it })
            "POST ics/token" -> JsonPrimitive(UUID.randomUUID().toString().also { me.icsToken = it })
            "GET pomodoro/scene" -> page(me.scenes.values.toList(), p)
            "POST pomodoro/scene/list" -> {
                list(body).forEach { me.scenes.merge(it["id"].asLong, it) { old, new -> if (time(old, "updateTime") > time(new, "updateTime")) old else new } }
                JsonArray()
            }
            "POST pomodoro/scene/migrate" -> JsonArray()
            "GET pomodoro/history" -> {
                val since = p["updateAt"]?.toLongOrNull() ?: 0L
                page(me.history.values.filter { it.first > since }.map { it.second }, p)
            }
            "POST pomodoro/history/list" -> {
                list(body).forEach { me.history.putIfAbsent(it["id"].asLong, System.currentTimeMillis() to it) }
                JsonArray()
            }
            else -> when {
                method == "DELETE" && path.startsWith("pomodoro/scene/") -> me.scenes.remove(path.substringAfterLast("/").toLong()) ?: throw Fail(404, "No such scene")
                method == "DELETE" && path.startsWith("pomodoro/history/") -> { me.history.remove(path.substringAfterLast("/").toLong()); JsonArray() }
                method == "POST" && path.startsWith("oss/") -> me.let {
                    JsonPrimitive(store(path.removePrefix("oss/"), UUID.randomUUID().toString() + "-" + File(p["name"] ?: "file").name, body, ex))
                }
                else -> throw Fail(404, "No endpoint $method /$path")
            }
        }
    }

    private fun newAccount() = Account(nextId++).also { it.nick = "User ${it.id}"; accounts.add(it) }

    private fun signIn(account: Account) = JsonArray().apply {
        val token = UUID.randomUUID().toString()
        tokens[token] = account
        add(user(account).apply { addProperty("accessToken", token) })
    }

    private fun user(a: Account) = JsonObject().apply {
        addProperty("id", a.id); addProperty("phone", a.phone); addProperty("nick", a.nick); addProperty("avatar", a.avatar)
        addProperty("needSetPassword", a.passwordHash == null)
    }

    private fun bindType(type: String, value: String) = JsonObject().apply { addProperty("type", type); addProperty("value", value) }

    private fun bindPhone(me: Account, phone: String) {
        if (accounts.any { it !== me && it.phone == phone }) throw Fail(400, "This phone belongs to another account")
        me.phone = phone
    }

    /**
     * A WeChat login code is single-use and differs on each sign-in, and a real server trades it
     * with WeChat for the user's fixed openid. Here the code itself becomes the id, so a new code
     * gives a new account.
     */
    private fun weChatId(code: String?) = "wx-" + (code?.takeIf { it.isNotEmpty() } ?: throw Fail(400, "No WeChat code"))

    private fun password(p: Map<String, String>) = p["password"]?.takeIf { it.length >= 6 } ?: throw Fail(400, "The password needs at least 6 characters")

    private fun hash(password: String) = MessageDigest.getInstance("SHA-256").digest(("itime:$password").toByteArray()).joinToString("") { "%02x".format(it) }

    private fun sendSms(phone: String?): JsonElement {
        if (phone == null || !phone.matches(Regex("1\\d{10}"))) throw Fail(400, "Wrong phone number")
        val code = (1..6).map { Random.nextInt(10) }.joinToString("")
        smsCodes[phone] = code to System.currentTimeMillis() + 5 * 60_000
        println("[backend] SMS code for $phone: $code")
        return JsonArray()
    }

    /** Uses up the SMS code sent to [phone]; a wrong or expired code is refused. */
    private fun checkSms(phone: String?, code: String?): String {
        val sent = smsCodes[phone ?: ""]
        if (phone == null || sent == null || sent.first != code || sent.second < System.currentTimeMillis()) throw Fail(400, "Wrong or expired SMS code")
        smsCodes.remove(phone)
        return phone
    }

    /** The app's merge rule: the newer update wins, and a deleted moment stays deleted (stamped now, so every copy learns it). */
    private fun merge(old: JsonObject?, new: JsonObject): JsonObject {
        if (old == null) return new
        val kept = if (time(old, "updateAt") > time(new, "updateAt")) old else new
        val deleted = old["deleteAt"]?.takeIf { it.isJsonPrimitive } ?: return kept
        if (kept["deleteAt"]?.isJsonPrimitive != true) kept.apply { add("deleteAt", deleted); addProperty("updateAt", Instant.ofEpochMilli(System.currentTimeMillis()).toString()) }
        return kept
    }

    private fun time(o: JsonObject, key: String): Instant = o[key]?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive
        ?.let { if (it.isNumber) Instant.ofEpochMilli(it.asLong) else java.time.OffsetDateTime.parse(it.asString).toInstant() } ?: Instant.EPOCH

    private fun list(body: ByteArray) = JsonParser.parseString(body.decodeToString()).asJsonArray.map { it.asJsonObject }

    private fun page(all: List<JsonObject>, p: Map<String, String>) = JsonObject().apply {
        val page = p["page"]?.toIntOrNull() ?: 1
        val size = p["size"]?.toIntOrNull() ?: 20
        addProperty("page", page); addProperty("size", size); addProperty("total", all.size)
        add("data", gson.toJsonTree(all.drop((page - 1) * size).take(size)))
    }

    private fun store(folder: String, name: String, bytes: ByteArray, ex: HttpExchange): String {
        if (bytes.isEmpty()) throw Fail(400, "The file is empty")
        val file = File(File(storage, folder.replace(Regex("[^A-Za-z0-9_-]"), "")), name.replace(Regex("[^A-Za-z0-9._-]"), "_"))
        file.parentFile.mkdirs()
        file.writeBytes(bytes)
        return "http://${ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:${server.address.port}"}/files/${file.relativeTo(storage).invariantSeparatorsPath}"
    }

    /** The files under media/<type>/<ratio>/ of the storage; videos are for premium members. */
    private fun media(type: String, ratio: String) = JsonArray().apply {
        File(storage, "media/$type/$ratio").listFiles { f -> f.extension != "png" || type == "PICTURE" }.orEmpty().sorted().forEach { f ->
            add(JsonObject().apply {
                addProperty("url", "$url/files/media/$type/$ratio/${f.name}"); addProperty("fileName", f.name)
                addProperty("type", type); addProperty("ratio", ratio); addProperty("premiumRequired", type == "VIDEO")
                if (type == "VIDEO") addProperty("coverUrl", "$url/files/media/$type/$ratio/${f.nameWithoutExtension}.png")
            })
        }
    }

    private fun captchaImage(code: String): ByteArray {
        val image = BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB)
        with(image.createGraphics()) {
            color = Color.WHITE; fillRect(0, 0, 100, 40)
            repeat(6) { color = Color(Random.nextInt(0xFFFFFF)); drawLine(Random.nextInt(100), Random.nextInt(40), Random.nextInt(100), Random.nextInt(40)) }
            font = Font(Font.MONOSPACED, Font.BOLD, 26)
            code.forEachIndexed { i, c -> color = Color(Random.nextInt(0x7F7F7F)); drawString(c.toString(), 10 + i * 21, 29 + Random.nextInt(-4, 5)) }
            dispose()
        }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun seedMedia() {
        /** A [w]×[h] picture of one colour, in the format its extension names. */
        fun picture(file: File, w: Int, h: Int, rgb: Int) {
            val image = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
            with(image.createGraphics()) { color = Color(rgb); fillRect(0, 0, w, h); dispose() }
            file.parentFile.mkdirs()
            ImageIO.write(image, file.extension, file)
        }
        for ((ratio, w, h) in listOf(Triple("RATIO_9_16", 90, 160), Triple("RATIO_8_5", 160, 100))) {
            listOf(0x5B8DEF, 0xF2BA6B, 0x71CA80, 0xE57373).forEachIndexed { i, rgb ->
                picture(File(storage, "media/PICTURE/$ratio/picture-${i + 1}.png"), w, h, rgb)
            }
        }
        // The app's six preset pictures (config.AppSettings), 1.jpg to 6.jpg under files/default/.
        listOf(0x4FC3F7, 0xFF8A65, 0x81C784, 0xBA68C8, 0xFFD54F, 0x90A4AE).forEachIndexed { i, rgb ->
            picture(File(storage, "default/${i + 1}.jpg"), 160, 100, rgb)
        }
    }

    companion object {
        const val LATEST_VERSION = 203

        /** Starts on 127.0.0.1:[port] (0 picks a free port), keeping files under [storage]. */
        fun start(port: Int = 0, storage: File = Files.createTempDirectory("itime-backend").toFile()): BackendServer {
            System.setProperty("java.awt.headless", "true")
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val backend = BackendServer(http, storage)
            backend.seedMedia()
            http.createContext("/") { backend.handle(it) }
            http.start()
            return backend
        }

        /** Runs the server alone: `BackendServer [port]` (default 8080). */
        @JvmStatic
        fun main(args: Array<String>) {
            val backend = start(args.firstOrNull()?.toInt() ?: 8080)
            println("Backend stand-in on ${backend.url}; files in ${backend.storage}")
        }
    }
}
