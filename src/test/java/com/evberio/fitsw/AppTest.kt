/*
 * Drives the real activities under Robolectric against the in-process Server, which is loaded with
 * a fixture of six users and six rooms. Helpers reach fragments by the order they were added, read
 * list rows by binding each adapter item into a fresh holder, click views by their text and answer
 * the latest dialog. After each action the main looper is idled, because posted LiveData values
 * and committed fragments take effect only then. Results are checked on screen and by asking
 * Server for user 1's groups.
 */
package com.evberio.fitsw

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.evberio.fitsw.activity.message.MainActivity
import com.evberio.fitsw.activity.message.MessagesActivity
import com.evberio.fitsw.fragment.messages.MessagesByTypeFragment
import com.evberio.fitsw.server.Server
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * Fixture: user 1 is a gym whose trainers are Tom (2) and Eve (5), and Eve trains Tom. Ann (3)
     * and Bob (4) are clients of trainers 2 and 6, and user 6 has an empty name. Groups are g1 [1,
     * 2, 3] and g2 [1, 4].
     */
    private fun start(me: Int) = Server.load(
        """{"me": $me, "users": [{"id": 1, "name": "Gym A", "gym": "1"},
        {"id": 2, "name": "Tom", "pic": "t.png", "trainer": "1", "gym_id": 1, "trainer_id": 5},
        {"id": 3, "name": "Ann", "gym_id": 1, "trainer_id": 2}, {"id": 4, "name": "Bob", "gym_id": 1, "trainer_id": 6},
        {"id": 5, "name": "Eve", "trainer": "1", "gym_id": 1}, {"id": 6, "name": "", "trainer": "1"}], "rooms": [
        {"id": "r1", "type": "gym", "users": [1, 3]}, {"id": "r2", "type": "trainer", "users": [3, 2]},
        {"id": "r3", "type": "trainer", "users": [2, 5]}, {"id": "r4", "type": "trainer", "users": [4, 6]},
        {"id": "g1", "type": "group", "users": [1, 2, 3]}, {"id": "g2", "type": "group", "users": [1, 4]}]}"""
    ).let { launch(MainActivity::class.java, null) }

    /**
     * setup runs create, start and resume; idling then delivers the values posted during them.
     */
    private fun <T : AppCompatActivity> launch(activity: Class<T>, intent: Intent?) =
        Robolectric.buildActivity(activity, intent).setup().also { idle() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Fragments are listed in the order they were added, so index 0 is the first tab, or the Add
     * member picker inside a chat.
     */
    private fun AppCompatActivity.tab(tab: Int) = supportFragmentManager.fragments[tab]

    private fun Fragment.find(id: Int) = requireView().findViewById<View>(id)

    /**
     * Builds and binds one holder per adapter item, so every row is read whatever would fit on
     * screen.
     */
    private fun Fragment.rows(): List<TextView> {
        val recycler = find(R.id.recycler_select) as RecyclerView
        val adapter = recycler.adapter!!
        return List(adapter.itemCount) {
            adapter.createViewHolder(recycler, 0).apply { adapter.bindViewHolder(this, it) }.itemView as TextView
        }
    }

    private fun Fragment.names() = rows().map { "${it.text}" }

    private fun Fragment.tap(name: String) = rows().first { it.text == name }.performClick()

    /**
     * Takes the next started intent off the queue, so each call sees a new one.
     */
    private fun AppCompatActivity.opened() = shadowOf(this).nextStartedActivity

    private fun Intent.extras(vararg keys: String) = keys.map(::getStringExtra)

    /**
     * Clicks the first view in the window whose text contains the given text, ignoring case.
     */
    private fun AppCompatActivity.click(text: String) {
        ArrayList<View>().also { window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }[0].performClick()
        idle()
    }

    private fun answer(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        idle()
    }

    private fun groups() = Server.rooms(1).room_map.values.map { room -> room.users.map { it.user_id_number } }

    @Test
    fun startShowsTheSignedInUsersThreeTabs() {
        Server.load()
        val launcher = launch(MainActivity::class.java, null).get()
        assertEquals(View.VISIBLE, launcher.tab(0).requireView().visibility)
        launcher.click("Groups")
        assertEquals(View.GONE, launcher.tab(0).requireView().visibility)
        assertEquals(View.VISIBLE, launcher.tab(2).requireView().visibility)
    }

    @Test
    fun gymTabsListTrainersClientsAndGroupsAndFetchAgainOnResume() {
        val controller = start(1)
        val launcher = controller.get()
        assertEquals(listOf("Tom", "Eve"), launcher.tab(0).names())
        assertEquals(listOf("Ann", "Bob"), launcher.tab(1).names())
        // Gym 1 sees trainers Tom and Eve, clients Ann and Bob, and its two groups named by their
        // other members.
        assertEquals(listOf("Tom, Ann", "Bob"), launcher.tab(2).names())
        assertEquals(View.VISIBLE, launcher.tab(2).find(R.id.btn_create_group).visibility)
        // A room made directly on the server shows only after pause and resume fetch again.
        Server.createRoom(1, listOf(5))
        controller.pause().resume()
        idle()
        assertEquals(listOf("Tom, Ann", "Bob", "Eve"), launcher.tab(2).names())
        // Data without user 1 makes the fetch fail, which surfaces as the error toast.
        Server.load("""{"me": 1, "users": [], "rooms": []}""")
        controller.pause().resume()
        idle()
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun trainerAndClientTabsShowTheirOwnChats() {
        // Trainer Tom sees his trainer Eve and his client Ann; client Ann sees her gym, her
        // trainer Tom and no create button.
        val trainer = start(2).get()
        assertEquals(listOf("Eve"), trainer.tab(0).names())
        assertEquals(listOf("Ann"), trainer.tab(1).names())
        assertEquals(View.VISIBLE, trainer.tab(2).find(R.id.btn_create_group).visibility)
        val client = start(3).get()
        assertEquals(listOf("Gym A"), client.tab(0).names())
        assertEquals(listOf("Tom"), client.tab(1).names())
        assertEquals(listOf("Gym A, Tom"), client.tab(2).names())
        assertEquals(View.GONE, client.tab(2).find(R.id.btn_create_group).visibility)
    }

    @Test
    fun tappingAPersonOpensTheChatWithThem() {
        val launcher = start(1).get()
        launcher.tab(1).tap("Ann")
        val chat = launcher.opened()
        // Ann has no picture, and r1 is the first direct room of user 1 that holds her.
        assertEquals(listOf("3", "Ann", "", "r1", "client_trainer"),
            chat.extras("client_id", "client_name", "client_avatar", "room_id", "type"))
        assertEquals("Ann", launch(MessagesActivity::class.java, chat).get().title)
    }

    @Test
    fun gymAndTrainerRowsFallBackToGymAndTheUsersTrainer() {
        val ann = start(3).get()
        ann.tab(0).tap("Gym A")
        // The gym row is titled "Gym", and Bob's trainer, whose name is empty, is titled
        // "Trainer".
        assertEquals(listOf("Gym", "r1", "gym"), ann.opened().extras("client_name", "room_id", "type"))
        ann.tab(1).tap("Tom")
        assertEquals(listOf("Tom", "2", "r2"), ann.opened().extras("client_name", "client_id", "room_id"))
        val bob = start(4).get()
        bob.tab(1).tap("")
        assertEquals(listOf("Trainer"), bob.opened().extras("client_name"))
    }

    @Test
    fun tappingAGroupOpensTheGroupChat() {
        val launcher = start(1).get()
        launcher.tab(2).tap("Tom, Ann")
        assertEquals(listOf("Tom, Ann", "t.png", "g1", "group"),
            launcher.opened().extras("client_name", "client_avatar", "room_id", "type"))
    }

    @Test
    fun swipingAGroupAndAnsweringOkDeletesItCancelKeepsIt() {
        val groups = start(1).get().tab(2) as MessagesByTypeFragment
        // Each swipe targets the first group: OK deletes g1, while Cancel and dismissing keep g2.
        groups.onItemSwiped(0)
        answer(BUTTON_POSITIVE)
        groups.onItemSwiped(0)
        answer(BUTTON_NEGATIVE)
        groups.onItemSwiped(0)
        ShadowDialog.getLatestDialog().cancel()
        idle()
        assertEquals(listOf("Bob"), groups.names())
        assertEquals(listOf(listOf("1", "4")), groups())
    }

    @Test
    fun createGroupPicksPeopleAndTheServerMakesTheRoom() {
        val launcher = start(1).get()
        launcher.tab(2).find(R.id.btn_create_group).performClick()
        idle()
        val picker = launch(MainActivity::class.java, launcher.opened()).get()
        // Done with nobody checked fails on the server and shows the error toast.
        picker.click("Done")
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast())
        val people = picker.tab(0).rows().map { it as CheckBox }
        people.forEach { it.isChecked = true }
        // Unchecking the first row leaves only user 4 checked, so the new room is owner 1 plus 4,
        // and its non-null result finishes the picker.
        people[0].isChecked = false
        picker.click("Done")
        assertEquals(listOf(listOf("1", "2", "3"), listOf("1", "4"), listOf("1", "4")), groups())
        assertTrue(picker.isFinishing)
    }

    @Test
    fun addMemberAsksThenAddsThePersonToTheGroupAndGoesBack() {
        val launcher = start(1).get()
        launcher.tab(2).tap("Bob")
        val chat = launch(MessagesActivity::class.java, launcher.opened()).get()
        chat.click("Add member")
        // Done with nobody picked only pops the picker off the back stack.
        chat.tab(0).find(R.id.btn_done).performClick()
        idle()
        assertEquals(0, chat.supportFragmentManager.backStackEntryCount)
        chat.click("Add member")
        // Picking Ann and confirming adds user 3 to g2 and pops the picker.
        chat.tab(0).tap("Ann")
        answer(BUTTON_POSITIVE)
        assertEquals(listOf(listOf("1", "2", "3"), listOf("1", "4", "3")), groups())
        assertEquals(0, chat.supportFragmentManager.backStackEntryCount)
    }
}
