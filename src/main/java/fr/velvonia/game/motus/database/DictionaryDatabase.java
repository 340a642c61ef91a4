package fr.velvonia.game.motus.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.util.Log;

import fr.velvonia.game.motus.util.Common;
import fr.velvonia.game.motus.util.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Singleton over a prebuilt SQLite dictionary file that is copied from the app assets on first
 * use, not built from SQL.
 */
public class DictionaryDatabase {

    /**
     * checkDataBase, copyDataBase and dropDatabase all build the file path as DB_PATH + DB_NAME,
     * so the constructor sets it to the folder the helper opens DB_NAME from.
     */
    public static String DB_PATH = "/data/data/fr.velvonia.game.motus/databases/";

    // The index (key) column name for use in where clauses.
    public static final String KEY_WORD = "word";
    public static final String KEY_WORD_ASCII = "word_ascii";

    // The columns we'll include in the dictionary table
    public static final String KEY_WORD_LENGTH = "length";
    public static final String KEY_LAST_USE = "last_use";

    public static final String[] FULL_PROJECTION = new String[]{
            BaseColumns._ID,
            KEY_WORD,
            KEY_WORD_ASCII,
            KEY_WORD_LENGTH,
            KEY_LAST_USE
    };

    private static final int DATABASE_VERSION = 1;
    private static final String DB_NAME = "dictionary";
    private static final String DATABASE_TABLE = "dictionary";

    private static DictionaryOpenHelper mDatabaseOpenHelper;
    private static final HashMap<String, String> mColumnMap = buildColumnMap();

    private static DictionaryDatabase instance = null;

    // --------------------------- C o n s t r u c t o r --------------------------

    private DictionaryDatabase(Context context) {
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
        mDatabaseOpenHelper = new DictionaryOpenHelper(context);
    }

    /**
     * The lang value only matters on the first call; later calls return the existing instance
     * whatever context or lang is passed.
     */
    public static DictionaryDatabase getOrCreateDbInstance(Context context, String lang) {
        if (instance == null) {
            instance = new DictionaryDatabase(context);
            instance.createDatabase(lang);
        }
        return instance;

    }

    /**
     * IOExceptions are only logged here, but a failed asset copy surfaces as an Error from
     * createDataBase and is not caught.
     */
    private void createDatabase(String lang){
        try {
            mDatabaseOpenHelper.createDataBase(lang);
        } catch (IOException e) {
            Common.log(Log.ERROR, "Error IO during database creation");
            Common.printError(e);
        }
    }

    /**
     * The file is deleted before createDatabase so checkDataBase reports it missing and the asset
     * for lang is copied again. The instance is then cleared so the next getOrCreateDbInstance
     * builds a new helper.
     */
    public void resetDatabase(String lang) {
        mDatabaseOpenHelper.dropDatabase();
        createDatabase(lang);

        this.instance = null;
        this.mDatabaseOpenHelper.close();
    }

