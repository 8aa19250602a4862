/*
 * Feeds an ExpandableListView with expense rows: each group is a map read by the keys First,
 * Second and Third, and its children are the list that expenseCollections stores under that same
 * map. getGroupView treats the last group as the reference row. Every other group gets a colored
 * bar whose width is its Second value as a share of the last group's Second value, while the last
 * row is shown bold with no bar. numberFormatter normalizes both amounts before they are parsed as
 * floats, and child rows are drawn in red with the same ViewHolder class.
 */
package lt.cyriza.manopiniginelt;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpandableListAdapterCustom extends BaseExpandableListAdapter {

    private Activity context;
    /**
     * Children are found by using the group map itself as the key, so each entry of expenses must
     * be a key here; HashMap keys hash by content, so a group map changed after insertion may no
     * longer be found.
     */
    private Map<HashMap<String, String>, List<HashMap<String, String>>> expenseCollections;
    private List<HashMap<String, String>> expenses;

    public ExpandableListAdapterCustom(Activity context, List<HashMap<String, String>> expenses,
                                       Map<HashMap<String, String>, List<HashMap<String, String>>> expenseCollections) {
        this.context = context;
        this.expenseCollections = expenseCollections;
        this.expenses = expenses;
    }


    public Object getChild(int groupPosition, int childPosition) {
        return expenseCollections.get(expenses.get(groupPosition)).get(childPosition);
    }

    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // Resolves the group map first, then indexes into its child list, so childPosition must be
        // below getChildrenCount for that group.
        final HashMap<String, String> expense = (HashMap<String, String>) getChild(groupPosition, childPosition);
        ViewHolder holder;
        LayoutInflater inflater = context.getLayoutInflater();

        // A row is inflated only when no recycled view is offered; the holder kept as its tag lets
        // recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.child_item, null);
            holder = new ViewHolder();
            holder.txtFirst = (TextView) convertView.findViewById(R.id.firstCol);
            holder.txtSecond = (TextView) convertView.findViewById(R.id.secondCol);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtFirst.setText(expense.get("First"));
        // Value and unit are joined with one space, so values 12.50 and X show as "12.50 X".
        holder.txtSecond.setText(expense.get("Second") + " " + expense.get("Third"));
        holder.txtFirst.setTextColor(Color.RED);
        holder.txtSecond.setTextColor(Color.RED);
        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return expenseCollections.get(expenses.get(groupPosition)).size();
    }

    public Object getGroup(int groupPosition) {
        return expenses.get(groupPosition);
    }

    /**
     * Twenty colors picked by groupPosition modulo the array length, so group 21 reuses index 1;
     * the sixth and the last entries are the same color.
     */
    public static final int[] COLORFUL_COLORS = new int[] {
            Color.rgb(51, 102, 204),
        	Color.rgb(220, 57, 18),
            Color.rgb(255, 153, 0),
            Color.rgb(16, 150, 24),
            Color.rgb(153, 0, 153),
            Color.rgb(59, 62, 172),
            Color.rgb(0, 153, 198),
            Color.rgb(221, 68, 119),
            Color.rgb(102, 170, 0),
            Color.rgb(184, 46, 46),
            Color.rgb(49, 99, 149),
            Color.rgb(153, 68, 153),
            Color.rgb(34, 170, 153),
            Color.rgb(170, 170, 17),
            Color.rgb(102, 51, 204),
            Color.rgb(230, 115, 0),
            Color.rgb(139, 7, 7),
            Color.rgb(50, 146, 98),
            Color.rgb(85, 116, 166),
            Color.rgb(59, 62, 172)
        };

    public int getGroupCount() {

        return expenses.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }


    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // The last group is the reference row: its Second value is the 100 percent mark for every
        // other bar.
        int lastIndexItem = getGroupCount()-1;
        ViewHolder holder;
        LayoutInflater inflater = context.getLayoutInflater();

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.group_item, null);
            holder = new ViewHolder();
            holder.percentageBackground = (FrameLayout) convertView.findViewById(R.id.percentageBackground);
            holder.txtFirst = (TextView) convertView.findViewById(R.id.firstCol);
            holder.txtSecond = (TextView) convertView.findViewById(R.id.secondCol);
            holder.item_icon = (ImageView) convertView.findViewById(R.id.item_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HashMap<String, String> currentItem = expenses.get(groupPosition);
        HashMap<String, String> lastItem = expenses.get(lastIndexItem);

        // The full screen width in pixels, less the margins, is the width of a 100 percent bar.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        FrameLayout.LayoutParams p;

        if (groupPosition != lastIndexItem) {
            //showing bar
            String expenseValue = numberFormatter(currentItem.get("Second"));
            String maxExpenseValue = numberFormatter(lastItem.get("Second"));
            float expFrValue = Float.parseFloat(expenseValue);
            float maxExpFrValue = Float.parseFloat(maxExpenseValue);
            // Truncated to an int, so 50 against 200 gives 25; at 1080 px wide and density 3 the
            // margin is 9 px and the bar is (1080 - 18) * 25 / 100 = 265 px.
            int percentage = (int) (expFrValue * 100.0F / maxExpFrValue);
            int margin = (int) (3 * context.getResources().getDisplayMetrics().density);
            p = new FrameLayout.LayoutParams((screenWidth - margin * 2) * percentage / 100, FrameLayout.LayoutParams.MATCH_PARENT);
            // Right gravity anchors the bar to the right edge, so shorter shares leave the left
            // side empty.
            p.gravity = Gravity.RIGHT;
            p.setMargins(margin, margin, margin, margin);
            holder.percentageBackground.setLayoutParams(p);
            // The cast requires the percentageBackground view's background to be a
            // GradientDrawable; setting its color keeps the drawable's shape.
            GradientDrawable background = (GradientDrawable) holder.percentageBackground.getBackground();
            background.setColor(COLORFUL_COLORS[groupPosition % COLORFUL_COLORS.length]);
            // Set Non Bold Text
            holder.txtFirst.setTypeface(null, Typeface.NORMAL);
            holder.txtSecond.setTypeface(null, Typeface.NORMAL);

        } else {
            //do not show bar
            p = new FrameLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT);
            holder.percentageBackground.setLayoutParams(p);
            //Set Bold Text
            holder.txtFirst.setTypeface(null, Typeface.BOLD);
            holder.txtSecond.setTypeface(null, Typeface.BOLD);
        }

        String strText = currentItem.get("Second");
        holder.percentageBackground.setLayoutParams(p);
        holder.txtFirst.setText(currentItem.get("First"));
        holder.txtSecond.setText(strText + " " + currentItem.get("Third"));

        return convertView;
    }

    //************** numberFormatter *************
    private String numberFormatter(String number){
        // Format decimal numbers
        DecimalFormat df = new DecimalFormat("0.00");
        // The pattern 0.00 with a forced '.' separator is used both to parse and to format, so
        // "12.5" becomes "12.50" whatever the device's decimal separator; text that does not start
        // with a number throws ParseException and becomes "0.00".
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(symbols);
        double m;

        try{
            m = df.parse(number).doubleValue();
        }
        catch(ParseException e){
            m = 0.00;
        }
        String amtStr = df.format(m);

        return amtStr;
    } // *********** END OF numberFormatter()

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Shared by group and child rows; child rows fill only the two text views.
     */
    private class ViewHolder {
        TextView txtFirst;
        TextView txtSecond;
        ImageView item_icon;
        FrameLayout percentageBackground;
    }
}
