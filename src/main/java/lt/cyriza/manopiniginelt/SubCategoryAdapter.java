/*
 * Backs a RecyclerView of subcategory rows built from SpinnerHandler items and shows each item's
 * name. The hosting context must implement CategoryInterface: the constructor casts it, a row
 * click passes the item's id to openCategory, and swap reports every item's new index through
 * updateCategoryPosition. remove and swap change the list that was passed in, which the adapter
 * keeps by reference rather than copying, and they notify the RecyclerView so it animates the
 * change.
 */
package lt.cyriza.manopiniginelt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.ViewHolder> {
    
    private ArrayList<SpinnerHandler> categories;
    private Context mContext;
    isLoggedApplication isLogged;
    private CategoryInterface listener;
    DBAdapter db;
    
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        
        public final TextView categoryTextView;
        
        public ViewHolder(View view) {
            super(view);
            // The whole row is the click target, and onClick below handles the tap.
            itemView.setOnClickListener(this);
            
            categoryTextView = (TextView) view.findViewById(R.id.firstMCol);
        }
        
        public void bindCategory(SpinnerHandler category) {
            categoryTextView.setText(category.getName());
        }
        
        @Override
        public void onClick(View v) {
            // getAdapterPosition is NO_POSITION while a removal is still animating; such a tap is
            // ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // The position is read at click time, so after removals or swaps it still points to
            // the item now shown in that row.
            int categoryId = categories.get(getAdapterPosition()).getId();
            try {
                SubCategoryAdapter.this.listener.openCategory(categoryId);
            } catch (ClassCastException ignored) {
            }
        }
    }
    
    public SubCategoryAdapter(Context context, ArrayList<SpinnerHandler> categories) {
        mContext = context;
        this.categories = categories;
        db = new DBAdapter(context);
        try {
            // A context that does not implement CategoryInterface fails here with a clearer
            // message, before any row can be clicked.
            this.listener = (CategoryInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    "Activity must implement CategoryInterface.");
        }
    }
    
    @NonNull
    @Override
    public SubCategoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View subcategoryView = inflater.inflate(R.layout.listview_managesubcat_row, parent, false);
        return new ViewHolder(subcategoryView);
    }
    
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindCategory(categories.get(position));
    }
    
    @Override
    public int getItemCount() {
        return categories.size();
    }
    
    public void remove(int position) {
        categories.remove(position);
        // notifyItemRemoved is called after the list changes, so the item count and the remaining
        // positions stay in step.
        notifyItemRemoved(position);
    }
    
    /**
     * Ids are read after the swap, so every item's index is saved, also for rows that still hold
     * their id as position; a drag that moves two positions at once passes through several
     * adjacent swaps.
     */
    public void swap(int firstPosition, int secondPosition) {
    
        Collections.swap(categories, firstPosition, secondPosition);
        notifyItemMoved(firstPosition, secondPosition);
    
        // For ids 7, 8 and 9, swapping positions 1 and 2 gives 7, 9, 8 and then sends (7,0), (9,1)
        // and (8,2).
        for (int i = 0; i < categories.size(); i++) {
            listener.updateCategoryPosition(categories.get(i).getId(), i);
        }
    }
}
