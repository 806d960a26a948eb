package com.ngcommon.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.mobeta.android.dslv.DragSortListView;

/**
 * Adapter that puts a DataSource's rows in a DragSortListView and installs itself on that list.
 * In edit mode each row's drag handle (dragId) and remove button (removeId) are shown: dragging a
 * row by its handle calls onDrop(from, to), where to is the index the row should take, and the
 * remove button calls onRemove(position). Outside edit mode both are hidden and a row click calls
 * onItemClick. The data source owns the data: it moves or removes the entries itself and then
 * calls notifyDataSetChanged().
 */
public class DragSortCellAdapter extends BaseAdapter {

    /**
     * The rows and what happens to them. Positions are indexes in the list.
     */
    public interface DataSource {
        int getCount();
        Object getItem(int position);
        long getItemId(int position);
        View getView(int position, View convertView, ViewGroup parent);
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
        void onDrop(int from, int to);
        void onRemove(int position);
    }

    private final DragSortListView listView;
    private final int dragId;
    private final int removeId;
    private final DataSource dataSource;
    private boolean editMode;

    private final View.OnClickListener removeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Asked at click time, so a row drawn before an earlier removal still reports its
            // current index.
            int position = listView.getPositionForView(view);
            if (editMode && position != AdapterView.INVALID_POSITION) {
                dataSource.onRemove(position);
            }
        }
    };

    /**
     * The activity is not needed by this adapter; it is taken for the callers' form. The list
     * gets this adapter, the drag handle id, a drop listener and an item click listener.
     */
    public DragSortCellAdapter(Activity activity, DragSortListView listView, int dragId, int removeId,
            DataSource dataSource) {
        this.listView = listView;
        this.dragId = dragId;
        this.removeId = removeId;
        this.dataSource = dataSource;

        listView.setDragHandleId(dragId);
        listView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                if (editMode) {
                    DragSortCellAdapter.this.dataSource.onDrop(from, to);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!editMode) {
                    DragSortCellAdapter.this.dataSource.onItemClick(parent, view, position, id);
                }
            }
        });
        listView.setAdapter(this);
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Switches edit mode and redraws the rows, so the handles and remove buttons show or hide at
     * once.
     */
    public void setEditMode(boolean editMode) {
        if (this.editMode != editMode) {
            this.editMode = editMode;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return dataSource.getCount();
    }

    @Override
    public Object getItem(int position) {
        return dataSource.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return dataSource.getItemId(position);
    }

    /**
     * The data source builds the row; the handle and remove button are then shown or hidden for
     * the edit mode, and the remove button is wired to onRemove.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = dataSource.getView(position, convertView, parent);
        int visibility = editMode ? View.VISIBLE : View.GONE;
        View handle = row.findViewById(dragId);
        if (handle != null) {
            handle.setVisibility(visibility);
        }
        View remove = row.findViewById(removeId);
        if (remove != null) {
            remove.setVisibility(visibility);
            remove.setOnClickListener(removeClick);
        }
        return row;
    }
}
