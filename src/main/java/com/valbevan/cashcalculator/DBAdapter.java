/*
 * Persists a financial calculator's data in a local SQLite database with three tables:
 * announcements, a list of saved calculations, and a one-row snapshot of the whole calculator
 * state. The save methods copy register values out of FinancialCalculator, pack each saved
 * calculation into a Java-serialized blob tagged with a type string, and fetchSavedCalculations
 * reverses that by dispatching on the tag. saveState and restoreState write and read the snapshot
 * row, and restoreState falls back to defaults when no row exists. A caller must open the adapter
 * with openWritable or openReadonly before any other call, and close it afterwards. The nested
 * helper creates the schema and migrates older databases by adding columns, and each of the six
 * methods that add a saved calculation notifies a static listener list shared by every adapter
 * instance.
 */
package com.valbevan.cashcalculator;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valbevan.announcements.Announcement;
import com.valbevan.cashcalculator.CalculatorFragment.CalculationType;
import com.valbevan.cashcalculator.CalculatorFragment.WaitingForAction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Instance methods all go through the db field, so they need a prior open call; the listener list
 * and the serialization helpers are static and need no open database.
 */
public class DBAdapter {
	//saved calculation types
	private static final String VALUE_CALCULATION_TVM = "tvm";
	/**
	 * Each of these type strings goes into the calculationType column, and fetchSavedCalculations
	 * compares against exactly these strings, so changing a value makes rows already saved under
	 * the old value unreadable.
	 */
	private static final String VALUE_CALCULATION_CASHFLOW = "cashflow";
	private static final String VALUE_CALCULATION_STATISTICAL = "statistical";
	private static final String VALUE_CALCULATION_EQUATION = "equation";
	private static final String VALUE_CALCULATION_BOND = "bond";
	private static final String VALUE_CALCULATION_BREAKEVEN = "breakeven";
	
	//saved calculation keys
	public static final String KEY_CALCULATION_TYPE = "calculationType";
	/**
	 * The blob column holds Java-serialized data. For tvm, bond, breakeven and equation rows it is
	 * a HashMap keyed by the KEY_ constants below; for cashflow and statistical rows it is the
	 * series object itself.
	 */
	public static final String KEY_CALCULATION_BLOB = "calculationBlob";
	
	//announcement keys
	public static final String KEY_ID = "_id";
	public static final String KEY_ANNOUNCEMENT_ID = "announcementId";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_DATETIME = "datetime";
		
	//saved state keys
	public static final String KEY_CALCULATION_ID = "savedCalculationId";
	/**
	 * This key and the two around it name entries inside the serialized equation map only;
	 * savedState has no columns with these names.
	 */
	public static final String KEY_CALCULATION_TERMS = "calculationTermsString";
	public static final String KEY_CHAIN_CALCULATION_TERMS_STACK = "chainCalculationTermsStack";
	public static final String KEY_CHAIN_STACK_EQUATION = "chainStackEquation";
	public static final String KEY_COMPLETED_VALUE = "completedValue";
    /**
     * From here on the keys are savedState column names, and several also serve as map keys inside
     * saved-calculation blobs. onUpgrade adds columns with literal names, so renaming a constant
     * here also needs a matching migration step, or queries will name a column that upgraded
     * databases lack.
     */
    public static final String KEY_N = "registerN";
    public static final String KEY_IYR = "registerIYR";
    public static final String KEY_PV = "registerPV";
    public static final String KEY_PMT = "registerPMT";
    public static final String KEY_FV = "registerFV";
    public static final String KEY_PYR = "registerPYR";
    public static final String KEY_BEGIN_END_MODE = "registerBeginEnd";
    public static final String KEY_DATE = "registerDate";
    public static final String KEY_NUM_DIGITS_DISPLAYED = "numDigitsDisplayed";
    public static final String KEY_THOUSANDS_AND_DECIMAL_SEPARATOR = "decimalSeparator";
    public static final String KEY_IS_USING_BOND_SEMI_ANNUAL_MODE = "isUsingBondSemiAnnualMode";
    public static final String KEY_IS_USING_BOND_360_MODE = "isUsingBond360Mode";
    public static final String KEY_IS_USING_DMY_DATE_FORMAT_MODE = "isUsingDMYDateFormatMode";
    public static final String KEY_IS_USING_CHAIN_MODE = "isUsingChainMode";
    /**
     * Appears only in the version-9 schema, which stored the equation as text; later schemas use
     * the equationBlob column instead.
     */
    public static final String KEY_EQUATION = "equation";
    public static final String KEY_EQUATION_BLOB = "equationBlob";
    public static final String KEY_EQUATION_IS_COMPLETE = "equation_is_complete";
    public static final String KEY_MARGIN = "registerMargin";
    public static final String KEY_MARKUP = "registerMarkup";
    public static final String KEY_COST = "registerCost";
    public static final String KEY_PRICE = "registerPrice";
    public static final String KEY_EFFECTIVE_IYR = "registerEffectiveIYR";
	public static final String KEY_M = "registerM";
	public static final String KEY_NUMBERED_REGISTER_0 = "registerNumbered0";
	public static final String KEY_NUMBERED_REGISTER_1 = "registerNumbered1";
	public static final String KEY_NUMBERED_REGISTER_2 = "registerNumbered2";
	public static final String KEY_NUMBERED_REGISTER_3 = "registerNumbered3";
	public static final String KEY_NUMBERED_REGISTER_4 = "registerNumbered4";
	public static final String KEY_NUMBERED_REGISTER_5 = "registerNumbered5";
	public static final String KEY_NUMBERED_REGISTER_6 = "registerNumbered6";
	public static final String KEY_NUMBERED_REGISTER_7 = "registerNumbered7";
	public static final String KEY_NUMBERED_REGISTER_8 = "registerNumbered8";
	public static final String KEY_NUMBERED_REGISTER_9 = "registerNumbered9";
	public static final String KEY_NUMBERED_REGISTER_10 = "registerNumbered10";
	public static final String KEY_NUMBERED_REGISTER_11 = "registerNumbered11";
	public static final String KEY_NUMBERED_REGISTER_12 = "registerNumbered12";
	public static final String KEY_NUMBERED_REGISTER_13 = "registerNumbered13";
	public static final String KEY_NUMBERED_REGISTER_14 = "registerNumbered14";
	public static final String KEY_NUMBERED_REGISTER_15 = "registerNumbered15";
	public static final String KEY_NUMBERED_REGISTER_16 = "registerNumbered16";
	public static final String KEY_NUMBERED_REGISTER_17 = "registerNumbered17";
	public static final String KEY_NUMBERED_REGISTER_18 = "registerNumbered18";
	public static final String KEY_NUMBERED_REGISTER_19 = "registerNumbered19";
    public static final String KEY_BOND_ACCINT = "registerBondAccInt";
    public static final String KEY_BOND_CALL = "registerBondCall";
    public static final String KEY_BOND_CPN = "registerBondCPN";
    public static final String KEY_BOND_DATE_MATURITY = "registerBondDateMaturity";
    public static final String KEY_BOND_DATE_SETTLEMENT = "registerBondDateSettlement";
    public static final String KEY_BOND_PRICE = "registerBondPrice";
    public static final String KEY_BOND_YTM = "registerBondYTM";
    public static final String KEY_BREAKEVEN_FIXED_COST = "registerBreakevenFixedCost";
    public static final String KEY_BREAKEVEN_PROFIT = "registerBreakevenProfit";
    public static final String KEY_BREAKEVEN_SALES_PRICE = "registerBreakevenSalesPrice";
    public static final String KEY_BREAKEVEN_UNITS = "registerBreakevenUnits";
    public static final String KEY_BREAKEVEN_VARIABLE_COST = "registerBreakevenVariableCost";
    public static final String KEY_IS_USING_10BII_PLUS = "isUsing10biiPlus";
    public static final String KEY_IS_USING_RADIANS_MODE = "isUsingRadiansMode";
    public static final String KEY_IS_USING_OLD_MODE = "isUsingOldMode";
    public static final String KEY_MOST_RECENT_CALCULATION_TYPE = "mostRecentCalculationTypeAction";

    /**
     * Column added in schema version 11; saveState writes it and restoreState reads it like the
     * public keys.
     */
    private static final String KEY_REGION = "region";

    //cashflow series keys
	public static final String KEY_ENTRY_Y = "y";
	public static final String KEY_ENTRY_X = "x";
	public static final String KEY_ENTRY_ORDER = "orderNum";
	
	//db attributes
	private static final String DATABASE_CREATE_ANNOUNCEMENTS =
	    "create table announcements (_id integer primary key autoincrement, "
	    + "announcementId integer not null, message text not null, datetime datetime not null)";
	
	/**
	 * datetime is filled with epoch milliseconds from Date.getTime(), despite its declared type.
	 * fetchSavedCalculations sorts on it and rebuilds creation dates from it with new Date(long).
	 */
	private static final String DATABASE_CREATE_SAVED_CALCULATION = 
	    "create table savedCalculation " +
	    	"( _id integer primary key autoincrement, " +  
	    	"calculationBlob blob," +
	    	"calculationType varchar(15)," +
	    	"datetime datetime not null)";
	
