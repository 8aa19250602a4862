/*
 * ItemTouchHelper callback that lets the subcategory list drag rows up, down, left and right with
 * no swipe directions enabled, passing each move's source and target adapter positions to
 * SubCategoryAdapter.swap.
 */
package lt.cyriza.manopiniginelt;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SubCategoryTouchHelper extends ItemTouchHelper.SimpleCallback {

    private SubCategoryAdapter mCategoryAdapter;

    public SubCategoryTouchHelper(SubCategoryAdapter adapter) {
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, 0);
        mCategoryAdapter = adapter;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Returns true on every call, so the helper treats each move as accepted.
        mCategoryAdapter.swap(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        mCategoryAdapter.remove(viewHolder.getAdapterPosition());
    }

    @Override
    public int getMovementFlags(RecyclerView rview, RecyclerView.ViewHolder vholder) {
            // Repeats the constructor's drag flags with swipe 0, so getMovementFlags decides what
            // gestures start.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END,0);
    }
}
