package manager

import android.app.Application

/** Holds the running Application for code that has no context at hand. */
object AppManager {

    lateinit var application: Application
        private set

    fun getInstance() = this

    fun init(application: Application) {
        this.application = application
    }
}
