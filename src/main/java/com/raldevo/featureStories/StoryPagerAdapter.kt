package com.raldevo.featureStories

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.raldevo.R
import com.raldevo.utils.AppConstants

/**
 * One page per astrologer; a page steps through that astrologer's stories (tap right / left),
 * then hands over to the next or previous page, and asks for a call or chat order.
 */
class StoryPagerAdapter(
    private val activity: Activity,
    private val listener: StoryPage.StoryActionListener,
    private val items: ArrayList<ConsultantStoryListItem>
) : RecyclerView.Adapter<StoryPagerAdapter.PageHolder>() {

    private val pages = HashMap<Int, PageHolder>()

    fun getPageListener(position: Int): StoryPageListener? = pages[position]

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PageHolder(LayoutInflater.from(activity).inflate(R.layout.story_page, parent, false))

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        pages.values.remove(holder)
        pages[position] = holder
        holder.bind(items[position])
    }

    inner class PageHolder(view: View) : RecyclerView.ViewHolder(view), StoryPageListener {
        private val name: TextView = view.findViewById<TextView>(R.id.story_consultant_name)!!
        private val progress: TextView = view.findViewById<TextView>(R.id.story_progress)!!
        private var item = ConsultantStoryListItem()
        private var index = 0

        init {
            view.findViewById<View>(R.id.story_next)!!.setOnClickListener {
                if (index < item.stories.size - 1) show(index + 1) else listener.onStoryAdvance(null, false)
            }
            view.findViewById<View>(R.id.story_prev)!!.setOnClickListener {
                if (index > 0) show(index - 1) else listener.onStoryAdvance(null, true)
            }
            view.findViewById<View>(R.id.story_close)!!.setOnClickListener { listener.onStoryFinished(true) }
            view.findViewById<View>(R.id.story_call)!!.setOnClickListener {
                listener.onAstrologerDetailRequested(AppConstants.CALL_SERVICE_ID, item.consultantId)
            }
            view.findViewById<View>(R.id.story_chat)!!.setOnClickListener {
                listener.onAstrologerDetailRequested(AppConstants.CHAT_SERVICE_ID, item.consultantId)
            }
        }

        fun bind(item: ConsultantStoryListItem) {
            this.item = item
            name.text = item.consultantName
            show(0)
        }

        private fun show(i: Int) {
            index = i
            progress.text = activity.getString(R.string.story_progress, i + 1, item.stories.size)
            listener.onStoryIndexChanged(i)
        }

        override fun onPageVisible(position: Int) {
            show(0)
        }
    }
}