	/**
	 * Current savedState schema, used both for fresh installs and for pre-version-5 rebuilds. Its
	 * column set must equal what the onUpgrade chain produces from older tables, since saveState
	 * and restoreState name these columns directly and a missing column makes the query or insert
	 * fail.
	 */
	private static final String DATABASE_CREATE_SAVED_STATE11 =
	    "create table savedState (" +
	    	KEY_N + " float," +
	    	KEY_IYR + " float," +
	    	KEY_PV + " float," +
	    	KEY_PMT + " float," +
	    	KEY_FV + " float," +
	    	KEY_PYR + " integer," +
	    	KEY_NUM_DIGITS_DISPLAYED + " integer," +
	    	KEY_BEGIN_END_MODE + " integer," +
	    	KEY_THOUSANDS_AND_DECIMAL_SEPARATOR + " char(2)," +
	    	KEY_EQUATION_BLOB + " blob," +
	    	KEY_EQUATION_IS_COMPLETE + " integer," +
	    	KEY_M + " float," +
	    	KEY_NUMBERED_REGISTER_0 + " float," +
	    	KEY_NUMBERED_REGISTER_1 + " float," +
	    	KEY_NUMBERED_REGISTER_2 + " float," +
	    	KEY_NUMBERED_REGISTER_3 + " float," +
	    	KEY_NUMBERED_REGISTER_4 + " float," +
	    	KEY_NUMBERED_REGISTER_5 + " float," +
	    	KEY_NUMBERED_REGISTER_6 + " float," +
	    	KEY_NUMBERED_REGISTER_7 + " float," +
	    	KEY_NUMBERED_REGISTER_8 + " float," +
	    	KEY_NUMBERED_REGISTER_9 + " float," +
	    	KEY_NUMBERED_REGISTER_10 + " float," +
	    	KEY_NUMBERED_REGISTER_11 + " float," +
	    	KEY_NUMBERED_REGISTER_12 + " float," +
	    	KEY_NUMBERED_REGISTER_13 + " float," +
	    	KEY_NUMBERED_REGISTER_14 + " float," +
	    	KEY_NUMBERED_REGISTER_15 + " float," +
	    	KEY_NUMBERED_REGISTER_16 + " float," +
	    	KEY_NUMBERED_REGISTER_17 + " float," +
	    	KEY_NUMBERED_REGISTER_18 + " float," +
	    	KEY_NUMBERED_REGISTER_19 + " float," +
	    	KEY_MARKUP + " float," +
	    	KEY_MARGIN + " float," +
	    	KEY_COST + " float," +
	    	KEY_PRICE + " float," +
	    	KEY_EFFECTIVE_IYR + " float," +
	    	KEY_BOND_ACCINT + " float," +
	    	KEY_BOND_CALL + " float," +
	    	KEY_BOND_CPN + " float," +
	    	KEY_BOND_DATE_MATURITY + " float," +
	    	KEY_BOND_DATE_SETTLEMENT + " float," +
	    	KEY_BOND_PRICE + " float," +
	    	KEY_BOND_YTM + " float," +
	    	KEY_BREAKEVEN_FIXED_COST + " float," +
	    	KEY_BREAKEVEN_PROFIT + " float," +
	    	KEY_BREAKEVEN_SALES_PRICE + " float," +
	    	KEY_BREAKEVEN_UNITS + " float," +
	    	KEY_BREAKEVEN_VARIABLE_COST + " float," +
	    	KEY_CHAIN_STACK_EQUATION + " varchar(3000)," +
	    	KEY_DATE + " float," +
	    	KEY_IS_USING_10BII_PLUS + " integer," +
	    	KEY_IS_USING_BOND_360_MODE + " integer," +
	    	KEY_IS_USING_BOND_SEMI_ANNUAL_MODE + " integer," +
	    	KEY_IS_USING_CHAIN_MODE + " integer," +
	    	KEY_IS_USING_DMY_DATE_FORMAT_MODE + " integer," +
	    	KEY_IS_USING_OLD_MODE + " integer," +
	    	KEY_IS_USING_RADIANS_MODE + " integer," +
	    	KEY_MOST_RECENT_CALCULATION_TYPE + " varchar(20)," +
                KEY_REGION + " varchar(20)" +
	    ")";

    /**
     * Identical to the version-11 statement except that it lacks the region column, which the
     * version-10-to-11 upgrade step adds.
     */
    private static final String DATABASE_CREATE_SAVED_STATE10 =
            "create table savedState (" +
                    KEY_N + " float," +
                    KEY_IYR + " float," +
                    KEY_PV + " float," +
                    KEY_PMT + " float," +
                    KEY_FV + " float," +
                    KEY_PYR + " integer," +
                    KEY_NUM_DIGITS_DISPLAYED + " integer," +
                    KEY_BEGIN_END_MODE + " integer," +
                    KEY_THOUSANDS_AND_DECIMAL_SEPARATOR + " char(2)," +
                    KEY_EQUATION_BLOB + " blob," +
                    KEY_EQUATION_IS_COMPLETE + " integer," +
                    KEY_M + " float," +
                    KEY_NUMBERED_REGISTER_0 + " float," +
                    KEY_NUMBERED_REGISTER_1 + " float," +
                    KEY_NUMBERED_REGISTER_2 + " float," +
                    KEY_NUMBERED_REGISTER_3 + " float," +
                    KEY_NUMBERED_REGISTER_4 + " float," +
                    KEY_NUMBERED_REGISTER_5 + " float," +
                    KEY_NUMBERED_REGISTER_6 + " float," +
                    KEY_NUMBERED_REGISTER_7 + " float," +
                    KEY_NUMBERED_REGISTER_8 + " float," +
                    KEY_NUMBERED_REGISTER_9 + " float," +
                    KEY_NUMBERED_REGISTER_10 + " float," +
                    KEY_NUMBERED_REGISTER_11 + " float," +
                    KEY_NUMBERED_REGISTER_12 + " float," +
                    KEY_NUMBERED_REGISTER_13 + " float," +
                    KEY_NUMBERED_REGISTER_14 + " float," +
                    KEY_NUMBERED_REGISTER_15 + " float," +
                    KEY_NUMBERED_REGISTER_16 + " float," +
                    KEY_NUMBERED_REGISTER_17 + " float," +
                    KEY_NUMBERED_REGISTER_18 + " float," +
                    KEY_NUMBERED_REGISTER_19 + " float," +
                    KEY_MARKUP + " float," +
                    KEY_MARGIN + " float," +
                    KEY_COST + " float," +
                    KEY_PRICE + " float," +
                    KEY_EFFECTIVE_IYR + " float," +
                    KEY_BOND_ACCINT + " float," +
                    KEY_BOND_CALL + " float," +
                    KEY_BOND_CPN + " float," +
                    KEY_BOND_DATE_MATURITY + " float," +
                    KEY_BOND_DATE_SETTLEMENT + " float," +
                    KEY_BOND_PRICE + " float," +
                    KEY_BOND_YTM + " float," +
                    KEY_BREAKEVEN_FIXED_COST + " float," +
                    KEY_BREAKEVEN_PROFIT + " float," +
                    KEY_BREAKEVEN_SALES_PRICE + " float," +
                    KEY_BREAKEVEN_UNITS + " float," +
                    KEY_BREAKEVEN_VARIABLE_COST + " float," +
                    KEY_CHAIN_STACK_EQUATION + " varchar(3000)," +
                    KEY_DATE + " float," +
                    KEY_IS_USING_10BII_PLUS + " integer," +
                    KEY_IS_USING_BOND_360_MODE + " integer," +
                    KEY_IS_USING_BOND_SEMI_ANNUAL_MODE + " integer," +
                    KEY_IS_USING_CHAIN_MODE + " integer," +
                    KEY_IS_USING_DMY_DATE_FORMAT_MODE + " integer," +
                    KEY_IS_USING_OLD_MODE + " integer," +
                    KEY_IS_USING_RADIANS_MODE + " integer," +
                    KEY_MOST_RECENT_CALCULATION_TYPE + " varchar(20)" +
                    ")";

	/**
	 * This layout has a one-character separator column and a text equation column; restoreState
	 * still accepts a one-character separator value and expands it to two characters.
	 */
	private static final String DATABASE_CREATE_SAVED_STATE9 =
	    "create table savedState (" +
	    	KEY_N + " float," +
	    	KEY_IYR + " float," +
	    	KEY_PV + " float," +
	    	KEY_PMT + " float," +
	    	KEY_FV + " float," +
	    	KEY_PYR + " integer," +
	    	KEY_NUM_DIGITS_DISPLAYED + " integer," +
	    	KEY_BEGIN_END_MODE + " integer," +
	    	KEY_THOUSANDS_AND_DECIMAL_SEPARATOR + " char(1)," +
	    	KEY_EQUATION + " varchar(255)," +
	    	KEY_EQUATION_IS_COMPLETE + " integer," +
	    	KEY_M + " float," +
	    	KEY_NUMBERED_REGISTER_0 + " float," +
	    	KEY_NUMBERED_REGISTER_1 + " float," +
	    	KEY_NUMBERED_REGISTER_2 + " float," +
	    	KEY_NUMBERED_REGISTER_3 + " float," +
	    	KEY_NUMBERED_REGISTER_4 + " float," +
	    	KEY_NUMBERED_REGISTER_5 + " float," +
	    	KEY_NUMBERED_REGISTER_6 + " float," +
	    	KEY_NUMBERED_REGISTER_7 + " float," +
	    	KEY_NUMBERED_REGISTER_8 + " float," +
	    	KEY_NUMBERED_REGISTER_9 + " float," +
	    	KEY_NUMBERED_REGISTER_10 + " float," +
	    	KEY_NUMBERED_REGISTER_11 + " float," +
	    	KEY_NUMBERED_REGISTER_12 + " float," +
	    	KEY_NUMBERED_REGISTER_13 + " float," +
	    	KEY_NUMBERED_REGISTER_14 + " float," +
	    	KEY_NUMBERED_REGISTER_15 + " float," +
	    	KEY_NUMBERED_REGISTER_16 + " float," +
	    	KEY_NUMBERED_REGISTER_17 + " float," +
	    	KEY_NUMBERED_REGISTER_18 + " float," +
	    	KEY_NUMBERED_REGISTER_19 + " float," +
	    	KEY_MARKUP + " float," +
	    	KEY_MARGIN + " float," +
	    	KEY_COST + " float," +
	    	KEY_PRICE + " float," +
	    	KEY_EFFECTIVE_IYR + " float" +
	    ")";
	
	/**
	 * Both onCreate and the pre-version-5 upgrade branch build savedState from this string, so a
	 * fresh install and a rebuilt table get the same columns.
	 */
	public static String getCreateSavedStateString() {
		return DATABASE_CREATE_SAVED_STATE11;
	}
	
	private static final String DATABASE_NAME = "data";
	private static final String DATABASE_TABLE_ANNOUNCEMENTS = "announcements";
	private static final String DATABASE_TABLE_SAVED_CALCULATION = "savedCalculation";
	private static final String DATABASE_TABLE_SAVED_STATE = "savedState";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the old number on the next
	 * open, so each new schema change needs a matching step there as well as in the create
	 * statement.
	 */
	private static final int DATABASE_VERSION = 11;
	private static final String TAG = "DbAdapter";
	 
	/**
	 * These two fields stay null until openWritable or openReadonly runs, and each open call
	 * replaces them with a new helper and database handle.
	 */
	private DatabaseHelper dbHelper;
	private final Context context;
	private SQLiteDatabase db;

