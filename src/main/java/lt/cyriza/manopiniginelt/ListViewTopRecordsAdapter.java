/*
 * Binds each map in a list to a row of five texts, reusing recycled row views through a holder
 * kept in the view's tag. getView copies the values under "First" to "Fifth" into the row, then
 * colors the third text green when "recordType" is "1" or "3" and red when it is "2" or "4".
 */
package lt.cyriza.manopiniginelt;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewTopRecordsAdapter extends BaseAdapter {

    Activity activity;
    /**
     * Each map must hold a "recordType" value, since getView calls equals on it directly; a
     * missing text key only leaves that TextView empty.
     */
    public ArrayList<HashMap<String, String>> list;

    public ListViewTopRecordsAdapter(Activity activity,
                              ArrayList<HashMap<String, String>> list) {
        super();

        this.activity = activity;
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater inflater = activity.getLayoutInflater();


        // A row is inflated and its five TextViews looked up only when no recycled view is given;
        // later binds read the holder from the tag and skip findViewById.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.listview_toprecords_row, null);

            holder = new ViewHolder();
            // Name
            holder.txtFirst=(TextView)convertView.findViewById(R.id.FirstText);
            // Date
            holder.txtSecond=(TextView)convertView.findViewById(R.id.SecondText);
            //Value with currency
            holder.txtThird=(TextView)convertView.findViewById(R.id.ThirdText);
            // Category
            holder.txtFourth=(TextView)convertView.findViewById(R.id.FourthText);
            // Account name
            holder.txtFifth=(TextView)convertView.findViewById(R.id.FifthText);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The map is read by position on every bind, so edits to the list show once the view asks
        // for the row again.
        HashMap<String, String> map = list.get(position);
        holder.txtFirst.setText(map.get("First"));
        holder.txtSecond.setText(map.get("Second"));
        holder.txtThird.setText(map.get("Third"));
        holder.txtFourth.setText(map.get("Fourth"));
        holder.txtFifth.setText(map.get("Fifth"));


        // Codes 1 and 3 share the income color, and 2 and 4 the expense color.
        if (map.get("recordType").equals("1") || map.get("recordType").equals("3")) {
            // Income
            holder.txtThird.setTextColor(Color.parseColor("#009900"));
        }
        if (map.get("recordType").equals("2") || map.get("recordType").equals("4")) {
            // Expenses
            holder.txtThird.setTextColor(Color.RED);
        }
        // Bold is applied on every bind, for new and recycled rows alike.
        holder.txtFirst.setTypeface(null, Typeface.BOLD);
        holder.txtThird.setTypeface(null, Typeface.BOLD);

        return convertView;

    }

    private class ViewHolder{
        TextView txtFirst;
        TextView txtSecond;
        TextView txtThird;
        TextView txtFourth;
        TextView txtFifth;
    }
}
