/*
 * Keeps the app's local data in one SQLite file with three tables: favorite menu codes, received
 * push notifications and bookmarked news. Callers get the shared helper from getInstance, call
 * singletonOpen to obtain the writable database held in mDatabase, run the insert, select, update
 * and delete methods, and call singletonClose to release it. Every data method uses mDatabase
 * directly, so calling one before singletonOpen or after singletonClose fails inside its try
 * block. Each data method catches exceptions, logs them through Util.Log and returns a value such
 * as -1, 0 or null instead of throwing.
 */
package kr.co.valdaren.YonhapNewsSpain.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import kr.co.valdaren.YonhapNewsSpain.net.model.BookmarkNewsModel;
import kr.co.valdaren.YonhapNewsSpain.net.model.MobileAppMenuModel;
import kr.co.valdaren.YonhapNewsSpain.net.model.PushModel;

public class SQLiteUtil extends SQLiteOpenHelper {
    private static final String SQLITE_NAME = "YonhapNewsSpain.sqlite";
    private static final String PATH = "/data/data/kr.co.valdaren.YonhapNewsSpain/databases/";
    /**
     * Schema version handed to SQLiteOpenHelper; raising it makes onUpgrade drop and recreate all
     * three tables, discarding every stored row.
     */
    private static final int VERSION = 1;

    /**
     * Table and column names are shared by the schema in onCreate and the queries below, but the
     * cursor reads use column positions, so they depend on the column order in onCreate rather
     * than on these names.
     */
    private final String TABLE_FAVORITE_MENU = "favorite_menu";
    private final String MENU_CODE = "menu_code";

    private final String TABLE_NOTIFICATION_ALARM = "notification_alarm";
    private final String NOTI_CID = "noti_cid";
    private final String NOTI_TITLE = "noti_title";
    private final String NOTI_DATE = "noti_date";
    private final String NOTI_IMG_URL = "noti_img_url";
    private final String NOTI_IS_READ = "noti_is_read";
    private final String NOTI_TIME = "noti_time";

    private final String TABLE_BOOKMARK_NEWS = "bookmark_news";
    private final String CID = "cid";
    private final String P_COUNT = "p_count";
    private final String SECTION_CODE = "section_code";
    private final String UPLOAD_TIME = "upload_time";
    private final String SITE_NAME = "site_name";
    private final String NEWS_URL = "news_url";

    // Singleton
    private static Context mContext;
    /**
     * Shared helper created by the first getInstance call; nothing in this class resets it.
     */
    private static SQLiteUtil mInstance = null;
    /**
     * Writable handle set by singletonOpen and cleared by singletonClose; null means the database
     * is not open.
     */
    private SQLiteDatabase mDatabase;