	public DBAdapter(Context context) {
	    this.context = context;
	}
	
	/**
	 * Builds a fresh helper and asks it for a writable database, which creates or upgrades the
	 * file on first use. It returns this so construction and opening can be chained; SQLException
	 * propagates to the caller.
	 */
	public DBAdapter openWritable() throws SQLException {
	    dbHelper = new DatabaseHelper(context);
	    db = dbHelper.getWritableDatabase();
	    return this;
	}
	
	/**
	 * Reports false before any open call instead of dereferencing the null db field.
	 */
	public boolean isOpen() {
		if (db != null) {
			return db.isOpen();
		}
		else {
			return false;
		}
	}
	
	/**
	 * Same as openWritable but requests a readable handle. The helper may still create or upgrade
	 * the schema while doing so, and the save and delete methods need a writable handle.
	 */
	public DBAdapter openReadonly() throws SQLException {
	    dbHelper = new DatabaseHelper(context);
	    db = dbHelper.getReadableDatabase();
	    return this;
	}

	/**
	 * Closes the helper, which closes the database it handed out. It needs a prior open call,
	 * since dbHelper is null until then.
	 */
	public void close() {
	    dbHelper.close();
	}
	
	/**
	 * Snapshots the TVM registers into a HashMap, serializes it and inserts one savedCalculation
	 * row tagged tvm, stamped with the current time in milliseconds. fetchSavedCalculations reads
	 * the map back by the same keys and casts each value, so a changed value type here breaks
	 * loading of the affected rows.
	 */
	public void saveTVM(FinancialCalculator financialCalculator) {
        Map<String,Object> map = new HashMap<String, Object>();
        map.put(KEY_N, financialCalculator.getRegisterN());
        map.put(KEY_IYR, financialCalculator.getRegisterIYR());
        map.put(KEY_PV, financialCalculator.getRegisterPV());
        map.put(KEY_PMT, financialCalculator.getRegisterPMT());
        map.put(KEY_FV, financialCalculator.getRegisterFV());
        // On load the PYR value is cast to Double and truncated to int, for example 12.0 becomes
        // 12, so it must stay a Double in the map.
        map.put(KEY_PYR, financialCalculator.getNumPeriodsPerYear());
        map.put(KEY_BEGIN_END_MODE, financialCalculator.getPaymentAtBeginningOrEndOfPeriod());
        ContentValues values = new ContentValues();
        values.put(KEY_CALCULATION_BLOB,serializeObject(map));
        values.put(KEY_DATETIME, new Date().getTime());
        values.put(KEY_CALCULATION_TYPE, VALUE_CALCULATION_TVM);
        db.insert(DATABASE_TABLE_SAVED_CALCULATION, null, values);

        notifyListeners();
	}
	
	/**
	 * Serializes the whole series object as the blob, so CashFlowSeries must be serializable. If
	 * serialization fails the blob is null; a later fetch then throws inside that row's try block
	 * and skips the row.
	 */
	public void saveCashFlowSeries(CashFlowSeries cashFlowSeries) {
        ContentValues values = new ContentValues();
        byte[] blob = serializeObject(cashFlowSeries);
        values.put(KEY_CALCULATION_BLOB, blob);
        values.put(KEY_CALCULATION_TYPE, VALUE_CALCULATION_CASHFLOW);
        values.put(KEY_DATETIME, new Date().getTime());
        db.insert(DATABASE_TABLE_SAVED_CALCULATION, null, values);

        notifyListeners();
	}
	
	/**
	 * Works like saveCashFlowSeries, storing the serialized StatisticalSeries under the
	 * statistical tag.
	 */
	public void saveStatisticalSeries(StatisticalSeries statisticalSeries) {
        ContentValues values = new ContentValues();
        byte[] blob = serializeObject(statisticalSeries);
        values.put(KEY_CALCULATION_BLOB, blob);
        values.put(KEY_CALCULATION_TYPE, VALUE_CALCULATION_STATISTICAL);
        values.put(KEY_DATETIME, new Date().getTime());
        db.insert(DATABASE_TABLE_SAVED_CALCULATION, null, values);

        notifyListeners();
	}
	
	/**
	 * Bond dates are converted to doubles with doubleNumberFromDate before storing;
	 * fetchSavedCalculations turns them back into dates with dateWithDouble, so the two
	 * conversions must stay inverse.
	 */
	public void saveBond(FinancialCalculator fc) {
        Map<String,Object> map = new HashMap<String, Object>();
        map.put(KEY_BOND_ACCINT, fc.getRegisterBondAccInt());
        map.put(KEY_BOND_CALL, fc.getRegisterBondCall());
        map.put(KEY_BOND_CPN, fc.getRegisterBondCPN());
        map.put(KEY_BOND_DATE_MATURITY, fc.doubleNumberFromDate(fc.getRegisterBondDateMaturity()));
        map.put(KEY_BOND_DATE_SETTLEMENT, fc.doubleNumberFromDate(fc.getRegisterBondDateSettlement()));
        map.put(KEY_BOND_PRICE, fc.getRegisterBondPrice());
        map.put(KEY_BOND_YTM, fc.getRegisterBondYTM());
        // The three mode flags go in as Boolean objects, and the loader casts them back with
        // (Boolean).
        map.put(KEY_IS_USING_BOND_360_MODE, fc.isUsingBond360Mode());
        map.put(KEY_IS_USING_BOND_SEMI_ANNUAL_MODE, fc.isUsingBondSemiAnnualMode());
        map.put(KEY_IS_USING_DMY_DATE_FORMAT_MODE, fc.isUsingDMYDateFormatMode());
        ContentValues values = new ContentValues();
        values.put(KEY_CALCULATION_BLOB,serializeObject(map));
        values.put(KEY_DATETIME, new Date().getTime());
        values.put(KEY_CALCULATION_TYPE, VALUE_CALCULATION_BOND);
        db.insert(DATABASE_TABLE_SAVED_CALCULATION, null, values);

        notifyListeners();
	}
	
	/**
	 * Stores the five breakeven registers in a map under the breakeven tag, read back by the same
	 * keys on load.
	 */
	public void saveBreakeven(FinancialCalculator fc) {
        Map<String,Object> map = new HashMap<String, Object>();
        map.put(KEY_BREAKEVEN_PROFIT, fc.getRegisterBreakevenProfit());
        map.put(KEY_BREAKEVEN_FIXED_COST, fc.getRegisterBreakevenFixedCost());
        map.put(KEY_BREAKEVEN_VARIABLE_COST, fc.getRegisterBreakevenVariableCost());
        map.put(KEY_BREAKEVEN_SALES_PRICE, fc.getRegisterBreakevenSalesPrice());
        map.put(KEY_BREAKEVEN_UNITS, fc.getRegisterBreakevenUnits());

        ContentValues values = new ContentValues();
        values.put(KEY_CALCULATION_BLOB,serializeObject(map));
        values.put(KEY_DATETIME, new Date().getTime());
        values.put(KEY_CALCULATION_TYPE, VALUE_CALCULATION_BREAKEVEN);
        db.insert(DATABASE_TABLE_SAVED_CALCULATION, null, values);

        notifyListeners();
	}
	
	/**
	 * Stores the completed value together with both term lists. The lists are serialized along
	 * with the map, so EquationTerm must be serializable for the insert to carry a non-null blob.
	 */
	public void saveEquation(double completedValue, List<EquationTerm> calculationTermsString, 
			List<List<EquationTerm>> chainCalculationTermsStack) {
        Map<String,Object> map = new HashMap<String, Object>();
        map.put(KEY_COMPLETED_VALUE, completedValue);
        map.put(KEY_CALCULATION_TERMS, calculationTermsString);
        map.put(KEY_CHAIN_CALCULATION_TERMS_STACK, chainCalculationTermsStack);
        
        ContentValues values = new ContentValues();
        values.put(KEY_CALCULATION_BLOB, serializeObject(map));
        values.put(KEY_CALCULATION_TYPE, VALUE_CALCULATION_EQUATION);
        
        values.put(KEY_DATETIME, new Date().getTime());
        db.insert(DATABASE_TABLE_SAVED_CALCULATION, null, values);

        notifyListeners();
	}
	
	/**
	 * Removes every saved calculation. Unlike the save methods it does not call notifyListeners.
	 */
	public void deleteAllCalculations() {
	    db.delete(DATABASE_TABLE_SAVED_CALCULATION, null, null);
	}
	
	/**
	 * Deletes by the row id that fetchSavedCalculations copied into the object, passed as a bound
	 * string argument; an id with no matching row deletes nothing.
	 */
	public void deleteSavedCalculation(SavedCalculation sc) {
		db.delete(DATABASE_TABLE_SAVED_CALCULATION, DBAdapter.KEY_ID + "=?", new String[] { String.valueOf(sc.getId()) });
	}
	
