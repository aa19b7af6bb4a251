package config

/** Fixed app settings: the six preset pictures on the app's server, offered before the server's list arrives. */
class AppSettings private constructor() {

    fun getPresetImageUrls(): List<String> = (1..6).map { "${ServerConfig.getInstance().getServerUrl()}/files/default/$it.jpg" }

    companion object {
        private val instance = AppSettings()

        fun getInstance() = instance
    }
}
