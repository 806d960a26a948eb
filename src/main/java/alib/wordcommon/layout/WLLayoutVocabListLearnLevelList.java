/*
 * A custom LinearLayout that lists the word records of one learning level in a list whose rows can
 * be dragged to reorder or removed. Call setup once after construction: it inflates the content,
 * builds a DragSortCellAdapter over the shared items list, sets the header for the list type,
 * loads records and binds the buttons. loadItems fetches records through RecordLoader with the
 * flag from getLoadFlags, swaps in a new items list and refreshes the empty state. Reorders,
 * removals and delete-all go through RecordLoader callbacks and change the local list only on
 * success. Row clicks and the first bottom button are passed to the LearnLevelListener.
 */
package alib.wordcommon.layout;

import alib.wordcommon.R;
import alib.wordcommon.data.RecordLoader;
import alib.wordcommon.theme.ThemeManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.ngcommon.base.DragSortCellAdapter;
import com.ngcommon.base.ViewUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WLLayoutVocabListLearnLevelList extends LinearLayout {
	Activity activity;
	public LearnLevelListener listener;
	
	private DragSortListView listView;
	private DragSortCellAdapter adapter;
	private View contentView;
	/**
	 * Null until setup runs. Every later method that touches the header, buttons or empty view
	 * depends on it.
	 */
	private ActivityViewHolder holder;
	/**
	 * Replaced as a whole by loadItems. The adapter's data source reads this field on every call,
	 * so it always sees the current list.
	 */
	private ArrayList<JSONObject> items;
	/**
	 * Chooses both the header icon and title and the flag passed to the loader.
	 */
	private int listType;
	
	public WLLayoutVocabListLearnLevelList(Context context)
	{
		this(context, null);
	}
	
	public WLLayoutVocabListLearnLevelList(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	/**
	 * None of the constructors builds any children; the view stays empty until setup is called.
	 */
	public WLLayoutVocabListLearnLevelList(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public void setup(Activity activity, int listType, LearnLevelListener listener)
	{
		this.activity = activity;
		this.listType = listType;
		this.listener = listener;
		
		LayoutInflater inflater = LayoutInflater.from(this.activity.getApplicationContext());
		// Inflated without a parent, so the layout params are set by hand on the next line before
		// the view is added.
		LinearLayout content = (LinearLayout) inflater.inflate(R.layout.layout_learnlevellist_content, null, false);
		content.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.contentView = content;
		addView(contentView);
		
		listView = (DragSortListView)contentView.findViewById(R.id.list_view_dragsort);
		this.items = new ArrayList<JSONObject>();
		
		// The two ids passed here are the same ids CellHolder looks up in each row, which is how
		// the adapter finds the drag handle and remove button inside a cell.
		this.adapter = new DragSortCellAdapter(activity, listView, R.id.dslv_drag_handle, R.id.dslv_click_remove, new DragSortCellAdapter.DataSource() {

			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position)
			{
				// Every row reports id 0; positions, not ids, identify rows in the callbacks
				// below.
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// convertView is ignored, so a fresh row is inflated and themed for every position
				// on every call.
				View layoutCell = inflater.inflate(R.layout.cell_learnlevellist, parent, false);
				final CellHolder cellHolder = new CellHolder(layoutCell);
				JSONObject currentItem = items.get(position);
				String headword = RecordLoader.getHeadword(currentItem);
				if (headword != null) {
					cellHolder.content.setText(headword);
				}
				else {
					String description = RecordLoader.getDescription(currentItem);		// Headword가 없는 단어는 설명을 보여주자.
					cellHolder.content.setText(description);
				}
				
				applyCellTheme(cellHolder);
				
				// Handles and remove buttons show only while the adapter is in edit mode, which
				// bottomButton2 toggles.
				boolean deletable = adapter.isEditMode();
				cellHolder.dragHandle.setVisibility(deletable ? View.VISIBLE : View.GONE);
				cellHolder.removeButton.setVisibility(deletable ? View.VISIBLE : View.GONE);
				
				return layoutCell;
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				JSONObject selectedObject = items.get(position);
				RecordLoader.getDescription(selectedObject);
				// The record's seq, not its position, is what the listener receives.
				int selectedSeq = RecordLoader.getSeq(selectedObject);
				if (listener != null) {
					listener.onItemSelected(selectedSeq);
				}
			}

			@Override
			public void onDrop(final int position, final int target) {
			    // Neighbours are read from the list before it is reordered; target is the moving
			    // item's index after the move. A drop at index 0 sends prev = null and next = the
			    // current first item. Moved down, prev is the item now at target and next the one
			    // after it; moved up, prev is the item before target and next the one at target.
			    final JSONObject moving = items.get(position);
			    // Example with items A, B, C, D: dragging B from 1 to 3 is a move down, so prev is
			    // D at index 3, and next stays null because 4 is not below the size 4. Dragging D
			    // from 3 to 1 is a move up, giving prev A and next B.
			    boolean down = position < target;
			    JSONObject prev = (target == 0) ? null : items.get(down ? target : target - 1);
			    JSONObject next = null;
			    if (!down) {
			        next = items.get(target);
			    }
			    else if ((target + 1) < items.size()) {
			        next = items.get(target + 1);
			    }
			    // The local list is reordered only after the loader reports success. loadItems
			    // then reloads from the loader anyway, so its order replaces the local one.
			    RecordLoader.moveRecord(activity, prev, next, items.get(position), new RecordLoader.MoveResultCallback() {
					@Override
					public void onResult(boolean result) {
						if (result) {
			                items.remove(position);
			                items.add(target, moving);
			                
			                loadItems();
			            }
					}
				});
			}

			@Override
			public void onRemove(final int position) {
				// Deletion is by seq, and the row at position is removed locally only after the
				// loader confirms.
				JSONObject selectedObject = items.get(position);
				int seq = RecordLoader.getSeq(selectedObject);
				RecordLoader.deleteRecord(activity, seq, new RecordLoader.DeleteResultCallback() {
					@Override
					public void onResult(boolean result) {
						if (result) {
				            items.remove(position);
				            adapter.notifyDataSetChanged();
				            if (items.size() == 0) {		// 삭제할 단어가 하나밖에 없는 경우 편집 모드를 종료
				            	// performClick runs bottomButton2's listener, which, while edit
				            	// mode is on, turns it off, shows bottom button 1 again and
				            	// restores the edit label.
				            	holder.bottomButton2.performClick();
				            }
				            boolean empty = (items.size() == 0);
				            updateEmptyState(empty);
						}
					}
				});
			}
		});
		
		// Looked up through this layout, so it only works after contentView has been added above.
		holder = new ActivityViewHolder(findViewById(R.id.container_activity_view));
		
		// Color.parseColor throws IllegalArgumentException if the theme string is not a valid
		// colour.
		holder.navigationContainer.setBackgroundColor(Color.parseColor(ThemeManager.getNavigationColor(activity)));
		// For any list type other than these three, the icon and title keep the values from the
		// layout.
		if (listType == ListTypeDispatcher.UNKNOWN_LEVEL) {
			holder.navigationIcon.setImageResource(R.drawable.menu_unknown_icon);
			holder.navigationTitle.setText(activity.getString(R.string.dialog_category_toplevel_unknown_title));
		} else if (listType == ListTypeDispatcher.UNCERTAIN_LEVEL) {
			holder.navigationIcon.setImageResource(R.drawable.menu_uncertain_icon);
			holder.navigationTitle.setText(activity.getString(R.string.dialog_category_toplevel_uncertain_title));
		}
		else if (listType == ListTypeDispatcher.LEARNED_LEVEL) {
			holder.navigationIcon.setImageResource(R.drawable.menu_learned_icon);
			holder.navigationTitle.setText(activity.getString(R.string.dialog_category_toplevel_learned_title));
		}
		
		holder.noItemsLayout.bind(activity);
		
		loadItems();
		
		bindListeners();
		applyTheme();
	}
	
	/**
	 * Entries whose read throws JSONException are logged and skipped, so the new list can be
	 * shorter than the array.
	 */
	final void loadItems()
	{
		RecordLoader.loadRecords(activity, getLoadFlags(), new RecordLoader.LoadResultCallback() {
			@Override
			public void onResult(boolean result, JSONArray jsonArray)
			{
				ArrayList<JSONObject> newItems = new ArrayList<JSONObject>();
				for (int i = 0; i < jsonArray.length(); ++i) {
					try {
						JSONObject object = (JSONObject)jsonArray.get(i);
						newItems.add(object);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Swapping the reference rather than clearing the old list is enough, because the
				// data source always reads the field.
				items = newItems;
				adapter.notifyDataSetChanged();
				boolean empty = (items.size() == 0);
				updateEmptyState(empty);
			}
		});
	}
	
	/**
	 * The delete-all button becomes INVISIBLE rather than GONE, so it keeps its space in the
	 * header; the list, the empty view and bottom button 2 swap with GONE.
	 */
	private void updateEmptyState(boolean empty) {
		holder.noItemsLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
		listView.setVisibility(empty ? View.GONE : View.VISIBLE);
		holder.deleteAllButton.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
		holder.bottomButton2.setVisibility(empty ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * Maps the list type to the flag value sent to the loader: UNKNOWN_LEVEL gives 1,
	 * UNCERTAIN_LEVEL gives 2, and any other list type, including LEARNED_LEVEL, gives 4.
	 */
	final int getLoadFlags()
	{
		return	(listType == ListTypeDispatcher.UNKNOWN_LEVEL) ? 1 :
				(listType == ListTypeDispatcher.UNCERTAIN_LEVEL) ? 2 :
													 4;
	}
	
	private void bindListeners()
	{
		holder.deleteAllButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Deletion only starts from the dialog's positive button; the negative button just
				// closes the dialog.
				new AlertDialog.Builder(activity)
				.setTitle(R.string.setting_reset_all_favorite_dialog_title)
				.setMessage(R.string.setting_reset_all_favorite_dialog_description)
				.setPositiveButton(R.string.common_text_ok, (dialog, which) -> {
					// Uses the same flag as loading, so only the records of this list type are
					// targeted.
					RecordLoader.deleteAllRecords(activity, getLoadFlags(), new RecordLoader.DeleteAllResultCallback() {
						@Override
						public void onResult(boolean result) {
							// Edit mode is turned off only when the delete succeeded; the list is
							// reloaded whatever the result.
							if (result && adapter.isEditMode()) {
								holder.bottomButton2.performClick();
							}
							loadItems();
						}
					});
				})
				.setNegativeButton(R.string.cancel_string, (dialog, which) -> {
				})
				.setIcon(R.drawable.setting_refresh_icon)
				.show();
			}
		});
		
		// Bottom button 1 is hidden during edit mode, so this action is only reachable outside it.
		holder.bottomButton1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPrimaryAction();
				}
			}
		});
		holder.bottomButton2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles edit mode. Bottom button 1 is hidden while editing, and the label of
				// bottom button 2 switches between the edit and save strings.
				if (adapter.isEditMode()) {
					adapter.setEditMode(false);
					holder.bottomButton1.setVisibility(View.VISIBLE);
		            holder.bottomText2.setText(getResources().getString(R.string.modify_string));		// 편집
		        } else {
		            adapter.setEditMode(true);
		            holder.bottomButton1.setVisibility(View.GONE);
		            holder.bottomText2.setText(getResources().getString(R.string.save_string));			// 저장
		        }
			}
		});
	}
	
	/**
	 * Runs for every row built in getView, so a theme change shows on rows drawn after it.
	 */
	private void applyCellTheme(CellHolder cellHolder)
	{
		if (ThemeManager.isDarkTheme(activity)) {
			cellHolder.container.setBackgroundResource(R.drawable.selector_cell_background_black);
			cellHolder.content.setTextColor(getResources().getColor(R.color.cell_textcolor_main_black));
		} else {
			cellHolder.container.setBackgroundResource(R.drawable.selector_cell_background_light);
			cellHolder.content.setTextColor(getResources().getColor(R.color.cell_textcolor_main_light));
		}
	}
	
	private void applyTheme()
	{
		// Both bottom labels use the same font file from assets.
		ViewUtils.setFont(activity, holder.bottomText1, "font/Quicksand-Bold.ttf");
		ViewUtils.setFont(activity, holder.bottomText2, "font/Quicksand-Bold.ttf");
		
		// The dark and light branches set the same views; only the colour and drawable resources
		// differ.
		if (ThemeManager.isDarkTheme(activity)) {
			holder.containerActivityView.setBackgroundColor(getResources().getColor(R.color.ntheme_background_main_content_dark));
			holder.dividerTopArea.setBackgroundColor(getResources().getColor(R.color.dialog_divider_bottom_between_button_black));
			holder.dividerBetweenButtons.setBackgroundColor(getResources().getColor(R.color.dialog_divider_bottom_between_button_black));
			holder.bottomButton1.setBackgroundResource(R.drawable.selector_button_dialog_action_rectangle_black);
			holder.bottomButton2.setBackgroundResource(R.drawable.selector_button_dialog_action_rectangle_black);
			holder.bottomText1.setTextColor(getResources().getColor(R.color.cell_textcolor_main_black));
			holder.bottomText2.setTextColor(getResources().getColor(R.color.cell_textcolor_main_black));
		} else {
			holder.containerActivityView.setBackgroundColor(getResources().getColor(R.color.ntheme_background_main_content_light));
			holder.dividerTopArea.setBackgroundColor(getResources().getColor(R.color.dialog_divider_bottom_between_button_light));
			holder.dividerBetweenButtons.setBackgroundColor(getResources().getColor(R.color.dialog_divider_bottom_between_button_light));
			holder.bottomButton1.setBackgroundResource(R.drawable.selector_button_dialog_action_rectangle_light);
			holder.bottomButton2.setBackgroundResource(R.drawable.selector_button_dialog_action_rectangle_light);
			holder.bottomText1.setTextColor(getResources().getColor(R.color.cell_textcolor_main_light));
			holder.bottomText2.setTextColor(getResources().getColor(R.color.cell_textcolor_main_light));
		}
	}
	
	/**
	 * Row views found by id in one inflated cell; one holder is made per getView call.
	 */
	class CellHolder
	{
		public LinearLayout container;
		public LinearLayout dragHandle;
		public ImageView dragHandleIcon;
		public CheckedTextView content;
		public LinearLayout removeButton;
		public ImageView removeIcon;
		public FrameLayout underline;
		
		CellHolder(View view)
		{
			container = (LinearLayout)view.findViewById(R.id.container_cell);
			dragHandle = (LinearLayout)view.findViewById(R.id.dslv_drag_handle);
			dragHandleIcon = (ImageView)view.findViewById(R.id.imageview_dslv_drag_handle);
			content = (CheckedTextView)view.findViewById(R.id.textview_checked_content);
			removeButton = (LinearLayout)view.findViewById(R.id.dslv_click_remove);
			removeIcon = (ImageView)view.findViewById(R.id.imageview_dslv_click_remove);
			underline = (FrameLayout)view.findViewById(R.id.underline);
		}
	}
	
	/**
	 * Looks up every header, empty-state and bottom-bar view inside the given view. Because
	 * View.findViewById also matches the view itself, containerActivityView is the passed view
	 * when it has that id.
	 */
	class ActivityViewHolder
	{
		public LinearLayout containerActivityView;
		public RelativeLayout navigationContainer;
		public ImageView navigationIcon;
		public TextView navigationTitle;
		public LinearLayout deleteAllButton;
		public ImageView deleteAllIcon;
		public WLLayoutLearnLevelListNoItems noItemsLayout;
		public FrameLayout dividerTopArea;
		public FrameLayout dividerBetweenButtons;
		public LinearLayout bottomButton1;
		public LinearLayout bottomButton2;
		public TextView bottomText1;
		public TextView bottomText2;
		
		public ActivityViewHolder(View view)
		{
			containerActivityView = (LinearLayout)view.findViewById(R.id.container_activity_view);
			navigationContainer = (RelativeLayout)view.findViewById(R.id.container_navigation);
			navigationIcon = (ImageView)view.findViewById(R.id.imageview_navigation_icon);
			navigationTitle = (TextView)view.findViewById(R.id.textview_navigation_title);
			deleteAllButton = (LinearLayout)view.findViewById(R.id.button_delete_all);
			deleteAllIcon = (ImageView)view.findViewById(R.id.imageview_button_delete_all);
			noItemsLayout = (WLLayoutLearnLevelListNoItems)view.findViewById(R.id.layout_learnlevellist_noitems);
			dividerTopArea = (FrameLayout)view.findViewById(R.id.divider_bottom_area_top);
			dividerBetweenButtons = (FrameLayout)view.findViewById(R.id.divider_bottom_between_button);
			bottomButton1 = (LinearLayout)view.findViewById(R.id.button_bottom1);
			bottomButton2 = (LinearLayout)view.findViewById(R.id.button_bottom2);
			bottomText1 = (TextView)view.findViewById(R.id.textview_button_bottom1);
			bottomText2 = (TextView)view.findViewById(R.id.textview_button_bottom2);
		}
	}
	
	/**
	 * onItemSelected gets the seq of the tapped record; onPrimaryAction fires from bottom button
	 * 1.
	 */
	public interface LearnLevelListener
	{
		void onItemSelected(int seq);
		void onPrimaryAction();
	}
}
