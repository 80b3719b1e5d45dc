/*
 * Stand-in for the app's server, which can't be had here. It holds the users and rooms of a small
 * data file (stubs/data.json, or the file that the system property fitsw.data names) and answers
 * in process. The file names the signed-in user ("me"), so this stands in for sign-in as well.
 * An unknown user or room, or a group with nobody to add, is an error.
 */
package com.evberio.fitsw.server

import com.evberio.fitsw.model.DataNoArray
import com.evberio.fitsw.model.User
import com.evberio.fitsw.model.revamped.BaseChatRoomsData
import com.evberio.fitsw.model.revamped.ChatRoomData
import com.evberio.fitsw.model.revamped.user.ExternalUser
import java.io.File
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

object Server {
    private class Room(val type: String, val users: MutableList<Int>)

    private val users = mutableMapOf<Int, JSONObject>()
    private val rooms = linkedMapOf<String, Room>()
    var me = 0
        private set

    init {
        load()
    }

    fun load(json: String = File(System.getProperty("fitsw.data", "stubs/data.json")).readText()) {
        val data = JSONObject(json)
        me = data.getInt("me")
        users.clear()
        rooms.clear()
        data.getJSONArray("users").objects().forEach { users[it.getInt("id")] = it }
        data.getJSONArray("rooms").objects().forEach {
            val ids = it.getJSONArray("users")
            rooms[it.getString("id")] = Room(it.getString("type"), MutableList(ids.length(), ids::getInt))
        }
    }

    fun signedIn(): User {
        val own = user(me)
        val trainer = users[own.optInt("trainer_id")]
        return User(DataNoArray(
            own.getString("id"), own.getString("name"), own.optString("gym"), own.optString("trainer"),
            trainer?.getString("name"), trainer?.getString("id"), trainer?.optString("pic")
        ))
    }

    fun rooms(userId: Int): BaseChatRoomsData {
        user(userId)
        val (groups, direct) = rooms.filterValues { userId in it.users }.keys.map(::chat)
            .partition { it.type == "group" }
        return BaseChatRoomsData(LinkedHashMap(groups.associateBy { it.room_id }), direct)
    }

    fun trainers(gymId: Int) = people(gymId) { it.optInt("gym_id") == gymId && it.optString("trainer") == "1" }

    fun clients(userId: Int) = people(userId) {
        (it.optInt("gym_id") == userId || it.optInt("trainer_id") == userId) && it.optString("trainer") != "1"
    }

    fun createRoom(ownerId: Int, memberIds: List<Int>): ChatRoomData {
        require(memberIds.isNotEmpty()) { "a group needs members" }
        val ids = (listOf(ownerId) + memberIds).distinct().onEach(::user)
        val roomId = UUID.randomUUID().toString()
        rooms[roomId] = Room("group", ids.toMutableList())
        return chat(roomId)
    }

    fun deleteRoom(roomId: String) = chat(roomId).also { rooms.remove(roomId) }

    fun addMember(roomId: String, userId: Int) {
        user(userId)
        room(roomId).users.run { if (userId !in this) add(userId) }
    }

    private fun user(id: Int) = users[id] ?: error("unknown user $id")

    private fun room(id: String) = rooms[id] ?: error("unknown room $id")

    private fun chat(roomId: String) = room(roomId).let { room ->
        ChatRoomData(roomId, room.type, room.users.map { external(user(it)) })
    }

    private fun people(userId: Int, of: (JSONObject) -> Boolean) =
        user(userId).let { users.values.filter(of).map(::external) }

    private fun external(user: JSONObject) =
        ExternalUser(user.getString("id"), user.getString("name"), user.optString("pic"))

    private fun JSONArray.objects() = List(length(), ::getJSONObject)
}
