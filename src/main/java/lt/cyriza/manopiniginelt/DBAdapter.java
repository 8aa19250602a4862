/*
 * Stores the data of a budgeting app (budgets, income and expense records, transfers between
 * budgets, categories, currencies, settings and a password value) in one SQLite database, with a
 * class of column and table names, SQL constants and query methods. The inner DatabaseHelper
 * creates the schema on first open and migrates older versions step by step, loading currencies
 * from an XML resource. Callers must call open() before any other method, because every query goes
 * through the db field it sets, and each returned Cursor belongs to the caller to close. Settings
 * live as name/value rows and are upserted by a query-then-insert-or-update pattern.
 */
package lt.cyriza.manopiniginelt;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DBAdapter {

	/**
	 * The budgets, categories, settings, security and currencies tables all name their key column
	 * "id", so KEY_ROWID, KEY_CAT_ID and the other id keys are interchangeable in where clauses.
	 */
	static final String KEY_ROWID = "id";
	static final String KEY_NAME = "budget_name";
	static final String KEY_SIZE = "budget_size";
	
	static final String KEY_CAT_NAME = "cat_name";
	static final String KEY_CAT_VISIBLE = "cat_visible";
	static final String KEY_CAT_ID = "id";
	static final String KEY_CAT_BUDGETID = "cat_budget_id";
	static final String KEY_CAT_TYPE = "cat_type";
	static final String KEY_CAT_PARENT = "cat_parent_id";
	static final String KEY_CAT_ORDER = "cat_order";
	static final String KEY_CAT_ICON = "cat_icon";
	
	/**
	 * Records table columns; rec_type holds 1 for income, 2 for expense, and 3 or 4 for the two
	 * sides of a transfer, as the sum and list queries below read it.
	 */
	static final String KEY_REC_ID = "rec_id";
	static final String KEY_REC_SIZE = "rec_size";
	static final String KEY_REC_DESC = "rec_desc";
	static final String KEY_REC_CAT_ID = "rec_cat_id";
	static final String KEY_REC_TIMESTAMP = "rec_timestamp";
	static final String KEY_REC_TIME = "rec_time";
	/**
	 * rec_budget1_id is the budget every query filters on; rec_budget2_id holds the other budget
	 * of a transfer and stays empty for income and expense.
	 */
	static final String KEY_REC_1_BUDGETID = "rec_budget1_id";
	static final String KEY_REC_2_BUDGETID = "rec_budget2_id";
	static final String KEY_REC_TYPE = "rec_type";
	/**
	 * Points a transfer row at its paired row; every insert sets it to 0 and updateTransferID
	 * fills it later.
	 */
	static final String KEY_REC_REL= "rec_related_id";
	
	static final String KEY_SETTINGS_ID = "id";
	static final String KEY_CONFIG_NAME = "config_name";
	static final String KEY_CONFIG_VALUE = "config_value";
	
	static final String KEY_SECURITY_ID = "id";
	static final String KEY_SEC_NAME = "sec_name";
	static final String KEY_SEC_VALUE = "sec_value";
	
	static final String KEY_CURRENCY_ID = "id";
	static final String KEY_CURRENCY_NAME = "curr_name";
	static final String KEY_CURRENCY_ISO = "curr_iso";
	
	/**
	 * Column on budgets, not settings, holding the id of a currencies row.
	 */
	static final String KEY_CURRENCY = "budget_curr_id";
	
	static final String KEY_RATE ="curr_rate";
	
	static final String TAG = "DBAdapter";

	static final String DATABASE_NAME = "pinigineDB";
	
	static final String DATABASE_TABLE_BUDGETS = "budgets";
	static final String DATABASE_TABLE_CATEGORIES = "categories";
	static final String DATABASE_TABLE_RECORDS = "records";
	static final String DATABASE_TABLE_SETTINGS = "settings";
	static final String DATABASE_TABLE_SECURITY = "security";
	static final String DATABASE_TABLE_CURRENCIES = "currencies";		
	
	/**
	 * Raising this number makes onUpgrade run with the old number, so a new version needs a new
	 * case at the end of its switch.
	 */
	static final int DATABASE_VERSION = 9;
	
	/**
	 * Migration for version 1 databases, which still had separate income and expense tables;
	 * existing rows get the time '00:00'.
	 */
	static final String ALTER_INCOME_TABLE = "ALTER TABLE income ADD COLUMN income_time TEXT not null DEFAULT '00:00'";
	static final String ALTER_EXPENSE_TABLE = "ALTER TABLE expense ADD COLUMN expense_time TEXT not null DEFAULT '00:00'";
	
	static final String ALTER_BUDGETS_TABLE = "ALTER TABLE budgets ADD COLUMN budget_curr_id NUMERIC not null DEFAULT 0";
	
	static final String ALTER_BUDGETS_TABLE2 = "ALTER TABLE budgets ADD COLUMN curr_rate NUMERIC not null DEFAULT 1";
	
	/**
	 * Points every budget at the first currencies row whose ISO code is LTL; a subquery with no
	 * match yields NULL.
	 */
	static final String UPDATE_BUDGETS_TABLE = "UPDATE budgets SET budget_curr_id = (SELECT ID FROM currencies WHERE curr_iso = 'LTL' limit 1)";
	
	/**
	 * DEFAULT_CURRENCY is inserted as 0 and then rewritten by UPDATE_DEFAULT_CURRENCY, so the row
	 * exists even before a currency id is known.
	 */
	static final String INSERT_DEFAULT_CURRENCY = "INSERT INTO settings (config_name,config_value) VALUES ('DEFAULT_CURRENCY',0)";
	static final String UPDATE_DEFAULT_CURRENCY = "UPDATE settings SET config_value = (SELECT ID FROM currencies WHERE curr_iso = 'LTL' limit 1) WHERE config_name = 'DEFAULT_CURRENCY'";
	
	/**
	 * These four resets clear the stored date range and put the two date filter settings back to 0
	 * and 6; getDateVariant falls back to the same 6.
	 */
	static final String UPDATE_DEFAULT_DATE_FROM = "UPDATE settings SET config_value = '' WHERE config_name = 'DEFAULT_DATE_FROM'";
	static final String UPDATE_DEFAULT_DATE_TO = "UPDATE settings SET config_value = '' WHERE config_name = 'DEFAULT_DATE_TO'";
	
	static final String UPDATE_DATE_SET_VAR = "UPDATE settings SET config_value = '0' WHERE config_name = 'DATE_SET_VAR'";
	
	static final String UPDATE_DATE_FILTER_VAR = "UPDATE settings SET config_value = '6' WHERE config_name = 'DATE_FILTER_VAR'";
	
	static final String INSERT_DEFAULT_LOCALE = "INSERT INTO settings (config_name,config_value) VALUES ('DEFAULT_LOCALE',1)";
	
	static final String INSERT_INIT_SETTINGS = "INSERT INTO settings (config_name,config_value) VALUES ('INIT_SETTINGS',1)";
	
	/**
	 * Moves each old income row into records with type 1, an empty second budget and related id 0;
	 * COPY_EXPENSE does the same with type 2, so the old tables can then be dropped.
	 */
	static final String COPY_INCOME = 
			"INSERT INTO records(rec_size,rec_desc,rec_cat_id,rec_timestamp,rec_time,rec_budget1_id,rec_budget2_id,rec_type,rec_related_id)" +
			"SELECT income_size,income_desc,cat_income_id,income_timestamp,income_time,budget_id,'','1','0' FROM income";	
	static final String COPY_EXPENSE = 
			"INSERT INTO records(rec_size,rec_desc,rec_cat_id,rec_timestamp,rec_time,rec_budget1_id,rec_budget2_id,rec_type,rec_related_id)" +
			"SELECT expense_size,expense_desc,cat_expense_id,expense_timestamp,expense_time,budget_id,'','2','0' FROM expense";
	static final String DELETE_INCOME = "DROP TABLE income";
	static final String DELETE_EXPENSE = "DROP TABLE expense";

	/**
	 * Each copy keeps the old row id in both cat_parent_id and cat_order; the parent column serves
	 * as a temporary link back to the old table until the updates below rewrite it.
	 */
	static final String COPY_INCOME_CATEGORIES = 
			"INSERT INTO categories (cat_name,cat_visible,cat_budget_id,cat_type,cat_parent_id, cat_order) " +
			"SELECT cat_income_name,cat_income_visible,budget_id,'1',id,id FROM category_income";	
	static final String COPY_EXPENSE_CATEGORIES = 
			"INSERT INTO categories (cat_name,cat_visible,cat_budget_id,cat_type,cat_parent_id, cat_order) " +
			"SELECT cat_exp_group_name,cat_exp_group_visible,budget_id,'2',id,id FROM category_exp_groups";	
	/**
	 * Old expense subcategories become type 3 and old expense groups type 2, giving the two-level
	 * tree that getExpenseSubCats reads.
	 */
	static final String COPY_EXPENSE_SUBCATEGORIES = 
			"INSERT INTO categories (cat_name,cat_visible,cat_budget_id,cat_type,cat_parent_id, cat_order) " +
			"SELECT cat_expense_name,cat_expense_visible,budget_id,'3',id,id FROM category_expense";		
	
	/**
	 * Remaps a record's old category id to the new categories id by matching the old id kept in
	 * cat_parent_id; this must run before the parent ids are rewritten.
	 */
	static final String UDPATE_INCOME_RECORDS = "UPDATE records SET rec_cat_id = (SELECT id FROM categories WHERE cat_type = 1 AND cat_parent_id = rec_cat_id) WHERE rec_type = 1";
	static final String UDPATE_EXPENSE_RECORDS = "UPDATE records SET rec_cat_id = (SELECT id FROM categories WHERE cat_type = 3 AND cat_parent_id = rec_cat_id) WHERE rec_type = 2";
	/**
	 * Replaces a subcategory's temporary parent (its own old id) with the old id of its group,
	 * read from the old category_expense table.
	 */
	static final String UDPATE_CATEGORIES1 = "UPDATE categories SET cat_parent_id = (SELECT cat_exp_group_id FROM category_expense WHERE id = cat_parent_id) WHERE cat_type = 3";
	/**
	 * Turns that old group id into the new group id by finding the type 2 row whose cat_parent_id
	 * still holds the old group id; UPDATE_CATEGORIES3 must run after this, as it erases that
	 * link.
	 */
	static final String UDPATE_CATEGORIES2 = 
			"UPDATE categories SET cat_parent_id = (SELECT old.id FROM categories old WHERE old.cat_parent_id = categories.cat_parent_id AND old.cat_type = 2) WHERE categories.cat_type = 3";
	/**
	 * Top-level categories end with parent 0, which getCategoryParentID also returns when nothing
	 * is found.
	 */
	static final String UPDATE_CATEGORIES3 = "UPDATE categories SET cat_parent_id = 0 WHERE cat_type = 1 OR cat_type = 2";
	
	static final String UPDATE_CATEGORIES4 = "ALTER TABLE categories ADD COLUMN cat_icon TEXT not null DEFAULT '#ffffff'";
	
	
	static final String DELETE_INCOME_CATEGORIES = "DROP table category_income";
	static final String DELETE_EXPENSE_CATEGORIES = "DROP table category_expense";
	static final String DELETE_EXPENSE_SUBCATEGORIES = "DROP table category_exp_groups";

	/**
	 * The NOT EXISTS guard makes this insert add DKK only when a matching row is absent, so
	 * running it twice leaves one row.
	 */
	static final String INSERT_ADDITIONAL_CURRENCIES1 = 
					"INSERT INTO currencies(curr_name,curr_iso) \n"+
					"SELECT 'Danish Krone', 'DKK' \n"+
					"WHERE NOT EXISTS(SELECT 1 FROM currencies WHERE curr_name Like 'Danish Krone' AND curr_iso = 'DKK');";


	
	
	/**
	 * The create statements give the current version 9 schema, so a fresh database skips every
	 * migration; IF NOT EXISTS lets onUpgrade reuse them on tables that may already exist.
	 */
	static final String DATABASE_CREATE =
		"create table IF NOT EXISTS budgets (id integer primary key autoincrement, budget_name text not null, budget_size NUMERIC not null, budget_curr_id NUMERIC not null DEFAULT 0, curr_rate NUMERIC not null DEFAULT 1);";
			
	static final String TABLES_CREATE_RECORDS=
		"create table IF NOT EXISTS records (rec_id integer primary key autoincrement, rec_size NUMERIC not null, rec_desc text, rec_cat_id NUMERIC not null,rec_timestamp text not null, rec_time text not null, rec_budget1_id NUMERIC not null, rec_budget2_id NUMERIC, rec_type NUMERIC not null, rec_related_id integer not null DEFAULT 0);";
	
	static final String TABLES_CREATE_CATEGORIES=
		"create table IF NOT EXISTS categories (id integer primary key autoincrement, cat_name text not null, cat_visible NUMERIC not null, cat_budget_id NUMERIC not null, cat_type NUMERIC not null, cat_parent_id integer not null DEFAULT 0, cat_order NUMERIC not null DEFAULT 0, cat_icon text not null DEFAULT '#ffffff');";
		
	static final String TABLES_CREATE_SETTINGS=
		"create table IF NOT EXISTS settings (id integer primary key autoincrement, config_name text not null, config_value NUMERIC not null);";		
	
	static final String TABLES_CREATE_SECURITY=
		"create table IF NOT EXISTS security (id integer primary key autoincrement, sec_name text not null, sec_value text not null);";
			
	
	static final String TABLES_CREATE_CURRENCIES=
		"create table IF NOT EXISTS currencies (id integer primary key autoincrement, curr_name text not null, curr_iso text not null);";	
	
	
	
	/**
	 * The Context also reaches DatabaseHelper, which uses it to read the currencies XML resource.
	 */
	final Context context;
	
	/**
	 * db stays null until open() runs; every query method below dereferences it.
	 */
	DatabaseHelper DBHelper; 
	SQLiteDatabase db;
	
	public DBAdapter(Context ctx) 
	{
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}
	
	/**
	 * Opens the database file named DATABASE_NAME at DATABASE_VERSION; SQLiteOpenHelper calls
	 * onCreate for a new file and onUpgrade when the stored version is lower.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper 
	{
		private Context mContext;
		DatabaseHelper(Context context) 
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mContext = context;
		}

		/**
		 * Builds all six tables and fills currencies; an SQLException is printed and swallowed, so
		 * the helper still reports the database as created.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			try {
				db.execSQL(DATABASE_CREATE);
				db.execSQL(TABLES_CREATE_RECORDS);
				db.execSQL(TABLES_CREATE_CATEGORIES);	
				db.execSQL(TABLES_CREATE_SETTINGS);
				db.execSQL(TABLES_CREATE_SECURITY);
				db.execSQL(TABLES_CREATE_CURRENCIES);				
				insertCurrencies(db);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Migrates by starting at the case for the stored version and running every later case.
		 * Example: a version 5 database runs cases 5 to 9, moving income and expense into records,
		 * adding DKK, rebuilding categories, and skipping the case 8 column add because oldVersion
		 * is 5.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// each step falls through to the next, so all later migrations run too
			switch (oldVersion) {
	        case 1:
				db.execSQL(ALTER_INCOME_TABLE);
				db.execSQL(ALTER_EXPENSE_TABLE);			
	        // The security table appeared in version 3; creating it here lets later settings and
	        // password calls find it.
	        case 2:     	
	           	db.execSQL(TABLES_CREATE_SECURITY);
	        // Order matters: currencies must exist and be filled before the budgets update and the
	        // DEFAULT_CURRENCY update look up the LTL row.
	        case 3:
	        	db.execSQL(TABLES_CREATE_CURRENCIES);	        	
	        	insertCurrencies(db);
	        	db.execSQL(ALTER_BUDGETS_TABLE);
	        	db.execSQL(UPDATE_BUDGETS_TABLE);
	        	db.execSQL(INSERT_DEFAULT_CURRENCY);
	        	db.execSQL(UPDATE_DEFAULT_CURRENCY);
	        	db.execSQL(INSERT_DEFAULT_LOCALE);
	        	db.execSQL(INSERT_INIT_SETTINGS);
	        case 4:
	        	db.execSQL(UPDATE_DEFAULT_DATE_FROM);
	        	db.execSQL(UPDATE_DEFAULT_DATE_TO);
	        	db.execSQL(UPDATE_DATE_SET_VAR);
	        	db.execSQL(UPDATE_DATE_FILTER_VAR);
	        // Creates records, copies both old tables into it and drops them; the curr_rate column
	        // added here defaults to 1.
	        case 5:	        	
	           	db.execSQL(TABLES_CREATE_RECORDS);
	           	db.execSQL(COPY_INCOME);
	           	db.execSQL(COPY_EXPENSE);
	           	db.execSQL(DELETE_INCOME);
	           	db.execSQL(DELETE_EXPENSE);
	           	db.execSQL(ALTER_BUDGETS_TABLE2);
	        case 6:
	           	db.execSQL(INSERT_ADDITIONAL_CURRENCIES1);
	        // Builds the new categories table from the three old category tables, then remaps
	        // record categories, then fixes parent links, and only then drops the old tables the
	        // updates read from.
	        case 7:
	           	db.execSQL(TABLES_CREATE_CATEGORIES);
	        	db.execSQL(COPY_INCOME_CATEGORIES);
	        	db.execSQL(COPY_EXPENSE_CATEGORIES);
	        	db.execSQL(COPY_EXPENSE_SUBCATEGORIES);        	
	        	db.execSQL(UDPATE_INCOME_RECORDS);
	        	db.execSQL(UDPATE_EXPENSE_RECORDS);
	        	db.execSQL(UDPATE_CATEGORIES1);
	        	db.execSQL(UDPATE_CATEGORIES2);
	        	db.execSQL(UPDATE_CATEGORIES3);
	        	db.execSQL(DELETE_INCOME_CATEGORIES);
	        	db.execSQL(DELETE_EXPENSE_CATEGORIES);
	        	db.execSQL(DELETE_EXPENSE_SUBCATEGORIES);
	        case 8:
	           	// Categories created in case 7 already hold cat_icon; only a version 8 table lacks it.
	           	if (oldVersion == 8) db.execSQL(UPDATE_CATEGORIES4);
	        // Version 9 is current, so there is nothing to run.
	        case 9:     	

	        }			
		}
		
		
		/**
		 * Reads R.xml.currencies and inserts one currencies row per "record" element. Each record
		 * must hold a name element followed by an ISO element: next() moves onto the first child,
		 * nextText() reads its text, and the second next()/nextText() pair reads the ISO code. One
		 * ContentValues is reused, both keys being overwritten each time; rows with an empty name
		 * or ISO are not inserted. Parse and IO errors are logged, and the parser is closed in
		 * every case.
		 */
		public void insertCurrencies(SQLiteDatabase db){
			ContentValues initialValues = new ContentValues();
				XmlResourceParser curr = mContext.getResources().getXml(R.xml.currencies); 
			    try {	        
			        int eventType = curr .getEventType();
			          
			        while (eventType != XmlPullParser.END_DOCUMENT){		            
			           switch (eventType){	
			           case XmlPullParser.START_TAG:		                 
			        	   if (curr.getName().equals("record")){		               
			        		   curr.next();					               
			        		   String Name = curr.nextText();
			        		   curr.next();					               
			        		   String Iso = curr.nextText();
			        		   initialValues.put(KEY_CURRENCY_NAME, Name);
			        		   initialValues.put(KEY_CURRENCY_ISO, Iso);
			        		   // Example: a record with name "Danish Krone" and ISO "DKK" is
			        		   // inserted, while one with an empty ISO text is passed over.
			        		   if(!Name.isEmpty() && !Iso.isEmpty()){
			        		   db.insert(DATABASE_TABLE_CURRENCIES, null, initialValues);
			        		   }			               
			        	   } 
			           break;    
			           }    
			           // Advances after every event, including the record's own children, so the
			           // loop keeps scanning until END_DOCUMENT.
			           eventType = curr.next();	            
			        }	               
			    } catch (XmlPullParserException e) {
			        Log.e(TAG, e.getMessage(), e);	          
			    } catch (IOException e) {
			        Log.e(TAG, e.getMessage(), e);
			    } finally {
			        curr.close();
			    }   
		}
			
	}
	
	
	//---opens the database---
	public DBAdapter open() throws SQLException 
	{
		// May run onCreate or onUpgrade first; the same db then serves every later call until
		// close().
		db = DBHelper.getWritableDatabase();
		return this;
	}

	//---closes the database---    
	public void close() 
	{
		// Closes the helper's database; the db field still holds the closed handle, so open() must
		// be called again before further queries.
		DBHelper.close();
	}	
	

	// returns 1 when no budget exists yet, 0 otherwise
	public int checkBudgetDB(){
		// Counts budget rows; the count query always returns one row, so moveToFirst puts the
		// cursor on it.
		int true_false = 0;
		String count = "SELECT count(*) FROM budgets";
        Cursor mcursor = db.rawQuery(count, null);
        int icount;
        try
        {       
           if(mcursor != null) 
           {
              mcursor.moveToFirst();        
           }
           icount = mcursor.getInt(0);	           
           if(icount == 0){
        	   true_false = 1;
           }
        }finally {
            if (mcursor != null) mcursor.close();        	
        }
        return true_false;
	}

	/**
	 * The method returns true only when a budget with that id exists.
	 */
	public boolean checkBudgetID(int rowId){
		// Binds the id as an argument and looks only for presence of a row, closing the cursor
		// before returning.
		boolean flag = false;
		Cursor c = db.query(DATABASE_TABLE_BUDGETS, new String[] { KEY_ROWID }, KEY_ROWID + " = ? ", new String[] { String.valueOf(rowId) }, null, null, null, null);
		if (c.moveToFirst()){
			flag = true;
		}
		c.close();
		return flag;
	}
	
	
	//---insert a budget into the database---
	public long insertBudget(String name, String size, int currency_id, String curr_rate) 
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_SIZE, size);
		initialValues.put(KEY_CURRENCY, currency_id);
		initialValues.put(KEY_RATE, curr_rate);
		return db.insert(DATABASE_TABLE_BUDGETS, null, initialValues);
	}
	
	//---deletes a particular budget---
	public boolean deleteBudget(long rowId) 
	{
		// True when at least one row was removed; records and categories of the budget are left to
		// deleteAllRecords and deleteAllCategories.
		return db.delete(DATABASE_TABLE_BUDGETS, KEY_ROWID + 
				"=" + rowId, null) > 0;
	}
	
	public boolean deleteItem(int rec_id)
	{
		// Removes a single record by rec_id; the paired row of a transfer, reached through
		// rec_related_id, is not touched here.
		return db.delete(DATABASE_TABLE_RECORDS, KEY_REC_ID + "=" + rec_id, null) > 0;	
	}
	
	/**
	 * Removes every record in the category, across all budgets, since no budget filter is applied.
	 */
	public boolean deleteRecordsByCategory(int cat_id)
	{
		return db.delete(DATABASE_TABLE_RECORDS, KEY_REC_CAT_ID + "=" + cat_id, null) > 0;
	}
	
	public boolean deleteAllIncomeItems(int budget_id){
		return db.delete(DATABASE_TABLE_RECORDS, KEY_REC_CAT_ID + "=" + budget_id + " AND " + KEY_REC_TYPE + " = 1",null) > 0;
	}
	
	/**
	 * Matches only rec_budget1_id, so transfer rows that name this budget as their second budget
	 * stay in place.
	 */
	public boolean deleteAllRecords(int budget_id){
		return db.delete(DATABASE_TABLE_RECORDS, KEY_REC_1_BUDGETID + "=" + budget_id, null) > 0;
	}
	
	public boolean deleteAllExpenseItems(int budget_id){
		return db.delete(DATABASE_TABLE_RECORDS, KEY_REC_CAT_ID + "=" + budget_id + " AND " + KEY_REC_TYPE + " = 2",null) > 0;
	}
	
	/**
	 * Removes one category row; its records and any subcategories pointing at it as parent remain.
	 */
	public boolean deleteCategory(int rowId){
		return db.delete(DATABASE_TABLE_CATEGORIES, KEY_CAT_ID + "=" + rowId, null) > 0;
	}
	
	public boolean deleteAllCategories(int id){
		return db.delete(DATABASE_TABLE_CATEGORIES,KEY_CAT_BUDGETID + "=" + id,null) > 0;
	}
	
	//---retrieves all the budgets---
	public Cursor getAllBudgets() 
	{
		// The cursor has no rate column; getBudgetSize and getBudgetRate read it.
		return db.query(DATABASE_TABLE_BUDGETS, new String[] {
		KEY_ROWID,
		KEY_NAME,
		KEY_SIZE,
		KEY_CURRENCY},
		null, 
		null, 
		null, 
		null, 
		null);
	}
	
	//---retrieves a particular budget---
	public Cursor getBudget(long rowId) throws SQLException 
	{
		// Uses a distinct query and moves to the first row before returning, so the caller can
		// read columns at once; with no match the cursor is empty and reads would fail.
		Cursor mCursor =
		db.query(true, DATABASE_TABLE_BUDGETS, new String[] {
		KEY_ROWID,
		KEY_NAME,
		KEY_SIZE
		}, 
		KEY_ROWID + "=" + rowId, 
		null,
		null, 
		null, 
		null, 
		null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * position is not an id. It returns the id of the budget at that zero-based offset in
	 * id order: offset 0 gives the smallest id. An offset past the end returns 0.
	 */
	public int getBudgetIdAt(int position) throws SQLException {
	    // Stays 0 when the offset passes the last budget or the query throws.
	    int budget = 0;
	    Cursor mcursor = null;
	    try {
	    	String token = String.valueOf(position);
	    	String []tokens = {token};
	        mcursor = db.rawQuery("SELECT "+KEY_ROWID+" FROM "+DATABASE_TABLE_BUDGETS+" ORDER BY "+KEY_ROWID+" LIMIT 1 OFFSET ?",tokens);            
	        if (mcursor != null && mcursor.getCount() > 0) {
	          mcursor.moveToFirst();
	          budget = mcursor.getInt(0);
	        }
	    } catch (SQLException mSQLException) {
	        Log.e(TAG, "SQL query, position = " + position, mSQLException);
	    }
	    finally {
	        if (mcursor != null) mcursor.close();
	    }
	    return budget;
	}
	
	public String getBudgetName(int id) throws SQLException {
	    // Returns an empty string when no budget has that id or the query fails.
	    String name = "";
	    Cursor mcursor = null;
	    try {
	    	String token = String.valueOf(id);
	    	String []tokens = {token};
	        mcursor = db.rawQuery("SELECT "+KEY_NAME+
	        		" FROM "+DATABASE_TABLE_BUDGETS+
	        		" WHERE "+KEY_ROWID+"=?",tokens);            
	        if (mcursor != null && mcursor.getCount() > 0) {
	          mcursor.moveToFirst();
	          name = mcursor.getString(0);
	        }
	    } catch (SQLException mSQLException) {
	        Log.e(TAG, "SQL query", mSQLException);
	    }
	    finally {
	        if (mcursor != null) mcursor.close();
	    }
	    return name;
	}
	
	//---updates a budget---
	public boolean updateBudget(long rowId, String name, 
			String size, int currency, String rate) 
	{
		ContentValues args = new ContentValues();
		args.put(KEY_NAME, name);
		args.put(KEY_SIZE, size);
		args.put(KEY_CURRENCY, currency);
		args.put(KEY_RATE, rate);
		return db.update(DATABASE_TABLE_BUDGETS, args, 
				KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	public Cursor getAllCurrencies() 
	{
		// Sorted by ISO code ascending, the same order getCurrencyID uses, so a list position from
		// this cursor maps back to a currency id.
		return db.query(DATABASE_TABLE_CURRENCIES, new String[] {
		KEY_CURRENCY_ID,
		KEY_CURRENCY_NAME,
		KEY_CURRENCY_ISO},
		null, 
		null, 
		null, 
		null, 
		KEY_CURRENCY_ISO+" ASC");
	}
	
	
	
	/*-------------------------------------------------------------*//*-------------------------------------------------------------*//*-------------------------------------------------------------*/
	/*----------------------Category section--------------------------------------------*/
	
	public boolean updateCategoryPosition(long rowId, long order)
	{
		ContentValues args = new ContentValues();
		args.put(KEY_CAT_ORDER,order);
		return db.update(DATABASE_TABLE_CATEGORIES, args, KEY_ROWID + "=" + rowId, null) > 0;	
	}
	
	/**
	 * Renames a category and moves it under parentId; passing 0 makes it top-level, as the
	 * migration sets for income and group categories.
	 */
	public boolean updateCategory(int rowId, String name, long parentId)
	{
		ContentValues args = new ContentValues();
		args.put(KEY_CAT_NAME, name);
		args.put(KEY_CAT_PARENT, parentId);
		return db.update(DATABASE_TABLE_CATEGORIES, args, KEY_ROWID + "=" + rowId, null) > 0;		
	}
	
	/**
	 * New categories start visible (1); type follows the migration's scheme of 1 income, 2 expense
	 * group and 3 expense subcategory.
	 */
	public long insertCategory(String name, long budgetId, int type, long parentId, int order, String icon)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CAT_NAME, name);
		initialValues.put(KEY_CAT_VISIBLE, 1);
		initialValues.put(KEY_CAT_BUDGETID, budgetId);
		initialValues.put(KEY_CAT_TYPE, type);
		initialValues.put(KEY_CAT_PARENT, parentId);
		initialValues.put(KEY_CAT_ORDER, order);
		initialValues.put(KEY_CAT_ICON, icon);
		return db.insert(DATABASE_TABLE_CATEGORIES, null, initialValues);	
	}

	/**
	 * Writes an income row (type 1) for budgetId with no second budget and related id 0; returns
	 * the row id or -1.
	 */
	public long insertIncome(String size, String desc, int cat_id, String timest, String time, long budgetId){
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_REC_SIZE, size);
		initialValues.put(KEY_REC_DESC, desc);
		initialValues.put(KEY_REC_CAT_ID, cat_id);
		initialValues.put(KEY_REC_TIMESTAMP, timest);
		initialValues.put(KEY_REC_TIME, time);
		initialValues.put(KEY_REC_1_BUDGETID, budgetId);
		initialValues.put(KEY_REC_2_BUDGETID, "");
		initialValues.put(KEY_REC_TYPE, "1");
		initialValues.put(KEY_REC_REL,"0");
		return db.insert(DATABASE_TABLE_RECORDS, null, initialValues);
	}
	
	/**
	 * Changes amount, text, category and date/time of the record with this id; type and budget
	 * stay as they were.
	 */
	public boolean updateIncome(int id, String size, String desc, int cat_id, String timest, String time){
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_REC_SIZE, size);
		initialValues.put(KEY_REC_DESC, desc);
		initialValues.put(KEY_REC_CAT_ID, cat_id);
		initialValues.put(KEY_REC_TIMESTAMP, timest);
		initialValues.put(KEY_REC_TIME, time);
		return db.update(DATABASE_TABLE_RECORDS, initialValues, KEY_REC_ID + "=" + id, null) > 0;
	}

	/**
	 * Same as insertIncome but with type 2, which the expense queries select.
	 */
	public long insertExpense(String size, String desc, int cat_id, String timest, String time, long budgetId){
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_REC_SIZE, size);
		initialValues.put(KEY_REC_DESC, desc);
		initialValues.put(KEY_REC_CAT_ID, cat_id);
		initialValues.put(KEY_REC_TIMESTAMP, timest);
		initialValues.put(KEY_REC_TIME, time);
		initialValues.put(KEY_REC_1_BUDGETID, budgetId);
		initialValues.put(KEY_REC_2_BUDGETID, "");
		initialValues.put(KEY_REC_TYPE, "2");
		initialValues.put(KEY_REC_REL,"0");
		return db.insert(DATABASE_TABLE_RECORDS, null, initialValues);
	}
	
	/**
	 * Same field set as updateIncome; the budget and type columns are not changed.
	 */
	public boolean updateExpense(int id, String size, String desc, int cat_id, String timest, String time){
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_REC_SIZE, size);
		initialValues.put(KEY_REC_DESC, desc);
		initialValues.put(KEY_REC_CAT_ID, cat_id);
		initialValues.put(KEY_REC_TIMESTAMP, timest);
		initialValues.put(KEY_REC_TIME, time);
		return db.update(DATABASE_TABLE_RECORDS, initialValues, KEY_REC_ID + "=" + id, null) > 0;
	}
	

	
	/**
	 * Category is 0 and rec_related_id starts at 0; the type is taken from the caller, and the sum
	 * queries treat type 3 as incoming and type 4 as outgoing for rec_budget1_id.
	 */
	public long insertTransfer(String size, String desc, String timest, String time, long budget1Id, long budget2Id, String type){
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_REC_SIZE, size);
		initialValues.put(KEY_REC_DESC, desc);
		initialValues.put(KEY_REC_CAT_ID, "0");
		initialValues.put(KEY_REC_TIMESTAMP, timest);
		initialValues.put(KEY_REC_TIME, time);
		initialValues.put(KEY_REC_1_BUDGETID, budget1Id);
		initialValues.put(KEY_REC_2_BUDGETID, budget2Id);
		initialValues.put(KEY_REC_TYPE, type);
		initialValues.put(KEY_REC_REL,"0");
		return db.insert(DATABASE_TABLE_RECORDS, null, initialValues);
	}
	
	/**
	 * Links a transfer row to its pair by setting rec_related_id; getTransferRelatedID reads it
	 * back.
	 */
	public boolean updateTransferID(long id, long relatedID){
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_REC_REL, relatedID);
		return db.update(DATABASE_TABLE_RECORDS, initialValues, KEY_REC_ID + "=" + id, null) > 0;
	}	
	
	/**
	 * Rewrites both budgets, amount, text and date/time; type and related id are left as they
	 * were.
	 */
	public boolean updateTransfer(int id, int rec_budget1_id, int rec_budget2_id, String size, String desc, String timest, String time){
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_REC_SIZE, size);
		initialValues.put(KEY_REC_DESC, desc);
		initialValues.put(KEY_REC_1_BUDGETID, rec_budget1_id);
		initialValues.put(KEY_REC_2_BUDGETID, rec_budget2_id);
		initialValues.put(KEY_REC_TIMESTAMP, timest);
		initialValues.put(KEY_REC_TIME, time);
		return db.update(DATABASE_TABLE_RECORDS, initialValues, KEY_REC_ID + "=" + id, null) > 0;
	}
	
	
	/**
	 * Returns id and name of the budget's categories of one type, in cat_order order.
	 */
	public Cursor getCategories(int budget_id, int type)
	{
		return db.query(DATABASE_TABLE_CATEGORIES, new String[] {KEY_CAT_ID, KEY_CAT_NAME}, 
				KEY_CAT_BUDGETID+"="+budget_id +
				" AND "+
				KEY_CAT_TYPE+"="+ type, null, null, null, KEY_CAT_ORDER + " ASC ");			
	}
	
	/**
	 * Returns 0 when no category has this id, a value no category type uses.
	 */
	public int getCategoryType(int cat_id){
		int type = 0;
		Cursor mcursor = null;
	    try {
	    	String token = String.valueOf(cat_id);
	    	String []tokens = {token};
	        mcursor = db.rawQuery("SELECT "+KEY_CAT_TYPE+
	        		" FROM "+DATABASE_TABLE_CATEGORIES+
	        		" WHERE "+KEY_CAT_ID+" = ? "+
	        		"LIMIT 1",tokens);            
	        if (mcursor != null && mcursor.getCount() > 0) {
	          mcursor.moveToFirst();
	          type = mcursor.getInt(0);
	        }
	    }
	    finally {
	        if (mcursor != null) mcursor.close();
	    }
		return type;
	}
	
	/**
	 * Empty string when the id is not found.
	 */
	public String getCategoryName(int cat_id){
	    String name = "";
	    Cursor mcursor = null;
	    try {
	    	String token = String.valueOf(cat_id);
	    	String []tokens = {token};
	        mcursor = db.rawQuery("SELECT "+KEY_CAT_NAME+
	        		" FROM "+DATABASE_TABLE_CATEGORIES+
	        		" WHERE "+KEY_CAT_ID+" = ? "+
	        		"LIMIT 1",tokens);            
	        if (mcursor != null && mcursor.getCount() > 0) {
	          mcursor.moveToFirst();
	          name = mcursor.getString(0);
	        }
	    }
	    finally {
	        if (mcursor != null) mcursor.close();
	    }
	    return name;
	}
	
	/**
	 * Returns 0 both for a top-level category and for an unknown id.
	 */
	public int getCategoryParentID (int cat_id){
		int cat_parentID = 0;
		Cursor mcursor = null;
	    try {
	    	String token = String.valueOf(cat_id);
	    	String []tokens = {token};
	        mcursor = db.rawQuery("SELECT "+KEY_CAT_PARENT+
	        		" FROM "+DATABASE_TABLE_CATEGORIES+
	        		" WHERE "+KEY_CAT_ID+" = ?",tokens);            
	        if (mcursor != null && mcursor.getCount() > 0) {
	          mcursor.moveToFirst();
	          cat_parentID = mcursor.getInt(0);
	        }
	    }
	    finally {
	        if (mcursor != null) mcursor.close();
	    }
		return cat_parentID;
	}
	
	/**
	 * Lists children of the given category by parent id only, without a budget or type filter, in
	 * cat_order order.
	 */
	public Cursor getExpenseSubCats(int cat_id)
	{
		return db.query(DATABASE_TABLE_CATEGORIES, new String[] {KEY_CAT_ID, KEY_CAT_NAME}, 
				KEY_CAT_PARENT+"="+ cat_id, null, null, null, KEY_CAT_ORDER + " ASC ");			
	}
	
	/**
	 * Cursor with size, name, currency id and rate, already on its first row; the caller closes
	 * it.
	 */
	public Cursor getBudgetSize(int rowId) throws SQLException {
		Cursor mCursor =
				db.query(true, DATABASE_TABLE_BUDGETS, new String[] {
				KEY_SIZE,
				KEY_NAME,
				KEY_CURRENCY,
				KEY_RATE}, 
				KEY_ROWID + "=" + rowId, 
				null,
				null, 
				null, 
				null, 
				null);
				if (mCursor != null) {
				mCursor.moveToFirst();
				}
				return mCursor;
	}
	
	/**
	 * Sums income amounts for a budget, choosing one of four queries: with or without the date
	 * range (both bounds non-empty), and all categories (cat_id 0) or one category. Only the
	 * all-categories queries honour transfer, which adds type 3 rows. BETWEEN compares timestamps
	 * as text and includes both bounds. Example: type 1 rows of 10 and 20 and a type 3 row of 5
	 * give 30 without transfer and 35 with it.
	 */
	public double getIncomeSize(int budgetID, String date_from, String date_to, int cat_id, boolean transfer){
		double size = 0.00;
		String token1 = String.valueOf(budgetID);
		String token2 = String.valueOf(cat_id);
		Cursor mcursor = null; 
		try{
			if(date_from !=null && !date_from.isEmpty() && date_to !=null && !date_to.isEmpty()){
				if(cat_id == 0){
					String []tokens = {token1,date_from,date_to};
					if(transfer){
						mcursor = db.rawQuery("SELECT SUM("+KEY_REC_SIZE+") "+
								"FROM "+DATABASE_TABLE_RECORDS+" "+
								"WHERE "+KEY_REC_1_BUDGETID+"=? "+" "+
								"AND ("+KEY_REC_TYPE+"=1 OR "+KEY_REC_TYPE+"=3) "+"AND "+KEY_REC_TIMESTAMP+" BETWEEN ? AND ?",tokens);
					}else{
						mcursor = db.rawQuery("SELECT SUM("+KEY_REC_SIZE+") "+
								"FROM "+DATABASE_TABLE_RECORDS+" "+
								"WHERE "+KEY_REC_1_BUDGETID+"=? "+" "+
								"AND "+KEY_REC_TYPE+"=1 "+"AND "+KEY_REC_TIMESTAMP+" BETWEEN ? AND ?",tokens);						
					}
					// SUM over no matching rows yields a NULL, which getDouble reads as 0, so an
					// empty budget returns 0.
					if (mcursor != null && mcursor.getCount() > 0) {
						mcursor.moveToFirst();
						size = mcursor.getDouble(0);
					}
				}else{
					// When a category is given, the transfer flag is ignored and only type 1 rows
					// of that category count.
					String []tokens = {token1,token2,date_from,date_to};
					mcursor = db.rawQuery("SELECT SUM("+KEY_REC_SIZE+") "+
							"FROM "+DATABASE_TABLE_RECORDS+" "+
							"WHERE "+KEY_REC_1_BUDGETID+"=? "+"AND "+KEY_REC_CAT_ID+"=? "+" "+
							"AND "+KEY_REC_TYPE+"=1 "+"AND "+KEY_REC_TIMESTAMP+" BETWEEN ? AND ?",tokens);
					if (mcursor != null && mcursor.getCount() > 0) {
						mcursor.moveToFirst();
						size = mcursor.getDouble(0);
					}
			 	}
			}else{
				if(cat_id == 0){
				String []tokens = {token1};
					if(transfer){
						mcursor = db.rawQuery("SELECT SUM("+KEY_REC_SIZE+") "+
								"FROM "+DATABASE_TABLE_RECORDS+" "+
								"WHERE "+KEY_REC_1_BUDGETID+"=? "+" "+
								"AND ("+KEY_REC_TYPE+"=1 OR "+KEY_REC_TYPE+"=3)",tokens);
					}else{
						mcursor = db.rawQuery("SELECT SUM("+KEY_REC_SIZE+") "+
								"FROM "+DATABASE_TABLE_RECORDS+" "+
								"WHERE "+KEY_REC_1_BUDGETID+"=? "+" "+
								"AND "+KEY_REC_TYPE+"=1",tokens);							
					}
					if (mcursor != null && mcursor.getCount() > 0) {
						mcursor.moveToFirst();
						size = mcursor.getDouble(0);
					}
				}else{
					String []tokens = {token1,token2};
					mcursor = db.rawQuery("SELECT SUM("+KEY_REC_SIZE+") "+
							"FROM "+DATABASE_TABLE_RECORDS+" "+
							"WHERE "+KEY_REC_1_BUDGETID+"=? "+"AND "+KEY_REC_CAT_ID+"=? "+" "+
							"AND "+KEY_REC_TYPE+"=1",tokens);
					if (mcursor != null && mcursor.getCount() > 0) {
						mcursor.moveToFirst();
						size = mcursor.getDouble(0);
					}
				}
			}
		}finally {
		        if (mcursor != null) mcursor.close();
		}
	    return size;
	}
	
	/**
	 * Sums only type 3 rows of the budget, with the optional inclusive date range; 0 when none
	 * match.
	 */
	public double getTransferIncomeSize(long budgetID, String date_from, String date_to){
		double size = 0.00;
		String token1 = String.valueOf(budgetID);
		Cursor mcursor = null; 
		try{
			if(date_from !=null && !date_from.isEmpty() && date_to !=null && !date_to.isEmpty()){
					String []tokens = {token1,date_from,date_to};
					mcursor = db.rawQuery("SELECT SUM("+KEY_REC_SIZE+") "+
								"FROM "+DATABASE_TABLE_RECORDS+" "+
								"WHERE "+KEY_REC_1_BUDGETID+"=? "+" "+
								"AND "+KEY_REC_TYPE+"=3 "+"AND "+KEY_REC_TIMESTAMP+" BETWEEN ? AND ?",tokens);
					if (mcursor != null && mcursor.getCount() > 0) {
						mcursor.moveToFirst();
						size = mcursor.getDouble(0);
					}
			}else{
				String []tokens = {token1};
				mcursor = db.rawQuery("SELECT SUM("+KEY_REC_SIZE+") "+
								"FROM "+DATABASE_TABLE_RECORDS+" "+
								"WHERE "+KEY_REC_1_BUDGETID+"=? "+" "+
								"AND "+KEY_REC_TYPE+"=3",tokens);
						if (mcursor != null && mcursor.getCount() > 0) {
							mcursor.moveToFirst();
							size = mcursor.getDouble(0);
						}
			}
		}finally {
			if (mcursor != null) mcursor.close();
		}
	    return size;
	}	
	
	/**
	 * Expense counterpart of getIncomeSize: type 2 rows, plus type 4 rows when transfer is set and
	 * cat_id is 0. The transfer query names the budget twice, once per OR branch, so its argument
	 * array repeats token1; tokens2 serves the query with a single placeholder.
	 */
	public double getExpenseSize(long budgetID, String date_from, String date_to, int cat_id, boolean transfer){
		double size = 0.00;
		String token1 = String.valueOf(budgetID);
		String token2 = String.valueOf(cat_id);
		Cursor mcursor = null; 
		try{
			if(date_from !=null && !date_from.isEmpty() && date_to !=null && !date_to.isEmpty()){
				if(cat_id == 0){
					// Argument order must follow the placeholders: budget, budget, from, to for
					// the transfer query and budget, from, to for the other.
					String []tokens = {token1,token1,date_from,date_to};
					String []tokens2 = {token1,date_from,date_to};
					if(transfer){
						mcursor = db.rawQuery("SELECT SUM("+KEY_REC_SIZE+") "+
								"FROM "+DATABASE_TABLE_RECORDS+" "+
								"WHERE (("+KEY_REC_1_BUDGETID+"=? "+" "+
								"AND "+KEY_REC_TYPE+"=2)"+"OR"+"("+KEY_REC_1_BUDGETID+"=? "+" "+
								"AND "+KEY_REC_TYPE+"=4)) "+"AND "+KEY_REC_TIMESTAMP+" BETWEEN ? AND ?",tokens);
					}else{
						mcursor = db.rawQuery("SELECT SUM("+KEY_REC_SIZE+") "+
								"FROM "+DATABASE_TABLE_RECORDS+" "+
								"WHERE ("+KEY_REC_1_BUDGETID+"=? "+" "+
								"AND "+KEY_REC_TYPE+"=2) "+"AND "+KEY_REC_TIMESTAMP+" BETWEEN ? AND ?",tokens2);	
						
					}
					if (mcursor != null && mcursor.getCount() > 0) {
						mcursor.moveToFirst();
						size = mcursor.getDouble(0);
					}
				}else{
					// A given category limits the sum to type 2 rows of that category, whatever
					// transfer says.
					String []tokens = {token1,token2,date_from,date_to};
					mcursor = db.rawQuery("SELECT SUM("+KEY_REC_SIZE+") "+
							"FROM "+DATABASE_TABLE_RECORDS+" "+
							"WHERE "+KEY_REC_1_BUDGETID+"=? "+" "+
							"AND "+KEY_REC_TYPE+"=2 "+"AND "+KEY_REC_CAT_ID+"=? "+" "+
							"AND "+KEY_REC_TIMESTAMP+" BETWEEN ? AND ?",tokens);
					if (mcursor != null && mcursor.getCount() > 0) {
						mcursor.moveToFirst();
						size = mcursor.getDouble(0);
					}
			 	}
			}else{
				if(cat_id == 0){
					String []tokens = {token1,token1};
					String []tokens2 = {token1};
					if(transfer){
						mcursor = db.rawQuery("SELECT SUM("+KEY_REC_SIZE+") "+
								"FROM "+DATABASE_TABLE_RECORDS+" "+
								"WHERE ("+KEY_REC_1_BUDGETID+"=? "+" "+
								"AND "+KEY_REC_TYPE+"=2)"+"OR"+"("+KEY_REC_1_BUDGETID+"=? "+" "+
								"AND "+KEY_REC_TYPE+"=4)",tokens);
					}else{
						mcursor = db.rawQuery("SELECT SUM("+KEY_REC_SIZE+") "+
								"FROM "+DATABASE_TABLE_RECORDS+" "+
								"WHERE ("+KEY_REC_1_BUDGETID+"=? "+" "+
								"AND "+KEY_REC_TYPE+"=2)",tokens2);
						
					}
					if (mcursor != null && mcursor.getCount() > 0) {
						mcursor.moveToFirst();
						size = mcursor.getDouble(0);
					}
				}else{
					String []tokens = {token1,token2};
					mcursor = db.rawQuery("SELECT SUM("+KEY_REC_SIZE+") "+
							"FROM "+DATABASE_TABLE_RECORDS+" "+
							"WHERE "+KEY_REC_1_BUDGETID+"=? "+
							"AND "+KEY_REC_CAT_ID+"=? "+" "+
							"AND "+KEY_REC_TYPE+"=2",tokens);
					if (mcursor != null && mcursor.getCount() > 0) {
						mcursor.moveToFirst();
						size = mcursor.getDouble(0);
					}
				}
			}
		}finally {
	        if (mcursor != null) mcursor.close();
		}
	    return size;
	}
	
	/**
	 * Sums only type 4 rows of the budget, with the optional inclusive date range; 0 when none
	 * match.
	 */
	public double getTransferExpenseSize(long budgetID, String date_from, String date_to){
		double size = 0.00;
		String token1 = String.valueOf(budgetID);
		Cursor mcursor = null; 
		try{
			if(date_from !=null && !date_from.isEmpty() && date_to !=null && !date_to.isEmpty()){
					String []tokens = {token1,date_from,date_to};
					mcursor = db.rawQuery("SELECT SUM("+KEY_REC_SIZE+") "+
							"FROM "+DATABASE_TABLE_RECORDS+" "+
							"WHERE "+KEY_REC_1_BUDGETID+"=? "+" "+
							"AND "+KEY_REC_TYPE+"=4"+" "+
							"AND "+KEY_REC_TIMESTAMP+" BETWEEN ? AND ?",tokens);	
				if (mcursor != null && mcursor.getCount() > 0) {
					mcursor.moveToFirst();
					size = mcursor.getDouble(0);
					}
			}else{
				String []tokens = {token1};
				mcursor = db.rawQuery("SELECT SUM("+KEY_REC_SIZE+") "+
							"FROM "+DATABASE_TABLE_RECORDS+" "+
							"WHERE "+KEY_REC_1_BUDGETID+"=? "+
							"AND "+KEY_REC_TYPE+"=4",tokens);
					if (mcursor != null && mcursor.getCount() > 0) {
						mcursor.moveToFirst();
						size = mcursor.getDouble(0);
					}
				}
		}finally {
	        if (mcursor != null) mcursor.close();
		}
	    return size;
	}
	
	
	/**
	 * Returns at most five rows, newest first by timestamp then time; budgetID 0 takes records of
	 * every budget instead of filtering.
	 */
	public Cursor getTopRecords(int budgetID)
	{
		if(budgetID == 0){
			return db.query(DATABASE_TABLE_RECORDS, new String[] {
					KEY_REC_ID, KEY_REC_SIZE, KEY_REC_DESC, KEY_REC_TIMESTAMP, KEY_REC_CAT_ID, KEY_REC_TIME, KEY_REC_TYPE, KEY_REC_2_BUDGETID, KEY_REC_1_BUDGETID},
					null, null, null, null, KEY_REC_TIMESTAMP + " DESC, " + KEY_REC_TIME + " DESC", "5");
		}else{
			return db.query(DATABASE_TABLE_RECORDS, new String[] {
					KEY_REC_ID, KEY_REC_SIZE, KEY_REC_DESC, KEY_REC_TIMESTAMP, KEY_REC_CAT_ID, KEY_REC_TIME, KEY_REC_TYPE, KEY_REC_2_BUDGETID, KEY_REC_1_BUDGETID}, 
					KEY_REC_1_BUDGETID + "=" + budgetID,
					null, null, null, KEY_REC_TIMESTAMP + " DESC, " + KEY_REC_TIME + " DESC","5");
		}
	}
	
	/**
	 * Every record of every budget, newest first; the cursor carries type and both budget ids so a
	 * caller can tell income, expense and transfers apart.
	 */
	public Cursor getAllRecords(){
		return db.query(DATABASE_TABLE_RECORDS, new String[] {KEY_REC_TYPE, KEY_REC_SIZE, KEY_REC_DESC, KEY_REC_TIMESTAMP, KEY_REC_CAT_ID, KEY_REC_TIME, KEY_REC_1_BUDGETID, KEY_REC_2_BUDGETID},
				null, null, null, null, KEY_REC_TIMESTAMP + " DESC, " + KEY_REC_TIME + " DESC");
	}


	/**
	 * Cursor already moved to the record's row; it carries no type, so any record id is read the
	 * same way.
	 */
	public Cursor getIncomeItem(int id){ 
		Cursor mCursor = db.query(DATABASE_TABLE_RECORDS, new String[] {KEY_REC_SIZE,KEY_REC_DESC,KEY_REC_CAT_ID,KEY_REC_TIMESTAMP,KEY_REC_TIME,KEY_REC_1_BUDGETID}, 
																			KEY_REC_ID + "=" + id, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;	
	}
	
	//timestamp desc, time desc
	
	public Cursor getAllIncomes(int budget_id, int cat_id, String date_from, String date_to){
		if(date_from !=null && !date_from.isEmpty() && date_to !=null && !date_to.isEmpty()){
				if(cat_id != 0){
					return db.query(DATABASE_TABLE_RECORDS, new String[] {
					KEY_REC_ID, KEY_REC_SIZE,KEY_REC_DESC,KEY_REC_TIMESTAMP}, 
					KEY_REC_1_BUDGETID + "=" + budget_id+
					" AND "+KEY_REC_CAT_ID + "=" + cat_id+
					" AND "+KEY_REC_TYPE + "= 1 "+
					" AND "+KEY_REC_TIMESTAMP+" BETWEEN ? AND ?",new String[]{date_from, date_to}, null, null,KEY_REC_TIMESTAMP + " DESC, " + KEY_REC_TIME + " DESC");	
				}
				return db.query(DATABASE_TABLE_RECORDS, new String[] {
				KEY_REC_ID, KEY_REC_SIZE,KEY_REC_DESC,KEY_REC_TIMESTAMP, KEY_REC_CAT_ID, KEY_REC_TIME}, 
				KEY_REC_1_BUDGETID + "=" + budget_id+
				" AND "+KEY_REC_TYPE + "= 1 "+
				" AND "+KEY_REC_TIMESTAMP+" BETWEEN ? AND ?",new String[]{date_from, date_to}, null, null,KEY_REC_TIMESTAMP + " DESC, " + KEY_REC_TIME + " DESC");
		}else{
			if(cat_id != 0){
				return db.query(DATABASE_TABLE_RECORDS, new String[] {
				KEY_REC_ID, KEY_REC_SIZE,KEY_REC_DESC,KEY_REC_TIMESTAMP}, 
				KEY_REC_1_BUDGETID + "=" + budget_id+
				" AND "+KEY_REC_CAT_ID + "=" + cat_id+
				" AND "+KEY_REC_TYPE + "= 1", null, null, null,KEY_REC_TIMESTAMP + " DESC, " + KEY_REC_TIME + " DESC");	
			}	
			return db.query(DATABASE_TABLE_RECORDS, new String[] {
			KEY_REC_ID, KEY_REC_SIZE,KEY_REC_DESC,KEY_REC_TIMESTAMP,KEY_REC_CAT_ID,KEY_REC_TIME}, 
			KEY_REC_1_BUDGETID + "=" + budget_id+
			" AND "+KEY_REC_TYPE + "= 1",null, null, null,KEY_REC_TIMESTAMP + " DESC, " + KEY_REC_TIME + " DESC");
		}
	}
	
	/**
	 * Lists type 2 records of a budget, newest first, with the optional inclusive date range;
	 * there is no category filter here.
	 */
	public Cursor getAllExpenses(int budget_id, String date_from, String date_to){
		if(date_from !=null && !date_from.isEmpty() && date_to !=null && !date_to.isEmpty()){
			return db.query(DATABASE_TABLE_RECORDS, new String[] {
			KEY_REC_ID, KEY_REC_SIZE,KEY_REC_DESC,KEY_REC_TIMESTAMP, KEY_REC_CAT_ID, KEY_REC_TIME}, 
			KEY_REC_1_BUDGETID + "=" + budget_id+
			" AND "+KEY_REC_TYPE + " = 2 "+
			" AND "+KEY_REC_TIMESTAMP+" BETWEEN ? AND ?",new String[]{date_from, date_to},
			null, null,KEY_REC_TIMESTAMP + " DESC, " + KEY_REC_TIME + " DESC");
		}	
		return db.query(DATABASE_TABLE_RECORDS, new String[] {
		KEY_REC_ID, KEY_REC_SIZE,KEY_REC_DESC,KEY_REC_TIMESTAMP,KEY_REC_CAT_ID,KEY_REC_TIME}, 
		KEY_REC_1_BUDGETID + "=" + budget_id+
		" AND "+KEY_REC_TYPE + " = 2 ",null, null, null,KEY_REC_TIMESTAMP + " DESC, " + KEY_REC_TIME + " DESC");
	}
	
	/**
	 * Same columns and positioning as getIncomeItem.
	 */
	public Cursor getExpenseItem(int id){ 
		Cursor mCursor = db.query(DATABASE_TABLE_RECORDS, new String[] {KEY_REC_SIZE,KEY_REC_DESC,KEY_REC_CAT_ID,KEY_REC_TIMESTAMP,KEY_REC_TIME,KEY_REC_1_BUDGETID}, 
																			KEY_REC_ID + "=" + id, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;	
	}
	
	/**
	 * Adds second budget, type and related id to the columns, which a transfer edit needs to find
	 * and update both paired rows.
	 */
	public Cursor getTransferItem(int id){ 
		Cursor mCursor = db.query(DATABASE_TABLE_RECORDS, new String[] {KEY_REC_SIZE,KEY_REC_DESC,KEY_REC_CAT_ID,KEY_REC_TIMESTAMP,KEY_REC_TIME,KEY_REC_1_BUDGETID,KEY_REC_2_BUDGETID,KEY_REC_TYPE,KEY_REC_REL}, 
																			KEY_REC_ID + "=" + id, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;	
	}
	
	/**
	 * Returns 0 when the record is missing or was never linked.
	 */
	public int getTransferRelatedID(int id){
		int related_id = 0;
		Cursor mcursor = null;
	    try {
	    	String token = String.valueOf(id);
	    	String []tokens = {token};
	        mcursor = db.rawQuery("SELECT "+KEY_REC_REL+" FROM "+DATABASE_TABLE_RECORDS+" WHERE "+KEY_REC_ID+"=?",tokens);            
	        if (mcursor != null && mcursor.getCount() > 0) {
	          mcursor.moveToFirst();
	          related_id = mcursor.getInt(0);
	        }
	    }
	    finally {
	        if (mcursor != null) mcursor.close();
	    }
	    return related_id;
	}
	
	
	/**
	 * type 3 selects incoming transfer rows and any other value selects type 4; each list carries
	 * rec_budget2_id, the other budget of the transfer.
	 */
	public Cursor getAllTransfers(int budget_id, int type, String date_from, String date_to){
		if(date_from !=null && !date_from.isEmpty() && date_to !=null && !date_to.isEmpty()){
			if(type == 3){
				return db.query(DATABASE_TABLE_RECORDS, new String[] {
				KEY_REC_ID, KEY_REC_SIZE,KEY_REC_DESC,KEY_REC_TIMESTAMP, KEY_REC_TIME, KEY_REC_2_BUDGETID}, 
				KEY_REC_1_BUDGETID + "=" + budget_id+
				" AND "+KEY_REC_TYPE + " = 3 "+
				" AND "+KEY_REC_TIMESTAMP+" BETWEEN ? AND ?",new String[]{date_from, date_to},
				null, null,KEY_REC_TIMESTAMP + " DESC, " + KEY_REC_TIME + " DESC");				
			}else{
				return db.query(DATABASE_TABLE_RECORDS, new String[] {
				KEY_REC_ID, KEY_REC_SIZE,KEY_REC_DESC,KEY_REC_TIMESTAMP, KEY_REC_TIME, KEY_REC_2_BUDGETID}, 
				KEY_REC_1_BUDGETID + "=" + budget_id+
				" AND "+KEY_REC_TYPE + " = 4 "+
				" AND "+KEY_REC_TIMESTAMP+" BETWEEN ? AND ?",new String[]{date_from, date_to},
				null, null,KEY_REC_TIMESTAMP + " DESC, " + KEY_REC_TIME + " DESC");
			}
		}
		if(type == 3){
			return db.query(DATABASE_TABLE_RECORDS, new String[] {KEY_REC_ID, KEY_REC_SIZE,KEY_REC_DESC,KEY_REC_TIMESTAMP,KEY_REC_TIME,KEY_REC_2_BUDGETID}, 
			KEY_REC_1_BUDGETID + "=" + budget_id+
			" AND "+KEY_REC_TYPE + " = 3 ",null, null, null,KEY_REC_TIMESTAMP + " DESC, " + KEY_REC_TIME + " DESC");			
		}
		return db.query(DATABASE_TABLE_RECORDS, new String[] {KEY_REC_ID, KEY_REC_SIZE,KEY_REC_DESC,KEY_REC_TIMESTAMP,KEY_REC_TIME,KEY_REC_2_BUDGETID}, 
		KEY_REC_1_BUDGETID + "=" + budget_id+
		" AND "+KEY_REC_TYPE + " = 4 ",null, null, null,KEY_REC_TIMESTAMP + " DESC, " + KEY_REC_TIME + " DESC");
	}
	
	
	/**
	 * Upserts the DEFAULT_BUDGET setting: a lookup finds whether the row exists, then it is
	 * inserted or updated. The result mixes meanings: the new row id (or -1) after an insert, the
	 * number of rows changed after an update, and 0 if an SQLException was logged. SQLite reads
	 * the double-quoted name as a string literal because no column has that name.
	 */
	public long setDefaultBudget(long budget_id){
		Cursor cursor = null;
		long affected_rows = 0;
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CONFIG_NAME,"DEFAULT_BUDGET");
		initialValues.put(KEY_CONFIG_VALUE,budget_id);
		try{
			cursor = db.query(true, DATABASE_TABLE_SETTINGS, new String[] {KEY_CONFIG_VALUE}, "config_name= \"DEFAULT_BUDGET\"", null, null, null, null, null);
			if(!cursor.moveToFirst()){
				affected_rows = db.insert(DATABASE_TABLE_SETTINGS, null, initialValues);
			}else{
				affected_rows = db.update(DATABASE_TABLE_SETTINGS, initialValues, "config_name= \"DEFAULT_BUDGET\"", null);
			}
		}catch(SQLException e){
			Log.e(TAG, "SQL update/insert action: ", e);
		}finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return affected_rows;
	}
	
	
	/**
	 * Same upsert as setDefaultBudget for SELECTED_BUDGET, but an SQLException is not caught here
	 * and reaches the caller.
	 */
	public long setSelectedBudget(long budget_id){
		Cursor cursor = null;
		long affected_rows = 0;
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CONFIG_NAME,"SELECTED_BUDGET");
		initialValues.put(KEY_CONFIG_VALUE,budget_id);
		try{
			cursor = db.query(true, DATABASE_TABLE_SETTINGS, new String[] {KEY_CONFIG_VALUE}, "config_name= \"SELECTED_BUDGET\"", null, null, null, null, null);
			if(!cursor.moveToFirst()){
				affected_rows = db.insert(DATABASE_TABLE_SETTINGS, null, initialValues);
			}else{
				affected_rows = db.update(DATABASE_TABLE_SETTINGS, initialValues, "config_name= \"SELECTED_BUDGET\"", null);
			}
		}finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return affected_rows;
	}
	
	/**
	 * Upserts the BALANCE_TYPE setting, returning an insert row id or an update count like the two
	 * methods above.
	 */
	public long setSelectedType(long config_value){
		Cursor cursor = null;
		long affected_rows = 0;
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CONFIG_NAME,"BALANCE_TYPE");
		initialValues.put(KEY_CONFIG_VALUE,config_value);
		try{
			cursor = db.query(true, DATABASE_TABLE_SETTINGS, new String[] {KEY_CONFIG_VALUE}, "config_name= \"BALANCE_TYPE\"", null, null, null, null, null);
			if(!cursor.moveToFirst()){
				affected_rows = db.insert(DATABASE_TABLE_SETTINGS, null, initialValues);
			}else{
				affected_rows = db.update(DATABASE_TABLE_SETTINGS, initialValues, "config_name= \"BALANCE_TYPE\"", null);
			}
		}finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return affected_rows;
	}

	/**
	 * Reads BALANCE_TYPE, 0 when it was never set.
	 */
	public int  getSelectedType(){
		int config_value = 0;
		Cursor cursor = null;
		try{
			cursor = db.query(true, DATABASE_TABLE_SETTINGS, new String[] {KEY_CONFIG_VALUE}, "config_name= \"BALANCE_TYPE\"", null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				config_value = cursor.getInt(0);
			}
		}finally{
			if (cursor != null) cursor.close();
		}
		return config_value;
	}
	
	/**
	 * Reads DEFAULT_BUDGET, 0 when it was never set; getBudgetIdAt and getSelectedBudget share
	 * that 0 meaning no budget.
	 */
	public int getDefaultBudget(){
		int budget = 0;
		Cursor cursor = null;
		try{
			cursor = db.query(true, DATABASE_TABLE_SETTINGS, new String[] {KEY_CONFIG_VALUE}, "config_name= \"DEFAULT_BUDGET\"", null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				budget = cursor.getInt(0);
			}
		}finally{
			if (cursor != null) cursor.close();
		}
		return budget;
	}
	
	/**
	 * Reads SELECTED_BUDGET, 0 when it was never set.
	 */
	public int getSelectedBudget(){
		int budget = 0;
		Cursor cursor = null;
		try{
			cursor = db.query(true, DATABASE_TABLE_SETTINGS, new String[] {KEY_CONFIG_VALUE}, "config_name= \"SELECTED_BUDGET\"", null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				budget = cursor.getInt(0);
			}
		}finally{
			if (cursor != null) cursor.close();
		}
		return budget;
	}
	
	
	/**
	 * Reads DEFAULT_CURRENCY as a currencies id; the migration seeds it, a fresh database does
	 * not, so 0 comes back until setDefaultCurrency runs.
	 */
	public int getDefaultCurrency(){
		int currency = 0;
		Cursor cursor = null;
		try{
			cursor = db.query(true, DATABASE_TABLE_SETTINGS, new String[] {KEY_CONFIG_VALUE}, "config_name= \"DEFAULT_CURRENCY\"", null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				currency = cursor.getInt(0);
			}
		}catch (SQLException mSQLException) {
			Log.e(TAG, "SQL query", mSQLException);
		}finally{
			if (cursor != null) cursor.close();
		}
		return currency;
	}
	
	/**
	 * Upserts DEFAULT_CURRENCY; nothing is returned, so a failed write is not reported.
	 */
	public void setDefaultCurrency(int currency){
		Cursor cursor = null;
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CONFIG_NAME,"DEFAULT_CURRENCY");
		initialValues.put(KEY_CONFIG_VALUE,currency);
		try{
			cursor = db.query(true, DATABASE_TABLE_SETTINGS, new String[] {KEY_CONFIG_VALUE}, "config_name= \"DEFAULT_CURRENCY\"", null, null, null, null, null);
			if(!cursor.moveToFirst()){
				db.insert(DATABASE_TABLE_SETTINGS, null, initialValues);
			}else{
				db.update(DATABASE_TABLE_SETTINGS, initialValues, "config_name= \"DEFAULT_CURRENCY\"", null);
			}
		}finally{
			if (cursor != null) cursor.close();
		}
	}
	
	/**
	 * Reads the currency id stored on the budget row, 0 when the budget is missing.
	 */
	public int getBudgetCurrency(int budgetID){
		int budget_currency = 0;
		Cursor cursor = null;
		try{
			cursor = db.query(true, DATABASE_TABLE_BUDGETS, new String[] {KEY_CURRENCY}, "id= \""+budgetID+"\"", null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				budget_currency = cursor.getInt(0);
			}
		}finally{
			if (cursor != null) cursor.close();
		}
		return budget_currency;
	}
	
	/**
	 * Falls back to "EUR" when no currency has this id, so a budget with currency 0 still gets a
	 * code.
	 */
	public String getCurrencyIso(int id){
		String currency_iso = "EUR";
	    Cursor cursor = null;
	    try {	    
	    	cursor = db.query(true, DATABASE_TABLE_CURRENCIES, new String[] {KEY_CURRENCY_ISO}, "id= \""+id+"\"", null, null, null, null, null);
	    	if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				currency_iso = cursor.getString(0);
			}
		}finally{
	        if (cursor != null) cursor.close();
	    }
	    return currency_iso;
	}
	
	/**
	 * Maps a zero-based position in ISO order to a currency id; 0 when the position is past the
	 * end.
	 */
	public int getCurrencyID(int position){
		int id = 0;
		Cursor cursor = null;
		String token = String.valueOf(position);
		String []tokens = {token};
		try {
	    	cursor = db.rawQuery("SELECT "+KEY_CURRENCY_ID+" FROM "+DATABASE_TABLE_CURRENCIES+" ORDER BY "+KEY_CURRENCY_ISO+" LIMIT 1 OFFSET ?",tokens);   	        
	        if (cursor != null && cursor.getCount() > 0) {
	          cursor.moveToFirst();
	          id = cursor.getInt(0);
	        }
	    }catch (SQLException mSQLException){
	        Log.e(TAG, "SQL query", mSQLException);
	    }finally{
	        if (cursor != null) cursor.close();
	    }
		return id;
	}
	
	
	/**
	 * Builds "ISO name": for the row added with DKK and Danish Krone, the result is "DKK Danish
	 * Krone"; empty when not found.
	 */
	public String getCurrencyTag(int id){
		String tag = "";
		Cursor cursor = null;
		String token = String.valueOf(id);
		String []tokens = {token};
		try {
	    	cursor = db.rawQuery("SELECT "+KEY_CURRENCY_NAME+", "+KEY_CURRENCY_ISO+" FROM "+DATABASE_TABLE_CURRENCIES+ " Where "+KEY_CURRENCY_ID+" like ?",tokens); 
	        if (cursor != null && cursor.getCount() > 0) {
	          cursor.moveToFirst();
	          tag = cursor.getString(1)+" "+cursor.getString(0);
	        }
	    }catch (SQLException mSQLException){
	        Log.e(TAG, "SQL query", mSQLException);
	    }finally{
	        if (cursor != null) cursor.close();
	    }
		return tag;
	}
	
	/**
	 * Reads the budget's conversion rate; a missing budget gives 0.0, while an existing one
	 * defaults to 1 from the column.
	 */
	public Double getBudgetRate(int budget_id){
		Double currency_rate = 0.0;
		Cursor cursor = null;
		try{
			cursor = db.query(true, DATABASE_TABLE_BUDGETS, new String[] {KEY_RATE}, "id= \""+budget_id+"\"", null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				currency_rate = cursor.getDouble(0);
			}
		}finally{
			if (cursor != null) cursor.close();
		}
		return currency_rate;
	}
	
	/**
	 * Reads DEFAULT_LOCALE, 0 when absent; the migration from version 3 seeds it with 1.
	 */
	public int getDefaultLocale(){
		int locale = 0;
		Cursor cursor = null;
		try{
			cursor = db.query(true, DATABASE_TABLE_SETTINGS, new String[] {KEY_CONFIG_VALUE}, "config_name= \"DEFAULT_LOCALE\"", null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				locale = cursor.getInt(0);
			}
		}finally{
			if (cursor != null) cursor.close();
		}

		return locale;
	}
	/**
	 * Upserts DEFAULT_LOCALE by the same query-then-insert-or-update steps as the other setters.
	 */
	public void setDefaultLocale(int loc){
		Cursor cursor = null;
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CONFIG_NAME,"DEFAULT_LOCALE");
		initialValues.put(KEY_CONFIG_VALUE,loc);
		try{
			cursor = db.query(true, DATABASE_TABLE_SETTINGS, new String[] {KEY_CONFIG_VALUE}, "config_name= \"DEFAULT_LOCALE\"", null, null, null, null, null);
			if(!cursor.moveToFirst()){
				db.insert(DATABASE_TABLE_SETTINGS, null, initialValues);
			}else{
				db.update(DATABASE_TABLE_SETTINGS, initialValues, "config_name= \"DEFAULT_LOCALE\"", null);
			}
		}finally{
			if (cursor != null) cursor.close();
		}
	}	
	
	/**
	 * Reads INIT_SETTINGS, 0 when absent; upgraded databases were seeded with 1.
	 */
	public int getInitSettings(){
		int flag = 0;
		Cursor cursor = null;
		try{
			cursor = db.query(true, DATABASE_TABLE_SETTINGS, new String[] {KEY_CONFIG_VALUE}, "config_name= \"INIT_SETTINGS\"", null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				flag = cursor.getInt(0);
			}
		}finally{
			if (cursor != null) cursor.close();
		}
		return flag;
	}
	
	/**
	 * Upserts INIT_SETTINGS with the given flag.
	 */
	public void setInitSettings(int flag){
		Cursor cursor = null;
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CONFIG_NAME,"INIT_SETTINGS");
		initialValues.put(KEY_CONFIG_VALUE,flag);
		try{
			cursor = db.query(true, DATABASE_TABLE_SETTINGS, new String[] {KEY_CONFIG_VALUE}, "config_name= \"INIT_SETTINGS\"", null, null, null, null, null);
			if(!cursor.moveToFirst()){
				db.insert(DATABASE_TABLE_SETTINGS, null, initialValues);
			}else{
				db.update(DATABASE_TABLE_SETTINGS, initialValues, "config_name= \"INIT_SETTINGS\"", null);
			}
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}		
	}
	
	/**
	 * Stores the date text in the NUMERIC config_value column; SQLite keeps text that does not
	 * look numeric as text, and the migration resets it to an empty string.
	 */
	public void setDefaultDateFrom(String date){
		Cursor cursor = null;
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CONFIG_NAME,"DEFAULT_DATE_FROM");
		initialValues.put(KEY_CONFIG_VALUE,date);
		try{
			cursor = db.query(true, DATABASE_TABLE_SETTINGS, new String[] {KEY_CONFIG_VALUE}, "config_name= \"DEFAULT_DATE_FROM\"", null, null, null, null, null);
			if(!cursor.moveToFirst()){
				db.insert(DATABASE_TABLE_SETTINGS, null, initialValues);
			}else{
				db.update(DATABASE_TABLE_SETTINGS, initialValues, "config_name= \"DEFAULT_DATE_FROM\"", null);
			}
		}finally{
			if (cursor != null) cursor.close();
		}
	}	

	/**
	 * Upserts DEFAULT_DATE_TO in the same way as setDefaultDateFrom.
	 */
	public void setDefaultDateTo(String date){
		Cursor cursor = null;
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CONFIG_NAME,"DEFAULT_DATE_TO");
		initialValues.put(KEY_CONFIG_VALUE,date);
		try{
			cursor = db.query(true, DATABASE_TABLE_SETTINGS, new String[] {KEY_CONFIG_VALUE}, "config_name= \"DEFAULT_DATE_TO\"", null, null, null, null, null);
			if(!cursor.moveToFirst()){
				db.insert(DATABASE_TABLE_SETTINGS, null, initialValues);
			}else{
				db.update(DATABASE_TABLE_SETTINGS, initialValues, "config_name= \"DEFAULT_DATE_TO\"", null);
			}
		}finally{
			if (cursor != null) cursor.close();
		}		
	}
	
	/**
	 * Empty string when the setting is absent; the sum and list methods treat an empty bound as no
	 * date filter.
	 */
	public String getDateFrom(){
		String date = "";
		Cursor cursor = null;
		try{
			cursor = db.query(true, DATABASE_TABLE_SETTINGS, new String[] {KEY_CONFIG_VALUE}, "config_name= \"DEFAULT_DATE_FROM\"", null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				date = cursor.getString(0);
			}
		}finally{
			if (cursor != null) cursor.close();
		}
		return date;
	}
	
	/**
	 * Empty string when the setting is absent, which likewise turns the date filter off.
	 */
	public String getDateTo(){
		String date = "";
		Cursor cursor = null;
		try{
			cursor = db.query(true, DATABASE_TABLE_SETTINGS, new String[] {KEY_CONFIG_VALUE}, "config_name= \"DEFAULT_DATE_TO\"", null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				date = cursor.getString(0);
			}
		}finally{
			if (cursor != null) cursor.close();
		}

		return date;
	}
	
	// returns the year part of the oldest record date
	public String getOldestRecordYear(int budget_id, int type){
		String date = "";
		Cursor cursor = null;
		String token = String.valueOf(budget_id);
		String token2 = String.valueOf(type);
		String []tokens = {token,token2};
		try {
			cursor = db.rawQuery("SELECT min("+KEY_REC_TIMESTAMP+") FROM "+DATABASE_TABLE_RECORDS+" Where "+KEY_REC_1_BUDGETID+" like ? AND "+KEY_REC_TYPE+" like ?",tokens); 
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				date = cursor.getString(0);
			}
		}catch (SQLException e) {
			Log.e(TAG, "SQL query", e);
		}finally{
			if (cursor != null) cursor.close();
		}
		
		if(date != null){date = date.length() > 4 ? date.substring(0, 4) : date;}else{date = "";}
		return date;
	}


	/**
	 * Reads the DATE_SET_VAR setting as a string, empty when absent.
	 */
	public String getDateFilterVar(){	
		String date_filter = "";
		Cursor cursor = null;
		try{
			cursor = db.query(true, DATABASE_TABLE_SETTINGS, new String[] {KEY_CONFIG_VALUE}, "config_name= \"DATE_SET_VAR\"", null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				date_filter = cursor.getString(0);
			}
			
		}finally{
			if (cursor != null) cursor.close();
		}
		return date_filter;
	}
	
	/**
	 * Upserts DATE_SET_VAR with the given number.
	 */
	public void setDateFilterVar(int variant){
		Cursor cursor = null;
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CONFIG_NAME,"DATE_SET_VAR");
		initialValues.put(KEY_CONFIG_VALUE,variant);
		try{
			cursor = db.query(true, DATABASE_TABLE_SETTINGS, new String[] {KEY_CONFIG_VALUE}, "config_name= \"DATE_SET_VAR\"", null, null, null, null, null);
			if(!cursor.moveToFirst()){
				db.insert(DATABASE_TABLE_SETTINGS, null, initialValues);
			}else{
				db.update(DATABASE_TABLE_SETTINGS, initialValues, "config_name= \"DATE_SET_VAR\"", null);
			}
		}finally{
			if (cursor != null) cursor.close();
		}
	}
	
	/**
	 * Reads DATE_FILTER_VAR and parses it, keeping 6 when the row is missing or its text is not an
	 * integer. Example: a stored "3" gives 3, while no row leaves the string empty, parseInt
	 * throws, and 6 is returned.
	 */
	public int getDateVariant(){	
		String date_filter = "";
		Cursor cursor = null;
		int value = 6;
		try{
			cursor = db.query(true, DATABASE_TABLE_SETTINGS, new String[] {KEY_CONFIG_VALUE}, "config_name= \"DATE_FILTER_VAR\"", null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				date_filter = cursor.getString(0);
			}
			
		}finally{
			if (cursor != null) cursor.close();
		}

		 try 
		  {
		    value = Integer.parseInt(date_filter);
		  }
		  catch(NumberFormatException nfe)
		  {
		  }
		  
		return value;
	}
	
	/**
	 * Upserts DATE_FILTER_VAR; getDateVariant reads it back.
	 */
	public void setDateVariant(int variant){
		Cursor cursor = null;
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CONFIG_NAME,"DATE_FILTER_VAR");
		initialValues.put(KEY_CONFIG_VALUE,variant);
		try{
			cursor = db.query(true, DATABASE_TABLE_SETTINGS, new String[] {KEY_CONFIG_VALUE}, "config_name= \"DATE_FILTER_VAR\"", null, null, null, null, null);
			if(!cursor.moveToFirst()){
				db.insert(DATABASE_TABLE_SETTINGS, null, initialValues);
			}else{
				db.update(DATABASE_TABLE_SETTINGS, initialValues, "config_name= \"DATE_FILTER_VAR\"", null);
			}
		}finally{
			if (cursor != null) cursor.close();
		}
	}
	
	/**
	 * Passed both to CipherHelper.cipher and CipherHelper.decipher, so it must not change while
	 * stored password values need to be read back.
	 */
	private static final String key = "CIPHER_KEY_PLACEHOLDER";

	/**
	 * Passes the value through CipherHelper.cipher and upserts it as PASSWORD_VALUE in the
	 * security table; an exception from the cipher call is printed and the method goes on with val
	 * as it stands. Returns an insert row id or an update count.
	 */
	public long setPasswordValue(String val) {	
		try {
			val = CipherHelper.cipher(key,val);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		long affected_rows = 0;
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SEC_NAME,"PASSWORD_VALUE");
		initialValues.put(KEY_SEC_VALUE,val);
		Cursor cursor = null;
		try{
			cursor = db.query(true, DATABASE_TABLE_SECURITY, new String[] {KEY_SEC_VALUE}, "sec_name= \"PASSWORD_VALUE\"", null, null, null, null, null);
			if(!cursor.moveToFirst()){
				affected_rows = db.insert(DATABASE_TABLE_SECURITY, null, initialValues);
			}else{
				affected_rows = db.update(DATABASE_TABLE_SECURITY, initialValues, "sec_name= \"PASSWORD_VALUE\"", null);
			}
		}finally {
			if (cursor != null){
				cursor.close();
			}	
		}	
		return affected_rows;
	}
	

	/**
	 * Reads PASSWORD_VALUE (empty when absent) and passes it through CipherHelper.decipher with
	 * the same key; exceptions there are printed and the read value is returned.
	 */
	public String getPasswordValue(){
		String value = "";
		Cursor cursor = null;
		try{
			cursor = db.query(true, DATABASE_TABLE_SECURITY, new String[] {KEY_SEC_VALUE}, "sec_name= \"PASSWORD_VALUE\"", null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				value = cursor.getString(0);
			}
			
		}finally{
			if (cursor != null) cursor.close();
		}

		try {
			value = CipherHelper.decipher(key,value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}	
	
	/**
	 * Multiplies every income amount of the budget in place. Example: multiplier 0.5 turns 200
	 * into 100. The multiplier is bound first and the budget second, matching the placeholder
	 * order; true unless an SQLException is logged.
	 */
	public boolean updateAllIncomeValues(int budget_id, double multiplier){
		String token = String.valueOf(budget_id);
		String token2 = String.valueOf(multiplier);
		String []tokens = {token2,token};
		try{ 
			db.execSQL("UPDATE "+DATABASE_TABLE_RECORDS+" SET "+KEY_REC_SIZE+" = ("+KEY_REC_SIZE+" * ?) "
					  + "WHERE "+KEY_REC_1_BUDGETID+"=? AND "+KEY_REC_TYPE+"=1",tokens);
			return true;
		}catch (SQLException e) {
			Log.e(TAG, "SQL query", e);
		}
		return false;
	}	
	
	/**
	 * Same in-place multiplication for type 2 rows of the budget.
	 */
	public boolean updateAllExpenseValues(int budget_id, double multiplier){
		String token = String.valueOf(budget_id);
		String token2 = String.valueOf(multiplier);
		String []tokens = {token2,token};
		try{ 
			db.execSQL("UPDATE "+DATABASE_TABLE_RECORDS+" SET "+KEY_REC_SIZE+" = ("+KEY_REC_SIZE+" * ?) "
					  + "WHERE "+KEY_REC_1_BUDGETID+"=? AND "+KEY_REC_TYPE+"=2",tokens);
			return true;
		}catch (SQLException e) {
			Log.e(TAG, "SQL query", e);
		}	
		return false;
	}
	
	/**
	 * Scales both transfer types of the budget; rows where the budget is only rec_budget2_id are
	 * not matched.
	 */
	public boolean updateAllTransferValues(int budget_id, double multiplier){
		String token = String.valueOf(budget_id);
		String token2 = String.valueOf(multiplier);
		String []tokens = {token2,token};
		try{
			db.execSQL("UPDATE "+DATABASE_TABLE_RECORDS+" SET "+KEY_REC_SIZE+" = ("+KEY_REC_SIZE+" * ?) "
					  + "WHERE "+KEY_REC_1_BUDGETID+"=? AND ("+KEY_REC_TYPE+"=3 OR "+KEY_REC_TYPE+"= 4)",tokens);
			return true;
		}catch (SQLException e) {
			Log.e(TAG, "SQL query",e);
		}
		return false;
	}
		/**
		 * Exposes the schema version the helper opens the database with.
		 */
		public static int getDatabaseVersion(){
			return DATABASE_VERSION;
		}		
}
