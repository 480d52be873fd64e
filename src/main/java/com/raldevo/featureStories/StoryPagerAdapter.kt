/*
 * Feeds one PageHolder per ConsultantStoryListItem. onBindViewHolder records which holder sits at
 * each position, so the host can reach a page through getPageListener and start it with
 * onPageVisible. Page steps, closing and call or chat requests go out through StoryActionListener.
 */
package com.raldevo.featureStories

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.raldevo.R
import com.raldevo.utils.AppConstants

/**
 * One page per astrologer; a page shows that astrologer's stories, each for the item's duration
 * or until a tap (right / left) steps, then hands over to the next or previous page, and asks for
 * a call or chat order. One timer for all pages: the page shown last owns it.
 */
class StoryPagerAdapter(
    private val activity: Activity,
    private val listener: StoryPage.StoryActionListener,
    private val items: ArrayList<ConsultantStoryListItem>
) : RecyclerView.Adapter<StoryPagerAdapter.PageHolder>() {

    /**
     * Maps each position to the holder last bound there; each holder appears under at most one
     * position, because onBindViewHolder drops its old entry first.
     */
    private val pages = HashMap<Int, PageHolder>()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The holder whose show ran last; bind starts playback only for this holder, or while no
     * holder has shown yet, and nothing here clears it.
     */
    private var owner: PageHolder? = null

    fun getPageListener(position: Int): StoryPageListener? = pages[position]

    /**
     * Drops every pending step of every page, since a null token matches all; playback resumes
     * only on the next show.
     */
    fun stop() = handler.removeCallbacksAndMessages(null)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PageHolder(LayoutInflater.from(activity).inflate(R.layout.story_page, parent, false))

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        // values.remove deletes one matching entry, which is enough under the one-entry rule;
        // without it, a recycled holder would still answer for its old position.
        pages.values.remove(holder)
        pages[position] = holder
        holder.bind(items[position])
    }

    inner class PageHolder(view: View) : RecyclerView.ViewHolder(view), StoryPageListener {
        private val name: TextView = view.findViewById<TextView>(R.id.story_consultant_name)!!
        private val progress: TextView = view.findViewById<TextView>(R.id.story_progress)!!
        private val image: ImageView = view.findViewById<ImageView>(R.id.story_image)!!
        private var item = ConsultantStoryListItem()
        private var index = 0
        private val next = Runnable {
            // Example: with 3 stories and index 2, 2 < 2 fails, so the host is told to move to the
            // next page instead of stepping.
            if (index < item.stories.size - 1) show(index + 1) else listener.onStoryAdvance(null, false)
        }

        init {
            view.findViewById<View>(R.id.story_next)!!.setOnClickListener { next.run() }
            view.findViewById<View>(R.id.story_prev)!!.setOnClickListener {
                // At the first story, a back tap hands over to the previous page, with isPrevious
                // set to true.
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
            // A page bound off screen while another holder owns the timer only shows its first
            // story, with nothing scheduled, so prefetching cannot take over playback.
            if (owner == null || owner === this) {
                show(0)
            } else {
                index = 0
                progress.text = activity.getString(R.string.story_progress, 1, item.stories.size)
                Glide.with(activity).load(item.stories[0].storyUrl).into(image)
            }
        }

        private fun show(i: Int) {
            stop()
            owner = this
            index = i
            progress.text = activity.getString(R.string.story_progress, i + 1, item.stories.size)
            Glide.with(activity).load(item.stories[i].storyUrl).into(image)
            handler.postDelayed(next, item.duration)
            listener.onStoryIndexChanged(i)
        }

        override fun onPageVisible(position: Int) {
            show(0)
        }
    }
}
