/*
 * Shows a user's group chats in room_map order, each row naming the other members joined with ",
 * ". For example, group g1 of users 1, 2 and 3, seen by user 1, reads "Tom, Ann". A click hands
 * the Listener the room id, that text and the first other member's picture.
 */
package com.evberio.fitsw.adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evberio.fitsw.model.User
import com.evberio.fitsw.model.revamped.BaseChatRoomsData

class GroupMessagesAdapter(
    private val baseChatRoomsData: BaseChatRoomsData,
    private val user: User,
    private val listener: Listener
) : RecyclerView.Adapter<RowHolder>() {

    interface Listener {
        fun onItemClickedGroupMessages(room: String?, names: String?, avatar: String?)
    }

    override fun getItemCount() = baseChatRoomsData.room_map.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowHolder(TextView(parent.context))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val room = baseChatRoomsData.room_map.values.elementAt(position)
        val others = room.users.filter { it.user_id_number != user.dataNoArray.id }
        val names = others.joinToString { it.user_name }
        holder.row.text = names
        holder.row.setOnClickListener {
            listener.onItemClickedGroupMessages(room.room_id, names, others.firstOrNull()?.profile_pic)
        }
    }

    /**
     * Removes the group from the room_map object itself, so the caller's BaseChatRoomsData loses
     * it too, and tells RecyclerView that only that row went.
     */
    fun removeChat(position: Int) {
        baseChatRoomsData.room_map.remove(baseChatRoomsData.room_map.keys.elementAt(position))
        notifyItemRemoved(position)
    }
}
