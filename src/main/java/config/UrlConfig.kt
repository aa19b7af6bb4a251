package config

/** Addresses of the web pages the app shows. */
class UrlConfig private constructor() {

    fun getPrivacyUrl() = ServerConfig.getInstance().getServerUrl() + "/privacy"

    companion object {
        private val instance = UrlConfig()

        fun getInstance() = instance
    }
}
