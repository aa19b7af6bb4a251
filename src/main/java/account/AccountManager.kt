package account

import com.briverex.itime.api.result.Premium
import com.briverex.itime.api.result.User
import com.briverex.itime.db.repository.KeyValueRepository
import com.briverex.itime.util.AccountKeys

/** The signed-in user (with its token) and its membership, kept in the KeyValue store. */
object AccountManager {

    fun getInstance() = this

    val accountState get() = this

    val currentUser: User? get() = KeyValueRepository.get(AccountKeys.userKey(), User::class.java)

    fun currentUser() = currentUser
    fun getUser() = currentUser
    fun current() = currentUser

    val isLoggedIn get() = currentUser != null
    val isSignedIn get() = isLoggedIn
    fun isLogin() = isLoggedIn

    /** The membership the server (or Google Play) last reported; null when there is none. */
    val premium: Premium? get() = KeyValueRepository.get(AccountKeys.premiumKey(), Premium::class.java)

    fun isPremium() = premium?.expireAt?.isAfterNow == true
    val isVip get() = isPremium()

    fun setUser(user: User?) = KeyValueRepository.putObject(AccountKeys.userKey(), user)

    fun cachePremium(premium: Premium?) = KeyValueRepository.putObject(AccountKeys.premiumKey(), premium)

    fun logout() {
        setUser(null)
        cachePremium(null)
    }
}
