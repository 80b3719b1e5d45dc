/*
 * Asks the server to add a user to a room; any failure, a non-numeric id included, is dropped.
 */
package com.evberio.fitsw.viewmodel.app

import androidx.lifecycle.ViewModel
import com.evberio.fitsw.server.Server

class MessengerViewModel : ViewModel() {
    // Nothing reads the answer: the picker goes back as soon as it has asked.
    fun addChatMember(userId: String, chatRoomId: String) {
        runCatching { Server.addMember(chatRoomId, userId.toInt()) }
    }
}
