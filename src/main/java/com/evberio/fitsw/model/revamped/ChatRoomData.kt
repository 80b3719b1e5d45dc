/*
 * A chat room: its id, a type such as "gym" or "group", and its members.
 */
package com.evberio.fitsw.model.revamped

import com.evberio.fitsw.model.revamped.user.ExternalUser

data class ChatRoomData(val room_id: String, val type: String, val users: List<ExternalUser>)
