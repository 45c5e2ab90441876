/*
 * Reads and writes quiz state kept in a bundled SQLite database: questions with video timing data,
 * question categories, tests and the rows that link each test to its questions. Each method opens
 * the database through getWritableDatabase, runs its query or update, then closes the cursor and
 * database before returning, so no handle is kept between calls. Several ZQUESTION fields are
 * stored encrypted with a key from JNIUtil.apiKey and are turned back into text through CipherUtil
 * on read; some loaders fall back to the raw text when that fails and others skip the row.
 * Aggregate helpers such as sumTestScore, sumCategoryScore and countAnsweredQuestions are reused
 * by the loaders and savers to fill derived totals on Test and QuestionCategory objects.
 */
package quiz.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.JNIUtil;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionCategory;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionVideo;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionVideoCategory;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.Test;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.TestQuest;

import java.util.ArrayList;

import app.common.CipherUtil;
import app.common.Preferences;

/**
 * Extends SQLiteAssetHelper, which supplies the database file named by DB_NAME from the app's
 * assets and opens it on the first getWritableDatabase call. The version 3 given to the superclass
 * is what the helper compares with the installed database when deciding whether to upgrade it.
 */
public class QuizDatabase extends SQLiteAssetHelper {
	/**
	 * Not final, so a reassigned name only reaches helpers constructed afterwards, because the
	 * constructor passes the value current at that moment to the superclass.
	 */
	public static String DB_NAME = "120_caugplx.db";
	public QuizDatabase(Context context) {
		super(context, DB_NAME, null, 3);
	}

	
	/**
	 * Clears answer, score and learned flag on every ZTESTQUEST row of the given test, matched by
	 * test.getIdTest(). The ZTEST row itself (position, finish flag, stored total) is not changed
	 * here, and a test id with no rows updates nothing.
	 */
	public void resetTestQuests(Test test){
		
		ContentValues cv = new ContentValues();
		cv.put("ZANSWER", 0);
		cv.put("ZSCORE", 0);
		cv.put("ISLEARNED",0);
		
		SQLiteDatabase db = this.getWritableDatabase();
		db.update("ZTESTQUEST",cv, "TESTID=?", new String[] {String.valueOf(test.getIdTest())});
		try {
			db.close();
		} catch (Exception e) {}
	}
	
