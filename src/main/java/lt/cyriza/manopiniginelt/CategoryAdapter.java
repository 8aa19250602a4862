/*
 * Shows category names in a RecyclerView and forwards row taps and drag reorders to the hosting
 * context, which must implement CategoryInterface. The adapter works on the list it is given, not
 * a copy, so remove and swap change the caller's list as well. callerFlag only chooses which row
 * layout is inflated.
 */
package lt.cyriza.manopiniginelt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {


    private Context mContext;
    private ArrayList<SpinnerHandler> categories;
    private CategoryInterface listener;
    DBAdapter db;
    private int callerFlag;
    isLoggedApplication isLogged;

    public CategoryAdapter(Context context, ArrayList<SpinnerHandler> categories, int callerFlag){
        this.mContext = context;
        this.categories = categories;

        this.callerFlag = callerFlag;

        db = new DBAdapter(context);

        // The context doubles as the callback target, so a context that does not implement
        // CategoryInterface fails here at construction rather than on the first tap.
        try {
            this.listener = (CategoryInterface) context;
        } catch (ClassCastException e){
            throw new ClassCastException("Activity must implement CategoryInterface.");
        }
    }

    @Override
    public CategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View v;
        // A callerFlag of 1 picks listview_managecat_row2; every other value picks
        // listview_managecat_row.
        if(callerFlag == 1){
            v = LayoutInflater.from(mContext).inflate(R.layout.listview_managecat_row2,parent,false);
        }else{
            v = LayoutInflater.from(mContext).inflate(R.layout.listview_managecat_row,parent,false);
        }
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CategoryAdapter.ViewHolder holder, int position){
        holder.bindCategory(this.categories.get(position));
    }

    @Override
    public int getItemCount(){return this.categories.size();}


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public final TextView categoryTextView;

        public ViewHolder(View view){
            super(view);
            itemView.setOnClickListener(this);
            categoryTextView = view.findViewById(R.id.firstMCol);

        }

        public void bindCategory(SpinnerHandler category){
            categoryTextView.setText(category.getName());
        }

        @Override
        public void onClick(View view) {
            // The holder's current position, so rows stay correct after moves and removals; a row
            // that is being removed has none and ignores the tap.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            SpinnerHandler s = categories.get(getAdapterPosition());
            int id = s.getId();

            try{
                listener.openCategory(id);
            } catch (ClassCastException e){}

        }
    }

    /**
     * pos must be a valid index of the list; notifyItemRemoved lets the RecyclerView animate only
     * that row instead of rebinding all of them.
     */
    public void remove(int pos){
        categories.remove(pos);
        notifyItemRemoved(pos);
    }

    /**
     * Swaps two adjacent rows during a drag and saves every row's index as its position, so rows
     * that still hold their id as position keep their place too.
     */
    public void swap(int firstPos, int secondPos) {
        Collections.swap(categories, firstPos, secondPos);
        notifyItemMoved(firstPos, secondPos);

        // Each swap step of a drag makes one updateCategoryPosition call per row, so the number of
        // calls grows with the list length.
        for (int i = 0; i < categories.size(); i++) {
            listener.updateCategoryPosition(categories.get(i).getId(), i);
        }
    }
}
