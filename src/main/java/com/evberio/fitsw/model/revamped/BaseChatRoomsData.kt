package com.evberio.fitsw.model.revamped

/**
 * A user's chat rooms: [room_map] holds the group chats by room id in the order the Groups tab
 * shows them, [rooms] the direct chats (gym, trainer and person chats).
 */
data class BaseChatRoomsData(
    val room_map: LinkedHashMap<String, ChatRoomData>,
    val rooms: List<ChatRoomData>
)
