// Stand-in for the outside drag-and-drop grid library: a GridView with an edit mode in which a held cell follows the finger and swaps places with the cell it is dropped over.
package com.z28j.dynamicgrid;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

public class DynamicGridView extends GridView {

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragMoved(int oldPosition, int newPosition);
    }

    public interface DropListener {
        void onDrop();
    }

    public interface EditModeChangeListener {
        void onEditModeChanged(boolean inEditMode);
    }

    private OnDragListener dragListener;
    private DropListener dropListener;
    private EditModeChangeListener editModeChangeListener;
    private boolean editMode = false;
    private long mobileId = -1;
    private BitmapDrawable hover;
    private Rect hoverBounds;
    private float lastX, lastY;

    private final DataSetObserver columnObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateColumns();
        }
    };

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDragListener(OnDragListener listener) {
        this.dragListener = listener;
    }

    public void setOnDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    public void setOnEditModeChangeListener(EditModeChangeListener listener) {
        this.editModeChangeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (getAdapter() != null) {
            getAdapter().unregisterDataSetObserver(columnObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(columnObserver);
        }
        updateColumns();
    }

    private DragSortListener getDragSortListener() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof DragSortListener ? (DragSortListener) adapter : null;
    }

    private void updateColumns() {
        DragSortListener listener = getDragSortListener();
        if (listener != null && listener.getColumnCount() > 0 && listener.getColumnCount() != getNumColumns()) {
            setNumColumns(listener.getColumnCount());
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Enters edit mode and picks up the cell at position (if it can be dragged) until the finger is lifted.
     */
    public void startEditMode(int position) {
        if (!editMode) {
            editMode = true;
            if (editModeChangeListener != null) {
                editModeChangeListener.onEditModeChanged(true);
            }
        }
        DragSortListener listener = getDragSortListener();
        View cell = getChildAt(position - getFirstVisiblePosition());
        if (listener == null || cell == null || !listener.canDrag(position)) {
            return;
        }
        mobileId = getAdapter().getItemId(position);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(cell.getWidth(), 1), Math.max(cell.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(bitmap));
        hover = new BitmapDrawable(getResources(), bitmap);
        hoverBounds = new Rect(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom());
        hover.setBounds(hoverBounds);
        cell.setVisibility(View.INVISIBLE);
        // The held cell follows the finger in any direction: no parent (the home pager) takes the move.
        getParent().requestDisallowInterceptTouchEvent(true);
        if (dragListener != null) {
            dragListener.onDragStarted(position);
        }
        invalidate();
    }

    public void stopEditMode() {
        endDrag();
        if (editMode) {
            editMode = false;
            if (editModeChangeListener != null) {
                editModeChangeListener.onEditModeChanged(false);
            }
        }
    }

    private boolean isDragging() {
        return hover != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDragging()) {
                    hoverBounds.offset((int) (event.getX() - lastX), (int) (event.getY() - lastY));
                    hover.setBounds(hoverBounds);
                    lastX = event.getX();
                    lastY = event.getY();
                    swapUnderHover();
                    invalidate();
                    return true;
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging()) {
                    endDrag();
                    if (dropListener != null) {
                        dropListener.onDrop();
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /** The cell whose centre is within half a cell of the held cell's centre takes its place. */
    private void swapUnderHover() {
        DragSortListener listener = getDragSortListener();
        int from = positionOf(mobileId);
        if (listener == null || from < 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getFirstVisiblePosition() + i;
            if (position == from) {
                continue;
            }
            float dx = Math.abs((child.getLeft() + child.getRight()) / 2f - hoverBounds.exactCenterX());
            float dy = Math.abs((child.getTop() + child.getBottom()) / 2f - hoverBounds.exactCenterY());
            if (dx < DynamicGridUtils.getHalfWidth(child) && dy < DynamicGridUtils.getHalfHeight(child)
                    && listener.canDrag(position)) {
                listener.moveItem(from, position);
                if (dragListener != null) {
                    dragListener.onDragMoved(from, position);
                }
                return;
            }
        }
    }

    private int positionOf(long id) {
        ListAdapter adapter = getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) == id) {
                return i;
            }
        }
        return -1;
    }

    private void endDrag() {
        hover = null;
        mobileId = -1;
        showCells();
        invalidate();
    }

    /** While a cell is held its place in the grid stays empty; every other cell shows. */
    private void showCells() {
        for (int i = 0; i < getChildCount(); i++) {
            long id = getAdapter().getItemId(getFirstVisiblePosition() + i);
            getChildAt(i).setVisibility(isDragging() && id == mobileId ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (isDragging()) {
            showCells();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hover != null) {
            hover.draw(canvas);
        }
    }
}
