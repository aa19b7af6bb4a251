package apiconfig

import config.ServerConfig

/** What Api.init gets: the v1 base url and the app's key pair. */
object ApiConfigs {
    class ApiConfig(val baseUrl: String, val appKey: String, val appSecret: String)

    fun current() = ApiConfig(ServerConfig.getInstance().getServerUrl() + "/api/v1/", "android", "")
}
