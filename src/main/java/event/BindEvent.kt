package event

import account.AccountManager
import com.briverex.itime.api.result.Premium
import com.briverex.itime.api.result.User
import com.briverex.itime.bean.model.UserModel
import org.koin.core.context.GlobalContext

/** An account event posted on EventBus; [data] is the signed-in User or the new Premium where there is one. */
class BindEvent(val type: Int, val data: Any? = null) {

    val code: Int get() = type

    fun eventType(): Int = type

    /** Keeps what the event carries: a user who signed in, or the premium status after a payment. */
    fun handle() {
        when {
            type == BindEventType.loginSuccess() && data is User -> { AccountManager.setUser(data); GlobalContext.getOrNull()?.getOrNull<UserModel>()?.updateUser(data, false) }
            type == premiumType && data is Premium -> AccountManager.cachePremium(data)
        }
    }

    object BindEventType {
        /** The account changed: a user signed in. */
        fun bind() = 1
        fun loginSuccess() = bind()
        fun paymentSucceeded() = 2
        fun loginCancel() = 3
        fun bindSuccess() = TYPE_BIND_WECHAT
    }

    companion object {
        const val TYPE_BIND_PHONE = 4
        const val TYPE_BIND_WECHAT = 5
        const val premiumType = 6

        fun bindSuccessType() = TYPE_BIND_PHONE
    }
}
