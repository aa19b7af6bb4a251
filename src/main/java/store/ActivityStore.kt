package store

import config.AppSettings

/** What the add screen draws on: the default images a new moment gets when none is picked. */
class ActivityStore private constructor() {
    fun getDefaultImages(): List<String> = AppSettings.getInstance().getPresetImageUrls()

    companion object {
        private val store by lazy { ActivityStore() }

        @JvmStatic
        fun getInstance(): ActivityStore = store
    }
}
