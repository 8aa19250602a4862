/*
 * Fills the inherited create form with one stored budget, chosen by the id in the launching
 * intent. It then turns the form's save into an update and adds a confirmed delete. Fields are
 * read from a single cursor in onCreate and closed straight away. updateBudget and the delete
 * dialog both end in backToList, which starts the budget list again.
 */
package lt.cyriza.manopiniginelt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

/**
 * Screen that a budget row opens: the create form filled with the budget's name, opening amount,
 * currency and rate. Save updates the budget; delete removes it with its records and categories.
 */
public class EditBudgetActivity extends CreateBudgetActivity {
	/**
	 * Parsed once in onCreate from the string extra; every later database call targets this id.
	 */
	int budgetId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The id arrives as a string, so a missing or non-numeric extra fails here with
		// NumberFormatException before any view is filled.
		budgetId = Integer.parseInt(getIntent().getStringExtra(BudgetManagerActivity.EXTRA_MESSAGE1));
		Cursor c = null;
		try {
			// Columns used: 0 is the opening amount, 1 the name, 2 the currency id and 3 the rate.
			c = db.getBudgetSize(budgetId);
			((EditText) findViewById(R.id.editCB1)).setText(c.getString(1));
			((EditText) findViewById(R.id.editCB2)).setText(Double.toString(c.getDouble(0)));
			((EditText) findViewById(R.id.editCB4)).setText(Double.toString(c.getDouble(3)));
			Spinner spinner = (Spinner) findViewById(R.id.spinnerCreateCurrency);
			@SuppressWarnings("unchecked")
			ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner.getAdapter();
			// The currency id becomes its tag, and the spinner position is found by matching that
			// text in the adapter.
			spinner.setSelection(adapter.getPosition(db.getCurrencyTag(c.getInt(2))));
		} finally {
			// Closed in finally so the cursor is released even if a view or column lookup throws.
			if (c != null) c.close();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_bar_menu_save_delete, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.itemSaveIcon: updateBudget(); return true;
		case R.id.itemDeleteIcon: deleteBudgetItem(); return true;
		default: return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set after super.onResume so this title is the last one applied on every resume.
		getSupportActionBar().setTitle(R.string.text_editBudget);
	}

	/**
	 * Checks and rounds the form as saveBudget does, then stores it over the budget.
	 */
	public void updateBudget() {
		String name = ((EditText) findViewById(R.id.editCB1)).getText().toString();
		String balance = ((EditText) findViewById(R.id.editCB2)).getText().toString();
		String rate = ((EditText) findViewById(R.id.editCB4)).getText().toString();
		// The spinner position is turned into a currency id by the database, not used as an id
		// itself.
		int currencyID = db.getCurrencyID(((Spinner) findViewById(R.id.spinnerCreateCurrency)).getSelectedItemPosition());
		// A name of only spaces counts as empty; the method returns before anything is stored.
		if (name.trim().equals("")) {
			Toast.makeText(getBaseContext(), R.string.text_accountEmptyNameError, Toast.LENGTH_LONG).show();
			return;
		}
		double balanceD;
		double rateD;
		try {
			balanceD = Double.parseDouble(balance);
		} catch (NumberFormatException nfe) {
			// An amount that does not parse, such as an empty field, is stored as 0.0.
			balanceD = 0.0;
		}
		try {
			rateD = Double.parseDouble(rate);
		} catch (NumberFormatException nfe) {
			// A rate that does not parse falls back to 1.0.
			rateD = 1.0;
		}
		// The default currency always keeps rate 1.0, and a zero or negative rate is also reset to
		// 1.0.
		if (db.getDefaultCurrency() == currencyID || rateD <= 0) {rateD = 1.0;}
		// Both values are rounded to two decimals, for example 3.14159 becomes 314.159, which
		// rounds to 314, giving 3.14.
		db.updateBudget(budgetId, name, Double.toString(Math.round(balanceD * 100D) / 100D), currencyID,
				Double.toString(Math.round(rateD * 100D) / 100D));
		Toast.makeText(getBaseContext(), R.string.text_budgetUpdated, Toast.LENGTH_SHORT).show();
		backToList();
	}

	private void deleteBudgetItem() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.text_budgetDeleteQuestion);
		builder.setPositiveButton(R.string.text_catDeleteQuestionYes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Records and categories of the budget are removed first, then the budget row
				// itself.
				db.deleteAllRecords(budgetId);
				db.deleteAllCategories(budgetId);
				db.deleteBudget(budgetId);
				Toast.makeText(getBaseContext(), R.string.text_budgetDeleted, Toast.LENGTH_SHORT).show();
				backToList();
			}
		});
		builder.setNegativeButton(R.string.text_catDeleteQuestionNo, null);
		AlertDialog alert = builder.create();
		alert.show();
		// Applied after show(), so a tap outside the dialog dismisses it without deleting.
		alert.setCanceledOnTouchOutside(true);
	}

	/**
	 * Both a save and a confirmed delete end here by starting the list activity with return_flag
	 * 1, rather than by finishing this one.
	 */
	private void backToList() {
		isLogged.setAppStatus(true);
		Intent back = new Intent(this, BudgetManagerActivity.class);
		back.putExtra("return_flag", 1);
		startActivity(back);
	}
}