	/**
	 * Builds a list of saved calculations, newest first. Each row's type string picks the Saved
	 * subclass to fill, and the blob is deserialized and unpacked per row.
	 */
	public List<SavedCalculation> fetchSavedCalculations() {
		List<SavedCalculation> calculations = new LinkedList<SavedCalculation>();
		
		// The singleton is used only for dateWithDouble, to rebuild bond dates.
		FinancialCalculator fc = FinancialCalculator.getInstance();
	    Cursor c = null ;
	    Cursor cc = null;
	    int entryCount = 0;
	    try {
	    	// Sorting on datetime descending puts the most recently saved calculation first in the
	    	// returned list.
	    	c = db.query(DATABASE_TABLE_SAVED_CALCULATION, 
	    				 new String[] {
	    			  		DBAdapter.KEY_ID,
	    			  		DBAdapter.KEY_CALCULATION_BLOB, 
	    			  		DBAdapter.KEY_CALCULATION_TYPE,
	    			  		KEY_DATETIME
	    			  		},
	           			 null,
	           			 null, 
	           			 null,
	           			 null, 
	           			 KEY_DATETIME + " desc",
	           			 null);
	    	if ((c != null) && (c.getCount() > 0)) {
	    		while(c.moveToNext()) {
	    			String calculationType = null;
	    			int columnIndex = c.getColumnIndex(DBAdapter.KEY_CALCULATION_TYPE);
	    			calculationType = c.getString(columnIndex);
	    			// Rows with a null type are skipped, and so are rows whose type matches none
	    			// of the six tags.
	    			if (!c.isNull(columnIndex)) {
		    			if (calculationType.equals(VALUE_CALCULATION_TVM)) {
		    				SavedTVM sc = new SavedTVM();
		    				// Each row has its own try block, so a blob that fails to deserialize
		    				// or cast drops only that row. Deserialization failures come back as a
		    				// null map, and the null check then skips the row without an
		    				// exception.
		    				try {
		    					@SuppressWarnings("unchecked")
								Map<String,Object> map = (Map<String, Object>)deserializeObject(
			    							c.getBlob(c.getColumnIndex(KEY_CALCULATION_BLOB)));
		    					if (map != null) {
				    				sc.setId(c.getInt(c.getColumnIndex(KEY_ID)));
			    					sc.setN((Double)map.get(DBAdapter.KEY_N));
			    					sc.setIYR((Double)map.get(DBAdapter.KEY_IYR));
			    					sc.setPV((Double)map.get(DBAdapter.KEY_PV));
			    					sc.setPMT((Double)map.get(DBAdapter.KEY_PMT));
			    					sc.setFV((Double)map.get(DBAdapter.KEY_FV));
			    					sc.setBeginEndMode((Integer)map.get(DBAdapter.KEY_BEGIN_END_MODE));
			    					// Example: a stored PYR of 12.0 becomes 12 here; a value that
			    					// is not a Double throws ClassCastException and the row is
			    					// skipped.
			    					double pyr = (Double)map.get(DBAdapter.KEY_PYR);
			    					sc.setPYR((int)pyr);
			    					Date creationDate = new Date(c.getLong(c.getColumnIndex(KEY_DATETIME)));
			    					sc.setCreationDate(creationDate);
				    				calculations.add(sc);
		    					}
		    				} catch (Exception e) {
		    					//error loading this item
		    					Log.d("DB", "Failed loading Saved " + calculationType, e);
		    				}
		    			}
		    			else if (calculationType.equals(VALUE_CALCULATION_CASHFLOW)) {
		    				SavedCashFlowSeries sflow = new SavedCashFlowSeries();
		    				try {
		    					sflow.setId(c.getInt(c.getColumnIndex(KEY_ID)));
		    					byte[] b = c.getBlob(c.getColumnIndex(KEY_CALCULATION_BLOB));
		    					Log.d("DB", "Saved CF, bytes: " + b);
		    					// Unlike the map-based branches, a null from deserializeObject is
		    					// stored as a null series rather than skipping the row.
		    					CashFlowSeries cfs = (CashFlowSeries)deserializeObject(b);
		    					sflow.setSeries(cfs);
		    					sflow.setCreationDate(new Date(c.getLong(c.getColumnIndex(KEY_DATETIME))));
		    					calculations.add(sflow);
		    				}
		    				catch (Exception e) {
		    					//error loading this item
		    					Log.d("DB", "Failed loading Saved " + calculationType, e);
		    				}
		    			}
		    			else if (calculationType.equals(VALUE_CALCULATION_STATISTICAL)) {
		    				SavedStatisticalSeries sflow = new SavedStatisticalSeries();
		    				try {
		    					sflow.setId(c.getInt(c.getColumnIndex(KEY_ID)));
		    					StatisticalSeries sfS = 
		    						(StatisticalSeries)deserializeObject( 
		    								c.getBlob(c.getColumnIndex(KEY_CALCULATION_BLOB)));
		    					sflow.setSeries(sfS);
		    					sflow.setCreationDate(new Date(c.getLong(c.getColumnIndex(KEY_DATETIME))));
		    					calculations.add(sflow);
		    				} catch (Exception e) {
		    					//error loading this item
		    					Log.d("DB", "Failed loading Saved " + calculationType, e);
		    				}
		    			}
		    			else if (calculationType.equals(VALUE_CALCULATION_BOND)) {
		    				SavedBond newItem = new SavedBond();
		    				try {
		    					@SuppressWarnings("unchecked")
								Map<String,Object> map = (Map<String, Object>)deserializeObject(
			    							c.getBlob(c.getColumnIndex(KEY_CALCULATION_BLOB)));
		    					if (map != null) {
				    				newItem.setId(c.getInt(c.getColumnIndex(KEY_ID)));
			    					newItem.setAccInt((Double)map.get(DBAdapter.KEY_BOND_ACCINT));
			    					newItem.setCall((Double)map.get(DBAdapter.KEY_BOND_CALL));
			    					newItem.setCpn((Double)map.get(DBAdapter.KEY_BOND_CPN));
			    					// The maturity and settlement dates were stored as doubles by
			    					// saveBond and are converted back with the same calculator's
			    					// dateWithDouble.
			    					double savedDouble = (Double)map.get(DBAdapter.KEY_BOND_DATE_MATURITY);
			    					newItem.setMatDate(fc.dateWithDouble(savedDouble));
			    					savedDouble = (Double)map.get(DBAdapter.KEY_BOND_DATE_SETTLEMENT);
			    					newItem.setSetDate(fc.dateWithDouble(savedDouble));
			    					newItem.setPrice((Double)map.get(DBAdapter.KEY_BOND_PRICE));
			    					newItem.setYtm((Double)map.get(DBAdapter.KEY_BOND_YTM));
			    					newItem.setIsUsingBond360Mode((Boolean)map.get(KEY_IS_USING_BOND_360_MODE));
			    					newItem.setIsUsingBondSemiAnnualMode((Boolean)map.get(KEY_IS_USING_BOND_SEMI_ANNUAL_MODE));
			    					newItem.setIsUsingDMYDateFormatMode((Boolean)map.get(KEY_IS_USING_DMY_DATE_FORMAT_MODE));
			    					Date creationDate = new Date(c.getLong(c.getColumnIndex(KEY_DATETIME)));
			    					newItem.setCreationDate(creationDate);
				    				calculations.add(newItem);
		    					}
		    				} catch (Exception e) {
		    					//error loading this item
		    					Log.d("DB", "Failed loading Saved " + calculationType, e);
		    				}
		    			}
		    			else if (calculationType.equals(VALUE_CALCULATION_BREAKEVEN)) {
		    				SavedBreakeven sb = new SavedBreakeven();
		    				try {
		    					
		    					@SuppressWarnings("unchecked")
								Map<String,Object> map = (Map<String, Object>)deserializeObject(
			    							c.getBlob(c.getColumnIndex(KEY_CALCULATION_BLOB)));
		    					if (map != null) {
				    				sb.setId(c.getInt(c.getColumnIndex(KEY_ID)));
			    					sb.setUnits((Double)map.get(DBAdapter.KEY_BREAKEVEN_UNITS));
			    					sb.setSp((Double)map.get(DBAdapter.KEY_BREAKEVEN_SALES_PRICE));
			    					sb.setVc((Double)map.get(DBAdapter.KEY_BREAKEVEN_VARIABLE_COST));
			    					sb.setFc((Double)map.get(DBAdapter.KEY_BREAKEVEN_FIXED_COST));
			    					sb.setProfit((Double)map.get(DBAdapter.KEY_BREAKEVEN_PROFIT));
			    					Date creationDate = new Date(c.getLong(c.getColumnIndex(KEY_DATETIME)));
			    					sb.setCreationDate(creationDate);
				    				calculations.add(sb);
		    					}
		    				} catch (Exception e) {
		    					//error loading this item
		    					Log.d("DB", "Failed loading Saved " + calculationType, e);
		    				}
		    			}
		    			else if (calculationType.equals(VALUE_CALCULATION_EQUATION)) {
		    				// Exceptions in this branch are caught without logging, so a failed
		    				// equation row just drops out of the list.
		    				SavedEquation se = new SavedEquation();
		    				try {
		    					@SuppressWarnings("unchecked")
								Map<String,Object> map = (Map<String, Object>)deserializeObject( 
			    							c.getBlob(c.getColumnIndex(KEY_CALCULATION_BLOB)));
		    					if (map != null) {
		    						se.setId(c.getInt(c.getColumnIndex(KEY_ID)));
		    						se.setCompletedValue((Double)map.get(KEY_COMPLETED_VALUE));
		    						// These casts are unchecked, so a list of the wrong element
		    						// type gets past this point and fails only where the terms are
		    						// later used.
		    						se.setCalculationTerms((List<EquationTerm>)map.get(KEY_CALCULATION_TERMS));
		    						se.setChainCalculationTermsStack(
		    								(List<List<EquationTerm>>)map.get(KEY_CHAIN_CALCULATION_TERMS_STACK));
			    					Date creationDate = new Date(c.getLong(c.getColumnIndex(KEY_DATETIME)));
			    					se.setCreationDate(creationDate);
		    						calculations.add(se);
		    					}
		    				}
		    				catch (Exception e) {
		    					//error loading this item
		    				}
		    			}
	    			}
	    		}//end while loop adding all items to list
	    	}
	    	else {
	    		Log.d("DBAdapter", "cursor.getCount()=" + c.getCount());
	    	}
	    }
	    catch (Exception e) {
	    	// Any failure outside the per-row blocks, such as a query error, is reported and the
	    	// method returns what it has built so far, possibly an empty list; it never returns
	    	// null.
	    	ZOMG.reportError(context.getClass().getName(), "fetchSavedCalculations", e);
	    }
	    finally {
	    	// Closes the cursor on every path, including after an exception.
	    	if (c != null && !c.isClosed()) {
	    		c.close();
	    	}
	    	if (entryCount != 0 && !cc.isClosed()) {
	    		cc.close();
	    	}
	    }
	    return calculations;
	}
	
