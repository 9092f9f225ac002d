/*
 * Shows msgList in a RecyclerView, with the left layout for robot messages and the right layout
 * for all others. The adapter only reads the list, so code that adds to it must notify the
 * adapter, as MainActivityHandler.addMsg does.
 */
package com.example.chatui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.chatui.databinding.MsgLeftLayoutBinding
import com.example.chatui.databinding.MsgRightLayoutBinding

class MsgAdapter(private val msgList: List<Msg>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class LeftViewHolder(val binding: MsgLeftLayoutBinding) : RecyclerView.ViewHolder(binding.root)

    class RightViewHolder(val binding: MsgRightLayoutBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * The message type doubles as the view type, so only 1 maps to the left layout and 0 or any
     * other value gets the right one.
     */
    override fun getItemViewType(position: Int) = msgList[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 1) {
            LeftViewHolder(MsgLeftLayoutBinding.inflate(inflater, parent, false))
        } else {
            RightViewHolder(MsgRightLayoutBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val msg = msgList[position]
        when (holder) {
            is LeftViewHolder -> holder.binding.leftText.text = msg.content
            is RightViewHolder -> holder.binding.rightText.text = msg.content
        }
    }

    override fun getItemCount() = msgList.size
}
