/*
 * Builds the launcher screen in code: a row of buttons above a frame that holds
 * MessagesByTypeFragment lists. Started normally, it adds three lists, one per tab, with one
 * button for each name in R.array.tabs. Started with the boolean extra "pick", it adds a single
 * list and a Done button that posts listDoneClick. Clicks travel through this activity's
 * MessagesViewModel: the normal screen answers createNewGroupClick by starting a picker copy of
 * itself, and the picker finishes once chatRooms holds a non-null room.
 */
package com.evberio.fitsw.activity.message

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.evberio.fitsw.R
import com.evberio.fitsw.fragment.messages.MessagesByTypeFragment
import com.evberio.fitsw.server.Server
import com.evberio.fitsw.viewmodel.MessagesViewModel

/** The launcher: the signed-in user's three chat tabs or, started with "pick", the group picker. */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val user = Server.signedIn()
        val viewModel = ViewModelProvider(this).get(MessagesViewModel::class.java)
        val buttons = LinearLayout(this)
        val box = FrameLayout(this).apply { id = View.generateViewId() }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(buttons)
            addView(box)
        })
        val fragments = if (intent.getBooleanExtra("pick", false)) {
            buttons.addView(Button(this).apply {
                setText(R.string.done)
                setOnClickListener { viewModel.setListDoneClick(true) }
            })
            viewModel.chatRooms.observe(this) { if (it != null) finish() }
            listOf(MessagesByTypeFragment.newInstance(user, 1, true, false, ""))
        } else {
            viewModel.createNewGroupClick.observe(this) {
                startActivity(Intent(this, MainActivity::class.java).putExtra("pick", true))
            }
            List(3) { MessagesByTypeFragment.newInstance(user, it, false, false, "") }
        }
        // Every tab stays added; one is shown.
        fun show(tab: Int) = supportFragmentManager.beginTransaction().apply {
            // Inside the transaction, show(fragment) and hide(fragment) are FragmentTransaction
            // calls, because this local show takes an Int.
            fragments.forEachIndexed { i, fragment -> if (i == tab) show(fragment) else hide(fragment) }
        }.commit()
        if (fragments.size > 1) resources.getStringArray(R.array.tabs).forEachIndexed { tab, name ->
            buttons.addView(Button(this).apply {
                text = name
                setOnClickListener { show(tab) }
            })
        }
        // Every fragment is added before show(0) hides all but the first, and the two commits run
        // in that order.
        supportFragmentManager.beginTransaction().apply { fragments.forEach { add(box.id, it) } }.commit()
        show(0)
    }
}
