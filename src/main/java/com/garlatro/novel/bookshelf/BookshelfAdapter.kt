/*
 * Shows books as cover-and-title cards in a RecyclerView, in one of two modes chosen at
 * construction. In SINGLE_CLICK mode each book is followed by one trailing add card, and taps,
 * long taps and add taps go to onItemClickListener. In SELECT mode a tap toggles the book in
 * selectedData, redraws every card's selection mark, then tells the listener. Click handlers are
 * only attached when onItemClickListener is non-null at bind time, so it should be set before
 * items are bound.
 */
package com.garlatro.novel.bookshelf

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.garlatro.novel.R
import com.garlatro.novel.bean.BooksBean
import com.garlatro.novel.utils.GlideUtils

class BookshelfAdapter(
    val context: Context,
    private var data: ArrayList<BooksBean>,
    val adapterType: ADAPTER_TYPE
) : RecyclerView.Adapter<BookshelfAdapter.BookshelfViewHolder>() {
    enum class ADAPTER_TYPE {
        SINGLE_CLICK, SELECT
    }

    /**
     * Replaces the backing list without notifying, so the caller must trigger a refresh for the
     * change to show.
     */
    public fun setData(data: ArrayList<BooksBean>) {
        this.data = data;
    }

    var onItemClickListener: OnItemClickListener? = null

    /**
     * Books chosen in SELECT mode; membership is checked with contains, so it relies on BooksBean
     * equality.
     */
    var selectedData = mutableListOf<BooksBean>();

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookshelfViewHolder {
        return BookshelfViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_image_and_text, parent, false)
        )
    }

    // SINGLE_CLICK mode has one extra trailing item for the add button
    override fun getItemCount(): Int {
        // For example, 3 books give 4 items, and position 3 is the add card.
        return if (adapterType == ADAPTER_TYPE.SINGLE_CLICK) {
            data.size + 1
        } else {
            data.size
        }
    }

    override fun onBindViewHolder(holder: BookshelfViewHolder, position: Int) {

        if (adapterType == ADAPTER_TYPE.SINGLE_CLICK) {
            // Positions below data.size are books; the one position equal to data.size is the add
            // card, which hides the cover and clears the title.
            if (data.size > position) {
                GlideUtils.load(data[position].coverpic, holder.view.findViewById(R.id.imgv_item_image))
                holder.view.findViewById<TextView>(R.id.tv_item_text_desc).text = data[position].title
                holder.view.findViewById<ImageView>(R.id.imgv_item_image_plus).visibility = View.GONE
                holder.view.findViewById<ImageView>(R.id.imgv_item_image).visibility = View.VISIBLE
            } else {
                holder.view.findViewById<ImageView>(R.id.imgv_item_image).visibility = View.GONE
                holder.view.findViewById<ImageView>(R.id.imgv_item_image_plus).visibility = View.VISIBLE
                holder.view.findViewById<TextView>(R.id.tv_item_text_desc).text = ""
                holder.view.findViewById<ImageView>(R.id.imgv_item_image_plus).visibility = View.VISIBLE
            }
        } else if (adapterType == ADAPTER_TYPE.SELECT) {
            GlideUtils.load(data[position].coverpic, holder.view.findViewById(R.id.imgv_item_image))
            holder.view.findViewById<TextView>(R.id.tv_item_text_desc).text = data[position].title

        }
        //判断是否显示编辑的item
        if (adapterType == ADAPTER_TYPE.SINGLE_CLICK) {
            // The selection mark is never shown in this mode.
            holder.view.findViewById<ImageView>(R.id.imgv_bookshelf_select).visibility = View.GONE

            if(onItemClickListener != null) {

                // These handlers capture the bind-time position, and each bind replaces them; the
                // add card clears the long-click handler so a recycled book card does not keep
                // one.
                if (position < data.size) {
                    holder.view.findViewById<CardView>(R.id.cv_item_container)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                onItemClickListener!!.onClick(position, data[position])
                            }
                        });
                    holder.view.findViewById<CardView>(R.id.cv_item_container)
                        .setOnLongClickListener(object : View.OnLongClickListener {
                            override fun onLongClick(v: View?): Boolean {
                                onItemClickListener!!.onLongClick(position, data[position])
                                return true
                            }
                        });
                } else {
                    holder.view.findViewById<CardView>(R.id.cv_item_container)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                onItemClickListener!!.onAddClick(position)
                            }
                        });
                    holder.view.findViewById<CardView>(R.id.cv_item_container).setOnLongClickListener(null)
                }
            }

        } else if (adapterType == ADAPTER_TYPE.SELECT) {
            if(onItemClickListener != null) {
                // The handler is attached only once per holder, so it reads the holder's layout
                // position at tap time instead of the bound position.
                if (!holder.view.findViewById<CardView>(R.id.cv_item_container).hasOnClickListeners()) {
                    holder.view.findViewById<CardView>(R.id.cv_item_container)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // set once per holder, so the position is read when tapped
                                val position = holder.layoutPosition
                                // Toggles membership, and notifyDataSetChanged redraws all marks
                                // before the listener is told.
                                if (selectedData.contains(data[position])) {
                                    selectedData.remove(data[position])
                                } else {
                                    selectedData.add(data[position])
                                }

                                notifyDataSetChanged()
                                onItemClickListener!!.onClick(position, data[position])

                            }
                        });
                }
            }

            // Every bind sets the mark explicitly, so recycled views never keep a stale state.
            if (selectedData.contains(data[position])) {
                holder.view.findViewById<ImageView>(R.id.imgv_bookshelf_select)
                    .background = context.getResources().getDrawable(R.mipmap.icon_selected_cycle)
            } else {
                holder.view.findViewById<ImageView>(R.id.imgv_bookshelf_select)
                    .background = context.getResources().getDrawable(R.mipmap.icon_unselected_cycle)
            }

        }


    }

    fun selectAll() {
        // Uses a copy of the list, so later changes to selectedData do not alter data.
        selectedData = data.clone() as MutableList<BooksBean>;
        notifyDataSetChanged()
    }

    fun toggleSelectUnselect() {
        val copy = data.clone()
        // With 2 of 5 books selected, all 5 become selected; with 5 of 5, the selection is
        // emptied.
        if (selectedData.size < data.size) {
            selectedData = copy as MutableList<BooksBean>
        } else {
            selectedData.clear()
        }

        notifyDataSetChanged()
    }

    fun unselectAll() {
        // Ends with an empty list that is a new object, separate from any list obtained from
        // selectedData earlier.
        selectedData = data.clone() as MutableList<BooksBean>;
        selectedData.clear()
        notifyDataSetChanged()
    }

    class BookshelfViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    }


    /**
     * onAddClick receives only the position, because the add card has no book.
     */
    interface OnItemClickListener {
        fun onClick(position: Int, bean: BooksBean)
        fun onLongClick(position: Int, bean: BooksBean)
        fun onAddClick(position: Int)
    }

}
