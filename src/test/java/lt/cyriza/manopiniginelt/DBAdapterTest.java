/*
 * Tests DBAdapter against the database in Robolectric's app context, opening a fresh adapter
 * before each test and closing it after. The tests check what a new database holds, the income and
 * expense sums by date range, category and transfers, how the PIN is stored, and the upgrade of a
 * version 7 file to a single categories table. The upgrade test closes the adapter, writes the old
 * file by hand and opens the adapter again, so the upgrade runs on that open.
 */
package lt.cyriza.manopiniginelt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

    private DBAdapter db;

    @Before
    public void open() {
        db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void newDatabaseHoldsTheCurrenciesAndNoBudget() {
        // On a new database checkBudgetDB gives 1.
        assertEquals(1, db.checkBudgetDB());
        List<String> iso = new ArrayList<>();
        try (Cursor c = db.getAllCurrencies()) {
            while (c.moveToNext()) iso.add(c.getString(c.getColumnIndexOrThrow("curr_iso")));
        }
        assertTrue(iso.contains("EUR"));
        assertTrue(iso.contains("LTL"));
        assertTrue(iso.contains("DKK"));
        // Currency.getInstance throws for a code it does not know, so every stored ISO code must
        // be one the JVM knows.
        for (String code : iso) java.util.Currency.getInstance(code);
    }

    @Test
    public void sumsPerDateRangeWithAndWithoutTransfers() {
        long a = db.insertBudget("A", "0", 1, "1");
        long b = db.insertBudget("B", "0", 1, "1");
        db.insertIncome("100", "", 5, "2026-01-10", "10:00", a);
        db.insertIncome("50", "", 6, "2026-02-10", "10:00", a);
        db.insertExpense("30", "", 7, "2026-01-15", "10:00", a);
        db.insertExpense("5", "", 7, "2026-03-01", "10:00", a);
        // Transfers go in pairs with types "4" and "3", one record for each side, between budgets
        // a and b.
        db.insertTransfer("20", "", "2026-01-20", "10:00", a, b, "4");
        db.insertTransfer("20", "", "2026-01-20", "10:00", b, a, "3");
        db.insertTransfer("7", "", "2026-01-21", "10:00", b, a, "4");
        db.insertTransfer("7", "", "2026-01-21", "10:00", a, b, "3");

        int id = (int) a;
        // January income of a without transfers is only the 100; counting transfers adds the 7
        // received from b, giving 107.
        assertEquals(100, db.getIncomeSize(id, "2026-01-01", "2026-01-31", 0, false), 0.001);
        assertEquals(107, db.getIncomeSize(id, "2026-01-01", "2026-01-31", 0, true), 0.001);
        // Empty dates mean no date limit: 100 + 50 + 7 = 157; limited to category 6 only the 50 is
        // left.
        assertEquals(157, db.getIncomeSize(id, "", "", 0, true), 0.001);
        assertEquals(50, db.getIncomeSize(id, "", "", 6, true), 0.001);
        assertEquals(30, db.getExpenseSize(a, "2026-01-01", "2026-01-31", 0, false), 0.001);
        // January expense of a with transfers is 30 plus the 20 sent to b, 50; with null dates it
        // covers every month, 30 + 5 + 20 = 55.
        assertEquals(50, db.getExpenseSize(a, "2026-01-01", "2026-01-31", 0, true), 0.001);
        assertEquals(55, db.getExpenseSize(a, null, null, 0, true), 0.001);
        // b sends nothing but the 20 counted as its income, and has no expenses, so the two sums
        // add up to 20.
        assertEquals(20, db.getExpenseSize(b, "", "", 0, false) + db.getIncomeSize((int) b, "", "", 0, true), 0.001);
    }

    @Test
    public void pinIsStoredCipheredAndReadsBack() {
        // Before any PIN is set the stored value reads back as an empty string.
        assertEquals("", db.getPasswordValue());
        db.setPasswordValue("4321");
        assertEquals("4321", db.getPasswordValue());
        try (Cursor c = db.db.rawQuery("SELECT sec_value FROM security", null)) {
            c.moveToFirst();
            // The stored text is not the PIN itself and uses only Base64 characters, while
            // getPasswordValue still returns the PIN.
            assertNotEquals("4321", c.getString(0));
            assertTrue(c.getString(0).matches("[A-Za-z0-9+/=]+"));
        }
    }

    @Test
    public void version7DatabaseUpgradesToOneCategoriesTableWithItsRecordsMoved() {
        db.close();
        Context app = RuntimeEnvironment.getApplication();
        // Deleting the file first means the tables below are created in an empty database.
        app.deleteDatabase("pinigineDB");
        SQLiteDatabase old = app.openOrCreateDatabase("pinigineDB", 0, null);
        // The old schema has the current tables except categories, plus three separate tables for
        // incomes, expense groups and expenses.
        for (String create : new String[]{DBAdapter.DATABASE_CREATE, DBAdapter.TABLES_CREATE_RECORDS,
                DBAdapter.TABLES_CREATE_SETTINGS, DBAdapter.TABLES_CREATE_SECURITY, DBAdapter.TABLES_CREATE_CURRENCIES,
                "create table category_income (id integer primary key autoincrement, cat_income_name text, cat_income_visible NUMERIC, budget_id NUMERIC)",
                "create table category_exp_groups (id integer primary key autoincrement, cat_exp_group_name text, cat_exp_group_visible NUMERIC, budget_id NUMERIC)",
                "create table category_expense (id integer primary key autoincrement, cat_expense_name text, cat_expense_visible NUMERIC, budget_id NUMERIC, cat_exp_group_id NUMERIC)"}) {
            old.execSQL(create);
        }
        old.execSQL("INSERT INTO budgets (budget_name, budget_size) VALUES ('Main', 0)");
        old.execSQL("INSERT INTO category_income VALUES (1, 'Salary', 1, 1)");
        old.execSQL("INSERT INTO category_exp_groups VALUES (1, 'Food', 1, 1)");
        old.execSQL("INSERT INTO category_expense VALUES (1, 'Lunch', 1, 1, 1)");
        old.execSQL("INSERT INTO records (rec_size, rec_desc, rec_cat_id, rec_timestamp, rec_time, rec_budget1_id, rec_type) "
                + "VALUES (12.5, 'Soup', 1, '2024-03-05', '12:30', 1, 2)");
        // Marking the file as version 7 makes the next open upgrade it.
        old.setVersion(7);
        old.close();

        db.open();
        try (Cursor c = db.db.rawQuery("SELECT sub.cat_name, grp.cat_name, sub.cat_icon FROM records "
                + "JOIN categories sub ON sub.id = rec_cat_id JOIN categories grp ON grp.id = sub.cat_parent_id", null)) {
            // The record now points at "Lunch" in the merged table, its parent is "Food", and the
            // moved category gets the icon "#ffffff".
            assertTrue(c.moveToFirst());
            assertEquals("Lunch", c.getString(0));
            assertEquals("Food", c.getString(1));
            assertEquals("#ffffff", c.getString(2));
        }
    }
}
