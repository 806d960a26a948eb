/*
 * Shows three furigana display choices as a single-select radio list in a RecyclerView.
 * refreshData rebuilds the ordered key list and the key-to-title map from a string array resource,
 * pairing titles with fixed keys by index. It takes the starting selection from AppPrefs only
 * while nothing has been selected yet. Binding checks the radio and bolds the text of the row
 * whose key equals selectedKey. Tapping a row stores its key and calls refreshData again, which
 * redraws every row. refreshData must run before anything shows, since both collections start
 * empty.
 */
package lib.wordbit.setting.pronunciation

import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import lib.wordbit.R
import lib.wordbit.ThemeHelper

import unnamed.AppPrefs

class FuriganaItemAdapter(context: Context) : RecyclerView.Adapter<FuriganaItemAdapter.ViewHolder?>() {

    protected var mList: MutableList<String> = ArrayList()
    protected var mMap: MutableMap<String, String> = HashMap()
    protected var mContext: Context

    var selectedKey: String = ""
        private set
    val data: Map<String, String>
        get() = mMap

    protected lateinit var mHolder: ViewHolder

    init {
        mContext = context
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Null when selectedKey is not one of the keys in the map, for example before refreshData has
     * run or when the stored preference matches no key.
     */
    val selectedTitle: String?
        get() {
            return mMap.get(selectedKey)
        }

    fun refreshData(){
        mList.clear()
        mMap.clear()

        val values =
            arrayOf("only_press", "always", "never")
        val titles = mContext.resources.getStringArray(R.array.titles_furigana)
        // The loop follows the titles array, so that resource may hold at most three entries, one
        // for each key in values.
        for (i in titles.indices) {
            mList.add(values[i])
            mMap.put(values[i], titles[i])
        }

        // Only an empty selection is replaced, so a key set by a tap survives the rebuild that the
        // tap triggers.
        if (TextUtils.isEmpty(selectedKey))
            selectedKey = AppPrefs.furiganaDefault()

        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        mHolder = holder
        mHolder.applyTheme()

        val key: String = mList.get(position)
        if(!TextUtils.isEmpty(key)) {
            mHolder.text_content.text = mMap.get(key)
            if (key.compareTo(selectedKey) == 0){
                mHolder.radio.isChecked = true
                // The bold flag is added here and masked out in the else branch, so a recycled row
                // does not keep the bold from a row it showed before.
                mHolder.text_content.paintFlags = mHolder.text_content.paintFlags or Paint.FAKE_BOLD_TEXT_FLAG
            } else {
                mHolder.radio.isChecked = false
                mHolder.text_content.paintFlags = mHolder.text_content.paintFlags and Paint.FAKE_BOLD_TEXT_FLAG.inv()
            }
        }

        mHolder.layout_item.setOnClickListener {
            // Uses the position captured at bind time; refreshData notifies a full data change, so
            // every row is bound again with a fresh listener.
            selectedKey = mList.get(position)
            refreshData()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // create a new view
        val layout = LayoutInflater.from(parent!!.getContext())
            .inflate(R.layout.item_dialog_setting, parent, false)

        val vh = ViewHolder(layout)
        return vh
    }

    inner class ViewHolder(itemView:View) : RecyclerView.ViewHolder(itemView) {
        internal var layout_item: LinearLayout
        internal var text_content: TextView
        internal var radio: RadioButton
        internal var underline: View

        init {
            layout_item = itemView.findViewById(R.id.layout_item)
            text_content = itemView.findViewById(R.id.text_content)
            radio = itemView.findViewById(R.id.radio)
            underline = itemView.findViewById(R.id.underline)
        }

        internal fun applyTheme() {
            ThemeHelper.applyListItem(layout_item, text_content)
            radio.setButtonDrawable(ThemeHelper.radioDrawable())
            underline.setBackgroundColor(ThemeHelper.underlineColor())
        }
    }

}