    /**
     * Identity map for SQLiteQueryBuilder: every column a query may project must be listed here.
     */
    private static HashMap<String, String> buildColumnMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(BaseColumns._ID, BaseColumns._ID);
        map.put(KEY_WORD, KEY_WORD);
        map.put(KEY_WORD_ASCII, KEY_WORD_ASCII);
        map.put(KEY_WORD_LENGTH, KEY_WORD_LENGTH);
        map.put(KEY_LAST_USE, KEY_LAST_USE);
        return map;
    }

    /**
     * The rowId is bound as a "?" argument rather than joined into the SQL text.
     */
    public Cursor getWord(String rowId, String[] columns) {
        // get selects words depending on the rowId given
        StringBuilder selectionSpec = new StringBuilder();
        selectionSpec.append(BaseColumns._ID).append(" = ?");
        String selection = selectionSpec.toString();
        String[] selectionArgs = new String[]{rowId};
        return query(selection, selectionArgs, columns, null, null);
    }

    /**
     * Query the dictionary table.
     *
     * @param selection    The selection clause
     * @param selectionArgs Selection arguments for "?" components in the selection
     * @return A Cursor positioned on the first matching row, or null if no row matches
     */

    public Cursor query(String selection, String[] selectionArgs, String[] projection, String orderBy, String limit) {

        // Callers get either null or a cursor already moved to its first row, and must close any
        // cursor they receive.
        Cursor cursor = null;

        /* The SQLiteBuilder provides a map of all possible columns requested to actual columns in the @database_table */
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(DATABASE_TABLE);
        builder.setProjectionMap(mColumnMap);

        // The selection must not be null, because it is dereferenced for this log line.
        Common.log(Log.DEBUG, "Query executed: " + selection.toString() + " args : " + Arrays.toString(selectionArgs) + " order : " + orderBy);

        Cursor tmpCursor =  builder.query(mDatabaseOpenHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, orderBy, limit);

        if(tmpCursor != null){
            if (!tmpCursor.moveToFirst()) {
                tmpCursor.close();
                cursor = null;
            } else {
                cursor = tmpCursor;
            }
        }

        return cursor;
    }

    /**
     * Returns the number of rows changed.
     */
    public int update(ContentValues values, String where, String[] whereArgs){
        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();

        return db.update(DATABASE_TABLE,values, where, whereArgs);

    }


    /**
     * This creates/opens the database.
     */
    private static class DictionaryOpenHelper extends SQLiteOpenHelper {

        private final Context mHelperContext;
        private SQLiteDatabase mDatabase;

        /**
         * Database creation sql statement
         */
        private static final String TABLE_CREATE = "CREATE TABLE " + DATABASE_TABLE + " (" +
                BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                KEY_WORD + " TEXT, " +
                KEY_WORD_ASCII + " TEXT, " +
                KEY_WORD_LENGTH + " INTEGER, " +
                KEY_LAST_USE + " TEXT" +
                ");";

        DictionaryOpenHelper(Context context) {
            super(context, DB_NAME, null, DATABASE_VERSION);
            this.mHelperContext = context;
        }

        /**
         * The schema comes from the copied asset file, so nothing is created here.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        /**
         * getReadableDatabase runs first so the databases folder and an empty file exist; its
         * connection is closed before the asset bytes are written over them.
         */
        public void createDataBase(String lang) throws IOException {

            boolean dbExist = checkDataBase();
            if (!dbExist) {
                Common.log(Log.DEBUG, "Db doesn't exists");
                //Creating data base
                //and installing pre-installed dictionary
                this.getReadableDatabase();
                this.close();

                try {
                    copyDataBase(lang);
                } catch (IOException e) {
                    Common.log(Log.ERROR, "Error during database copy !");
                    throw new Error("Error copying database", e);
                }
            }
        }

        /**
         * Any SQLiteException on a read-only open counts as "missing", so an unreadable file is
         * also replaced by the asset copy.
         */
        private boolean checkDataBase() {
            SQLiteDatabase checkDB = null;
            try {
                String path = DB_PATH + DB_NAME;
                checkDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            } catch (SQLiteException e) {
                Common.log(Log.DEBUG, "Database doesn't exist");
            }
            if (checkDB != null) {
                checkDB.close();
            }

            return checkDB != null;
        }

        /**
         * The asset name is "dictionary_" plus lang, so lang "fr" reads "dictionary_fr". The
         * target file is overwritten in 1024-byte chunks until read signals the end.
         */
        private void copyDataBase(String lang) throws IOException {

            Common.log(Log.DEBUG, "Database " + "dictionary_"+lang + " is being copied");
            //Open your local db as the input stream
            AssetManager assets = mHelperContext.getAssets();
            InputStream dicIS = assets.open("dictionary_"+lang);

            // Path to the just created empty db
            String outFileName = DB_PATH + DB_NAME;

            //Open the empty db as the output stream
            OutputStream myOutput = new FileOutputStream(outFileName);

            //transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            while ((length = dicIS.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            //Close the streams
            myOutput.flush();
            myOutput.close();
            dicIS.close();
        }

        /**
         * A missing file is not an error. A failed delete is only logged, and the next
         * createDataBase then finds the old file and skips the copy.
         */
        public synchronized void dropDatabase() {
            // Path to the just created empty db
            String outFileName = DB_PATH + DB_NAME;
            File dbFile = new File(outFileName);

            if(dbFile.exists()) {
                if(dbFile.delete()){
                    Common.log(Log.DEBUG, "Database has been dropped successfully");
                } else {
                    Common.log(Log.ERROR, "Delete database sqlite file failed !!");
                }
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public synchronized void close() {
            if (mDatabase != null) {
                mDatabase.close();
            }
            super.close();
        }

        /**
         * Starts a thread to load the database table with words
         */
        private void loadDictionary() {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        loadWords();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            }).start();
        }

        private void loadWords() throws IOException {
        }

        /**
         * Add a word to the dictionary.
         *
         * @param word The word to add
         * @return rowId or -1 if failed
         */
        public long addWord(String word) {
            // The length is taken from the original word, not from the accent-stripped copy.
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_WORD, word);
            initialValues.put(KEY_WORD_ASCII, Tools.removeAccents(word));
            initialValues.put(KEY_WORD_LENGTH, word.length());
            return mDatabase.insert(DATABASE_TABLE, null, initialValues);
        }
    }
}