	/**
	 * Writes the entire calculator state as a single savedState row. Registers and flags go into
	 * plain columns, while the equation and chain stack are serialized blobs. It returns the new
	 * row id, or -1 if the insert fails.
	 */
	public long saveState(FinancialCalculator financialCalculator, CalculatorFragment calculatorFragment) {
		ContentValues initialValues = new ContentValues();
		/** Value(s) to insert */
		initialValues.put(KEY_N, financialCalculator.getRegisterN());
		initialValues.put(KEY_IYR, financialCalculator.getRegisterIYR());
		initialValues.put(KEY_PV, financialCalculator.getRegisterPV());
		initialValues.put(KEY_PMT, financialCalculator.getRegisterPMT());
		initialValues.put(KEY_FV, financialCalculator.getRegisterFV());
		initialValues.put(KEY_PYR, financialCalculator.getNumPeriodsPerYear());
		initialValues.put(KEY_BEGIN_END_MODE, financialCalculator.getPaymentAtBeginningOrEndOfPeriod());
		// The two separators are concatenated into one two-character value, thousands first; for
		// example "," and "." give ",.". restoreState splits it by position.
		Formatter formatter = Formatter.getInstance();
		String tdSeparator = "";
		String gs = formatter.getThousandsSeparator();
		String ds = formatter.getDecimalSeparator();
        tdSeparator += gs;
        tdSeparator += ds;
		initialValues.put(KEY_THOUSANDS_AND_DECIMAL_SEPARATOR, tdSeparator);
        // restoreState treats values above 9 as float mode and 9 or less as a fixed digit count.
        initialValues.put(KEY_NUM_DIGITS_DISPLAYED, formatter.getMaxNumFractionalDigits());
        initialValues.put(KEY_M, financialCalculator.getRegisterM());
        initialValues.put(KEY_NUMBERED_REGISTER_0, financialCalculator.getNumberedRegister(0));
        initialValues.put(KEY_NUMBERED_REGISTER_1, financialCalculator.getNumberedRegister(1));
        initialValues.put(KEY_NUMBERED_REGISTER_2, financialCalculator.getNumberedRegister(2));
        initialValues.put(KEY_NUMBERED_REGISTER_3, financialCalculator.getNumberedRegister(3));
        initialValues.put(KEY_NUMBERED_REGISTER_4, financialCalculator.getNumberedRegister(4));
        initialValues.put(KEY_NUMBERED_REGISTER_5, financialCalculator.getNumberedRegister(5));
        initialValues.put(KEY_NUMBERED_REGISTER_6, financialCalculator.getNumberedRegister(6));
        initialValues.put(KEY_NUMBERED_REGISTER_7, financialCalculator.getNumberedRegister(7));
        initialValues.put(KEY_NUMBERED_REGISTER_8, financialCalculator.getNumberedRegister(8));
        initialValues.put(KEY_NUMBERED_REGISTER_9, financialCalculator.getNumberedRegister(9));
        initialValues.put(KEY_NUMBERED_REGISTER_10, financialCalculator.getNumberedRegister(10));
        initialValues.put(KEY_NUMBERED_REGISTER_11, financialCalculator.getNumberedRegister(11));
        initialValues.put(KEY_NUMBERED_REGISTER_12, financialCalculator.getNumberedRegister(12));
        initialValues.put(KEY_NUMBERED_REGISTER_13, financialCalculator.getNumberedRegister(13));
        initialValues.put(KEY_NUMBERED_REGISTER_14, financialCalculator.getNumberedRegister(14));
        initialValues.put(KEY_NUMBERED_REGISTER_15, financialCalculator.getNumberedRegister(15));
        initialValues.put(KEY_NUMBERED_REGISTER_16, financialCalculator.getNumberedRegister(16));
        initialValues.put(KEY_NUMBERED_REGISTER_17, financialCalculator.getNumberedRegister(17));
        initialValues.put(KEY_NUMBERED_REGISTER_18, financialCalculator.getNumberedRegister(18));
        initialValues.put(KEY_NUMBERED_REGISTER_19, financialCalculator.getNumberedRegister(19));
        initialValues.put(KEY_MARGIN, financialCalculator.getRegisterMargin());
        initialValues.put(KEY_MARKUP, financialCalculator.getRegisterMarkup());
        initialValues.put(KEY_COST, financialCalculator.getRegisterCost());
        initialValues.put(KEY_PRICE, financialCalculator.getRegisterPrice());
        initialValues.put(KEY_EFFECTIVE_IYR, financialCalculator.getRegisterEffectiveIYR());
        
        // The current term is appended after a copy of the finished terms, so the last list
        // element is always the term still being entered. restoreState relies on this order when
        // it removes the last element.
        List<EquationTerm> equation = new LinkedList<EquationTerm>(financialCalculator.getCalculationTerms());
        equation.add(financialCalculator.getCurrentTerm());
        initialValues.put(KEY_EQUATION_BLOB, serializeObject(equation));
        // With no fragment, the completion flag and the most recent calculation type are left out
        // of the row, so restoreState later sees nulls for those columns.
        if (calculatorFragment != null) {
        	initialValues.put(KEY_EQUATION_IS_COMPLETE, calculatorFragment.hasCompletedValue());
        }
        
        initialValues.put(KEY_BOND_ACCINT, financialCalculator.getRegisterBondAccInt());
        initialValues.put(KEY_BOND_CALL, financialCalculator.getRegisterBondCall());
        initialValues.put(KEY_BOND_CPN, financialCalculator.getRegisterBondCPN());
        initialValues.put(KEY_BOND_DATE_MATURITY, financialCalculator.doubleNumberFromDate(
        		financialCalculator.getRegisterBondDateMaturity()));
        initialValues.put(KEY_BOND_DATE_SETTLEMENT, financialCalculator.doubleNumberFromDate(
        		financialCalculator.getRegisterBondDateSettlement()));
        initialValues.put(KEY_BOND_PRICE, financialCalculator.getRegisterBondPrice());
        initialValues.put(KEY_BOND_YTM, financialCalculator.getRegisterBondYTM());
        
        initialValues.put(KEY_BREAKEVEN_FIXED_COST, financialCalculator.getRegisterBreakevenFixedCost());
        initialValues.put(KEY_BREAKEVEN_PROFIT, financialCalculator.getRegisterBreakevenProfit());
        initialValues.put(KEY_BREAKEVEN_SALES_PRICE, financialCalculator.getRegisterBreakevenSalesPrice());
        initialValues.put(KEY_BREAKEVEN_UNITS, financialCalculator.getRegisterBreakevenUnits());
        initialValues.put(KEY_BREAKEVEN_VARIABLE_COST, financialCalculator.getRegisterBreakevenVariableCost());
        
        // The chain stack is serialized to bytes and stored in the chainStackEquation column;
        // restoreState reads it back with getBlob and deserializes it.
        byte[] chainStackBlob = serializeObject(financialCalculator.getChainCalculationTermsStack());
        initialValues.put(KEY_CHAIN_STACK_EQUATION, chainStackBlob);
        initialValues.put(KEY_DATE, financialCalculator.doubleNumberFromDate(financialCalculator.getRegisterDate()));
        initialValues.put(KEY_IS_USING_10BII_PLUS, financialCalculator.isUsing10biiPlus());
        initialValues.put(KEY_IS_USING_BOND_360_MODE, financialCalculator.isUsingBond360Mode());
        initialValues.put(KEY_IS_USING_BOND_SEMI_ANNUAL_MODE, financialCalculator.isUsingBondSemiAnnualMode());
        initialValues.put(KEY_IS_USING_CHAIN_MODE, financialCalculator.isUsingChainMode());
        initialValues.put(KEY_IS_USING_DMY_DATE_FORMAT_MODE, financialCalculator.isUsingDMYDateFormatMode());
        initialValues.put(KEY_IS_USING_OLD_MODE, financialCalculator.isUsingOldMode());
        initialValues.put(KEY_IS_USING_RADIANS_MODE, financialCalculator.isUsingRadiansMode());
        if (calculatorFragment != null) {
        	// Stored by enum constant name; restoreState turns it back with
        	// CalculationType.valueOf, so renaming a constant makes the previously saved value
        	// fail to restore.
        	initialValues.put(KEY_MOST_RECENT_CALCULATION_TYPE, calculatorFragment.getMostRecentCalculationTypeAction().toString());
        }

        initialValues.put(KEY_REGION, financialCalculator.getRegion());
        
        //now delete previously saved rows, there should only be one, and then insert current one
        db.execSQL("delete from savedState");
        // Clearing the table first keeps savedState at no more than one row, and restoreState
        // reads only the first row.
        long x = db.insert(DATABASE_TABLE_SAVED_STATE, null, initialValues);
        return x;
	}
	
