/*
 * Holds one LiveData per server answer and per click that screens pass to each other. Each fetch
 * runs its server call on the calling thread and posts the result, or null when the call throws,
 * so observers hear of it later on the main thread. Creating and deleting a room both post into
 * chatRooms, so an observer cannot tell them apart by value.
 */
package com.evberio.fitsw.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evberio.fitsw.model.revamped.BaseChatRoomsData
import com.evberio.fitsw.model.revamped.ChatRoomData
import com.evberio.fitsw.model.revamped.user.ExternalUser
import com.evberio.fitsw.server.Server

class MessagesViewModel : ViewModel() {
    val baseChatRooms = MutableLiveData<BaseChatRoomsData?>()
    val trainers = MutableLiveData<List<ExternalUser>?>()
    val clients = MutableLiveData<List<ExternalUser>?>()
    val chatRooms = MutableLiveData<ChatRoomData?>()
    val createNewGroupClick = MutableLiveData<Boolean>()
    val listDoneClick = MutableLiveData<Boolean>()

    fun getChatRooms() = baseChatRooms.fetch { Server.rooms(Server.me) }

    fun getTrainerList() = trainers.fetch { Server.trainers(Server.me) }

    fun getClientList() = clients.fetch { Server.clients(Server.me) }

    fun createChatRoom(users: List<Int>) = chatRooms.fetch { Server.createRoom(Server.me, users) }

    fun deleteChatRoom(roomId: String) = chatRooms.fetch { Server.deleteRoom(roomId) }

    fun setCreateNewGroupClick(click: Boolean) = createNewGroupClick.postValue(click)

    fun setListDoneClick(click: Boolean) = listDoneClick.postValue(click)

    // A failed server call is handed on as null.
    private fun <T> MutableLiveData<T?>.fetch(call: () -> T) = postValue(runCatching(call).getOrNull())
}
