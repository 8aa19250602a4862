/*
 * Shows a list of string maps as rows with four columns. Each row puts the values under the keys
 * First to Fourth into its four text views, makes them all bold, and colours the third by
 * recordType. Rows are recycled with a ViewHolder kept in the row's tag, so the four findViewById
 * lookups run only when a row is first inflated.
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

public class ListViewAdapter extends BaseAdapter {
    /**
     * Kept by reference rather than copied, so changes to the caller's list appear after
     * notifyDataSetChanged.
     */
    public ArrayList<HashMap<String, String>> list;
    Activity activity;

    public ListViewAdapter(Activity activity, ArrayList<HashMap<String, String>> list) {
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
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater inflater = activity.getLayoutInflater();

        if (convertView == null) {

            // Inflated without a parent; the holder built next is stored in the tag for later
            // reuse.
            convertView = inflater.inflate(R.layout.listview_row, null);
            holder = new ViewHolder();

            holder.txtFirst = (TextView) convertView.findViewById(R.id.FirstText);
            holder.txtSecond = (TextView) convertView.findViewById(R.id.SecondText);
            holder.txtThird = (TextView) convertView.findViewById(R.id.ThirdText);
            holder.txtFourth = (TextView) convertView.findViewById(R.id.FourthText);


            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        HashMap<String, String> map = list.get(position);
        holder.txtFirst.setText(map.get("First"));
        holder.txtSecond.setText(map.get("Second"));
        holder.txtThird.setText(map.get("Third"));
        holder.txtFourth.setText(map.get("Fourth"));

        // recordType 1 or 3 colours the third column dark green, and 2 or 4 colours it red. Other
        // values set no colour and leave the view's current one. Every map must contain
        // recordType, since a missing key throws NullPointerException here.
        if (map.get("recordType").equals("1") || map.get("recordType").equals("3")){holder.txtThird.setTextColor(Color.parseColor("#009900"));} //dark green
        if (map.get("recordType").equals("2") || map.get("recordType").equals("4")){holder.txtThird.setTextColor(Color.RED);}

        holder.txtFirst.setTypeface(null, Typeface.BOLD);
        holder.txtSecond.setTypeface(null, Typeface.BOLD);
        holder.txtThird.setTypeface(null, Typeface.BOLD);
        holder.txtFourth.setTypeface(null, Typeface.BOLD);

        return convertView;
    }

    /**
     * Caches the four text views of one row so recycled rows skip the lookups.
     */
    private class ViewHolder {
        TextView txtFirst;
        TextView txtSecond;
        TextView txtThird;
        TextView txtFourth;

    }

}
