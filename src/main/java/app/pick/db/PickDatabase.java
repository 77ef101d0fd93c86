/*
 * Stores members' saved recipe picks in one local SQLite table and returns them as JSON arrays.
 * The constructor opens a writable handle once and keeps it in a field, and every insert, delete
 * and query reuses that handle, so close must come after the last of those calls. Rows are built
 * from PickItem getters with a date stamped at insert time, and they are read back newest first by
 * their autoincrement id.
 */
package app.pick.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.pick.core.util.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickDatabase extends SQLiteOpenHelper {
	/**
	 * The constructor assigns this only after getWritableDatabase returns, and that call may first
	 * run onCreate, so onCreate and onUpgrade must use their parameter, which shadows this field.
	 */
	private SQLiteDatabase db;

	private static final String DB_NAME = "pickDB.db";

	private static final String TABLE_NAME = "picks";

	/**
	 * Raising this number makes onUpgrade run, which drops the table and every stored pick.
	 */
	private static final int DB_VERSION = 1;

	private static final String COL_ID = "_id";
	private static final String COL_MEMBER_ID = "memberId";
	private static final String COL_RECIPE_NO = "recipeNo";
	private static final String COL_RECIPE_NAME = "recipeName";
	private static final String COL_RECIPE_NAME_EN = "recipeNameEn";
	private static final String COL_COURSE_NAME = "courseName";
	private static final String COL_MEAL_TYPE = "mealType";
	private static final String COL_EXPLAIN = "explain";
	private static final String COL_CALORIE = "calorie";
	private static final String COL_REG_DATE = "reg_date";

	public PickDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		db = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column except the id is TEXT, including recipe number, meal type and calorie;
		// reg_date is declared DATETIME but is given a formatted string.
		db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + COL_MEMBER_ID + " TEXT"
				+ ", " + COL_COURSE_NAME + " TEXT" + ", " + COL_MEAL_TYPE + " TEXT" + ", " + COL_RECIPE_NO + " TEXT"
				+ ", " + COL_RECIPE_NAME + " TEXT" + ", " + COL_RECIPE_NAME_EN + " TEXT"
				+ ", " + COL_EXPLAIN + " TEXT" + ", " + COL_CALORIE + " TEXT" + ", "+ COL_REG_DATE + " DATETIME);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping the table destroys all saved picks before the empty table is recreated.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	@Override
	public synchronized void close() {
		// Closes the cached handle first, then lets the helper release its own.
		db.close();
		super.close();
	}

	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}
	
	public boolean insertPick(PickItem src){
		boolean result = true;
		
		ContentValues values = new ContentValues();
		values.put(COL_MEMBER_ID, src.getMemberId());
		values.put(COL_COURSE_NAME, src.getCourseName());
		values.put(COL_MEAL_TYPE, src.getMealType());
		values.put(COL_RECIPE_NO, src.getRecipeNo());
		values.put(COL_RECIPE_NAME, src.getRecipeName());
		values.put(COL_RECIPE_NAME_EN, src.getRecipeNameEn());
		values.put(COL_EXPLAIN, src.getExplain());
		values.put(COL_CALORIE, src.getCalorie());
		// The pattern yyyy.MM.dd keeps only the day, so picks saved on the same day share one
		// value and newest-first ordering depends on _id.
		values.put(COL_REG_DATE, DateUtils.getCurrentDate("yyyy.MM.dd"));
		
		// insert returns -1 on failure instead of throwing. No unique constraint exists, so saving
		// the same recipe twice creates two rows.
		long id = db.insert(TABLE_NAME, null, values);
		
		if(id == -1)
			result = false;
		
		return result;
	}
	
	/**
	 * Deletes every row that matches both the recipe number and the member, so duplicate picks go
	 * together; returns false when nothing matched.
	 */
	public boolean deletePick(String recipeNo, String memberId){
		int rowsDeleted = 0;
		String[] whereArgs = { recipeNo, memberId };
		String whereClause = COL_RECIPE_NO + "=? and " + COL_MEMBER_ID + "=?";
		
		rowsDeleted = db.delete(TABLE_NAME, whereClause, whereArgs);
		
		return rowsDeleted > 0;
	}
	
	public JSONArray getPicksByMember(String memberId){
		JSONArray pick_arr = new JSONArray();

		String[] columns = {COL_MEMBER_ID, COL_COURSE_NAME, COL_MEAL_TYPE, COL_RECIPE_NO, COL_RECIPE_NAME, COL_RECIPE_NAME_EN, COL_EXPLAIN, COL_CALORIE, COL_REG_DATE};
		String whereClause = COL_MEMBER_ID + "= ?";
		String[] whereArgs = { memberId };
		String orderBy = COL_ID + " desc";

		// With distinct set to true and _id not selected, rows identical in all nine selected
		// columns collapse into one, such as a recipe picked twice on the same day.
		Cursor cursor = db.query(true, TABLE_NAME, columns, whereClause, whereArgs, null, null, orderBy, null);

		if(cursor.moveToFirst()){
			int memIdIdx = cursor.getColumnIndex(COL_MEMBER_ID);
			int courseNameIdx = cursor.getColumnIndex(COL_COURSE_NAME);
			int mealTypeIdx = cursor.getColumnIndex(COL_MEAL_TYPE);
			int recipeNoIdx = cursor.getColumnIndex(COL_RECIPE_NO);
			int recipeNameIdx = cursor.getColumnIndex(COL_RECIPE_NAME);
			int recipeNameEnIdx = cursor.getColumnIndex(COL_RECIPE_NAME_EN);
			int explainIdx = cursor.getColumnIndex(COL_EXPLAIN);
			int calorieIdx = cursor.getColumnIndex(COL_CALORIE);
			int regDateIdx = cursor.getColumnIndex(COL_REG_DATE);

			do{
				JSONObject pick = new JSONObject();

				try {
					pick.put("memberId", 		cursor.getString(memIdIdx));
					pick.put("courseName", 		cursor.getString(courseNameIdx));
					// These two are stored as TEXT but read with getInt, so SQLite converts them
					// and the JSON holds numbers: "12" becomes 12, and text that isn't numeric
					// becomes 0.
					pick.put("mealType", 		cursor.getInt(mealTypeIdx));
					pick.put("recipeNo", 		cursor.getInt(recipeNoIdx));
					pick.put("recipeName", 	cursor.getString(recipeNameIdx));
					pick.put("recipeNameEn", 	cursor.getString(recipeNameEnIdx));
					pick.put("explain", 	cursor.getString(explainIdx));
					pick.put("calorie", 	cursor.getString(calorieIdx));
					pick.put("regDate", 	cursor.getString(regDateIdx));

					pick_arr.put(pick);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}while(cursor.moveToNext());
		}

		cursor.close();

		return pick_arr;
	}
	
	public JSONArray getRecipeNosByMember(String memberId){
		JSONArray recipeNos = new JSONArray();
		
		String[] columns = {COL_ID, COL_RECIPE_NO};
		String whereClause = COL_MEMBER_ID + "= ?";
		String[] whereArgs = { memberId };
		String orderBy = COL_ID + " desc";

		// Unlike getPicksByMember, this query has no distinct flag and does select _id, so a
		// recipe saved twice appears twice.
		Cursor cursor = db.query(TABLE_NAME, columns, whereClause, whereArgs, null, null, orderBy);

		if(cursor.moveToFirst()){
			int recipeNoIdx = cursor.getColumnIndex(COL_RECIPE_NO);

			do{
				try {
					recipeNos.put(cursor.getInt(recipeNoIdx));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}while(cursor.moveToNext());
		}

		cursor.close();
		
		return recipeNos;
	}
}