	/**
	 * Reads the single savedState row and pushes it into the formatter, the calculator and the
	 * fragment, applying only non-null columns for most registers. With no row it sets defaults
	 * instead. Any exception clears the fragment and is reported, so the caller never sees it. The
	 * fragment must be non-null.
	 */
	public void restoreState(FinancialCalculator financialCalculator, CalculatorFragment calculatorFragment) {
		Cursor cursor = null;
		try {
			cursor = db.query(DATABASE_TABLE_SAVED_STATE, 
	           			new String[] {
							KEY_N,
							KEY_IYR,
							KEY_PV,
							KEY_PMT,
							KEY_FV,
							KEY_PYR,
							KEY_BEGIN_END_MODE,
							KEY_THOUSANDS_AND_DECIMAL_SEPARATOR,
							KEY_NUM_DIGITS_DISPLAYED,
							KEY_EQUATION_BLOB,
							KEY_EQUATION_IS_COMPLETE,
							KEY_M,
        					KEY_NUMBERED_REGISTER_0,
        					KEY_NUMBERED_REGISTER_1,
        					KEY_NUMBERED_REGISTER_2,
        					KEY_NUMBERED_REGISTER_3,
        					KEY_NUMBERED_REGISTER_4,
        					KEY_NUMBERED_REGISTER_5,
        					KEY_NUMBERED_REGISTER_6,
        					KEY_NUMBERED_REGISTER_7,
        					KEY_NUMBERED_REGISTER_8,
        					KEY_NUMBERED_REGISTER_9,
        					KEY_NUMBERED_REGISTER_10,
        					KEY_NUMBERED_REGISTER_11,
        					KEY_NUMBERED_REGISTER_12,
        					KEY_NUMBERED_REGISTER_13,
        					KEY_NUMBERED_REGISTER_14,
        					KEY_NUMBERED_REGISTER_15,
        					KEY_NUMBERED_REGISTER_16,
        					KEY_NUMBERED_REGISTER_17,
        					KEY_NUMBERED_REGISTER_18,
        					KEY_NUMBERED_REGISTER_19,
        					KEY_MARGIN,
        					KEY_MARKUP,
        					KEY_COST,
        					KEY_PRICE,
        					KEY_EFFECTIVE_IYR,
                            KEY_BOND_ACCINT,
                            KEY_BOND_CALL,
                            KEY_BOND_CPN,
                            KEY_BOND_DATE_MATURITY,
                            KEY_BOND_DATE_SETTLEMENT,
                            KEY_BOND_PRICE,
                            KEY_BOND_YTM,
                            KEY_BREAKEVEN_FIXED_COST,
                            KEY_BREAKEVEN_PROFIT,
                            KEY_BREAKEVEN_SALES_PRICE,
                            KEY_BREAKEVEN_UNITS,
                            KEY_BREAKEVEN_VARIABLE_COST,
                            KEY_CHAIN_STACK_EQUATION,
                            KEY_DATE,
                            KEY_IS_USING_10BII_PLUS,
                            KEY_IS_USING_BOND_360_MODE,
                            KEY_IS_USING_BOND_SEMI_ANNUAL_MODE,
                            KEY_IS_USING_CHAIN_MODE,
                            KEY_IS_USING_DMY_DATE_FORMAT_MODE,
                            KEY_IS_USING_OLD_MODE,
                            KEY_IS_USING_RADIANS_MODE,
                            KEY_MOST_RECENT_CALCULATION_TYPE,
                            KEY_REGION
	   			 },
	   			 null, 
	       		 null, 
	       		 null,
	       		 null, 
	       		 null,
	       		 null);
			// The formatter is a singleton, so separator and digit settings applied here affect
			// all later formatting.
			Formatter formatter = Formatter.getInstance();
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				// Example: a one-character value "." becomes ",." (thousands ",", decimal "."),
				// and any other single character, such as ",", becomes ".,". The two characters
				// are then split by position.
				String thousandsAndDecimalSeparators = cursor.getString(
						cursor.getColumnIndex(KEY_THOUSANDS_AND_DECIMAL_SEPARATOR));
				if (thousandsAndDecimalSeparators.length() == 1) {
					if (thousandsAndDecimalSeparators.equals(".")) {
						thousandsAndDecimalSeparators = ",.";
					}
					else {
						thousandsAndDecimalSeparators = ".,";
					}
				}
				String thousands = thousandsAndDecimalSeparators.substring(0, 1);
				String decimal = thousandsAndDecimalSeparators.substring(1, 2);
				formatter.setGroupingAndDecimalSeparator(
						thousands,
						decimal);
				// Example: 10 selects float mode with up to 10 fractional digits, while 2 fixes
				// the display at two digits.
				int numDigits = cursor.getInt(cursor.getColumnIndex(KEY_NUM_DIGITS_DISPLAYED));
				if (numDigits > 9) { //then FLOAT mode
					formatter.setNumFractionalDigits(0, numDigits);
				}
				else { //then FIXED mode
					formatter.setNumFractionalDigits(numDigits);
				}
				
				// The five TVM registers are restored through the fragment, while the remaining
				// registers are set on the calculator directly.
				int columnIndex = cursor.getColumnIndex(KEY_N);
				if (!cursor.isNull(columnIndex)) calculatorFragment.setN(cursor.getDouble(columnIndex));
				
				columnIndex = cursor.getColumnIndex(KEY_IYR);
				if (!cursor.isNull(columnIndex)) calculatorFragment.setIYR(cursor.getDouble(columnIndex));
				
				columnIndex = cursor.getColumnIndex(KEY_PV);
				if (!cursor.isNull(columnIndex)) calculatorFragment.setPV(cursor.getDouble(columnIndex));
				
				columnIndex = cursor.getColumnIndex(KEY_PMT);
				if (!cursor.isNull(columnIndex)) calculatorFragment.setPMT(cursor.getDouble(columnIndex));
				
				columnIndex = cursor.getColumnIndex(KEY_FV);
				if (!cursor.isNull(columnIndex)) calculatorFragment.setFV(cursor.getDouble(columnIndex));
				
				columnIndex = cursor.getColumnIndex(KEY_MARGIN);
				if (!cursor.isNull(columnIndex)) {
					financialCalculator.setRegisterMargin(cursor.getDouble(columnIndex));
				}
				
				columnIndex = cursor.getColumnIndex(KEY_MARKUP);
				if (!cursor.isNull(columnIndex)) {
					financialCalculator.setRegisterMarkup(cursor.getDouble(columnIndex));
				}
				
				columnIndex = cursor.getColumnIndex(KEY_COST);
				if (!cursor.isNull(columnIndex)) {
					financialCalculator.setRegisterCost(cursor.getDouble(columnIndex));
				}
				
				columnIndex = cursor.getColumnIndex(KEY_PRICE);
				if (!cursor.isNull(columnIndex)) {
					financialCalculator.setRegisterPrice(cursor.getDouble(columnIndex));
				}
				
				columnIndex = cursor.getColumnIndex(KEY_EFFECTIVE_IYR);
				if (!cursor.isNull(columnIndex)) {
					financialCalculator.setRegisterEffectiveIYR(cursor.getDouble(columnIndex));
				}
				
				// Pending-operation state is reset on every restore, so a half-entered operation
				// is not resumed.
				calculatorFragment.setWaitingForAction(WaitingForAction.None);
				calculatorFragment.setCompletedValueIsOfCalculationType(CalculationType.GeneralMath);
				
				columnIndex = cursor.getColumnIndex(KEY_M);
				if (!cursor.isNull(columnIndex)) {
					financialCalculator.setRegisterM(cursor.getDouble(columnIndex));
				}
				// Null columns become 0.0, so the list passed on always has one entry per
				// register, twenty in all, in register order.
				String[] numberedRegisters = new String[] {
        				KEY_NUMBERED_REGISTER_0,
        				KEY_NUMBERED_REGISTER_1,
        				KEY_NUMBERED_REGISTER_2,
        				KEY_NUMBERED_REGISTER_3,
        				KEY_NUMBERED_REGISTER_4,
        				KEY_NUMBERED_REGISTER_5,
        				KEY_NUMBERED_REGISTER_6,
        				KEY_NUMBERED_REGISTER_7,
        				KEY_NUMBERED_REGISTER_8,
        				KEY_NUMBERED_REGISTER_9,
        				KEY_NUMBERED_REGISTER_10,
        				KEY_NUMBERED_REGISTER_11,
        				KEY_NUMBERED_REGISTER_12,
        				KEY_NUMBERED_REGISTER_13,
        				KEY_NUMBERED_REGISTER_14,
        				KEY_NUMBERED_REGISTER_15,
        				KEY_NUMBERED_REGISTER_16,
        				KEY_NUMBERED_REGISTER_17,
        				KEY_NUMBERED_REGISTER_18,
        				KEY_NUMBERED_REGISTER_19
				};
				List<Double> doubles = new LinkedList<Double>();
				for (String s : numberedRegisters) {
					columnIndex = cursor.getColumnIndex(s);
					if (!cursor.isNull(columnIndex)) {
						Double v = cursor.getDouble(columnIndex);
						doubles.add(v);
					}
					else { //if it is null, it is the default value of zero
						doubles.add(0.0);
					}
				}
				financialCalculator.setNumberedRegisters(doubles);
				
				// These two columns are read without a null check.
				calculatorFragment.setBeginEndMode(cursor.getInt(cursor.getColumnIndex(KEY_BEGIN_END_MODE)));
				financialCalculator.setNumPeriodsPerYear(cursor.getInt(cursor.getColumnIndex(KEY_PYR)));
				// Terms are cleared before the saved equation is applied, so nothing from the live
				// session remains when the blob is missing or unreadable.
				financialCalculator.clearAllEquationTerms();
				List<EquationTerm> savedEquation = null;
				// A failed or null deserialization leaves savedEquation null, and the empty-list
				// branch below then restores no terms.
				try {
					savedEquation = (List<EquationTerm>)deserializeObject(cursor.getBlob(cursor.getColumnIndex(
							KEY_EQUATION_BLOB)));
				} catch (Exception e) {
					//ignore if this fails
				}
				if (savedEquation == null) {
					savedEquation = new LinkedList<EquationTerm>();
				} else {
					//the last saved term is the one still being entered, so it becomes the
					//current term and the remaining terms are restored as calculation terms
					EquationTerm unfinishedTerm = savedEquation.remove(savedEquation.size() - 1);
					financialCalculator.setCurrentTerm(unfinishedTerm);
				}
				// After the last element has been split off as the current term, the remaining
				// elements become the finished calculation terms, matching the order saveState
				// wrote.
				financialCalculator.setCalculationTerms(savedEquation);
				// Any value above zero counts as a completed value; a null column reads as zero
				// here.
				int isComplete = cursor.getInt(cursor.getColumnIndex(KEY_EQUATION_IS_COMPLETE));
				calculatorFragment.calculator.setHasCompletedValue((isComplete > 0) ? true : false);
				
		        columnIndex = cursor.getColumnIndex(KEY_BOND_ACCINT);
		        if (!cursor.isNull(columnIndex)) {
		        	financialCalculator.setRegisterBondAccInt(cursor.getDouble(columnIndex));
		        }
		        columnIndex = cursor.getColumnIndex(KEY_BOND_CALL);
		        if (!cursor.isNull(columnIndex)) {
		        	financialCalculator.setRegisterBondCall(cursor.getDouble(columnIndex));
		        }
		        columnIndex = cursor.getColumnIndex(KEY_BOND_CPN);
		        if (!cursor.isNull(columnIndex)) {
		        	financialCalculator.setRegisterBondCPN(cursor.getDouble(columnIndex));
		        }
		        columnIndex = cursor.getColumnIndex(KEY_BOND_DATE_MATURITY);
		        if (!cursor.isNull(columnIndex)) {
		        	financialCalculator.setRegisterBondDateMaturity(financialCalculator.dateWithDouble(
		        			cursor.getDouble(columnIndex)));
		        }
		        columnIndex = cursor.getColumnIndex(KEY_BOND_DATE_SETTLEMENT);
		        if (!cursor.isNull(columnIndex)) {
		        	financialCalculator.setRegisterBondDateSettlement(financialCalculator.dateWithDouble(
		        			cursor.getDouble(columnIndex)));
		        }
		        columnIndex = cursor.getColumnIndex(KEY_BOND_PRICE);
		        if (!cursor.isNull(columnIndex)) {
		        	financialCalculator.setRegisterBondPrice(cursor.getDouble(columnIndex));
		        }
		        columnIndex = cursor.getColumnIndex(KEY_BOND_YTM);
		        if (!cursor.isNull(columnIndex)) {
		        	financialCalculator.setRegisterBondYTM(cursor.getDouble(columnIndex));
		        }

		        columnIndex = cursor.getColumnIndex(KEY_BREAKEVEN_FIXED_COST);
		        if (!cursor.isNull(columnIndex)) {
		        	financialCalculator.setRegisterBreakevenFixedCost(cursor.getDouble(columnIndex));
		        }
		        columnIndex = cursor.getColumnIndex(KEY_BREAKEVEN_PROFIT);
		        if (!cursor.isNull(columnIndex)) {
		        	financialCalculator.setRegisterBreakevenProfit(cursor.getDouble(columnIndex));
		        }
		        columnIndex = cursor.getColumnIndex(KEY_BREAKEVEN_SALES_PRICE);
		        if (!cursor.isNull(columnIndex)) {
		        	financialCalculator.setRegisterBreakevenSalesPrice(cursor.getDouble(columnIndex));
		        }
		        columnIndex = cursor.getColumnIndex(KEY_BREAKEVEN_UNITS);
		        if (!cursor.isNull(columnIndex)) {
		        	financialCalculator.setRegisterBreakevenUnits(cursor.getDouble(columnIndex));
		        }
		        columnIndex = cursor.getColumnIndex(KEY_BREAKEVEN_VARIABLE_COST);
		        if (!cursor.isNull(columnIndex)) {
		        	financialCalculator.setRegisterBreakevenVariableCost(cursor.getDouble(columnIndex));
		        }
		        
		        // The stack is replaced only when the column is non-null; an unreadable blob
		        // leaves an empty stack rather than the previous one.
		        columnIndex = cursor.getColumnIndex(KEY_CHAIN_STACK_EQUATION);
		        if (!cursor.isNull(columnIndex)) {
		        	byte[] savedChainEq = cursor.getBlob(columnIndex);
		        	@SuppressWarnings("unchecked")
					List<List<EquationTerm>> chainEq = null;
		        	try {
		        		chainEq = (List<List<EquationTerm>>)deserializeObject(savedChainEq);
		        	} catch (Exception e) {
		        		//if the saved stack can't be read, the chain equation stack is cleared below
		        	}
		        	if (chainEq == null) {
		        		chainEq = new LinkedList<List<EquationTerm>>();
		        	}
		            financialCalculator.setChainCalculationTermsStack(chainEq);
		        }
		        
		        columnIndex = cursor.getColumnIndex(KEY_DATE);
		        if (!cursor.isNull(columnIndex)) {
		        	financialCalculator.setRegisterDate(financialCalculator.dateWithDouble(
		        			cursor.getDouble(columnIndex)));
		        }
		        
		        // Flags were stored from booleans, so only 1 turns a mode on; any other stored
		        // integer leaves it off.
		        columnIndex = cursor.getColumnIndex(KEY_IS_USING_10BII_PLUS);
		        if (!cursor.isNull(columnIndex)) {
		        	financialCalculator.setUsing10biiPlus((cursor.getInt(columnIndex) == 1) ? true : false);
		        }
		        
		        columnIndex = cursor.getColumnIndex(KEY_IS_USING_BOND_360_MODE);
		        if (!cursor.isNull(columnIndex)) {
		        	financialCalculator.setUsingBond360Mode((cursor.getInt(columnIndex) == 1) ? true : false);
		        }
		        
		        columnIndex = cursor.getColumnIndex(KEY_IS_USING_BOND_SEMI_ANNUAL_MODE);
		        if (!cursor.isNull(columnIndex)) {
		        	financialCalculator.setUsingBondSemiAnnualMode((cursor.getInt(columnIndex) == 1) ? true : false);
		        }
		        
		        columnIndex = cursor.getColumnIndex(KEY_IS_USING_CHAIN_MODE);
		        if (!cursor.isNull(columnIndex)) {
		        	financialCalculator.setUsingChainMode((cursor.getInt(columnIndex) == 1) ? true : false);
		        }
		        
		        columnIndex = cursor.getColumnIndex(KEY_IS_USING_DMY_DATE_FORMAT_MODE);
		        if (!cursor.isNull(columnIndex)) {
		        	financialCalculator.setUsingDMYDateFormatMode((cursor.getInt(columnIndex) == 1) ? true : false);
		        }
		        
		        columnIndex = cursor.getColumnIndex(KEY_IS_USING_OLD_MODE);
		        if (!cursor.isNull(columnIndex)) {
		        	financialCalculator.setUsingOldMode((cursor.getInt(columnIndex) == 1) ? true : false);
		        }
		        
		        columnIndex = cursor.getColumnIndex(KEY_IS_USING_RADIANS_MODE);
		        if (!cursor.isNull(columnIndex)) {
		        	financialCalculator.setUsingRadiansMode((cursor.getInt(columnIndex) == 1) ? true : false);
		        }
		        
		        // The stored text is passed to CalculationType.valueOf and must exactly match a
		        // constant name; otherwise valueOf throws and the outer catch clears the fragment.
		        columnIndex = cursor.getColumnIndex(KEY_MOST_RECENT_CALCULATION_TYPE);
		        if (!cursor.isNull(columnIndex)) {
		        	String value = cursor.getString(columnIndex);
		        	CalculationType s = CalculationType.valueOf(value);
		        	if (s == null) {
		        		s = CalculationType.GeneralMath;
		        	}
		        	calculatorFragment.setMostRecentCalculationTypeAction(s);
		        	Log.d("DB", "restoring, most recent calc type: " + value + " = " + s);
		        }
		        else {
		        	Log.d("DB", "restoring, most recent was null");
		        }

                // Region is set only when present, so databases upgraded from version 10 keep the
                // calculator's current region until the next saveState.
                columnIndex = cursor.getColumnIndex(KEY_REGION);
                if (!cursor.isNull(columnIndex)) {
                    String regionString = cursor.getString(columnIndex);
                    financialCalculator.setRegion(regionString);
                }

                // The finally block checks isClosed, so this early close does not lead to a second
                // close.
                cursor.close();
			}
			else {
				//no saved state yet, use defaults
				formatter.setGroupingAndDecimalSeparator(",", ".");
                formatter.setNumFractionalDigits(2);
                calculatorFragment.setMostRecentCalculationTypeAction(CalculationType.GeneralMath);
                calculatorFragment.setWaitingForAction(WaitingForAction.None);
                calculatorFragment.setCompletedValueIsOfCalculationType(CalculationType.GeneralMath);
                // Fresh-install defaults: numbered and TVM registers cleared, payment mode 0, 12
                // periods per year and no equation terms.
                financialCalculator.initNumberedRegisters();
                financialCalculator.clearTVMRegisters();
                financialCalculator.setPaymentAtBeginningOrEndOfPeriod(0);
                financialCalculator.setNumPeriodsPerYear(12);
                financialCalculator.clearAllEquationTerms();

				
			}
		} catch (Exception e) {
			// Any failure during restore, including a bad enum name or an unexpected column value,
			// clears the fragment entirely and is reported rather than rethrown.
			calculatorFragment.clearAll();
			ZOMG.reportError(context.getClass().getName(), "restoreState", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Inserts the given announcement.
	 * 
	 * @param announcement
	 * @return rowId or -1 if failed
	 */
	public long createAnnouncement(Announcement announcement) {
	    // The datetime column gets the announcement's own string form. fetchRecentAnnouncements
	    // compares that string against SQLite's datetime() output, so the format decides which
	    // rows count as recent.
	    ContentValues initialValues = new ContentValues();
	    initialValues.put(KEY_ANNOUNCEMENT_ID, announcement.getAnnouncementId());
	    initialValues.put(KEY_DATETIME, announcement.getDatetimeString());
	    initialValues.put(KEY_MESSAGE, announcement.getMessage());
	    return db.insert(DATABASE_TABLE_ANNOUNCEMENTS, null, initialValues);
	}
	
	/**
	 * Return a Cursor over all announcements saved in the database, newest first
	 * 
	 * @return Cursor over all announcements
	 */
	public Cursor fetchAllAnnouncements() {
		try {
			// The caller owns the returned cursor and must close it. Query failures are reported
			// and then rethrown.
			return db.query(DATABASE_TABLE_ANNOUNCEMENTS, new String[] {
						KEY_ID,
						KEY_ANNOUNCEMENT_ID, 
						KEY_MESSAGE, 
						KEY_DATETIME}, 
			    	null, 
			    	null, 
			    	null, 
			    	null, 
			    	KEY_DATETIME + " desc");
		} catch (RuntimeException e) {
			ZOMG.reportError(context.getClass().getName(), "fetchAllAnnouncements", e);
			throw e;
		}
	}
	
	public Cursor fetchRecentAnnouncements() {
	    try {
	    	// Keeps rows whose datetime string sorts after SQLite's datetime('now','-6 month'),
	    	// which is written as year-month-day hour:minute:second. The comparison is textual, so
	    	// it works only when stored values use that same layout.
	    	return db.query(DATABASE_TABLE_ANNOUNCEMENTS, 
	    					new String[] {
	    			 			KEY_ID,
	    			 			KEY_ANNOUNCEMENT_ID,
	    			 			KEY_MESSAGE, 
	    			 			KEY_DATETIME}, 
	           			    	KEY_DATETIME + " > datetime('now','-6 month')", 
	           			    	null, 
	           			    	null, 
	           			    	null, 
	           			    	KEY_DATETIME + " desc");
	    } catch (RuntimeException e) {
	    	ZOMG.reportError(context.getClass().getName(), "fetchAllAnnouncements", e);
	    	throw e;
	    }
	}
	
	/**
	 * Reads only the newest row, limited to one, and returns its announcement id as a string, or
	 * null when the table is empty.
	 */
	public String fetchMostRecentAnnouncementId() {
		Cursor c = null;
		String id = null;
		try {
			c = db.query(DATABASE_TABLE_ANNOUNCEMENTS, 
	    					new String[] {KEY_ANNOUNCEMENT_ID}, 
	           			    null, 
	           			    null, 
	           			    null, 
	           			    null, 
	           			    KEY_DATETIME + " desc",
	           			    "1");
			if (c.moveToFirst()) {
				id = c.getString(c.getColumnIndex(KEY_ANNOUNCEMENT_ID));
			}
		} catch (RuntimeException e) {
	    	ZOMG.reportError(context.getClass().getName(), "fetchAllAnnouncements", e);
	    	throw e;
	    } finally {
	    	if (c != null) {
	    		// Exceptions from closing the cursor are swallowed so they cannot replace the
	    		// method's result or hide a rethrown query error.
	    		try {c.close();} catch (Exception e) {}
	    	}
	    }
		return id;
	}

    /**
     * Opens the database named data at DATABASE_VERSION. SQLiteOpenHelper calls onCreate for a new
     * file and onUpgrade when the stored version is lower.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
	    DatabaseHelper(Context context) {
	        super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    }

	    /**
	     * Creates all three tables from the current statements, so a fresh install starts directly
	     * at the newest schema.
	     */
	    @Override
	    public void onCreate(SQLiteDatabase db) {
	        Log.d(TAG, "Creating Database v" + db.getVersion());
	        db.execSQL(DATABASE_CREATE_ANNOUNCEMENTS);
	        db.execSQL(getCreateSavedStateString());
	        db.execSQL(DATABASE_CREATE_SAVED_CALCULATION);
	    }

	    /**
	     * Announcements are always dropped and recreated, while savedState is migrated step by
	     * step with ALTER TABLE. The savedCalculation table is not touched by any step.
	     */
	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        Log.d(TAG, "Upgrading database from version " + oldVersion + " to "
	                + newVersion);
	        db.execSQL("DROP TABLE IF EXISTS announcements");
	        db.execSQL(DATABASE_CREATE_ANNOUNCEMENTS);
	        if (oldVersion < 5) {
	        	//versions before 5 are not migrated: the savedState table is dropped and recreated
	        	Log.d(TAG, "Destroying entire database");
	        	db.execSQL("DROP TABLE IF EXISTS savedState");
	        	db.execSQL(getCreateSavedStateString());
	        }
	        else {
	        	// Version 5 gains the memory register, numbered registers 0 to 9 and the
	        	// margin-related registers; oldVersion is then set to 6 so the next block also
	        	// runs.
	        	if (oldVersion == 5) {
	        		Log.d(TAG, "Altering table to upgrade from v5");
	        		db.execSQL("ALTER TABLE savedState ADD registerM float default '0.0';");
	        		db.execSQL("ALTER TABLE savedState ADD registerNumbered0 float default '0.0';");
	        		db.execSQL("ALTER TABLE savedState ADD registerNumbered1 float default '0.0';");
	        		db.execSQL("ALTER TABLE savedState ADD registerNumbered2 float default '0.0';");
	        		db.execSQL("ALTER TABLE savedState ADD registerNumbered3 float default '0.0';");
	        		db.execSQL("ALTER TABLE savedState ADD registerNumbered4 float default '0.0';");
	        		db.execSQL("ALTER TABLE savedState ADD registerNumbered5 float default '0.0';");
	        		db.execSQL("ALTER TABLE savedState ADD registerNumbered6 float default '0.0';");
	        		db.execSQL("ALTER TABLE savedState ADD registerNumbered7 float default '0.0';");
	        		db.execSQL("ALTER TABLE savedState ADD registerNumbered8 float default '0.0';");
	        		db.execSQL("ALTER TABLE savedState ADD registerNumbered9 float default '0.0';");
	        		db.execSQL("ALTER TABLE savedState ADD registerMargin float default null;");
	        		db.execSQL("ALTER TABLE savedState ADD registerMarkup float default null;");
	        		db.execSQL("ALTER TABLE savedState ADD registerCost float default null;");
	        		db.execSQL("ALTER TABLE savedState ADD registerPrice float default null;");
	        		db.execSQL("ALTER TABLE savedState ADD registerEffectiveIYR float default null;");
	        		oldVersion = 6;
	        	}
	        	// This block covers versions 6 through 9 as well as databases just raised from 5.
	        	// It adds the equation blob, registers 10 to 19, the bond and breakeven registers,
	        	// the date, the mode flags and the recent calculation type.
	        	if (oldVersion < 10) {
	        		Log.d(TAG, "Altering table to upgrade from v6");
	        		db.execSQL("ALTER TABLE savedState ADD equationBlob blob;");
	        		db.execSQL("ALTER TABLE savedState ADD registerNumbered10 float default '0.0';");
	        		db.execSQL("ALTER TABLE savedState ADD registerNumbered11 float default '0.0';");
	        		db.execSQL("ALTER TABLE savedState ADD registerNumbered12 float default '0.0';");
	        		db.execSQL("ALTER TABLE savedState ADD registerNumbered13 float default '0.0';");
	        		db.execSQL("ALTER TABLE savedState ADD registerNumbered14 float default '0.0';");
	        		db.execSQL("ALTER TABLE savedState ADD registerNumbered15 float default '0.0';");
	        		db.execSQL("ALTER TABLE savedState ADD registerNumbered16 float default '0.0';");
	        		db.execSQL("ALTER TABLE savedState ADD registerNumbered17 float default '0.0';");
	        		db.execSQL("ALTER TABLE savedState ADD registerNumbered18 float default '0.0';");
	        		db.execSQL("ALTER TABLE savedState ADD registerNumbered19 float default '0.0';");
	        		db.execSQL("ALTER TABLE savedState ADD registerBondAccInt float default '0.0';");
	        		db.execSQL("ALTER TABLE savedState ADD registerBondCall float default '0.0';");
	        		db.execSQL("ALTER TABLE savedState ADD registerBondCPN float default '0.0';");
	        		db.execSQL("ALTER TABLE savedState ADD registerBondDateMaturity float default '1.012000';");
	        		db.execSQL("ALTER TABLE savedState ADD registerBondDateSettlement float default '1.012000';");
	        		db.execSQL("ALTER TABLE savedState ADD registerBondPrice float default '0.0';");
	        		db.execSQL("ALTER TABLE savedState ADD registerBondYTM float default '0.0';");
	        		db.execSQL("ALTER TABLE savedState ADD registerBreakevenFixedCost float default '0.0';");
	        		db.execSQL("ALTER TABLE savedState ADD registerBreakevenProfit float default '0.0';");
	        		db.execSQL("ALTER TABLE savedState ADD registerBreakevenSalesPrice float default '0.0';");
	        		db.execSQL("ALTER TABLE savedState ADD registerBreakevenUnits float default '0.0';");
	        		db.execSQL("ALTER TABLE savedState ADD registerBreakevenVariableCost float default '0.0';");
	        		db.execSQL("ALTER TABLE savedState ADD chainStackEquation blob;");
	        		db.execSQL("ALTER TABLE savedState ADD registerDate float default '1.012000';");

	        		db.execSQL("ALTER TABLE savedState ADD isUsing10biiPlus integer default '0';");
	        		db.execSQL("ALTER TABLE savedState ADD isUsingBond360Mode integer default '0';");
	        		db.execSQL("ALTER TABLE savedState ADD isUsingBondSemiAnnualMode integer default '0';");
	        		db.execSQL("ALTER TABLE savedState ADD isUsingChainMode integer default '0';");
	        		db.execSQL("ALTER TABLE savedState ADD isUsingDMYDateFormatMode integer default '0';");
	        		db.execSQL("ALTER TABLE savedState ADD isUsingOldMode integer default '0';");
	        		db.execSQL("ALTER TABLE savedState ADD isUsingRadiansMode integer default '0';");
	        		db.execSQL("ALTER TABLE savedState ADD mostRecentCalculationTypeAction varchar(20) default 'GeneralMath';");
	
	        		// Setting 10 lets the final version-11 step run in the same upgrade.
	        		oldVersion = 10;
	        	}
                // Adds the region column, which rows from older versions have as null;
                // restoreState skips null region values.
                if (oldVersion < 11) {
                    Log.d(TAG, "Altering table to upgrade from v10");
                    db.execSQL("ALTER TABLE savedState ADD region varchar(20);");
                }
	        }
	    }

	    /**
	     * Does nothing extra when the database is opened.
	     */
	    @Override
	    public void onOpen(SQLiteDatabase db) {

	    }
	}
	
