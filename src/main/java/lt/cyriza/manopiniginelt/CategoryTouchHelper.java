/*
 * Drag callback for the category list: each drag step passes the current adapter positions of the
 * dragged and target rows to CategoryAdapter.swap and reports the move as done. getMovementFlags
 * returns the same drag flags as the constructor, with swipe flags of 0.
 */
package lt.cyriza.manopiniginelt;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CategoryTouchHelper extends ItemTouchHelper.SimpleCallback {
    private CategoryAdapter mCategoryAdapter;

    public CategoryTouchHelper(CategoryAdapter adapter) {
        // Drag up, down, left and right; swipe directions are 0.
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, 0);
        mCategoryAdapter = adapter;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the move happened. Positions are read at each call
        // because earlier swaps change them.
        mCategoryAdapter.swap(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }


    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mCategoryAdapter.remove(viewHolder.getAdapterPosition());
    }


    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, 0); //drag up, down, left and right
    }
}
