/*
 * Keeps a local SQLite store of issues and bookmarks. The open helper builds and migrates the
 * schema, and static methods take an already opened SQLiteDatabase to read, write and prune rows.
 * Issue rows are written by saveIssue, updateIssue and updateIssueProgress and rebuilt into Issue2
 * objects by loadIssue, getIssue and getIssues, so the column-to-field pairing must stay the same
 * across all of them. The locked column keeps an issue out of the two pruning queries, which
 * return only the id and directory of issues that are too old or over a count limit. Bookmarks are
 * Favorite rows keyed by their URL and tied to an issue through issueId, and resetIssueById blanks
 * an issue and drops its bookmarks.
 */
package at.apa.pdfwlclient.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.model.Favorite;
import at.apa.pdfwlclient.model.Issue2;
import at.apa.pdfwlclient.model.IssueInfo;
import at.apa.pdfwlclient.util.FileUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

/**
 * Only the constructor and the schema callbacks use an instance; every data method is static and
 * works on whatever database handle the caller passes in, so the caller owns opening and closing
 * it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String LOG_TAG = DatabaseHelper.class.getName();

    /**
     * File name of the SQLite database; changing it starts a fresh, empty store instead of
     * migrating the old one.
     */
    private static final String DATABASE_NAME = "Whitelabel";

    private static final String TABLE_ISSUE = "issue";
    private static final String TABLE_PAGE = "page";
    private static final String TABLE_BOOKMARK = "bookmarks";

    /**
     * One formatter shared by every instance and every static method; it writes and parses the
     * timeStamp column, and its fixed-width digits let the text column sort by time in getIssues
     * and the pruning queries.
     */
    private static DateFormat timeStampFormat = new SimpleDateFormat("yyy-MM-dd HH:mm:ss.SSS");

    /**
     * version 16: bookmark table and hasSubissues column added
     * version 17: banderoleUrl and flags columns added
     */
    private static final int DATABASE_VERSION = 17;

    private static final String KEY_ID = "_id";

    //===ISSUE TABLE
    //issue attributes
    private static final String KEY_TIMESTAMP = "timeStamp";
    private static final String KEY_DIRECTORY = "directory";
    private static final String KEY_ALL_ZIPS_IN_BYTES = "allZipsInBytes";
    private static final String KEY_BYTES_LOADED = "bytesLoaded";
    private static final String KEY_BYTES_OF_ISSUE_ZIP = "bytesOfIssueZip";
    /**
     * Stored through a Boolean, which SQLite keeps as 1 or 0; getBooleanColumn treats any non-zero
     * value as true.
     */
    private static final String KEY_COMPLETE = "complete";
    private static final String KEY_URL_OF_ISSUE_ZIP = "urlOfIssueZip";
    private static final String KEY_NUMBER_OF_PAGES = "numberOfPages";
    private static final String KEY_PAGES_AVAILABLE = "pagesAvailable";
    /**
     * Holds the issue name, not a mutation; see the pairing note in saveIssue.
     */
    private static final String KEY_MUTATION = "mutation";
    private static final String KEY_URL_OF_FIRST_PAGE_THUMBNAIL = "urlOfFirstPageThumbnail";
    private static final String KEY_LOADED_MANUALLY = "loadedManually";
    /**
     * Written as 0 by every save and update and as 1 only by resetIssueById, so a 1 marks a
     * blanked row.
     */
    private static final String KEY_ALREADY_DOWNLOADED = "alreadyDownloaded";
    /**
     * Only getIssues reads this back; loadIssue and getIssue pass -1 in its place.
     */
    private static final String KEY_HAS_SUBISSUES = "hasSubissues";
    /**
     * An issue with a non-zero value here is skipped by both pruning queries; saveIssue's update
     * branch and updateIssue fill it from isDownloaded.
     */
    private static final String KEY_ISSUE_LOCKED = "locked";
    private static final String KEY_BANDEROLE_URL = "banderoleUrl";
    private static final String KEY_FLAGS = "flags";

    //===PAGE TABLE
    private static final String KEY_ISSUE_ID = "issueId";
    private static final String KEY_THUMBNAIL = "thumbnail";
    private static final String KEY_PDF = "pdf";
    private static final String KEY_CHAPTER = "chapter";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_BYTES_OF_PAGE_ZIP = "bytesOfPageZip";
    private static final String KEY_URL_OF_PAGE_ZIP = "urlOfPageZip";
    private static final String KEY_NAME_OF_PAGE_XML = "nameOfPageXml";
    /**
     * Same column name as KEY_COMPLETE, but it lives in the page table.
     */
    private static final String KEY_PAGE_COMPLETE = "complete";
    private static final String KEY_PAGE_NUMBER = "number";

    //===BOOKMARK TABLE
    private static final String KEY_NEWS_ITEM_ID = "newsItemId";
    private static final String KEY_FIRST_PAGE_ID = "firstPageId";
    private static final String KEY_ARTICLE_NAME = "name";
    private static final String KEY_REFERENCE = "reference";

    /**
     * SQLiteOpenHelper creates or upgrades the file lazily, on the first getWritableDatabase or
     * getReadableDatabase call, not here.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Resets the zone of the shared static formatter on every construction. The day arithmetic
        // in getIssuesToDeleteDependingOnDays compares against julianday('now'), which SQLite
        // evaluates in UTC.
        timeStampFormat.setTimeZone(APAWlApp.gmtZone);
    }

    /**
     * Runs only when no database file exists yet; it builds the issue table with every column up
     * to version 17, so onUpgrade is never needed for a new install.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_ISSUE_TABLE = "CREATE TABLE " + TABLE_ISSUE + " (" +
                KEY_ID + " INTEGER PRIMARY KEY, " +
                KEY_TIMESTAMP + " TEXT, " +
                KEY_DIRECTORY + " TEXT, " +
                KEY_ALL_ZIPS_IN_BYTES + " INTEGER, " +
                KEY_BYTES_LOADED + " INTEGER, " +
                KEY_BYTES_OF_ISSUE_ZIP + " INTEGER, " +
                KEY_COMPLETE + " INTEGER, " +
                KEY_URL_OF_ISSUE_ZIP + " TEXT, " +
                KEY_NUMBER_OF_PAGES + " INTEGER, " +
                KEY_PAGES_AVAILABLE + " INTEGER, " +
                KEY_MUTATION + " TEXT, " +
                KEY_URL_OF_FIRST_PAGE_THUMBNAIL + " TEXT, " +
                KEY_BANDEROLE_URL + " TEXT, " +
                KEY_FLAGS + " TEXT, " +
                KEY_LOADED_MANUALLY + " INTEGER, " +
                KEY_ALREADY_DOWNLOADED + " INTEGER, " +
                KEY_HAS_SUBISSUES + " INTEGER, " +
                KEY_ISSUE_LOCKED + " INTEGER)" + " ";

        // Issue table first; if this fails the exception leaves onCreate and the helper does not
        // record a version.
        db.execSQL(CREATE_ISSUE_TABLE);
        // Failure to create the bookmark table is swallowed so that the page table below is still
        // created.
        try {
            String CREATE_BOOKMARK_TABLE = "CREATE TABLE " + TABLE_BOOKMARK + " (" +
                    KEY_NEWS_ITEM_ID + " TEXT, " +
                    KEY_ISSUE_ID + " TEXT, " +
                    KEY_FIRST_PAGE_ID + " TEXT, " +
                    KEY_ARTICLE_NAME + " TEXT, " +
                    KEY_REFERENCE + " TEXT, " +
                    "PRIMARY KEY (" + KEY_NEWS_ITEM_ID + ")) ";

            db.execSQL(CREATE_BOOKMARK_TABLE);
        } catch (Exception e) {
            // table already exists
        }


        String CREATE_PAGE_TABLE = "CREATE TABLE " + TABLE_PAGE + "(" +
                KEY_ID + " INTEGER PRIMARY KEY, " +
                KEY_ISSUE_ID + " TEXT, " +
                KEY_THUMBNAIL + " TEXT, " +
                KEY_PDF + " TEXT, " +
                KEY_CHAPTER + " TEXT, " +
                KEY_WIDTH + " INTEGER, " +
                KEY_HEIGHT + " INTEGER, " +
                KEY_BYTES_OF_PAGE_ZIP + " INTEGER, " +
                KEY_URL_OF_PAGE_ZIP + " TEXT, " +
                KEY_NAME_OF_PAGE_XML + " TEXT, " +
                KEY_PAGE_COMPLETE + " INTEGER, " +
                KEY_PAGE_NUMBER + " TEXT " +
                ") ";

        db.execSQL(CREATE_PAGE_TABLE);
    }

    /**
     * Each block runs only when its exact target version is the one being opened, and every step
     * sits in its own try so that a table or column already present does not stop the rest.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Path to version 16: adds the bookmark table and the hasSubissues column.
        if (oldVersion <= 15 && newVersion == 16) {
            try {
                String CREATE_BOOKMARK_TABLE = "CREATE TABLE " + TABLE_BOOKMARK + " (" +
                        KEY_NEWS_ITEM_ID + " TEXT, " +
                        KEY_ISSUE_ID + " TEXT, " +
                        KEY_FIRST_PAGE_ID + " TEXT, " +
                        KEY_ARTICLE_NAME + " TEXT, " +
                        KEY_REFERENCE + " TEXT, " +
                        "PRIMARY KEY (" + KEY_NEWS_ITEM_ID + ")) ";

                db.execSQL(CREATE_BOOKMARK_TABLE);
            } catch (Exception e) {
                // table already exists
            }

            try {
                String ALTER_TABLE =
                        "ALTER TABLE " + TABLE_ISSUE +
                                " ADD COLUMN " + KEY_HAS_SUBISSUES + " INTEGER";
                db.execSQL(ALTER_TABLE);
            } catch (Exception e) {
                // column already exists
            }
        }

        // Path to version 17 from any older version. It repeats the version 16 steps so that a
        // database on 15 or lower gets the bookmark table and hasSubissues as well, then adds
        // banderoleUrl and flags.
        if (oldVersion <= 16 && newVersion == 17) {
            try {
                String CREATE_BOOKMARK_TABLE = "CREATE TABLE " + TABLE_BOOKMARK + " (" +
                        KEY_NEWS_ITEM_ID + " TEXT, " +
                        KEY_ISSUE_ID + " TEXT, " +
                        KEY_FIRST_PAGE_ID + " TEXT, " +
                        KEY_ARTICLE_NAME + " TEXT, " +
                        KEY_REFERENCE + " TEXT, " +
                        "PRIMARY KEY (" + KEY_NEWS_ITEM_ID + ")) ";

                db.execSQL(CREATE_BOOKMARK_TABLE);
            } catch (Exception e) {
                // table already exists
            }

            try {
                String ALTER_TABLE =
                        "ALTER TABLE " + TABLE_ISSUE +
                                " ADD COLUMN " + KEY_HAS_SUBISSUES + " INTEGER";
                db.execSQL(ALTER_TABLE);
            } catch (Exception e) {
                // column already exists
            }

            // Both ADD COLUMN statements share one try, so a failure on banderoleUrl skips the
            // flags statement.
            try {
                String ALTER_TABLE =
                        "ALTER TABLE " + TABLE_ISSUE +
                                " ADD COLUMN " + KEY_BANDEROLE_URL + " TEXT";
                db.execSQL(ALTER_TABLE);

                ALTER_TABLE =
                        "ALTER TABLE " + TABLE_ISSUE +
                                " ADD COLUMN " + KEY_FLAGS + " TEXT";
                db.execSQL(ALTER_TABLE);
            } catch (Exception e) {
                // column already exists
            }


        }
    }

    /**
     * Adds nothing to the base behaviour; it only delegates to SQLiteOpenHelper.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * Stores one Favorite as a bookmark row. Because newsItemId is the primary key and
     * SQLiteDatabase.insert reports a conflict by returning -1 instead of throwing, saving a URL
     * that is already bookmarked keeps the old row and still commits.
     */
    public static void insertBookmark(SQLiteDatabase db, Favorite favorite) {
        try {
            db.beginTransaction();

            ContentValues values = new ContentValues();
            // The issueId column takes getIssueId() and firstPageId takes getFirstPageId();
            // getBookmarksByIssue and resetIssueById match on the issueId column.
            values.put(KEY_ISSUE_ID, favorite.getIssueId());
            values.put(KEY_FIRST_PAGE_ID, favorite.getFirstPageId());
            // The URL becomes the key that deleteBookmarks later matches on.
            values.put(KEY_NEWS_ITEM_ID, favorite.getUrl());
            values.put(KEY_ARTICLE_NAME, favorite.getTitle());
            // The page goes into the reference column; getBookmarksByIssue reads the five columns
            // back in this same order for the Favorite constructor.
            values.put(KEY_REFERENCE, favorite.getPage());
            db.insert(TABLE_BOOKMARK, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the bookmarks whose issueId text equals the decimal form of the given id, for
     * example 42 matching "42". A failed query is logged and whatever rows were read so far are
     * still sorted and returned, so the list is never null.
     */
    public static ArrayList getBookmarksByIssue(SQLiteDatabase db, long issueId) {
        Cursor cursor = null;
        ArrayList bookmarks = new ArrayList();
        try {
            db.beginTransaction();

            try {
                cursor = db.query(TABLE_BOOKMARK, new String[]{
                        KEY_ISSUE_ID, KEY_FIRST_PAGE_ID, KEY_NEWS_ITEM_ID, KEY_ARTICLE_NAME, KEY_REFERENCE},
                        KEY_ISSUE_ID + " = ? ",
                        new String[]{Long.toString(issueId)}, null, null, null);

                // Index-based walk over the cursor; the column order is the one given in the
                // projection above, not the table order.
                for (int count = 0; count < cursor.getCount(); count++) {
                    cursor.moveToPosition(count);
                    // Argument order is issueId, firstPageId, URL, title, page, matching the
                    // columns insertBookmark fills.
                    bookmarks.add(new Favorite(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)));
                }
            } catch (Exception exception) {
                Log.e(LOG_TAG, "getting bookmark from db failed", exception);
            } finally {
                if (cursor != null) cursor.close();
            }

            // Marked successful even after a logged failure, since the block only reads.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Rows come back in SQLite's order, so the order the caller sees is the one
        // FileUtils.sortEntries produces.
        bookmarks = FileUtils.sortEntries(bookmarks);

        return bookmarks;
    }

    /**
     * Same as getBookmarksByIssue but with no filter, so it returns bookmarks of every issue,
     * including ones whose issue row was removed.
     */
    public static ArrayList getAllBookmarks(SQLiteDatabase db) {
        Cursor cursor = null;
        ArrayList bookmarks = new ArrayList();
        try {
            db.beginTransaction();

            try {
                cursor = db.query(TABLE_BOOKMARK, new String[]{
                        KEY_ISSUE_ID, KEY_FIRST_PAGE_ID, KEY_NEWS_ITEM_ID, KEY_ARTICLE_NAME, KEY_REFERENCE},
                        null, null, null, null, null);

                for (int count = 0; count < cursor.getCount(); count++) {
                    cursor.moveToPosition(count);
                    bookmarks.add(new Favorite(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)));
                }
            } catch (Exception exception) {
                Log.e(LOG_TAG, "getting bookmark from db failed", exception);
            } finally {
                if (cursor != null) cursor.close();
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        bookmarks = FileUtils.sortEntries(bookmarks);

        return bookmarks;
    }

    /**
     * Touches only bytesLoaded and complete, for frequent progress writes, and leaves every other
     * column as saveIssue wrote it. An id with no row updates nothing and raises no error.
     */
    public static void updateIssueProgress(SQLiteDatabase db, Issue2 issue) {
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(KEY_BYTES_LOADED, issue.getBytesLoaded());
            values.put(KEY_COMPLETE, issue.isComplete());
            db.update(TABLE_ISSUE, values, KEY_ID + " = ?", new String[]{Long.toString(issue.getId())});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts the issue if no row has its id, otherwise overwrites the row. The two branches
     * differ: insert sets hasSubissues from the section count and locked to 0, while update leaves
     * hasSubissues alone and copies isDownloaded into locked.
     */
    public static void saveIssue(SQLiteDatabase db, Issue2 issue) {
        // The existence check runs outside the transaction below, so two concurrent saves of the
        // same new id can both take the insert branch; the second insert then hits the primary
        // key.
        if (!issueExists(db, issue.getId())) {
            try {
                db.beginTransaction();

                ContentValues values = new ContentValues();
                // The issue's own id becomes the row key, which is what the lookups by id rely on.
                values.put(KEY_ID, issue.getId());
                values.put(KEY_TIMESTAMP, timeStampFormat.format(issue.getReleaseDate()));
                values.put(KEY_DIRECTORY, issue.getDirectory());
                values.put(KEY_ALL_ZIPS_IN_BYTES, issue.getZipBytesTotal());
                values.put(KEY_BYTES_LOADED, issue.getBytesLoaded());
                values.put(KEY_BYTES_OF_ISSUE_ZIP, issue.getZipBytes());
                values.put(KEY_COMPLETE, issue.isComplete());
                // Column names do not describe what is stored here: pagesAvailable holds the issue
                // number, mutation the issue name and loadedManually the total bytes.
                // loadIssue, getIssues, getIssue and updateIssue use the same pairing, so a change
                // on one side must be made on all of them.
                values.put(KEY_URL_OF_ISSUE_ZIP, issue.getIssueZipUrl());
                values.put(KEY_NUMBER_OF_PAGES, issue.getPageCount());
                values.put(KEY_PAGES_AVAILABLE, issue.getIssueNumber());
                values.put(KEY_MUTATION, issue.getIssueName());
                values.put(KEY_URL_OF_FIRST_PAGE_THUMBNAIL, issue.getThumbnailUrl());
                values.put(KEY_BANDEROLE_URL, issue.getBanderoleUrl());
                values.put(KEY_FLAGS, issue.getFlags());
                values.put(KEY_LOADED_MANUALLY, issue.getTotalBytes());
                values.put(KEY_ALREADY_DOWNLOADED, 0);
                // More than one section counts as having sub-issues; zero or one section stores 0.
                values.put(KEY_HAS_SUBISSUES, issue.getSections().size() > 1 ? 1 : 0);
                values.put(KEY_ISSUE_LOCKED, 0);
                // The insert branch has no catch, so a failure propagates to the caller after the
                // transaction is rolled back by endTransaction.
                db.insert(TABLE_ISSUE, KEY_ID, values);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } else {
            // Unlike the insert branch, errors here are logged and swallowed, and the caller
            // cannot tell that the update failed.
            try {
                db.beginTransaction();

                ContentValues values = new ContentValues();
                values.put(KEY_TIMESTAMP, timeStampFormat.format(issue.getReleaseDate()));
                values.put(KEY_DIRECTORY, issue.getDirectory());
                values.put(KEY_ALL_ZIPS_IN_BYTES, issue.getZipBytesTotal());
                values.put(KEY_BYTES_LOADED, issue.getBytesLoaded());
                values.put(KEY_BYTES_OF_ISSUE_ZIP, issue.getZipBytes());
                values.put(KEY_COMPLETE, issue.isComplete());
                values.put(KEY_URL_OF_ISSUE_ZIP, issue.getIssueZipUrl());
                values.put(KEY_NUMBER_OF_PAGES, issue.getPageCount());
                values.put(KEY_PAGES_AVAILABLE, issue.getIssueNumber());
                values.put(KEY_MUTATION, issue.getIssueName());
                values.put(KEY_URL_OF_FIRST_PAGE_THUMBNAIL, issue.getThumbnailUrl());
                values.put(KEY_BANDEROLE_URL, issue.getBanderoleUrl());
                values.put(KEY_FLAGS, issue.getFlags());
                values.put(KEY_LOADED_MANUALLY, issue.getTotalBytes());
                values.put(KEY_ALREADY_DOWNLOADED, 0);
                // From here on the lock follows the issue's downloaded state, so a downloaded
                // issue is kept out of the pruning queries.
                values.put(KEY_ISSUE_LOCKED, issue.isDownloaded());

                db.update(TABLE_ISSUE, values, KEY_ID + " = ?", new String[]{Long.toString(issue.getId())});
                db.setTransactionSuccessful();
            } catch (Exception exception) {
                Log.e(LOG_TAG, "updateIssueIfIssueIsDeletedButAlreadyDownloaded failed", exception);
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Counts rows with the given id. Since _id is the primary key the count is 0 or 1, and only
     * exactly 1 yields true; an empty cursor leaves the count at 0.
     */
    public static boolean issueExists(SQLiteDatabase db, long issueId) {
        long count = 0;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_ISSUE, new String[]{"COUNT(*)"}, KEY_ID + " = ? ", new String[]{Long.toString(issueId)},
                    null, null, null);
            if (cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }
            if (count != 1) {
                return false;
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return true;
    }

    /**
     * Reads one issue by id inside a transaction. A missing row closes the cursor and returns
     * null, and the finally still ends the transaction. A failure while building the Issue2 is
     * logged, leaves the transaction unmarked and also returns null.
     */
    public static Issue2 loadIssue(SQLiteDatabase db, long id) {
        try {
            db.beginTransaction();
            Cursor cursor = db.query(TABLE_ISSUE, null, KEY_ID + "=?", new String[]{Long.toString(id)}, null, null, KEY_ID + " ASC");

            if (!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
            try {
                Issue2 issue = null;
                Date parsedDate = null;
                // A null timestamp makes parse throw, and the empty string written by
                // resetIssueById fails to parse; both leave parsedDate null instead of aborting
                // the load.
                try {
                    parsedDate = timeStampFormat.parse(getStringColumn(cursor, KEY_TIMESTAMP));
                } catch (Exception e) {
                    // unparsable time stamp leaves the date empty
                }
                // Argument order must follow the column pairing noted in saveIssue; the -1 stands
                // where getIssues passes the hasSubissues column.
                issue = new Issue2(getLongColumn(cursor, KEY_ID),
                        parsedDate,
                        getStringColumn(cursor, KEY_DIRECTORY),
                        getLongColumn(cursor, KEY_ALL_ZIPS_IN_BYTES),
                        getLongColumn(cursor, KEY_BYTES_LOADED),
                        getLongColumn(cursor, KEY_BYTES_OF_ISSUE_ZIP),
                        getBooleanColumn(cursor, KEY_COMPLETE),
                        getStringColumn(cursor, KEY_URL_OF_ISSUE_ZIP),
                        getIntColumn(cursor, KEY_NUMBER_OF_PAGES),
                        getIntColumn(cursor, KEY_PAGES_AVAILABLE),
                        getStringColumn(cursor, KEY_MUTATION),
                        getStringColumn(cursor, KEY_URL_OF_FIRST_PAGE_THUMBNAIL),
                        getLongColumn(cursor, KEY_LOADED_MANUALLY),
                        -1,
                        getStringColumn(cursor, KEY_BANDEROLE_URL),
                        getStringColumn(cursor, KEY_FLAGS));
                // Set after construction because the constructor has no parameter for it; the lock
                // flag is read back as the downloaded state.
                issue.setAlreadyDownloaded(getIntColumn(cursor, KEY_ALREADY_DOWNLOADED));
                issue.setDownloaded(getBooleanColumn(cursor, KEY_ISSUE_LOCKED));

                db.setTransactionSuccessful();
                return issue;
            } catch (Exception e) {
                Log.e(LOG_TAG, "loadIssue failed", e);
            } finally {
                cursor.close();
            }
        } finally {
            db.endTransaction();
        }
        return null;
    }

    /**
     * Returns every issue, newest timestamp first by text comparison of the stored format; rows
     * with an empty timestamp from resetIssueById sort last. Any failure while reading discards
     * the partial list and returns null, while an empty table returns an empty Vector.
     */
    public static Vector getIssues(SQLiteDatabase db) {
        Vector<Issue2> issues = new Vector<Issue2>();
        Cursor cursor = db.query(TABLE_ISSUE, null, null, null, null, null, KEY_TIMESTAMP + " DESC");
        try {
            while (cursor.moveToNext()) {
                Issue2 issue = null;
                Date parsedDate = null;
                try {
                    parsedDate = timeStampFormat.parse(getStringColumn(cursor, KEY_TIMESTAMP));
                } catch (Exception e) {
                    // unparsable time stamp leaves the date empty
                }
                issue = new Issue2(getLongColumn(cursor, KEY_ID),
                        parsedDate,
                        getStringColumn(cursor, KEY_DIRECTORY),
                        getLongColumn(cursor, KEY_ALL_ZIPS_IN_BYTES),
                        getLongColumn(cursor, KEY_BYTES_LOADED),
                        getLongColumn(cursor, KEY_BYTES_OF_ISSUE_ZIP),
                        getBooleanColumn(cursor, KEY_COMPLETE),
                        getStringColumn(cursor, KEY_URL_OF_ISSUE_ZIP),
                        getIntColumn(cursor, KEY_NUMBER_OF_PAGES),
                        getIntColumn(cursor, KEY_PAGES_AVAILABLE),
                        getStringColumn(cursor, KEY_MUTATION),
                        getStringColumn(cursor, KEY_URL_OF_FIRST_PAGE_THUMBNAIL),
                        getLongColumn(cursor, KEY_LOADED_MANUALLY),
                        getIntColumn(cursor, KEY_HAS_SUBISSUES),
                        getStringColumn(cursor, KEY_BANDEROLE_URL),
                        getStringColumn(cursor, KEY_FLAGS));
                issue.setAlreadyDownloaded(getIntColumn(cursor, KEY_ALREADY_DOWNLOADED));
                issue.setDownloaded(getBooleanColumn(cursor, KEY_ISSUE_LOCKED));

                issues.add(issue);
            }
            return issues;
        } catch (Exception e) {
            Log.e(LOG_TAG, "getListofIssues failed", e);
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Same result as loadIssue without a transaction. The loop keeps the last row, which is the
     * only one because _id is unique, so a missing id returns null.
     */
    public static Issue2 getIssue(SQLiteDatabase db, Long id) {
        Cursor cursor = db.query(
                TABLE_ISSUE,
                null,
                KEY_ID + " = ? ",
                new String[]{Long.toString(id)}, null, null, null);

        Issue2 issue = null;

        try {
            while (cursor.moveToNext()) {
                Date parsedDate = null;
                try {
                    parsedDate = timeStampFormat.parse(getStringColumn(cursor, KEY_TIMESTAMP));
                } catch (Exception e) {
                    // unparsable time stamp leaves the date empty
                }
                issue = new Issue2(getLongColumn(cursor, KEY_ID),
                        parsedDate,
                        getStringColumn(cursor, KEY_DIRECTORY),
                        getLongColumn(cursor, KEY_ALL_ZIPS_IN_BYTES),
                        getLongColumn(cursor, KEY_BYTES_LOADED),
                        getLongColumn(cursor, KEY_BYTES_OF_ISSUE_ZIP),
                        getBooleanColumn(cursor, KEY_COMPLETE),
                        getStringColumn(cursor, KEY_URL_OF_ISSUE_ZIP),
                        getIntColumn(cursor, KEY_NUMBER_OF_PAGES),
                        getIntColumn(cursor, KEY_PAGES_AVAILABLE),
                        getStringColumn(cursor, KEY_MUTATION),
                        getStringColumn(cursor, KEY_URL_OF_FIRST_PAGE_THUMBNAIL),
                        getLongColumn(cursor, KEY_LOADED_MANUALLY),
                        -1,
                        getStringColumn(cursor, KEY_BANDEROLE_URL),
                        getStringColumn(cursor, KEY_FLAGS));
                issue.setAlreadyDownloaded(getIntColumn(cursor, KEY_ALREADY_DOWNLOADED));
                issue.setDownloaded(getBooleanColumn(cursor, KEY_ISSUE_LOCKED));

            }
            return issue;
        } catch (Exception e) {
            Log.e(LOG_TAG, "getIssue failed", e);
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Looks up the issue row with mutation.getIssueId() as the id and copies its download figures
     * onto the IssueInfo. If no row matches, the object is left untouched.
     */
    public static void updateMutation(SQLiteDatabase db, IssueInfo mutation) {
        // The issue row is looked up using mutation.getIssueId() as the id.
        Cursor cursor = db.query(
                TABLE_ISSUE,
                new String[]{KEY_ID, KEY_BYTES_LOADED, KEY_ALL_ZIPS_IN_BYTES},
                KEY_ID + " = ?",
                new String[]{Long.toString(mutation.getIssueId())}, null, null, null);

        try {
            if (cursor.moveToFirst()) {
                long loaded = getLongColumn(cursor, KEY_BYTES_LOADED);
                long allZips = getLongColumn(cursor, KEY_ALL_ZIPS_IN_BYTES);
                // Counts as purchased only when a total is known and fully loaded: allZips 5000
                // with loaded 5000 gives true, loaded 4000 gives false, and allZips 0 gives false
                // whatever was loaded.
                mutation.setPurchased(allZips > 0 && loaded >= allZips);
                mutation.setLoadedBytes(loaded);
                mutation.setDownloadBytes(allZips);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "updateMutation failed", e);

        } finally {
            cursor.close();
        }
    }

    /**
     * Looks up by name, so the helpers work with any projection that includes the column; a column
     * missing from the cursor gives index -1.
     */
    private static String getStringColumn(Cursor cursor, String name) {
        return cursor.getString(cursor.getColumnIndex(name));
    }

    private static long getLongColumn(Cursor cursor, String name) {
        return cursor.getLong(cursor.getColumnIndex(name));
    }

    private static int getIntColumn(Cursor cursor, String name) {
        return cursor.getInt(cursor.getColumnIndex(name));
    }

    /**
     * Any non-zero integer is true, so the 1 or 0 that ContentValues stores for a Boolean
     * round-trips.
     */
    private static boolean getBooleanColumn(Cursor cursor, String name) {
        return cursor.getInt(cursor.getColumnIndex(name)) != 0;
    }

    /**
     * Deletes every bookmark whose URL matches one in the list, in one statement and without a
     * transaction.
     */
    public static void deleteBookmarks(SQLiteDatabase db, ArrayList bookmarks) {
        // Rejects an empty or null list before touching the database, since an empty where clause
        // would delete every bookmark.
        if (bookmarks == null || bookmarks.size() == 0) {
            throw new IllegalArgumentException("No bookmark to delete");
        }
        try {
            String where = "";
            String[] whereArgs = new String[bookmarks.size()];
            for (int i = 0; i < bookmarks.size(); i++) {
                where += (i == 0 ? "" : " OR ") + KEY_NEWS_ITEM_ID + " = ?";
                // String.valueOf turns a null URL into the text "null"; an element that is not a
                // Favorite throws, and that is caught and logged below with nothing deleted.
                whereArgs[i] = String.valueOf(((Favorite) bookmarks.get(i)).getUrl());
            }
            db.delete(TABLE_BOOKMARK, where, whereArgs);
        } catch (Exception e) {
            Log.e(LOG_TAG, "deleting of bookmark failed", e);
        }
    }

    /**
     * Overwrites every stored field of an existing row except hasSubissues, and also resets
     * alreadyDownloaded to 0. Unlike saveIssue it never inserts, so an unknown id changes nothing.
     */
    public static void updateIssue(SQLiteDatabase db, Issue2 issue) {
        try {
            db.beginTransaction();

            ContentValues values = new ContentValues();
            values.put(KEY_TIMESTAMP, timeStampFormat.format(issue.getReleaseDate()));
            values.put(KEY_DIRECTORY, issue.getDirectory());
            values.put(KEY_ALL_ZIPS_IN_BYTES, issue.getZipBytesTotal());
            values.put(KEY_BYTES_LOADED, issue.getBytesLoaded());
            values.put(KEY_BYTES_OF_ISSUE_ZIP, issue.getZipBytes());
            values.put(KEY_COMPLETE, issue.isComplete());
            values.put(KEY_URL_OF_ISSUE_ZIP, issue.getIssueZipUrl());
            values.put(KEY_NUMBER_OF_PAGES, issue.getPageCount());
            values.put(KEY_PAGES_AVAILABLE, issue.getIssueNumber());
            values.put(KEY_MUTATION, issue.getIssueName());
            values.put(KEY_URL_OF_FIRST_PAGE_THUMBNAIL, issue.getThumbnailUrl());
            values.put(KEY_BANDEROLE_URL, issue.getBanderoleUrl());
            values.put(KEY_FLAGS, issue.getFlags());
            values.put(KEY_LOADED_MANUALLY, issue.getTotalBytes());
            values.put(KEY_ALREADY_DOWNLOADED, 0);
            values.put(KEY_ISSUE_LOCKED, issue.isDownloaded());

            db.update(TABLE_ISSUE, values, KEY_ID + " = ?", new String[]{Long.toString(issue.getId())});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes only the lock flag, without a transaction, so it can be called while other columns
     * stay as they are.
     */
    public static void setIssueLocked(SQLiteDatabase db, long id, Boolean locked) {
        ContentValues values = new ContentValues();
        values.put(KEY_ISSUE_LOCKED, locked);
        db.update(TABLE_ISSUE, values, KEY_ID + " = ?", new String[]{Long.toString(id)});
    }

    /**
     * Returns id and directory of every unlocked issue whose timestamp is more than the given
     * number of days old. With days 7, an issue stamped 10.5 days ago is returned and one stamped
     * 6 days ago is not. An empty timestamp gives a null julianday, so blanked rows never match.
     */
    public static ArrayList getIssuesToDeleteDependingOnDays(SQLiteDatabase db, Integer days) {
        ArrayList issues = new ArrayList();
        // The day count is joined into the SQL text rather than bound, which works because it is
        // an Integer.
        String where =
                "( julianday('now') - julianday(" + KEY_TIMESTAMP + ") ) > " +
                        days + " AND " + KEY_ISSUE_LOCKED + " = 0";
        Cursor cursor = db.query(
                TABLE_ISSUE,
                new String[]{KEY_ID, KEY_DIRECTORY},
                where,
                null, null, null, null);
        // No match returns null, not an empty list, so callers must check for null.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        try {
            for (int count = 0; count < cursor.getCount(); count++) {
                cursor.moveToPosition(count);
                Issue2 issue = new Issue2();
                // The id is read with getInt, so only ids that fit in an int come back unchanged.
                issue.setId(cursor.getInt(0));
                issue.setDirectory(cursor.getString(1));
                issues.add(issue);
            }
            return issues;
        } catch (Exception e) {
            Log.e(LOG_TAG, "getIssuesToDeleteDependingOnDays failed", e);
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Picks the oldest unlocked issues beyond the allowed count, with locked issues added to the
     * allowance. For example, 12 rows, 2 locked and a maximum of 8 give 12 > 10, so the two oldest
     * unlocked rows are returned. An empty table returns null, a count within the limit returns an
     * empty list, and a failure returns null.
     */
    public static ArrayList getIssuesToDeleteDependingOnMaxIssueNumber(SQLiteDatabase db, Integer maxNumberOfIssues) {
        ArrayList issues = null;

        Cursor cursor = db.query(
                TABLE_ISSUE,
                new String[]{KEY_ID},
                null,
                null, null, null, null);

        //how many issues are locked
        Cursor cursorOfLockedIssues = db.query(
                TABLE_ISSUE,
                new String[]{KEY_ID, KEY_DIRECTORY},
                KEY_ISSUE_LOCKED + " != 0",
                null, null, null, null, null);

        // Locked issues are never returned, so they raise the threshold instead of counting
        // against the maximum.
        int numberOfLockedIssues = cursorOfLockedIssues.getCount();

        if (!cursor.moveToFirst()) {
            cursor.close();
        } else {
            issues = new ArrayList();
            try {
                if (cursor.getCount() > maxNumberOfIssues + numberOfLockedIssues) {
                    // How many rows exceed the allowance; it becomes the LIMIT of the query below.
                    String limit = "" + (cursor.getCount() - (numberOfLockedIssues + maxNumberOfIssues));
                    // Oldest first by timestamp text, so the LIMIT keeps the earliest releases;
                    // rows blanked by resetIssueById have an empty timestamp and sort ahead of all
                    // dated rows.
                    cursor = db.query(
                            TABLE_ISSUE,
                            new String[]{KEY_ID, KEY_DIRECTORY},
                            KEY_ISSUE_LOCKED + " = 0",
                            null, null, null, KEY_TIMESTAMP + " ASC", limit);
                    for (int count = 0; count < cursor.getCount(); count++) {
                        cursor.moveToPosition(count);
                        Issue2 issue = new Issue2();
                        issue.setId(cursor.getInt(0));
                        issue.setDirectory(cursor.getString(1));
                        issues.add(issue);
                    }

                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "getIssuesToDeleteDependingOnMaxIssueNumber failed", e);
                issues = null;
            } finally {
                cursor.close();
            }
        }
        return issues;
    }

    /**
     * Blanks an issue row instead of deleting it, marks it alreadyDownloaded, and removes its
     * bookmarks, all in one transaction. It returns true once the transaction is marked
     * successful, and false if the row update throws.
     */
    public static boolean resetIssueById(SQLiteDatabase db, String issueId) {
        boolean reset = false;
        try {
            db.beginTransaction();

            ContentValues values = new ContentValues();
            // Empty strings make later timestamp parsing fail and leave the release date null in
            // the readers. The id, allZipsInBytes, bytesOfIssueZip and hasSubissues are not
            // touched.
            values.put(KEY_TIMESTAMP, "");
            values.put(KEY_DIRECTORY, "");
            values.put(KEY_BYTES_LOADED, 0);
            values.put(KEY_COMPLETE, 0);
            values.put(KEY_URL_OF_ISSUE_ZIP, "");
            values.put(KEY_NUMBER_OF_PAGES, 0);
            values.put(KEY_PAGES_AVAILABLE, 0);
            values.put(KEY_MUTATION, "");
            values.put(KEY_URL_OF_FIRST_PAGE_THUMBNAIL, "");
            values.put(KEY_BANDEROLE_URL, "");
            values.put(KEY_FLAGS, "");
            values.put(KEY_LOADED_MANUALLY, 0);
            values.put(KEY_ISSUE_LOCKED, 0);
            // The only place that writes 1 here; every save and update writes 0 again.
            values.put(KEY_ALREADY_DOWNLOADED, 1);
            db.update(TABLE_ISSUE, values, KEY_ID + " = ?", new String[]{issueId});

            //removes also all bookmarks by issue ID
            try {
                // Builds the one-element argument array for the issueId match, which compares the
                // id as text, like getBookmarksByIssue.
                ArrayList bookmarks = new ArrayList();
                bookmarks.add(String.valueOf(issueId));
                db.delete(TABLE_BOOKMARK, KEY_ISSUE_ID + " = ?",
                        (String[]) bookmarks.toArray(new String[bookmarks.size()]));
            } catch (Exception e) {
                Log.e(LOG_TAG, "deleting of bookmark failed", e);
            }
            // A logged failure of the bookmark delete does not stop the commit, so the issue can
            // end up reset while its bookmarks remain.
            db.setTransactionSuccessful();
            reset = true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "resetIssueById failed", e);
        } finally {
            db.endTransaction();

        }
        return reset;
    }
}
