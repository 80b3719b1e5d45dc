/*
 * Shows one tab of the messaging screen as a list of chats or users, chosen by the tab number and
 * by whether the signed-in user is a gym, a trainer or neither. onViewCreated reads the arguments
 * from newInstance, then getBaseChatRoomData fetches the room data; when it arrives, setView picks
 * which list to load and setAdapter picks an adapter by the single-select, multi-select and group
 * flags. Taps come back through the three adapter listener interfaces and open MessagesActivity,
 * add a member to an existing room, or collect user ids that createChatRoom sends on the shared
 * done click. Swiping a group chat asks before deleting it, and the row is removed when chatRooms
 * next emits.
 */
package com.evberio.fitsw.fragment.messages

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evberio.fitsw.R
import com.evberio.fitsw.activity.message.MessagesActivity
import com.evberio.fitsw.adapter.ChatUserSelectAdapter
import com.evberio.fitsw.adapter.GroupMessagesAdapter
import com.evberio.fitsw.adapter.MessagesAdapter
import com.evberio.fitsw.databinding.FragmentMessagesByTypeBinding
import com.evberio.fitsw.fragment.base.BaseFragment
import com.evberio.fitsw.model.User
import com.evberio.fitsw.model.revamped.BaseChatRoomsData
import com.evberio.fitsw.model.revamped.ChatRoomData
import com.evberio.fitsw.model.revamped.user.ExternalUser
import com.evberio.fitsw.utils.Utils
import com.evberio.fitsw.viewmodel.MessagesViewModel
import com.evberio.fitsw.viewmodel.app.MessengerViewModel
import kotlin.properties.Delegates
import org.mortbay.log.Log

