package background

import config.AppSettings

/** The preset background pictures a new moment can take. */
class BackgroundManager private constructor() {

    fun listImages(): List<String> = AppSettings.getInstance().getPresetImageUrls()

    companion object {
        private val instance = BackgroundManager()

        fun getInstance() = instance
    }
}