	/**
	 * Static, so it is shared by every DBAdapter instance. It is created lazily on the first
	 * addDBListener call and stays null until then.
	 */
	private static List<DBAdapterListener> dbAdapterListeners;
	/**
	 * A listener that is already present is not added again, so each listener gets one call per
	 * notification.
	 */
	public static void addDBListener(DBAdapterListener listener) {
		if (dbAdapterListeners == null) {
			dbAdapterListeners = new LinkedList<DBAdapterListener>();
		}
		if (!dbAdapterListeners.contains(listener)) {
			dbAdapterListeners.add(listener);
		}
	}
	/**
	 * Does nothing when no listener was ever added.
	 */
	public static void removeDBListener(DBAdapterListener listener) {
		if (dbAdapterListeners != null) {
			dbAdapterListeners.remove(listener);
		}
	}
	/**
	 * Calls every registered listener in order of registration. Listeners must not add or remove
	 * listeners from inside updatedSavedCalculations, because changing a LinkedList while
	 * iterating over it throws ConcurrentModificationException.
	 */
	public static void notifyListeners() {
		if (dbAdapterListeners != null) {
			for (DBAdapterListener a : dbAdapterListeners) {
				a.updatedSavedCalculations();
			}
		}
	}
	
	/**
	 * Implemented by anything that must refresh when a calculation is saved.
	 */
	public interface DBAdapterListener {
		public void updatedSavedCalculations();
	}
	
	/**
	 * Reads one object with Java serialization. It returns null on ClassNotFoundException or
	 * IOException, such as a blob written from a class whose serialized form has since changed. A
	 * null array is not caught here and throws NullPointerException to the caller.
	 */
	public static Object deserializeObject(byte[] b) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
            Object object = in.readObject();
            in.close();
            return object;
        }
        catch(ClassNotFoundException cnfe) {
        	Log.e("deserializeObject", "class not found error", cnfe);
            return null;
        }
        catch(IOException ioe) {
        	Log.e("deserializeObject", "io error", ioe);
            return null;
        }
    }
	
	/**
	 * Writes the object with Java serialization and returns the bytes, or null if an IOException
	 * occurs, for example when part of the object graph is not serializable.
	 */
	public static byte[] serializeObject(Object o) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutput out = new ObjectOutputStream(bos);
            out.writeObject(o);
            out.close();
            return bos.toByteArray();
        }
        catch(IOException ioe) {
        	Log.e("serializeObject", "error", ioe);
            return null;
        }
    }

	
}
