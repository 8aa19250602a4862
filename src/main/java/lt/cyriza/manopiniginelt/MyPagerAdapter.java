/*
 * Supplies one bar chart fragment per year in dataYearArray, each built with that year plus the
 * shared transaction type and budget id as arguments, which MyBarChartFragment reads in its
 * onCreate.
 */
package lt.cyriza.manopiniginelt;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class MyPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Holds only the fragment created by the latest getItem call.
     */
    MyBarChartFragment myBarChartFragment;

    private int[] dataYearArray;
    private int transactionType;
    private int selectedBudgetID;

    public MyPagerAdapter(FragmentManager fm, int[] dataYearArray, int transactionType, int selectedBudgetID) {
        super(fm);
        this.dataYearArray = dataYearArray;
        this.transactionType = transactionType;
        this.selectedBudgetID = selectedBudgetID;
    }

    @Override
    public int getCount() {
        // One page per year; an empty array gives no pages.
        return dataYearArray.length;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        myBarChartFragment = new MyBarChartFragment();
        bundle.putInt("dataYear", dataYearArray[position]);
        bundle.putInt("transactionType", transactionType);
        bundle.putInt("selectedBudgetID", selectedBudgetID);
        myBarChartFragment.setArguments(bundle);
        return myBarChartFragment;
    }

}
