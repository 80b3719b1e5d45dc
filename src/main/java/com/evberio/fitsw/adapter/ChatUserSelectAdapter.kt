/*
 * Lists people to choose for a chat. These are either the given list or, when that is null,
 * everyone in the user's direct rooms except the user, once each, and baseChatRoomsData must then
 * be non-null. Single-select rows are TextViews whose click reports the person's id; otherwise
 * rows are CheckBoxes that report every check change to the Listener.
 */
package com.evberio.fitsw.adapter

import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evberio.fitsw.model.User
import com.evberio.fitsw.model.revamped.BaseChatRoomsData
import com.evberio.fitsw.model.revamped.user.ExternalUser

class ChatUserSelectAdapter(
    people: List<ExternalUser>?,
    private val isSingleSelect: Boolean,
    baseChatRoomsData: BaseChatRoomsData?,
    private val listener: Listener,
    user: User
) : RecyclerView.Adapter<RowHolder>() {

    interface Listener {
        fun onItemClickedUserSelect(currentUser: String)
        fun onItemCheckedUserSelect(currentUser: Int, add: Boolean)
    }

    // Without a list the people to pick are those of the user's direct chats.
    private val people = people ?: baseChatRoomsData!!.rooms.flatMap { it.users }
        .filter { it.user_id_number != user.dataNoArray.id }.distinct()

    override fun getItemCount() = people.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowHolder(if (isSingleSelect) TextView(parent.context) else CheckBox(parent.context))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val person = people[position]
        holder.row.text = person.user_name
        // CheckBox listeners also fire when isChecked is set in code, and toInt throws unless the
        // id is numeric.
        if (isSingleSelect) {
            holder.row.setOnClickListener { listener.onItemClickedUserSelect(person.user_id_number) }
        } else {
            (holder.row as CheckBox).setOnCheckedChangeListener { _, checked ->
                listener.onItemCheckedUserSelect(person.user_id_number.toInt(), checked)
            }
        }
    }
}
