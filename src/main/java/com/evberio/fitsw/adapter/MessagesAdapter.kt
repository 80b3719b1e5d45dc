/*
 * Lists one-to-one chats in two modes. Given people, it shows a row per person, and a click passes
 * that person with the id of the first direct room holding them (or an empty id), typed
 * "client_trainer". Given null, it shows at most one row, the user's own chat: the first gym room,
 * or the first room holding the user's trainer. The row names the first member who is not the
 * user, and a click passes no person.
 */
package com.evberio.fitsw.adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evberio.fitsw.model.User
import com.evberio.fitsw.model.revamped.BaseChatRoomsData
import com.evberio.fitsw.model.revamped.user.ExternalUser

class MessagesAdapter(
    private val people: List<ExternalUser>?,
    private val baseChatRoomsData: BaseChatRoomsData,
    private val user: User,
    private val listener: Listener,
    private val fetchGymDataUser: Boolean
) : RecyclerView.Adapter<RowHolder>() {

    interface Listener {
        fun onItemClickedMessages(client: ExternalUser?, roomId: String, chatType: String)
    }

    // Without a list of people the one row is the chat with the user's gym, or with their trainer.
    private val ownChat = baseChatRoomsData.rooms.firstOrNull { room ->
        if (fetchGymDataUser) room.type == "gym"
        else room.users.any { it.user_id_number == user.dataNoArray.trainerUserIDNumber }
    }

    /**
     * Example: Ann (user 3), with trainer 2 and direct rooms r1 gym [1, 3] and r2 trainer [3, 2],
     * gets "Gym A" from r1 in gym mode and "Tom" from r2 otherwise; with no match the list is
     * empty.
     */
    override fun getItemCount() = people?.size ?: if (ownChat == null) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowHolder(TextView(parent.context))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val client = people?.get(position)
        if (client == null) {
            holder.row.text = ownChat!!.users.first { it.user_id_number != user.dataNoArray.id }.user_name
            holder.row.setOnClickListener {
                listener.onItemClickedMessages(null, ownChat.room_id, if (fetchGymDataUser) "gym" else "trainer")
            }
        } else {
            val room = baseChatRoomsData.rooms.firstOrNull { room ->
                room.users.any { it.user_id_number == client.user_id_number }
            }
            holder.row.text = client.user_name
            holder.row.setOnClickListener {
                listener.onItemClickedMessages(client, room?.room_id ?: "", "client_trainer")
            }
        }
    }
}