class MessagesByTypeFragment : BaseFragment(),
    MessagesAdapter.Listener,
    GroupMessagesAdapter.Listener,
    ChatUserSelectAdapter.Listener {

    private lateinit var binding: FragmentMessagesByTypeBinding
    private lateinit var viewModel: MessagesViewModel
    private lateinit var messengerViewModel: MessengerViewModel
    private lateinit var user: User
    /**
     * Set by the baseChatRooms observer. onItemSwiped maps a row position to a room by indexing
     * room_map's keys in iteration order.
     */
    private lateinit var baseChatRoomsData: BaseChatRoomsData
    /**
     * Stays null until a trainer or client list arrives and is never reset. setAdapter's
     * multi-select branch reads null as meaning the tab shows chat-room data rather than a user
     * list.
     */
    private var externalUserData: List<ExternalUser>? = null
    private var chatRoomData: ChatRoomData? = null
    /**
     * Delegates.notNull throws if this is read before onViewCreated sets it. onResume reads it
     * only after isStarted is true, which is after that assignment.
     */
    private var type: Int by Delegates.notNull()
    private lateinit var adapter: MessagesAdapter
    private lateinit var groupMessagesAdapter: GroupMessagesAdapter
    private var isGym = false
    private var isTrainer = false
    private var isMultiSelect = false
    private var isSingleSelect = false
    /**
     * Becomes true once room data has arrived, so onResume refetches only on later resumes and
     * does not repeat the fetch made in onViewCreated.
     */
    private var isStarted = false
    /**
     * Together with secondTabLoaded, this limits each kind of multi-select adapter to one
     * construction. Later refreshes reattach the selectAdapter that already exists.
     */
    private var firstTabLoaded = false
    private var secondTabLoaded = false
    private lateinit var selectAdapter: ChatUserSelectAdapter
    /**
     * Ids of the checked users. They are added and removed in onItemCheckedUserSelect and sent by
     * createChatRoom, which does not clear the list.
     */
    private var usersForMulti = arrayListOf<Int>()
    /**
     * The room that single-select adds a member to; it is empty when the argument is absent.
     */
    private var chatRoomId = ""
    /**
     * Set with mLayoutPosition when a delete is confirmed. The chatRooms observer in onViewCreated
     * consumes both once.
     */
    private var shouldRemoveChat = false
    private var mLayoutPosition = -1
    /**
     * Kept so that attachItemTouchHelper can detach the previous helper before attaching a new
     * one.
     */
    private var itemTouchHelper: ItemTouchHelper? = null




    companion object {
        /**
         * Arguments go into a Bundle so they survive recreation. The keys must match the ones read
         * in onViewCreated, and user may be null here, but onViewCreated requires it.
         */
        fun newInstance(user: User?, type: Int, isMultiSelect: Boolean, isSingleSelect: Boolean, chatRoomId: String) = MessagesByTypeFragment().apply {
            arguments = Bundle().apply {
                putParcelable("user", user)
                putInt("type", type)
                putBoolean("is_multi_select", isMultiSelect)
                putBoolean("is_single_select",isSingleSelect)
                putString("chat_room_id",chatRoomId)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Both view models are scoped to the activity, so every tab fragment in it shares the same
        // LiveData, including the done and create-group click flags.
        viewModel = ViewModelProvider(requireActivity()).get(MessagesViewModel::class.java)
        messengerViewModel = ViewModelProvider(requireActivity()).get(MessengerViewModel::class.java)
        binding = FragmentMessagesByTypeBinding.inflate(inflater, container, false)


        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The !! throws if newInstance was given a null user.
        user = requireArguments().getParcelable("user")!!
        // The default of -1 matches no branch in setView, so nothing would be shown.
        type = requireArguments().getInt("type", -1)
        isMultiSelect = requireArguments().getBoolean("is_multi_select")
        isSingleSelect = requireArguments().getBoolean("is_single_select")
        chatRoomId = requireArguments().getString("chat_room_id","")

        // All three controls start hidden. setView shows the create-group button and setAdapter
        // shows the title and done button only in the cases that need them.
        binding.btnCreateGroup.visibility = View.GONE
        binding.tvTitle.visibility = View.GONE
        binding.btnDone.visibility = View.GONE

        binding.btnDone.setOnClickListener {
            activity?.onBackPressed()
        }

        binding.btnCreateGroup.setOnClickListener {
            viewModel.setCreateNewGroupClick(true)
        }

        // Both flags require the string "1". Because setView tests isGym first, a user flagged as
        // both gym and trainer gets the gym tabs.
        isTrainer = user.dataNoArray.trainer != null && user.dataNoArray.trainer == "1"
        isGym = user.dataNoArray.gym != null && user.dataNoArray.gym == "1"

        getBaseChatRoomData(type)

        viewModel.listDoneClick.observe(viewLifecycleOwner) {
            // Only the picker takes a click, once, so a recreated view gets no replay of it.
            if (it && isMultiSelect) {
                viewModel.listDoneClick.value = false
                createChatRoom()
            }
        }

        // Registered against the activity rather than the view, so the
        // removeObservers(viewLifecycleOwner) call in createChatRoom leaves it in place. After a
        // confirmed delete, the next emission drops the swiped row at mLayoutPosition.
        viewModel.chatRooms.observe(requireActivity()) {
            if(shouldRemoveChat){
                groupMessagesAdapter.removeChat(mLayoutPosition)
                shouldRemoveChat = false
            }
        }

        super.onViewCreated(view, savedInstanceState)
    }

    private fun getBaseChatRoomData(type: Int) {
        // The fetch and observer are only set up while the fragment is added. The observer lives
        // as long as the view and replaces the one set up before.
        if (this.isAdded) {
            // Starts the fetch; its result arrives through baseChatRooms below.
            viewModel.getChatRooms()
            viewModel.baseChatRooms.removeObservers(viewLifecycleOwner)
            viewModel.baseChatRooms.observe(viewLifecycleOwner, { baseChatRoomsData ->
                if (baseChatRoomsData != null) {
                    this.baseChatRoomsData = baseChatRoomsData
                    // Runs on every emission, so each refresh reloads the tab's list and rebuilds
                    // its adapter.
                    setView(type)
                    isStarted = true
                } else {
                    Utils.showSnackbar(context, getString(R.string.something_went_wrong))
                }
            })
        }
    }

    /**
     * Sends the collected ids to create a room. The observer stores the result in chatRoomData or
     * shows an error on null.
     */
    private fun createChatRoom() {
        viewModel.createChatRoom(usersForMulti)

        viewModel.chatRooms.removeObservers(viewLifecycleOwner)
        viewModel.chatRooms.observe(viewLifecycleOwner, {
            if (it != null) {
                chatRoomData = it
                Log.info("Rooms in chat: $it")
            } else {
                Utils.showSnackbar(context, getString(R.string.something_went_wrong))
            }
        })
    }

    /**
     * Refreshes the room data when returning to the fragment after the first load.
     */
    override fun onResume() {
        if (isStarted) {
            getBaseChatRoomData(type)
        }
        super.onResume()
    }

    /**
     * Gym: tab 0 loads trainers, tab 1 loads clients, tab 2 shows groups with the create button.
     * Trainer: tab 0 uses only the room data, tab 1 loads clients, tab 2 shows groups with the
     * create button. Anyone else: tab 0 passes fetchGymDataUser true, and tab 2 shows groups
     * without the create button. For example, a trainer on tab 1 calls getClientList, the clients
     * observer stores the list in externalUserData, and setAdapter(false, false) builds a
     * MessagesAdapter.
     */
    private fun setView(type: Int) {
        if (isGym) {
            when (type) {
                0 -> {
                    binding.btnCreateGroup.visibility = View.GONE
                    viewModel.getTrainerList()

                    viewModel.trainers.removeObservers(viewLifecycleOwner)
                    viewModel.trainers.observe(viewLifecycleOwner, { trainer ->
                        if (::baseChatRoomsData.isInitialized) {
                            if (trainer != null) {
                                externalUserData = trainer
                                setAdapter(isGroupChat = false, fetchGymDataUser = false)
                            } else {
                                Utils.showSnackbar(context, getString(R.string.something_went_wrong))
                            }
                        }
                    })
                }
                1 -> {
                    binding.btnCreateGroup.visibility = View.GONE
                    viewModel.getClientList()

                    viewModel.clients.removeObservers(viewLifecycleOwner)
                    viewModel.clients.observe(viewLifecycleOwner, {
                        if (::baseChatRoomsData.isInitialized) {
                            if (it != null) {
                                externalUserData = it
                                setAdapter(isGroupChat = false, fetchGymDataUser = false)
                            } else {
                                Utils.showSnackbar(context, getString(R.string.something_went_wrong))
                            }
                        }
                    })
                }
                2 -> {
                    binding.btnCreateGroup.visibility = View.VISIBLE
                    setAdapter(isGroupChat = true, fetchGymDataUser = false)
                }
            }
        } else if (isTrainer) {
            when (type) {
                0 -> {
                    binding.btnCreateGroup.visibility = View.GONE
                    setAdapter(
                        isGroupChat = false,
                        fetchGymDataUser = false
                    )
                }
                1 -> {
                    binding.btnCreateGroup.visibility = View.GONE
                    viewModel.getClientList()

                    viewModel.clients.removeObservers(viewLifecycleOwner)
                    viewModel.clients.observe(viewLifecycleOwner, {
                        if (::baseChatRoomsData.isInitialized) {
                            if (it != null) {
                                externalUserData = it
                                setAdapter(
                                    isGroupChat = false,
                                    fetchGymDataUser = false
                                )
                            } else {
                                Utils.showSnackbar(context, getString(R.string.something_went_wrong))
                            }
                        }
                    })
                }
                2 -> {
                    binding.btnCreateGroup.visibility = View.VISIBLE
                    setAdapter(isGroupChat = true, fetchGymDataUser = false)
                }
            }
        } else {
            when (type) {
                0 -> {
                    binding.btnCreateGroup.visibility = View.GONE
                    setAdapter(isGroupChat = false, fetchGymDataUser = true)
                }
                1 -> {
                    binding.btnCreateGroup.visibility = View.GONE
                    setAdapter(isGroupChat = false, fetchGymDataUser = false)
                }
                2 -> {
                    binding.btnCreateGroup.visibility = View.GONE
                    setAdapter(isGroupChat = true, fetchGymDataUser = false)
                }
            }
        }
    }


    /**
     * Branch order matters: single-select wins regardless of isGroupChat. When isGroupChat and
     * isMultiSelect are both true with single-select off, no branch matches and only the layout
     * manager is replaced.
     */
    private fun setAdapter(isGroupChat: Boolean, fetchGymDataUser: Boolean) {
        binding.recyclerSelect.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // The single-select picker gets both the user list and the room data, and it shows the
        // title and done button.
        if (isSingleSelect) {
            binding.tvTitle.visibility = View.VISIBLE
            binding.btnDone.visibility = View.VISIBLE
            selectAdapter =
                ChatUserSelectAdapter(
                    externalUserData,
                    isSingleSelect,
                    baseChatRoomsData,
                    this,
                    user
                )
            binding.recyclerSelect.adapter = selectAdapter
        } else if (!isMultiSelect && !isGroupChat) {
            /*
            adapter when we are clicking on actual messages
             */
            adapter =
                MessagesAdapter(externalUserData, baseChatRoomsData, user, this, fetchGymDataUser)
            binding.recyclerSelect.adapter = adapter
        } else if (!isGroupChat && isMultiSelect) {
            /*
            multi select adapter - each tab is only loaded once
             */
            if (externalUserData != null && !firstTabLoaded) {
                // For example, a tab whose clients list has arrived takes this branch, while a
                // group-data tab, with externalUserData still null, takes the next one.
                firstTabLoaded = true
                selectAdapter = ChatUserSelectAdapter(externalUserData, isSingleSelect, null, this, user)
            }

            if (!secondTabLoaded && externalUserData == null) {
                secondTabLoaded = true
                selectAdapter =
                    ChatUserSelectAdapter(null, isSingleSelect, baseChatRoomsData, this, user)
            }

            binding.recyclerSelect.adapter = selectAdapter

        }else if(isGroupChat && !isMultiSelect){
            /*
            group chat - when showing list of all group chat user is part of
             */
            groupMessagesAdapter = GroupMessagesAdapter(baseChatRoomsData, user, this)
            binding.recyclerSelect.adapter = groupMessagesAdapter

            // Swipe handling is reattached after each rebuild of the group list.
            attachItemTouchHelper()
        }
    }

    private fun attachItemTouchHelper() {
        val simpleItemTouchCallback =
            object : ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.START or ItemTouchHelper.END,
                ItemTouchHelper.START or ItemTouchHelper.END
            ) {
                //Ask before deleting the swiped chat
                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                    onItemSwiped(viewHolder.layoutPosition)
                }

                //Moving items is not supported
                override fun onMove(
                    recyclerView: RecyclerView,

                    viewHolder: RecyclerView.ViewHolder,

                    target: RecyclerView.ViewHolder
                ): Boolean = false
            }

        // Detaching first keeps only one helper attached, so a swipe is not handled twice.
        itemTouchHelper?.attachToRecyclerView(null)
        itemTouchHelper = ItemTouchHelper(simpleItemTouchCallback)
        itemTouchHelper?.attachToRecyclerView(binding.recyclerSelect)
    }

    /**
     * By the time this runs, the row has already been swiped out of view. Cancelling rebuilds the
     * adapter to bring it back, while confirming deletes room_map's key at that index; swiping row
     * 2 deletes the third key.
     */
    fun onItemSwiped(layoutPosition: Int) {
        val message = getString(R.string.are_you_sure_remove_this_user)

        val alert = AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.alert))
            .setMessage(message)
            .setPositiveButton(R.string.ok) { _, _ ->
                val currentChat = baseChatRoomsData.room_map.keys.toMutableList()[layoutPosition]
                // The row is not removed here. Removal waits for chatRooms to emit, which is
                // handled by the observer in onViewCreated.
                viewModel.deleteChatRoom(currentChat)
                mLayoutPosition = layoutPosition
                shouldRemoveChat = true
            }
            .setNegativeButton(R.string.cancel) { d, _ ->
                d.dismiss()
                // Rebuilding the group adapter redraws the row that the swipe moved away.
                setAdapter(isGroupChat = true, fetchGymDataUser = false)
            }
            .setOnCancelListener {
                setAdapter(isGroupChat = true, fetchGymDataUser = false)
            }
        alert.create().show()
    }

    override fun onItemClickedMessages(
        client: ExternalUser?,
        roomId: String,
        chatType: String
    ) {
        // In multi-select mode, row taps do nothing; selection comes only through
        // onItemCheckedUserSelect.
        if (!isMultiSelect) {
            openChat(client, roomId, client?.user_name, null, chatType)
        }
    }

    override fun onItemClickedGroupMessages(room: String?, names: String?, avatar: String?) {
        // No client is passed, so client_id is stored as null and the group's avatar and names are
        // used.
        openChat(null, room, names, avatar, "group")
    }

    /**
     * On OK, the member is added to chatRoomId and the screen closes right away, without waiting
     * for the add to finish.
     */
    override fun onItemClickedUserSelect(currentUser: String) {
        val message = getString(R.string.are_you_sure_add_this_user)

        val alert = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
            .setTitle(getString(R.string.alert))
            .setMessage(message)
            .setPositiveButton(R.string.ok) { _, _ ->
                messengerViewModel.addChatMember(currentUser, chatRoomId)
                activity?.onBackPressed()
            }
            .setNegativeButton(R.string.cancel) { d, _ ->
                d.dismiss()
            }
            .setOnCancelListener {

            }
        alert.create().show()
    }

    /**
     * On an Int list, remove drops the first matching id and does not treat it as an index.
     * Checking the same id twice adds it twice.
     */
    override fun onItemCheckedUserSelect(currentUser: Int, add: Boolean) {
        if (add) {
            usersForMulti.add(currentUser)
        } else {
            usersForMulti.remove(currentUser)
        }
        Log.info("Users for multi are: $usersForMulti")
    }

    /**
     * The client's id, name and avatar are stored first, and chatType then overrides them. For
     * example, "trainer" with null names and an empty trainerName gives the name "Trainer" and
     * takes the id and avatar from the user's trainer fields. "gym" with null names sets only the
     * name "Gym" and keeps the client's id.
     */
    private fun openChat(
        client: ExternalUser?,
        room: String?,
        names: String?,
        avatar: String?,
        chatType: String?
    ) {
        val args = Bundle()
        val intent = Intent(activity, MessagesActivity::class.java)
        args.putString("client_id", client?.user_id_number)
        args.putString("client_name", client?.user_name)
        args.putString("client_avatar", client?.profile_pic)


        // These two branches apply only when names is null; a non-null names falls through to the
        // later branches.
        if (names == null && chatType == "gym") {
            args.putString("client_name", "Gym")
        } else if (names == null && chatType == "trainer") {
            if (user.dataNoArray.trainerName != null) {
                if (user.dataNoArray.trainerName != "") {
                    args.putString("client_name", user.dataNoArray.trainerName)
                } else {
                    args.putString("client_name", "Trainer")
                }
            } else {
                args.putString("client_name", "Trainer")
            }

            args.putString("client_id", user.dataNoArray.trainerUserIDNumber)
            args.putString("client_avatar", user.dataNoArray.trainerProfilePic)
        } else if (chatType == "client_trainer"){
            args.putString("client_name", names)
            args.putString("client_id", client?.user_id_number)
        } else {
            args.putString("client_name", names)
            args.putString("client_id", client?.user_id_number)
        }

        // A group's avatar replaces the one stored above. Direct chats opened from
        // onItemClickedMessages pass null here and keep it.
        avatar?.let { args.putString("client_avatar", it) }
        // These keys, together with the ones above, are the extras that MessagesActivity receives.
        args.putString("room_id", room)
        args.putParcelable("user_detail", user)
        args.putString("type", chatType)
        intent.putExtras(args)
        startActivity(intent)
    }
}
