/*
 * Lists accounts in a RecyclerView, one row per SpinnerHandler showing its name, and turns a tap
 * on a row into a call to openAccount with that account's id. The context given to the constructor
 * also serves as the click listener, so it must implement AccountInterface. Rows read the shared
 * accounts list by position, both when bound and when clicked.
 */
package lt.cyriza.manopiniginelt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AccountAdapter extends RecyclerView.Adapter< AccountAdapter.ViewHolder > {

    isLoggedApplication isLogged;
    private ArrayList<SpinnerHandler> accounts;
    private Context mContext;
    DBAdapter db;
    private AccountInterface listener;

    // 1 – Save the context and accounts on the constructor
    public AccountAdapter(Context context, ArrayList<SpinnerHandler> items) {
        mContext = context;
        accounts = items;
        db = new DBAdapter(context);

        // Casting here makes a host that lacks the interface fail when the adapter is built, not
        // on the first tap.
        try {
            listener = (AccountInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement AccountInterface.");
        }
    }

    // 2 – Inflate the layout
    @Override
    public AccountAdapter.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        // Passing the parent gives the row its layout params, while false leaves attaching the row
        // to RecyclerView.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.listview_managecat_row2, parent, false));
    }

    // 3 – Bind ViewHolder with every account
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SpinnerHandler account = accounts.get(position);
        holder.bindCategory(account);
    }

    // 4 – How many elements
    @Override
    public int getItemCount() {
        return accounts.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public final TextView categoryTextView;

        public ViewHolder(View view) {
            super(view);
            // The whole row reacts to taps, not only its text.
            itemView.setOnClickListener(this);
            categoryTextView = (TextView) view.findViewById(R.id.firstMCol);
        }

        public void bindCategory(SpinnerHandler account) {
            categoryTextView.setText(account.getName());
        }

        @Override
        public void onClick(View v) {
            // The adapter position maps the tapped row back to its list entry, and that entry's id
            // is what the host receives.
            int id = accounts.get(getAdapterPosition()).getId();
            try {
                listener.openAccount(id);
            } catch(ClassCastException e) {}
        }
    }
}
