package config

/** Where the app's server is: the system property [PROPERTY] (tests, the start command) or the app's own host. */
class ServerConfig private constructor() {

    /** The server's root, without a trailing "/". */
    fun getServerUrl(): String = System.getProperty(PROPERTY) ?: DEFAULT_URL

    companion object {
        const val PROPERTY = "itime.server.url"
        const val DEFAULT_URL = "https://countdown.example"
        private val instance = ServerConfig()

        fun getInstance() = instance
    }
}
