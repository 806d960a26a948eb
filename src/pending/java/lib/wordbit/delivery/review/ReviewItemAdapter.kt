/*
 * Binds a list of ReviewHolderItem values to review rows through ListAdapter, diffing by the
 * wrapped record's id. It passes one click callback to every holder it creates.
 */
package lib.wordbit.delivery.review

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import lib.wordbit.AppManager
import lib.wordbit.databinding.LayoutReviewItemBinding

/**
 * onItemClick is never called here. It is handed to each ReviewItemHolder, which invokes it with
 * its Boolean and Int arguments.
 */
class ReviewItemAdapter(
  val onItemClick: (Boolean, Int) -> Unit,
) :
  ListAdapter<ReviewHolderItem, ReviewItemHolder>(DIFF) {

  companion object {
    private val DIFF = object : DiffUtil.ItemCallback<ReviewHolderItem>() {
      override fun areItemsTheSame(oldItem: ReviewHolderItem, newItem: ReviewHolderItem): Boolean {
        // Two rows are the same entry when their record ids match. areContentsTheSame then uses
        // ReviewHolderItem's equals to decide whether to rebind.
        return oldItem.item.id == newItem.item.id
      }

      override fun areContentsTheSame(
        oldItem: ReviewHolderItem,
        newItem: ReviewHolderItem
      ): Boolean {
        return oldItem == newItem
      }
    }
  }

  /**
   * Returns the record id as the item id, falling back to the position when the item has no
   * record.
   */
  override fun getItemId(position: Int): Long {
    val wordRecord = getItem(position)?.item
    if (wordRecord != null) {
      return wordRecord.id.toLong()
    }
    return position.toLong()
  }

  override fun onBindViewHolder(holder: ReviewItemHolder, position: Int) {
    val loadingInfo = getItem(position)
    holder.bind(loadingInfo)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReviewItemHolder {
    val binding =
      LayoutReviewItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    // The setting is read only when a holder is created. Holders that already exist keep their
    // button state after the setting changes.
    if (AppManager.instance.settings.hideUncertainButton) {
      binding.btnUncertain.setVisibility(View.GONE)
    }
    return ReviewItemHolder(binding, onItemClick)
  }
}