	/**
	 * Refreshes an existing Test in place from its ZTEST row, reading columns by position: id,
	 * current question, finish flag (any nonzero value is true) and total score. The caller sets
	 * the id beforehand. If no row matches, those fields keep their earlier values, but the
	 * answered count is still recomputed and so becomes 0 for an unknown id.
	 */
	public void loadTest(Test test){
		String query = "SELECT * from ZTEST" + " where IDTEST = " + test.getIdTest() + ";";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			test.setIdTest(cursor.getInt(0));
			test.setCurrentQuest(cursor.getInt(1));
			test.setFinish(cursor.getInt( 2) == 0 ? false : true);
			test.setTotalScore( cursor.getInt(3)); 
			
		}
		
		
		// countAnsweredQuestions opens and closes the database on its own, and here it runs before
		// this method's cursor is closed.
		test.setCountQuestion(countAnsweredQuestions(test));
		try {
			cursor.close();
		} catch (Exception e) {}
		try {
			db.close();
		} catch (Exception e) {}

	}
	
	/**
	 * Writes only the current-question position. The Test object is not updated, so
	 * test.getCurrentQuest() keeps its old value until the caller sets it or reloads the test.
	 */
	public void saveCurrentQuest(Test test,int currentQuest){
		
		ContentValues cv = new ContentValues();
		cv.put("ZCURRENT_QUEST", currentQuest);
		SQLiteDatabase db = this.getWritableDatabase();
		db.update("ZTEST", cv, "IDTEST=?", new String[] {String.valueOf(test.getIdTest())});
		try {
			db.close();
		} catch (Exception e) {}
	
	}
	
	/**
	 * Persists position and finish flag from the object, but takes the total from the ZTESTQUEST
	 * rows rather than from test.getTotalScore(). The sum is computed twice, once for the row and
	 * once for the object, each with its own database open; both read the same rows, so three test
	 * questions scored 1, 0 and 1 give TOTAL_POINT_CORRECT 2 and totalScore 2. Scores written
	 * through updateTestQuest before this call are therefore included.
	 */
	public void saveTestProgress(Test test) {
		 
		// Chinh lai luc save test progress se cap nhat lai score
		ContentValues cv = new ContentValues();
		cv.put("ZCURRENT_QUEST", test.getCurrentQuest());
		cv.put("ISFINISH", test.isFinish() ? 1 : 0);
		cv.put("TOTAL_POINT_CORRECT", this.sumTestScore( test));
		test.setTotalScore( this.sumTestScore( test));

		SQLiteDatabase db = this.getWritableDatabase();
		db.update("ZTEST", cv, "IDTEST=?", new String[] {String.valueOf(test.getIdTest())});
		try {
			db.close();
		} catch (Exception e) {}
	}
	
	
	
	
	/**
	 * Writes the question's wrong count only when ZQUESTION has a WRONG column, checked through
	 * columnExists on every call. Without that column the method does nothing and reports nothing
	 * to the caller.
	 */
	public void updateWrongCount(QuestionVideo question) {
        if (this.columnExists("ZQUESTION", "WRONG")) {
            ContentValues cv = new ContentValues();
            cv.put("WRONG", question.getWrong());

            SQLiteDatabase db = this.getWritableDatabase();
            db.update("ZQUESTION", cv, "Z_PK = ?", new String[]{String.valueOf(question.getId())});
            try { db.close(); } catch (Exception e) {}
        }
    }
	
	
	/**
	 * Counts this test's rows that are flagged learned and have a score above zero.
	 * countAnsweredQuestions filters on ZANSWER instead of ZSCORE. A test with no rows gives 0.
	 */
	public int countScoredQuestions(Test test){
		String query = "select count(*) from ZTESTQUEST where ZSCORE > 0 and ISLEARNED = 1 and TESTID = " + test.getIdTest();
		int count = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		if (cursor != null && cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		try {
			cursor.close();
		} catch (Exception e) {}
		try {
			db.close();
		} catch (Exception e) {}
		return count;
	}
	
	public int countMarkedQuestions(){
		// Starts at -1 so that a query yielding no row is reported as -1 rather than 0. A count(*)
		// with no matching rows still returns one row, holding 0.
		int count = -1;
		SQLiteDatabase db = this.getWritableDatabase();
		// MARKED holds an increasing sequence number rather than a flag, so any positive value
		// counts as marked (see setQuestionMarked).
		Cursor cursor = db.rawQuery("SELECT count(*) from ZQUESTION WHERE ZQUESTION.MARKED > 0",	new String[0]);
		if (cursor.moveToFirst()) {count = cursor.getInt(0);}
		try {cursor.close();} catch (Exception e) {}
		try {db.close();} catch (Exception e) {}
		return count;
	}
	
	/**
	 * Unlike countMarkedQuestions, all the work sits inside one try. If the query throws, for
	 * example when ZQUESTION has no WRONG column, the result stays 0; -1 comes back only when the
	 * query succeeds but yields no row.
	 */
	public int countWrongQuestions(){
		int count = 0;
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery("SELECT count(*) from ZQUESTION WHERE ZQUESTION.WRONG > 0",	new String[0]);
			if (cursor.moveToFirst()) {count = cursor.getInt(0);} else {count = -1;}
			try {cursor.close();} catch (Exception e) {}
			db.close();
		}catch(Exception e){}
		
		return count;
	}
	
	/**
	 * Returns the number of ZTEST rows, or 0 when the cursor is null or empty.
	 */
	public int countTests(){
		String query = "select count(*) from ZTEST;";

		int count = 0;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		if (cursor != null && cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		
		try {
			cursor.close();
		} catch (Exception e) {}
		try {
			db.close();
		} catch (Exception e) {}
		return count;
	}
	
	

    /**
     * Probes a table's columns with SELECT * and LIMIT 0, which returns no rows but still carries
     * the column names, so getColumnIndex gives -1 exactly when the column is absent. Any
     * exception, such as an unknown table, is logged and reported as false. The table name is put
     * into the SQL text as given.
     */
    public boolean columnExists(String tableName, String columnName) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        int columnIndex = -1;
        try {
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            columnIndex = cursor.getColumnIndex(columnName);
            return columnIndex != -1;
        } catch (Exception e) {
            Log.d("... - existsColumnInTable", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
            return false;
        } finally {
            // The finally block closes the database and then the cursor and swallows any error
            // from either, so a close failure never replaces the true or false already being
            // returned.
            try {
                db.close();
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }
    }



	/**
	 * Loads full ZQUESTION rows for one category, reading columns by position. Columns 5 to 8 and
	 * 12 are decrypted with no fallback, so a row whose timing or image fields fail to decrypt, or
	 * whose timing text is not an integer, throws inside the row's try and is left out of the
	 * list. An empty result therefore means either that no rows matched or that none could be
	 * decoded.
	 */
	public ArrayList<QuestionVideo> getQuestionsByCategory(final int categoryID, final Context context) {
	    final ArrayList<QuestionVideo> arr = new ArrayList<QuestionVideo>();

	    SQLiteDatabase db = this.getWritableDatabase();
	    Cursor cursor = db.rawQuery("select * from ZQUESTION where ZCATEGORY_ID = " + categoryID + ";" , null);
	    if (cursor.moveToFirst()) {
	        do {
	            try {

	                QuestionVideo question = new QuestionVideo();
	                question.setId(cursor.getInt(0));
	                question.setName(cursor.getString(1));
	                question.setVideoName(cursor.getString(2));
	                question.setCategoryID(cursor.getInt( 3));
	                question.setDescription(cursor.getString(4));

	                // Timing values are stored as encrypted text and become ints only after
	                // decryption; decrypted text "45", for example, becomes a total length of 45.
	                question.setTotal_length( Integer.parseInt( CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString(5))));
	                question.setBegin_pos( Integer.parseInt( CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString(6))));
	                question.setEnd_pos( Integer.parseInt( CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString( 7))));
	                question.setImage(  CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString(8)));

	                question.setScore(cursor.getInt(9));
	                question.setTimeSelected(cursor.getInt(10));
	                question.setMarked(cursor.getInt(11) > 0);
	                question.setImageDescription(CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString(12)));

	                // Column 13 is not read here; 14 and 15 are read only by getMarkedQuestions
	                // and getWrongQuestions.
	                question.setWrong(cursor.getInt(16));

	                // Video link and explanation may be stored encrypted or as plain text: when
	                // decryption throws, the raw column value is used unchanged.
	                try {
	                    question.setVideoLink(CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString( 17)));
	                } catch (Exception e2) {
	                    question.setVideoLink(cursor.getString( 17));
	                }
	                try {
	                    question.setExplantion(CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString( 18)));
	                } catch (Exception e2) {
	                    question.setExplantion(cursor.getString( 18));
	                }
	                arr.add(question);
	            } catch (Exception e) {
	            }
	        } while (cursor.moveToNext());
	    }
	    try {cursor.close();} catch (Exception e) {}
		try {	db.close();} catch (Exception e) {}
	    return arr;

	}
	
	
	/**
	 * Lightweight listing that fills only id, name and video name and decrypts nothing, so it
	 * needs no Context. getAllCategories uses it to attach these question stubs to each category.
	 */
	public ArrayList<QuestionVideo> getCategoryQuestions(QuestionVideoCategory cat) {
        final ArrayList<QuestionVideo> arr = new ArrayList<QuestionVideo>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM ZQUESTION Where ZQUESTION.ZCATEGORY_ID = " + cat.getId(), null);

        if (cursor.moveToFirst()) {
            do {
                QuestionVideo question = new QuestionVideo();
                question.setId(cursor.getInt(0));
                question.setName(cursor.getString(1));
                question.setVideoName(cursor.getString(2));
                arr.add(question);
            } while (cursor.moveToNext());
        }

        try {cursor.close();} catch (Exception e) {}
		try {	db.close();} catch (Exception e) {}

        return arr;
    }
	
	/**
	 * Builds QuestionVideoCategory objects from ZQUESTIONCATEGORY by position (id, name,
	 * description, count). Then, after closing its own cursor and database, it fills each
	 * category's question stubs and its per-type question count. Each category costs two further
	 * queries, so N categories take 2N+1 queries in all.
	 */
	public ArrayList<QuestionVideoCategory> getAllCategories() {
        final ArrayList<QuestionVideoCategory> arr = new ArrayList<QuestionVideoCategory>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM ZQUESTIONCATEGORY", null);

        if (cursor.moveToFirst()) {
            do {
                QuestionVideoCategory category = new QuestionVideoCategory();
                category.setId(cursor.getInt(0));
                category.setName(cursor.getString(1));
                category.setDesc(cursor.getString(2));
                category.setCount(cursor.getInt(3));
                arr.add(category);
            } while (cursor.moveToNext());
        }

        try {cursor.close();} catch (Exception e) {}
		try {	db.close();} catch (Exception e) {}

		// Runs after this method's cursor and database are closed; each helper called here opens
		// and closes its own handle.
		for (QuestionVideoCategory cat: arr) {
			cat.setListQuestion(this.getCategoryQuestions(cat));
			cat.setNumberQuestion(this.getCategoryQuestionCount(cat));
		}
		
        return arr;
    }
	
	/**
	 * Loads every ZQUESTION row. Unlike getQuestionsByCategory, each encrypted field has its own
	 * fallback to the raw column, so rows stored as plain text still load. If a timing column
	 * neither decrypts to an integer nor parses as one, the NumberFormatException is not caught in
	 * this method and reaches the caller.
	 */
	public ArrayList<QuestionVideo> getAllQuestions(final Context context) {
		final ArrayList<QuestionVideo> arr = new ArrayList<QuestionVideo>();

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM ZQUESTION", null);
		if (cursor.moveToFirst()) {
			do {
				QuestionVideo question = new QuestionVideo();
				question.setId(cursor.getInt(0));
				question.setName(cursor.getString(1));
				question.setVideoName(cursor.getString(2));
				question.setCategoryID(cursor.getInt( 3));
				question.setDescription(cursor.getString(4));
				// Values are stored encrypted; fall back to the raw value if decryption fails
				try{
					question.setTotal_length( Integer.parseInt( CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString(5))));
				}catch(Exception e){
					question.setTotal_length(Integer.parseInt( cursor.getString(5)));
				}
				try{
					question.setBegin_pos( Integer.parseInt( CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString(6))));
				}catch(Exception e){
					question.setBegin_pos(Integer.parseInt( cursor.getString(6)));
				}
				try{
					question.setEnd_pos( Integer.parseInt( CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString( 7))));
				}catch(Exception e){
					question.setEnd_pos(Integer.parseInt( cursor.getString( 7)));
				}
				try{
					question.setImage(  CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString(8)));
				}catch(Exception e){
					question.setImage( cursor.getString(8));
				}
				question.setScore(cursor.getInt(9));
				question.setTimeSelected(cursor.getInt(10));
				question.setMarked(cursor.getInt(11) > 0);
				try{
					question.setImageDescription(CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString(12)));
				}catch(Exception e){
					question.setImageDescription(cursor.getString(12));
				}

				question.setWrong(cursor.getInt(16));

				try{
					question.setVideoLink(CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString( 17)));
				}catch(Exception e){
					question.setVideoLink(cursor.getString( 17));
				}
				try{
					question.setExplantion(CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString( 18)));
				}catch(Exception e){
					question.setExplantion(cursor.getString( 18));
				}
				arr.add(question);
			} while (cursor.moveToNext());
		}
		try {cursor.close();} catch (Exception e) {e.printStackTrace();}
		try {db.close();} catch (Exception e) {e.printStackTrace();}
		return arr;
	}
	
	/**
	 * Joins each ZTESTQUEST row of the test with its ZQUESTION row. The cursor holds the
	 * ZTESTQUEST columns first (id, test id, question id, answer, score, learned flag), followed
	 * by the ZQUESTION columns shifted by 6. ZQUESTION's column 16, the wrong count, is therefore
	 * read at 22, and its image description at 12 is read at 18. Test rows whose question is
	 * missing drop out of the inner join.
	 */
	public ArrayList<TestQuest> getTestQuestions(Test test, final Context context) {

        String query = "SELECT * from ZTESTQUEST INNER join ZQUESTION on ZTESTQUEST.ZQUESTIONID = ZQUESTION.Z_PK WHERE ZTESTQUEST.TESTID = " + test.getIdTest() + ";";

        final ArrayList<TestQuest> arr = new ArrayList<TestQuest>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
            	try{
            		TestQuest testQuest = new TestQuest();
                    testQuest.setId(cursor.getInt(0));
                    testQuest.setTestID(cursor.getInt(1));
                    testQuest.setQuestionID(cursor.getInt( 2));
                    testQuest.setAnswer(cursor.getInt(3));
                    testQuest.setScore(cursor.getInt(4));
                    // Only the value 1 counts as learned; any other value reads as false.
                    testQuest.setLearned(cursor.getInt(5) == 1);

                    QuestionVideo question = new QuestionVideo();
                    question.setId(cursor.getInt(6));
                    question.setName(cursor.getString(7));
                    question.setVideoName(cursor.getString(8));
                    question.setCategoryID(cursor.getInt( 9));
                    question.setDescription(cursor.getString(10));
                    // Timing and image fields have no fallback: a failure here skips the whole
                    // test question through the catch below, so the list can be shorter than the
                    // test's row count.
                    question.setTotal_length(Integer.parseInt(CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString(11))));
                    question.setBegin_pos(Integer.parseInt(CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString(12))));
                    question.setEnd_pos(Integer.parseInt(CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString( 13))));
                    question.setImage(CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString(14)));
                    question.setScore(cursor.getInt(15));
                    question.setTimeSelected(cursor.getInt(16));
                    question.setMarked(cursor.getInt(17) > 0);
                    question.setWrong(cursor.getInt(22));

                    question.setImageDescription(CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString(18)));

                    try {
                        question.setVideoLink(CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString( 23)));
                    } catch (Exception e2) {
                        question.setVideoLink(cursor.getString( 23));
                    }

                    try {
                        question.setExplantion(CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString( 24)));
                    } catch (Exception e2) {
                        question.setExplantion(cursor.getString( 24));
                    }
                    
                     testQuest.setQuestionVideo(question);
                    
                    arr.add(testQuest);
            	}catch(Exception e){}             
            } while (cursor.moveToNext());
        }
        
        try {cursor.close();} catch (Exception e) {}
		try {	db.close();} catch (Exception e) {}
        return arr;
    }

	
	/**
	 * Counts answered rows across all tests and does not require the learned flag, unlike
	 * countAnsweredQuestions.
	 */
	public int countAnsweredTestQuests(){
		String query = "SELECT count(ZTESTQUESTID) from ZTESTQUEST WHERE ZANSWER > 0;";
		int count = 0;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		if (cursor != null && cursor.moveToFirst()) {
			count = cursor.getInt(0);
		} 
		try {
			cursor.close();
		} catch (Exception e) {}
		try {
			db.close();
		} catch (Exception e) {}
		return count;
	}
	
	public int countTimeSelectedQuestions() {
        // Counts questions with a positive TIME_SELECTED across all categories. saveQuestionScore
        // sets that column and resetAllProgress clears it.
        String query = "SELECT count(Z_PK) from ZQUESTION WHERE TIME_SELECTED > 0;";
        int count = 0;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt( 0);
        }
        try {
            cursor.close();
        } catch (Exception e) {
        }

        try {
            db.close();
        } catch (Exception e) {
        }

        return count;
    }

	/**
	 * Reads ZNUMBER_QUESTION from ZTESTQUESTPERTYPE for the category. If several rows match, the
	 * loop keeps the value of the last one; if none match, the result is 0.
	 */
	public int getCategoryQuestionCount(final QuestionVideoCategory category) {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT ZNUMBER_QUESTION FROM ZTESTQUESTPERTYPE Where ZTESTQUESTPERTYPE.ZCATEGORY_ID = " + category.getId(), null);
        int count = 0;
        if (cursor.moveToFirst()) {
            do {
                count = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        try { cursor.close(); } catch (Exception ex) {}
        try { db.close(); } catch (Exception ex1) {}

        return count;
    }

	/**
	 * Returns marked questions ordered by MARKED descending. setQuestionMarked stores an
	 * increasing counter, so the most recently marked question comes first: stored values 7, 3 and
	 * 5 are returned in the order 7, 5, 3. As in getQuestionsByCategory, a row whose timing or
	 * image fields fail to decode is skipped.
	 */
	public ArrayList<QuestionVideo> getMarkedQuestions(Context context) {

        final ArrayList<QuestionVideo> arr = new ArrayList<QuestionVideo>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from ZQUESTION where MARKED > 0 ORDER by " + "MARKED desc;", null);

        if (cursor.moveToFirst()) {
            do {
            	try{
	            	QuestionVideo question = new QuestionVideo();
	                question.setId(cursor.getInt(0));
	                question.setName(cursor.getString(1));
	                question.setVideoName(cursor.getString(2));
	                question.setCategoryID(cursor.getInt( 3));
	                question.setDescription(cursor.getString(4));
	
	                question.setTotal_length(Integer.parseInt(CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString(5))));
	                question.setBegin_pos(Integer.parseInt(CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString(6))));
	                question.setEnd_pos( Integer.parseInt( CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString( 7))));
	                question.setImage( CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString(8)));
	
	                question.setScore(cursor.getInt(9));
	                question.setTimeSelected(cursor.getInt(10));
	                question.setMarked(cursor.getInt(11) > 0);
	                question.setImageDescription(CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString(12)));
	
	                // Column 14 is read only here, into timeSelectedMaker; saveTimeSelectedMaker
	                // writes it back as TIME_SELECTED_MAKER.
	                question.setTimeSelectedMaker(cursor.getInt(14));
	                question.setWrong(cursor.getInt(16));
	
	                try {
	                    question.setVideoLink(CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString( 17)));
	                } catch (Exception e2) {
	                    question.setVideoLink(cursor.getString( 17));
	                }
	                try {
	                    question.setExplantion(CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString( 18)));
	                } catch (Exception e2) {
	                    question.setExplantion(cursor.getString( 18));
	                }
	                arr.add(question);
            	}catch(Exception e){}
            } while (cursor.moveToNext());
        }
        try {cursor.close();} catch (Exception e) {e.printStackTrace();}
        try {db.close();} catch (Exception e) {e.printStackTrace();}

        return arr;
    }

	/**
	 * Returns questions with a positive wrong count, highest count first. Rows are decoded and
	 * skipped by the same rules as in getMarkedQuestions.
	 */
	public ArrayList<QuestionVideo> getWrongQuestions(Context context) {

        final ArrayList<QuestionVideo> arr = new ArrayList<QuestionVideo>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from ZQUESTION where WRONG > 0 ORDER by " + "WRONG desc;", null);

        if (cursor.moveToFirst()) {
            do {
            	try{
	            	QuestionVideo question = new QuestionVideo();
	                question.setId(cursor.getInt(0));
	                question.setName(cursor.getString(1));
	                question.setVideoName(cursor.getString(2));
	                question.setCategoryID(cursor.getInt( 3));
	                question.setDescription(cursor.getString(4));
	
	                question.setTotal_length(Integer.parseInt(CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString(5))));
	                question.setBegin_pos(Integer.parseInt(CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString(6))));
	                question.setEnd_pos( Integer.parseInt( CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString( 7))));
	                question.setImage( CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString(8)));
	
	                question.setScore(cursor.getInt(9));
	                question.setTimeSelected(cursor.getInt(10));
	                question.setMarked(cursor.getInt(11) > 0);
	                question.setImageDescription(CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString(12)));
	
	                // Column 15 is read only here; saveTimeSelectedWrong writes it back as
	                // TIME_SELECTED_WRONG.
	                question.setTimeSelectedWrong(cursor.getInt(15));
	                question.setWrong(cursor.getInt(16));
	
	                try {
	                    question.setVideoLink(CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString( 17)));
	                } catch (Exception e2) {
	                    question.setVideoLink(cursor.getString( 17));
	                }
	                try {
	                    question.setExplantion(CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString( 18)));
	                } catch (Exception e2) {
	                    question.setExplantion(cursor.getString( 18));
	                }
	                arr.add(question);
            	}catch(Exception e){}
            } while (cursor.moveToNext());
        }
        try {cursor.close();} catch (Exception e) {e.printStackTrace();}
        try {db.close();} catch (Exception e) {e.printStackTrace();}

        return arr;
    }
	
	/**
	 * Loads every category in primary-key order with an explicit column list, so positions 0 to 5
	 * follow the selected names rather than the table layout. The total score is not read from
	 * this table. It is summed from ZQUESTION.SCORED through sumCategoryScore, one extra query per
	 * category.
	 */
	public ArrayList<QuestionCategory> getAllQuestionCategories() {

        final ArrayList<QuestionCategory> arr = new ArrayList<QuestionCategory>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("select Z_PK,Z_NAME,Z_DESC,Z_COUNT,Z_PASS,ZCURRENT_INDEX from ZQUESTIONCATEGORY order by Z_PK asc;", null);

        if (cursor.moveToFirst()) {
            do {

                QuestionCategory category = new QuestionCategory();
                category.setQuestionCategoryID(cursor.getInt(0));
                category.setQuestName(cursor.getString(1));
                category.setQuestDes(cursor.getString(2));
                category.setNumberQuest(cursor.getInt(3));
                category.setNumberPass(cursor.getInt(4));
                category.setTotalScore(this.sumCategoryScore( category.getQuestionCategoryID()));
                category.setCurrentIndex(cursor.getInt(5));
                arr.add(category);
            } while (cursor.moveToNext());
        }

        try {cursor.close();} catch (Exception e) {}
		try {	db.close();} catch (Exception e) {}
        return arr;
    }
	
	/**
	 * Returns a new QuestionCategory for the id. When no row matches, the object comes back with
	 * its default field values rather than null, so null cannot be used to detect a missing
	 * category.
	 */
	public QuestionCategory getQuestionCategory(int categoryID) {
        SQLiteDatabase db = this.getWritableDatabase();

        final Cursor cursor = db.rawQuery("select Z_PK,Z_NAME,Z_DESC,Z_COUNT,Z_PASS,ZCURRENT_INDEX from ZQUESTIONCATEGORY where Z_PK = " + categoryID + " order by Z_PK asc;", null);
        final QuestionCategory category = new QuestionCategory();

        if (cursor.moveToFirst()) {
            category.setQuestionCategoryID(cursor.getInt(0));
            category.setQuestName(cursor.getString(1));
            category.setQuestDes(cursor.getString(2));
            category.setNumberQuest(cursor.getInt(3));
            category.setNumberPass(cursor.getInt(4));
            category.setTotalScore(this.sumCategoryScore( category.getQuestionCategoryID()));
            category.setCurrentIndex(cursor.getInt(5));
        }
        
        try {cursor.close();} catch (Exception e) {}
		try {	db.close();} catch (Exception e) {}

        return category;
    }
	
	/**
	 * Runs the same query as getQuestionCategory, keyed by the object's own id, but writes into
	 * the given object. If the row is gone, the object is left unchanged.
	 */
	public void refreshCategory(final QuestionCategory category) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("select Z_PK,Z_NAME,Z_DESC,Z_COUNT,Z_PASS,ZCURRENT_INDEX from ZQUESTIONCATEGORY where Z_PK = " + category.getQuestionCategoryID() + " order by Z_PK asc;", null);

        if (cursor.moveToFirst()) {
            category.setQuestionCategoryID(cursor.getInt(0));
            category.setQuestName(cursor.getString(1));
            category.setQuestDes(cursor.getString(2));
            category.setNumberQuest(cursor.getInt(3));
            category.setNumberPass(cursor.getInt(4));
            category.setTotalScore(this.sumCategoryScore( category.getQuestionCategoryID()));
            category.setCurrentIndex(cursor.getInt(5));
        }
        
        try {cursor.close();} catch (Exception e) {}
		try {	db.close();} catch (Exception e) {}
    }
	
	/**
	 * Loads one question by primary key, with a raw-value fallback for each encrypted field as in
	 * getAllQuestions. The wrong count in column 16 is not read, so the object keeps the
	 * QuestionVideo default for it. An unknown id returns a fresh default QuestionVideo rather
	 * than null.
	 */
	public QuestionVideo getQuestion(final Context context, final int id) {
        final QuestionVideo question = new QuestionVideo();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM ZQUESTION WHERE Z_PK = " + id + ";", null);

        if (cursor.moveToFirst()) {
            question.setId(cursor.getInt( 0));
            question.setName( cursor.getString( 1));
            question.setVideoName( cursor.getString( 2));
            question.setCategoryID(cursor.getInt( 3));
            question.setDescription( cursor.getString( 4));

            try {question.setTotal_length( Integer.parseInt( CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString( 5))));
            } catch (Exception e) {question.setTotal_length(Integer.parseInt( cursor.getString( 5)));
            }
            try {question.setBegin_pos( Integer.parseInt( CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString( 6))));
            } catch (Exception e) {question.setBegin_pos(Integer.parseInt( cursor.getString( 6)));
            }

            try {question.setEnd_pos( Integer.parseInt( CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString( 7))));
            } catch (Exception e) {question.setEnd_pos(Integer.parseInt( cursor.getString( 7)));
            }

            try {question.setImage( CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString( 8)));
            } catch (Exception e) {question.setImage( cursor.getString( 8));
            }

            question.setScore(cursor.getInt( 9));
            question.setTimeSelected(cursor.getInt( 10));
            question.setMarked(cursor.getInt( 11) > 0);

            try {question.setImageDescription( CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString( 12)));
            } catch (Exception e) {question.setImageDescription( cursor.getString( 12));
            }

            try {
                question.setVideoLink( CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString( 17)));
            } catch (Exception e) {
                // The inner try means a failure to read the raw value is ignored as well, leaving
                // the video link unset.
                try{
                    question.setVideoLink( cursor.getString( 17));
                }catch(Exception e2){}
            }
            try {
                question.setExplantion( CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString( 18)));
            } catch (Exception e) {
                try{
                    question.setExplantion( cursor.getString( 18));
                }catch(Exception e2){}
            }
        }
        try {cursor.close();} catch (Exception e) {e.printStackTrace();}
		try {db.close();} catch (Exception e) {e.printStackTrace();}
        return question;
    }

    /**
     * Picks one row with SQLite's ORDER BY RANDOM() LIMIT 1, so repeated calls can return the same
     * question, and an empty table yields a default QuestionVideo. Fields are decoded as in
     * getQuestion, which also does not read the wrong count.
     */
    public QuestionVideo getRandomQuestion(final Context context) {
        final QuestionVideo question = new QuestionVideo();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM ZQUESTION ORDER BY RANDOM() LIMIT 1", null);

        if (cursor.moveToFirst()) {
            question.setId(cursor.getInt( 0));
            question.setName( cursor.getString( 1));
            question.setVideoName( cursor.getString( 2));
            question.setCategoryID(cursor.getInt( 3));
            question.setDescription( cursor.getString( 4));

            try {question.setTotal_length( Integer.parseInt( CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString( 5))));
            } catch (Exception e) {question.setTotal_length(Integer.parseInt( cursor.getString( 5)));
            }
            try {question.setBegin_pos( Integer.parseInt( CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString( 6))));
            } catch (Exception e) {question.setBegin_pos(Integer.parseInt( cursor.getString( 6)));
            }

            try {question.setEnd_pos( Integer.parseInt( CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString( 7))));
            } catch (Exception e) {question.setEnd_pos(Integer.parseInt( cursor.getString( 7)));
            }

            try {question.setImage( CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString( 8)));
            } catch (Exception e) {question.setImage( cursor.getString( 8));
            }

            question.setScore(cursor.getInt( 9));
            question.setTimeSelected(cursor.getInt( 10));
            question.setMarked(cursor.getInt( 11) > 0);

            try {question.setImageDescription( CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString( 12)));
            } catch (Exception e) {question.setImageDescription( cursor.getString( 12));
            }

            try {
                question.setVideoLink( CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString( 17)));
            } catch (Exception e) {
                try{
                    question.setVideoLink( cursor.getString( 17));
                }catch(Exception e2){}
            }
            try {
                question.setExplantion( CipherUtil.decrypt(JNIUtil.apiKey(context), cursor.getString( 18)));
            } catch (Exception e) {
                try{
                    question.setExplantion( cursor.getString( 18));
                }catch(Exception e2){}
            }
        }
        try {cursor.close();} catch (Exception e) {e.printStackTrace();}
        try {db.close();} catch (Exception e) {e.printStackTrace();}
        return question;
    }

	/**
	 * Sums SCORED over the category's questions. When no rows match, SUM yields NULL, which getInt
	 * reads as 0, so an empty category scores 0.
	 */
	public int sumCategoryScore(int categoryID){
		String query = "SELECT sum(SCORED) from ZQUESTION WHERE ZCATEGORY_ID = " + categoryID + ";";
		int score = 0;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		if (cursor != null && cursor.moveToFirst()) {
			score = cursor.getInt(0);
		}
		
		try { cursor.close();} catch (Exception e) {}
		try { db.close();} catch (Exception e) {}

		return score;
	}
	
	/**
	 * Totals ZSCORE over the test's rows and is the source of TOTAL_POINT_CORRECT in
	 * saveTestProgress. Questions scored 1, 1 and 0 give 2; a test with no rows gives 0 through
	 * the NULL sum.
	 */
	public int sumTestScore( Test test){
		 String query = "SELECT sum(ZSCORE) from ZTESTQUEST WHERE TESTID = " + test.getIdTest() + ";";
		 int score = 0;

		 SQLiteDatabase db = this.getWritableDatabase();
		 Cursor cursor = db.rawQuery(query, null);

		 if (cursor != null && cursor.moveToFirst())
         {
             score = cursor.getInt( 0);
         }
		 
		 try { cursor.close();} catch (Exception e) {}
		 try { db.close();} catch (Exception e) {}
		 return score;
    }
	
	/**
	 * Lists every ZTEST row by position. After closing its own handles, it computes each test's
	 * answered count with one extra query per test.
	 */
	public ArrayList<Test> getAllTests() {
        String query = "select * from ZTEST";

        ArrayList<Test> arr = new ArrayList<Test>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                Test test = new Test();
                test.setIdTest( cursor.getInt( 0));
                test.setCurrentQuest( cursor.getInt( 1));
                test.setFinish(cursor.getInt( 2) == 0 ? false : true);
                test.setTotalScore(cursor.getInt( 3));

                arr.add(test);
            } while (cursor.moveToNext());
        }
        
        try { cursor.close();} catch (Exception e) {}
		try { db.close();} catch (Exception e) {}

        for (int i = 0; i < arr.size(); i++)
        {
            Test test = arr.get(i);
            test.setCountQuestion(this.countAnsweredQuestions( test));
        }

        return arr;
    }

	/**
	 * Returns a new Test for the id. An absent id leaves the default fields in place but still
	 * sets countQuestion, which is then 0. If several rows share the id, the loop keeps the last
	 * one.
	 */
	public Test getTest(int id) {
        Test test = new Test();

        String query = "select * from ZTEST where ZTEST.IDTEST = " + id;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                test.setIdTest( cursor.getInt( 0));
                test.setCurrentQuest( cursor.getInt( 1));
                test.setFinish(( cursor.getInt( 2) != 0));
                test.setTotalScore( cursor.getInt( 3));
            } while (cursor.moveToNext());
        }
        
        try { cursor.close();} catch (Exception e) {} 
    	try { db.close();} catch (Exception e) {} 
        
        test.setCountQuestion(this.countAnsweredQuestions( test));
        return test;
    }

    /**
     * Adds one test-question link with only TESTID and ZQUESTIONID set, leaving answer, score and
     * learned flag to the table defaults. Returns the new row id cast to int, or -1 when
     * SQLiteDatabase.insert fails. The second argument of insert names a column to fill with null
     * only when the values are empty, and here they never are.
     */
    public int insertTestQuest(QuestionVideo question, int testID) {
        ContentValues cv = new ContentValues();
        cv.put("TESTID", testID);
        cv.put("ZQUESTIONID", question.getId());

        SQLiteDatabase db = this.getWritableDatabase();
        int rowId = (int) db.insert("ZTESTQUEST", "IDTEST", cv);
        
        try { db.close();} catch (Exception e) {} 
        
        return rowId;
    }

    /**
     * Creates a ZTEST row from the object's position, finish flag and stored total. The generated
     * id is returned but not set on the test, and every other test method keys on
     * test.getIdTest(), so a caller that keeps the object sets it with setIdTest.
     */
    public int insertTest(Test test) {
        ContentValues cv = new ContentValues();
        cv.put("ZCURRENT_QUEST", test.getCurrentQuest());
        cv.put("ISFINISH", test.isFinish() ? 1 : 0);
        cv.put("TOTAL_POINT_CORRECT", test.getTotalScore());

        SQLiteDatabase db = this.getWritableDatabase();

        int rowId = 0;
        rowId = (int) db.insert("ZTEST", "IDTEST", cv);
        try { db.close();} catch (Exception e) {} 
        return rowId;
    }

	/**
	 * Zeroes position, finish flag and total on every ZTEST row with a positive id and returns how
	 * many rows changed. The test's question rows are cleared separately by resetAllTestQuests.
	 */
	public int resetAllTests() {
        int updated = 0;
        ContentValues cv = new ContentValues();
        cv.put("ZCURRENT_QUEST", 0);
        cv.put("ISFINISH", 0);
        cv.put("TOTAL_POINT_CORRECT", 0);

        SQLiteDatabase db = this.getWritableDatabase();
        updated = db.update("ZTEST", cv, "IDTEST>0", new String[0]);
        try { db.close();} catch (Exception e) {} 
        return updated;
    }

    /**
     * Returns how many rows changed; rows with a ZTESTQUESTID of 0 or less are not matched.
     */
    public int resetAllTestQuests() {
        int updated = 0;

        ContentValues cv = new ContentValues();
        // As in resetTestQuests, for every test.
        cv.put("ZANSWER", 0);
        cv.put("ZSCORE", 0);
        cv.put("ISLEARNED", 0);

        SQLiteDatabase db = this.getWritableDatabase();
        updated = db.update("ZTESTQUEST", cv, "ZTESTQUESTID>0", new String[0]);
        try { db.close();} catch (Exception e) {} 
        return updated;
    }

    /**
     * Clears practice progress in two separate updates: first SCORED and TIME_SELECTED on every
     * question, then ZCURRENT_INDEX on every category. MARKED, WRONG and all test data are left as
     * they are. Each update opens and closes its own handle, so if the second fails, the first has
     * already been applied.
     */
    public void resetAllProgress() {
        ContentValues cv = new ContentValues();
        cv.put("SCORED", 0);
        cv.put("TIME_SELECTED", 0);

        SQLiteDatabase db = this.getWritableDatabase();
        // Z_PK > -1 matches every row with a non-negative key.
        db.update("ZQUESTION", cv, "Z_PK>?", new String[] { String.valueOf(-1)});
        try { db.close();} catch (Exception e) {} 
        

        cv = new ContentValues();
        cv.put("ZCURRENT_INDEX", 0);

        db = this.getWritableDatabase();
        db.update("ZQUESTIONCATEGORY", cv, "Z_PK>?", new String[]{String.valueOf(-1)});
        try { db.close();} catch (Exception e) {} 
        
    }

    /**
     * Stores the category's resume position, which getAllQuestionCategories, getQuestionCategory
     * and refreshCategory read back as currentIndex. The QuestionCategory object itself is not
     * updated.
     */
    public void saveCategoryIndex(QuestionCategory category, int index) {
        ContentValues cv = new ContentValues();
        cv.put("ZCURRENT_INDEX", index);

        SQLiteDatabase db = this.getWritableDatabase();
        db.update("ZQUESTIONCATEGORY", cv, "Z_PK=?", new String[] { String.valueOf( category.getQuestionCategoryID())});
        try { db.close();} catch (Exception e) {} 
        
    }

    /**
     * Writes score and selection count for one question and returns the number of rows changed, 0
     * for an unknown id. Category totals from sumCategoryScore pick up the change at their next
     * query.
     */
    public int saveQuestionScore(QuestionVideo question) {
        int updated = 0;
        ContentValues cv = new ContentValues();
        cv.put("SCORED", question.getScore());
        cv.put("TIME_SELECTED", question.getTimeSelected());

        SQLiteDatabase db = this.getWritableDatabase();
        updated = db.update("ZQUESTION", cv, "Z_PK=?", new String[] { String.valueOf( question.getId())});
        try { db.close();} catch (Exception e) {} 
        
        return updated;
    }

    /**
     * Returns rows changed; getMarkedQuestions is the loader that reads this value back.
     */
    public int saveTimeSelectedMaker(QuestionVideo question) {
        int updated = 0;

        ContentValues cv = new ContentValues();
        cv.put("TIME_SELECTED_MAKER", question.getTimeSelectedMaker());

        SQLiteDatabase db = this.getWritableDatabase();
        updated = db.update("ZQUESTION", cv, "Z_PK=?", new String[] { String.valueOf( question.getId())});
        try { db.close();} catch (Exception e) {} 
        
        return updated;
    }

    /**
     * Counts this test's rows that have an answer above zero and are flagged learned. loadTest,
     * getAllTests and getTest store the result as countQuestion. An answered row that is not
     * learned is not counted: answers 2, 0, 3 with learned flags 1, 1, 0 give 1.
     */
    public int countAnsweredQuestions(Test test){

        String query = "select count(*) from ZTESTQUEST where ZANSWER > 0 and ISLEARNED = 1 and TESTID = " + test.getIdTest();

        int count = 0;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt( 0);
        }
        try { cursor.close();} catch (Exception e) {} 
    	try { db.close();} catch (Exception e) {} 

        return count;
    }

	/**
	 * Writes answer, score and learned flag for one test question by its ZTESTQUESTID and returns
	 * rows changed. The ZTEST total is not touched here; saveTestProgress recomputes it from these
	 * rows.
	 */
	public int updateTestQuest(TestQuest question) {
        int updated = 0;

        ContentValues cv = new ContentValues();
        cv.put("ZSCORE", question.getScore());
        cv.put("ZANSWER", question.getAnswer());
        cv.put("ISLEARNED", question.isLearned() ? 1 : 0);

        SQLiteDatabase db = this.getWritableDatabase();
        updated = db.update("ZTESTQUEST", cv, "ZTESTQUESTID=?", new String[] { String.valueOf( question.getId())});
        try { db.close();} catch (Exception e) {} 
        
        return updated;
    }

	/**
	 * Returns rows changed; only getWrongQuestions reads this column back.
	 */
	public int saveTimeSelectedWrong(QuestionVideo question) {
        int updated = 0;

        ContentValues cv = new ContentValues();
        cv.put("TIME_SELECTED_WRONG", question.getTimeSelectedWrong());

        SQLiteDatabase db = this.getWritableDatabase();
        updated = db.update("ZQUESTION", cv, "Z_PK=?", new String[] { String.valueOf( question.getId())});
        try { db.close();} catch (Exception e) {} 
        return updated;
    }

    /**
     * Marking stores an increasing sequence number taken from the MARKED_VALUE preference instead
     * of 1, which lets getMarkedQuestions order by recency; unmarking stores 0. The preference is
     * read twice, once to compute the value and once to advance it, so with MARKED_VALUE at 4 the
     * question gets 5 and the preference becomes 5. Returns the number of rows changed.
     */
    public int setQuestionMarked(QuestionVideo question, boolean marked) {
        int updated = 0;

        ContentValues cv = new ContentValues();
        int markedValue = 0;

        if (marked){
            markedValue = Preferences.getInt("MARKED_VALUE",0) + 1;
        }else{
            markedValue = 0;
        }

        // The counter advances only when marking; unmarking leaves it where it is.
        if(markedValue>0){
            Preferences.putInt("MARKED_VALUE", (Preferences.getInt("MARKED_VALUE", 0) + 1));//lay so lon nhat
        }

        cv.put("MARKED", markedValue);
        SQLiteDatabase db = this.getWritableDatabase();
        updated = db.update("ZQUESTION", cv, "Z_PK=?", new String[] { String.valueOf( question.getId())});
        try { db.close();} catch (Exception e) {} 

        return updated;
    }

	/**
	 * Writes the editable fields of a question. Every field except name, video name and
	 * description is encrypted with the key from JNIUtil.apiKey(context), and the timing ints are
	 * encrypted as their decimal text. If any encryption throws, the values already put stay in
	 * place and the remaining ones are left out, so only the columns before the failing one are
	 * updated.
	 */
	public void updateQuestion(final QuestionVideo question, final Context context) {
		ContentValues cv = new ContentValues();
		cv.put("ZNAME", question.getName());
        cv.put("ZVIDEONAME", question.getVideoName());
        cv.put("ZDESCRIPTION", question.getDescription());
        
        try{
        cv.put("TOTAL_LENGTH", CipherUtil.encrypt(JNIUtil.apiKey(context), question.getTotal_length() + ""));
        cv.put("BEGIN_POS", 	 CipherUtil.encrypt(JNIUtil.apiKey(context), question.getBegin_pos() + ""));
        cv.put("END_POS",  	 CipherUtil.encrypt(JNIUtil.apiKey(context), question.getEnd_pos() + ""));
        cv.put("ZIMGAE_IMAGE",  				 	 CipherUtil.encrypt(JNIUtil.apiKey(context), question.getImage()));
        cv.put("ZIMAGEDESCRIPTION",  		 	 CipherUtil.encrypt(JNIUtil.apiKey(context), question.getImageDescription()));
        cv.put("ZVIDEO_LINK", 				 	 CipherUtil.encrypt(JNIUtil.apiKey(context), question.getVideoLink()));
        cv.put("EXPLAINTION"	,  	 CipherUtil.encrypt(JNIUtil.apiKey(context), question.getExplantion()));
        }catch(Exception e){}
        
        SQLiteDatabase db = this.getWritableDatabase();
        db.update("ZQUESTION", cv, "Z_PK=?", new String[] { String.valueOf( question.getId())});
        try { db.close();} catch (Exception e) {} 
    }

	/**
	 * Hands the upgrade entirely to SQLiteAssetHelper; no schema changes are made here.
	 */
	@Override
	public void onUpgrade( SQLiteDatabase db,  int oldVersion,  int newVersion) {
		super.onUpgrade(db, oldVersion, newVersion);
	}
	
}
