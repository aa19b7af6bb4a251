package config

/** Fixed app settings: the preset pictures offered before the server's list arrives. */
class AppSettings private constructor() {

    fun getPresetImageUrls(): List<String> = (1..6).map { "https://images.example/default/$it.jpg" }

    companion object {
        private val instance = AppSettings()

        fun getInstance() = instance
    }
}