    public SQLiteUtil(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Fixes the file name and version, so every instance built here addresses the same database
     * file.
     */
    public SQLiteUtil(Context context) {
        super(context, SQLITE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table gets an autoincrement id at column 0, so every data column's cursor index is
        // its position in these statements; in bookmark_news, for example, cid is index 1 and
        // upload_time is index 5. "if not exists" lets the statements run again without failing.
        db.execSQL(
                "create table if not exists " + TABLE_FAVORITE_MENU + "(id integer primary key autoincrement, " +
                        MENU_CODE + " text" + ");");
        db.execSQL(
                "create table if not exists " + TABLE_NOTIFICATION_ALARM + "(id integer primary key autoincrement, " +
                        NOTI_CID + " text, " +
                        NOTI_TITLE + " text, " +
                        NOTI_DATE + " text, " +
                        NOTI_IMG_URL + " text, " +
                        NOTI_IS_READ + " text, " +
                        NOTI_TIME + " integer default 0 not null" + ");");
        db.execSQL(
                "create table if not exists " + TABLE_BOOKMARK_NEWS + "(id integer primary key autoincrement, " +
                        CID + " text, " +
                        P_COUNT + " text, " +
                        SITE_NAME + " text, " +
                        SECTION_CODE + " text, " +
                        UPLOAD_TIME + " integer default 0 not null, " +
                        NEWS_URL + " text" + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade does not migrate data: it drops all three tables and rebuilds them through
        // onCreate, losing favorites, notifications and bookmarks.
        db.execSQL("drop table " + TABLE_FAVORITE_MENU + ";");
        db.execSQL("drop table " + TABLE_NOTIFICATION_ALARM + ";");
        db.execSQL("drop table " + TABLE_BOOKMARK_NEWS + ";");
        onCreate(db);
    }

    // New Singleton Instance
    public static final SQLiteUtil getInstance(Context context) {
        // Only the first call constructs the helper, using the context passed at that time; later
        // calls return the same instance and only replace the static mContext.
        mContext = context;

        if (mInstance == null) {
            mInstance = new SQLiteUtil(mContext);
        } else {
            mContext = context;
        }
        return mInstance;
    }

    // Singleton Open
    public void singletonOpen() {
        // Opens the database at most once, and repeated calls reuse the handle. On a
        // SQLiteException the field stays null and the failure is only logged, so later data
        // methods fail and return their fallback values.
        if (mDatabase == null) {
            try {
                mDatabase = mInstance.getWritableDatabase();
            } catch (SQLiteException e) {
                Util.Log("singletonOpen Exception : " + e.getMessage());
            }
        }
    }

    // Singleton Close
    public void singletonClose() {
        if (mDatabase != null) {
            try {
                mDatabase.close();
                // Clearing the field lets a later singletonOpen open the database again.
                mDatabase = null;
            } catch (SQLiteException e) {
                Util.Log("singletonClose Exception : " + e.getMessage());
            }
        }
    }

    /**
     * Returns the new row id, or -1 when insert reports failure or an exception is caught. No
     * column is unique, so the same cid can be bookmarked more than once.
     */
    public long insertBookmarkNews(String cid, String p_count, String section_code, String site_name, long upload_time, String news_url) {
        long value = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(CID, cid);
            values.put(P_COUNT, p_count);
            values.put(SITE_NAME, site_name);
            values.put(SECTION_CODE, section_code);
            values.put(UPLOAD_TIME, upload_time);
            values.put(NEWS_URL, news_url);
            value = mDatabase.insert(TABLE_BOOKMARK_NEWS, null, values);
        } catch (Exception e) {
            Util.Log("insertFavoriteNews Exception : " + e.getMessage());
        }
        return value;
    }

    /**
     * Returns one page of bookmarks wrapped in BookmarkNewsModel. The list is empty when the
     * offset is past the last row, and the method returns null on any exception.
     */
    public BookmarkNewsModel selectBookmarkNewsVO(int startCount, int readCount) {
        BookmarkNewsModel mbModel = new BookmarkNewsModel();
        List<BookmarkNewsModel.BookmarkNews> list = new ArrayList<>();
        try {
            // Page query, newest upload_time first; offsets are row counts, e.g. startCount 20,
            // readCount 10 gives rows 21-30.
            String sql = "select * from " + TABLE_BOOKMARK_NEWS + " order by " + UPLOAD_TIME + " desc LIMIT " + readCount + " OFFSET " + startCount;

            Cursor cursor = mDatabase.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                BookmarkNewsModel.BookmarkNews bookmarkNews = new BookmarkNewsModel().new BookmarkNews();
                // These indexes follow the column order in onCreate (id is 0), not the order of
                // the setters below, so a schema change must keep them in step.
                String cid = cursor.getString(1);
                String p_count = cursor.getString(2);
                String site_name = cursor.getString(3);
                String section_code = cursor.getString(4);
                long upload_time = cursor.getLong(5);
                String news_url = cursor.getString(6);

                bookmarkNews.setCID(cid);
                bookmarkNews.setP_COUNT(p_count);
                bookmarkNews.setSECTION_CODE(section_code);
                bookmarkNews.setUPLOAD_TIME(upload_time);
                bookmarkNews.setSITE_NAME(site_name);
                bookmarkNews.setNEWS_URL(news_url);
                list.add(bookmarkNews);
            }
            cursor.close();
            mbModel.setDATA(list);
            return mbModel;
        } catch (Exception e) {
            Util.Log("selectFavoriteNews Exception : " + e.getMessage());
            return null;
        }
    }

    /**
     * Runs the same page query as selectBookmarkNewsVO but keeps only the cid from column 1;
     * startCount 0 and readCount 20, for example, yield the cids of the 20 newest bookmarks.
     */
    public ArrayList<String> selectBookmarkNewsCode(int startCount, int readCount) {
        ArrayList<String> list = new ArrayList<>();
        try {
            String sql = "select * from " + TABLE_BOOKMARK_NEWS + " order by " + UPLOAD_TIME + " desc LIMIT " + readCount + " OFFSET " + startCount;

            Cursor cursor = mDatabase.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                String cid = cursor.getString(1);
                list.add(cid);
            }
            cursor.close();
        } catch (Exception e) {
            Util.Log("selectFavoriteNews Exception : " + e.getMessage());
            return null;
        }

        return list;
    }


