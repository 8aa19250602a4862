/*
 * Adapts a list of string maps to two-column rows for a ListView. Each map fills one row: the
 * first text view from the FIRST_COLUMN key and the second from SECOND_COLUMN. Recycled row views
 * keep their text views in a ViewHolder tag, so each row is inflated only once.
 */
package lt.cyriza.manopiniginelt;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows one summary row per map: the label under First and the amount under Second.
 */
public class ListViewMainAdapter extends BaseAdapter {
    /**
     * The caller's list is kept by reference, not copied, so a change to it shows once the adapter
     * is notified.
     */
    public ArrayList<HashMap<String, String>> list;
    Activity activity;

    public ListViewMainAdapter(Activity activity, ArrayList<HashMap<String, String>> list) {
        super();
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater inflater = activity.getLayoutInflater();

        // A fresh row is inflated only when no recycled view is offered; the holder is stored as
        // its tag for later reuse.
        if (convertView == null) {

            // Inflated with a null parent, so layout parameters from the row's root are not
            // applied against the list.
            convertView = inflater.inflate(R.layout.listview_row, null);
            holder = new ViewHolder();

            holder.txtFirst = (TextView) convertView.findViewById(R.id.FirstText);
            holder.txtSecond = (TextView) convertView.findViewById(R.id.SecondText);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        HashMap<String, String> map = list.get(position);
        holder.txtFirst.setText(map.get(Constant.FIRST_COLUMN));
        holder.txtSecond.setText(map.get(Constant.SECOND_COLUMN));

        // Bold is set on every bind, not just on inflate, so reused rows look the same as new
        // ones.
        holder.txtFirst.setTypeface(null, Typeface.BOLD);
        holder.txtSecond.setTypeface(null, Typeface.BOLD);

        return convertView;
    }

    /**
     * Holds a row's two text views so binding skips findViewById on reused rows.
     */
    private class ViewHolder {
        TextView txtFirst;
        TextView txtSecond;
    }

}
