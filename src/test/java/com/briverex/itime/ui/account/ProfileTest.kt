/*
 * Drives ProfileActivity against TestBackend: each test signs up its own phone account, opens the
 * screen, clicks a row and answers the dialog it raises. It then checks the screen, the server
 * through UserApi, AccountManager's login state or the local moment store. Loading and saving run
 * asynchronously, so results are polled with waitFor, and press idles the main looper so each
 * click's follow-up has run before the next step.
 */
package com.briverex.itime.ui.account

import account.AccountManager
import android.app.Application
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import app.moment.MomentRepository
import com.blankj.utilcode.util.Utils
import com.briverex.itime.R
import com.briverex.itime.api.TestBackend
import com.briverex.itime.api.TestBackend.waitFor
import com.briverex.itime.api.service.UserApi
import com.briverex.itime.bean.Moment
import com.briverex.itime.db.DBBox
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    @Before
    fun setUp() {
        Utils.init(ApplicationProvider.getApplicationContext<Application>())
        // Moments left by an earlier test would count toward the five-moment cap and the logout
        // count checked below.
        DBBox.momentBox.removeAll()
    }

    @After
    fun closeStore() = DBBox.close()

    /**
     * setup() takes the activity through create, start and resume, so its profile load has already
     * begun when it returns.
     */
    private fun open() = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun press(button: Int) {
        dialog().getButton(button).performClick()
        // Idling runs what the click posted, such as closing this dialog and showing the next one;
        // the account deletion test needs this to press a second dialog's button.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun profile() = runBlocking { TestBackend.v1(UserApi::class.java).profile() }

    private fun moment(name: String, deleted: Boolean = false) = Moment().apply {
        // Dated three days ahead; a set deleteAt puts the moment in the trash instead of the
        // active list.
        this.name = name; solarDate = LocalDate.now().plusDays(3); if (deleted) deleteAt = DateTime.now()
    }.also { MomentRepository.saveMoment(it) }

    @Test
    fun showsTheUserAndANewNickReachesTheServer() {
        val user = TestBackend.signUp("13700137001")
        val activity = open()
        // Waiting for the server's nick ensures the profile has loaded before the nick dialog is
        // opened.
        waitFor { activity.mBinding.tvNick.text.toString() == user.nick }
        activity.mBinding.tvNick.performClick()
        dialog().findViewById<EditText>(R.id.edit_nick)!!.setText("Alice")
        press(DialogInterface.BUTTON_POSITIVE)
        // The server is checked before the label, so the test passes only if the new nick was
        // really sent, not just shown.
        waitFor { profile().data[0].nick == "Alice" }
        waitFor { activity.mBinding.tvNick.text.toString() == "Alice" }
    }

    @Test
    fun bindingsShowTheMaskedPhoneAndAnUnbindTheServerRefusesKeepsIt() {
        TestBackend.signUp("13700137002")
        val activity = open()
        waitFor { activity.mBinding.tvUnbindPhone.visibility == View.VISIBLE }
        // The mask keeps the first three and last four digits and replaces the middle four with
        // asterisks.
        assertEquals("137****7002", activity.mBinding.tvPhone.text.toString())
        activity.mBinding.llBindPhone.performClick()
        press(DialogInterface.BUTTON_POSITIVE)
        // The toast shows the refused request has come back; the server must still hold the number
        // afterwards.
        waitFor { ShadowToast.getLatestToast() != null }
        assertEquals("13700137002", profile().data[0].phone)
    }

    @Test
    fun aPhoneAccountBindsWeChatAndUnbindsItAgain() {
        TestBackend.signUp("13700137007")
        val b = open().mBinding
        waitFor { b.tvUnbindPhone.visibility == View.VISIBLE }
        b.llBindWechat.performClick()
        TestBackend.openStarted()
        waitFor { b.tvUnbindWechat.visibility == View.VISIBLE }
        b.tvUnbindWechat.performClick()
        press(DialogInterface.BUTTON_POSITIVE)
        waitFor { b.tvUnbindWechat.visibility == View.GONE }
    }

    @Test
    fun logoutWithoutKeepingDataWipesLocalMoments() {
        TestBackend.signUp("13700137003")
        moment("Trip")
        val activity = open()
        activity.mBinding.llLogout.performClick()
        // The negative button is the logout choice that does not keep local data, so the moment
        // saved above must be gone.
        press(DialogInterface.BUTTON_NEGATIVE)
        waitFor { activity.isFinishing }
        assertFalse(AccountManager.isLoggedIn)
        assertEquals(0, DBBox.momentBox.count())
    }

    @Test
    fun deletingTheAccountRemovesItOnTheServerAndSignsOut() {
        val user = TestBackend.signUp("13700137004")
        val activity = open()
        activity.mBinding.llDeleteAccount.performClick()
        press(DialogInterface.BUTTON_POSITIVE)
        // Deleting needs two confirmations; the second dialog only exists once press has idled the
        // looper after the first.
        press(DialogInterface.BUTTON_POSITIVE)
        waitFor { activity.isFinishing }
        assertFalse(AccountManager.isLoggedIn)
        // Puts the deleted user back into AccountManager so the profile request below is made as
        // that user, which the server answers with 401.
        AccountManager.setUser(user)
        assertEquals(401, profile().code)
    }

    @Test
    fun theTrashRestoresADeletedMoment() {
        TestBackend.signUp("13700137005")
        val trip = moment("Trip", deleted = true)
        val activity = open()
        activity.mBinding.llTrash.performClick()
        // Picks the first trashed moment; idling lets the selection reach the dialog before it is
        // confirmed.
        shadowOf(dialog().listView).performItemClick(0)
        shadowOf(Looper.getMainLooper()).idle()
        press(DialogInterface.BUTTON_POSITIVE)
        assertNull(MomentRepository.findById(trip.id)!!.deleteAt)
    }

    @Test
    fun aFreeUserWithFiveActiveMomentsCannotRestoreASixth() {
        TestBackend.signUp("13700137006")
        // Five active moments fill the free cap, so restoring the deleted sixth is refused and its
        // deleteAt stays set.
        repeat(5) { moment("m$it") }
        val trip = moment("Trip", deleted = true)
        val activity = open()
        activity.mBinding.llTrash.performClick()
        shadowOf(dialog().listView).performItemClick(0)
        shadowOf(Looper.getMainLooper()).idle()
        press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(MomentRepository.findById(trip.id)!!.deleteAt != null)
    }
}