    /**
     * Returns every bookmarked cid, with no order guaranteed because the query has no order by
     * clause; returns null on exception.
     */
    public ArrayList<String> selectAllBookmarkNews() {
        ArrayList<String> list = new ArrayList<>();
        try {
            String sql = "select * from " + TABLE_BOOKMARK_NEWS;

            Cursor cursor = mDatabase.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                String cid = cursor.getString(1);
                list.add(cid);
            }
            cursor.close();
            return list;
        } catch (Exception e) {
            Util.Log("selectAllBookmarkNews Exception : " + e.getMessage());
            return null;
        }
    }

    /**
     * Counts rows by fetching the cid column and taking the cursor size: 0 means an empty table
     * and -1 a failed query.
     */
    public int getBookmarkNewsCount() {
        int resultCount = -1;
        try {
            String sql = "select " + CID + " from " + TABLE_BOOKMARK_NEWS;

            Cursor cursor = mDatabase.rawQuery(sql, null);
            resultCount = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            Util.Log("getBookmarkNewsCount Exception : " + e.getMessage());
        }
        return resultCount;
    }

    /**
     * Removes every row with that cid, so duplicate bookmarks go together. Returns the number of
     * rows deleted, 0 if none matched, or -1 on exception.
     */
    public int deleteBookmarkNews(String cid) {
        int result = -1;
        try {
            result = mDatabase.delete(TABLE_BOOKMARK_NEWS, CID + "=?", new String[]{cid});
        } catch (Exception e) {
            Util.Log("deleteBookmarkNews Exception : " + e.getMessage());
        }

        return result;
    }

    /**
     * Returns 0 after a successful delete however many rows were removed, and -1 on exception.
     */
    public int deleteAllBookmarkNews() {
        try {
            mDatabase.execSQL("delete from " + TABLE_BOOKMARK_NEWS);
            return 0;
        } catch (Exception e) {
            Util.Log("deleteAllBookmarkNews Exception : " + e.getMessage());
            return -1;
        }
    }

    /**
     * Maps the push payload onto the notification columns: BODY is stored as the title, and
     * NOTI_TIME holds the local insert time in epoch milliseconds, separate from the payload's
     * DATETIME.
     */
    public long insertNotification(PushModel.Data noti) {
        long value = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(NOTI_CID, noti.getCID());
            values.put(NOTI_TITLE, noti.getBODY());
            values.put(NOTI_DATE, noti.getDATETIME());
            values.put(NOTI_IMG_URL, noti.getIMG());
            values.put(NOTI_IS_READ, noti.getIS_READ());
            values.put(NOTI_TIME, System.currentTimeMillis());
            value = mDatabase.insert(TABLE_NOTIFICATION_ALARM, null, values);
        } catch (Exception e) {
            Util.Log("insertNoti Exception : " + e.getMessage());
        }
        return value;
    }

    public PushModel selectNotification() {
        PushModel modelSet = new PushModel();

        try {
            // Sorts by the stored date text, so the order is string order and matches time order
            // only when the DATETIME strings compare that way. At most 100 rows come back, and the
            // method returns null on exception.
            String sql = "select * from " + TABLE_NOTIFICATION_ALARM + " order by " + NOTI_DATE + " desc limit 100";

            Cursor cursor = mDatabase.rawQuery(sql, null);
            ArrayList<PushModel.Data> list = new ArrayList<PushModel.Data>();

            while (cursor.moveToNext()) {
                // These indexes match the notification column order in onCreate, with id at 0.
                String noti_id = cursor.getString(1);
                String noti_title = cursor.getString(2);
                String noti_date = cursor.getString(3);
                String noti_url = cursor.getString(4);
                String is_read = cursor.getString(5);
                long push_time = cursor.getLong(6);

                PushModel.Data data = new PushModel().new Data();
                data.setCID(noti_id);
                data.setBODY(noti_title);
                data.setDATETIME(noti_date);
                data.setIMG(noti_url);
                data.setIS_READ(is_read);
                data.setPUSH_TIME(push_time);
                list.add(data);
            }
            cursor.close();
            modelSet.setDATA(list);
        } catch (Exception e) {
            Util.Log("selectNotification Exception : " + e.getMessage());
            return null;
        }

        return modelSet;
    }

    public int selectNotificationCount() {
        try {
            // Counts unread rows, those whose flag is exactly 'N'. The limit caps the result at
            // 100, so 150 unread rows report 100. The method returns 0 on exception, so a failure
            // looks the same as having no unread items.
            String sql = "select * from " + TABLE_NOTIFICATION_ALARM + " where " + NOTI_IS_READ + "='N' limit 100";

            Cursor cursor = mDatabase.rawQuery(sql, null);
            int count = cursor.getCount();
            cursor.close();

            return count;
        } catch (Exception e) {
            Util.Log("selectNotification Exception : " + e.getMessage());
            return 0;
        }
    }

    /**
     * Sets the read flag on every notification with that cid; returns the number of rows updated,
     * or -1 on exception.
     */
    public long updateNotification(String cid, String is_read) {
        try {
            ContentValues values = new ContentValues();
            values.put(NOTI_IS_READ, is_read);
            return mDatabase.update(TABLE_NOTIFICATION_ALARM, values, NOTI_CID + "=?", new String[]{cid});
        } catch (Exception e) {
            Util.Log("updateNotification Exception : " + e.getMessage());
            return -1;
        }
    }

    /**
     * Deletes every notification row with that cid; returns the count deleted, or -1 on exception.
     */
    public long deleteNotification(String cid) {
        try {
            return mDatabase.delete(TABLE_NOTIFICATION_ALARM, NOTI_CID + "=?", new String[]{cid});
        } catch (Exception e) {
            Util.Log("deleteNotification Exception : " + e.getMessage());
            return -1;
        }
    }

    /**
     * The selection holds one placeholder, so args is expected to carry one cid. Returns the count
     * deleted, or -1 on exception.
     */
    public int deleteNotification(String[] args) {
        try {
            return mDatabase.delete(TABLE_NOTIFICATION_ALARM, NOTI_CID + "=?", args);
        } catch (Exception e) {
            Util.Log("deleteNotification Exception : " + e.getMessage());
            return -1;
        }
    }

    /**
     * The null where clause marks every stored notification as read; returns the number of rows
     * updated, or -1 on exception.
     */
    public long updateReadNotification() {
        try {
            ContentValues values = new ContentValues();
            values.put(NOTI_IS_READ, "Y");
            return mDatabase.update(TABLE_NOTIFICATION_ALARM, values, null, null);
        } catch (Exception e) {
            Util.Log("updateReadNotification Exception : " + e.getMessage());
            return -1;
        }
    }

    /**
     * There is no uniqueness check, so inserting the same code twice stores two rows and
     * isFavoriteMenu then reports 2.
     */
    public long insertFavriteMenu(String menuCode) {
        long value = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(MENU_CODE, menuCode);
            value = mDatabase.insert(TABLE_FAVORITE_MENU, null, values);
        } catch (Exception e) {
            Util.Log("insertFavriteMenu Exception : " + e.getMessage());
        }
        return value;
    }

    /**
     * Deletes every row for that code, including duplicates; returns the count deleted, or -1 on
     * exception.
     */
    public int deleteFavriteMenu(String menuCode) {
        try {
            return mDatabase.delete(TABLE_FAVORITE_MENU, MENU_CODE + "=?", new String[]{menuCode});
        } catch (Exception e) {
            Util.Log("deleteFavriteMenu Exception : " + e.getMessage());
            return -1;
        }
    }

    /**
     * Returns a row count rather than a boolean: 0 means not a favorite, any positive number means
     * a favorite, and -1 means the query failed.
     */
    public int isFavoriteMenu(String menuCode) {
        try {
            String sql = "select * from " + TABLE_FAVORITE_MENU + " where " +
                    MENU_CODE + "=?";
            Cursor cursor = mDatabase.rawQuery(sql, new String[]{menuCode});

            int count = cursor.getCount();
            cursor.close();
            return count;
        } catch (Exception e) {
            Util.Log("isFavoriteMenu Exception : " + e.getMessage());
            return -1;
        }

    }

    /**
     * Rebuilds the favorite list from the current menu tree. For each stored code, in the order
     * the cursor returns them, it scans the groups and copies every child whose ID equals the
     * code. A code missing from the tree yields nothing, and a child found in two groups yields
     * two copies. Returns null on exception.
     */
    public List<MobileAppMenuModel.MobileAppMenu.AppMenus.AppGroupMenu.AppChildMenu> selectFavriteMenu(List<MobileAppMenuModel.MobileAppMenu.AppMenus.AppGroupMenu> menuVO) {
        try {
            Cursor cursor = mDatabase.query(TABLE_FAVORITE_MENU, null, null, null, null, null, null);
            ArrayList<MobileAppMenuModel.MobileAppMenu.AppMenus.AppGroupMenu.AppChildMenu> result = new ArrayList<>();

            while (cursor.moveToNext()) {
                String menuCode = cursor.getString(1);
                for (final MobileAppMenuModel.MobileAppMenu.AppMenus.AppGroupMenu group : menuVO) {
                    // Only groups that have children and a TYPE other than FAVORITE (in any letter
                    // case) are searched. A group with children but a null TYPE throws here, and
                    // the method then returns null.
                    if (group.getMENU() != null && !group.getTYPE().toUpperCase().equals("FAVORITE")) {
                        for (MobileAppMenuModel.MobileAppMenu.AppMenus.AppGroupMenu.AppChildMenu child : group.getMENU()) {
                            if (menuCode.equals(child.getID())) {
                                // Each match is rebuilt field by field, so the returned items are
                                // new objects, separate from the children in menuVO.
                                MobileAppMenuModel.MobileAppMenu.AppMenus.AppGroupMenu.AppChildMenu childmenu = new MobileAppMenuModel().new MobileAppMenu().new AppMenus().new AppGroupMenu().new AppChildMenu();
                                childmenu.setID(child.getID());
                                childmenu.setPARENT_ID(child.getPARENT_ID());
                                childmenu.setTYPE(child.getTYPE());
                                childmenu.setNAME(child.getNAME());
                                childmenu.setDEPTH(child.getDEPTH());
                                childmenu.setLINK_TYPE(child.getLINK_TYPE());
                                childmenu.setLINK_VALUE(child.getLINK_VALUE());
                                childmenu.setICON_SET(child.getICON_SET());
                                childmenu.setICON_URL(child.getICON_URL());
                                childmenu.setFOOTER_TYPE(child.getFOOTER_TYPE());
                                childmenu.setDISPLAY_ORDER(child.getDISPLAY_ORDER());
                                childmenu.setIS_FAVORITE(child.getIS_FAVORITE());
                                childmenu.setSEQ(child.getSEQ());
                                result.add(childmenu);
                            }
                        }
                    }
                }
            }
            cursor.close();
            return result;
        } catch (Exception e) {
            Util.Log("selectMenu Exception : " + e.getMessage());
            return null;
        }
    }
}
