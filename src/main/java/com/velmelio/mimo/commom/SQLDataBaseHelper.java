/*
 * Creates and migrates the app's SQLite schema through SQLiteOpenHelper. Table definitions are
 * kept as SQL string constants: onCreate runs them on a database that has no schema yet, and
 * onUpgrade reshapes older databases according to their stored version number. An upgrade from
 * version 1 renames cardstate and shopping_cart to temp tables, recreates both, adds the newer
 * tables and copies the cardstate rows back. An upgrade from version 2 only renames and recreates
 * shopping_cart. The version given to the constructor decides which of these paths runs the first
 * time a database is requested.
 */
package com.velmelio.mimo.commom;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLDataBaseHelper extends SQLiteOpenHelper {

    /**
     * The constructor passes its own name argument to the superclass, so this value is used only
     * where a caller passes it in as that name.
     */
    private static final String DB_NAME = "MIMO.db";
    private Context mContext;
    /**
     * Holds an autoincrement id, image bytes and a page count; this table is created only in
     * onCreate, and no upgrade branch creates or changes it.
     */
    public static final String CREAT_CARD = "create table card(id integer "
            + "primary key autoincrement," + "card_img blob," + " pages integer)";
    public static final String CREAT_HANDLERBOOK = "create table handlerbook(id integer "
            + "primary key autoincrement," + "handler_img blob,"
            + "pages integer)";
    /**
     * Column order matters here: the version-1 upgrade fills cardstate with INSERT ... SELECT by
     * position, so it must supply eleven values in this order. The upgrade branches spell out the
     * same SQL as literals, so editing this constant alone does not change what an upgraded
     * database gets.
     */
    public static final String CREAT_CRADSTATE = "create table cardstate(_id integer primary key autoincrement,_statuslist varchar(1000),"
            + "_numlist varchar(50),"
            + "_cardname varchar(50),_type integer,_binding integer,_cover integer,_cropimg blop,_papertype integer,_updatetime varchar(100),_workid integer)";

    /**
     * The upgrade branches repeat this definition as a literal, so a column change must be made in
     * both places to keep fresh and upgraded databases alike.
     */
    public static final String CREAT_SHOPPING_CART = "create table shopping_cart(_id integer primary key autoincrement,xml_text varchar(1000),photo_list varchar(1000),type integer,"
            + "name varchar(50),page integer,binding integer,papertype integer,cover integer,thumbnail blop,allphoto_list varchar(1000),_workid integer,_printworkid integer,print_photo_count varchar(1000))";
    // 坠子素材
    public static final String CREAT_PENDANTSHADING = "create table pendantshading(id integer primary key autoincrement,pendantshading varchar(500000))";
    // 书本格式
    public static final String CREAT_BOOKFORAT = "create table bookformat(id integer primary key autoincrement,product_id integer,format varchar(5000))";

    // 照片打印预览
    public static final String CREAT_PHOTO_PREVIEW = "create table print_photo(_id integer primary key autoincrement,name varchar(50),photo_count varchar(1000),photo_list varchar(1000)," +
            "templatewidth integer,pepertype varchar(50),paper varchar(1000),templateheight integer,papersize varchar(50),workid integer,printworkid integer,xml_text varchar(1000),photo_list_md5 varchar(1000),templatename varchar(1000))";

    // 照片打印纸张
    public static final String CREAT_PRINT_PHOTO = "create table printpaper(id integer primary key autoincrement,product_id integer,paper_id integer,paper varchar(5000))";
    // 照片打印模版
    public static final String CREAT_PRINT_TEMPLATELIST = "create table photoprinttemplatelist(id integer primary key autoincrement,product_id integer,templatelist varchar(5000))";

    // 书本价格
    public static final String CREAT_BOOKPRICE = "create table bookprice(id integer primary key autoincrement,product_id integer,price varchar(5000))";
    // PHOTO BOOK 相册缓存
    public static final String CREAT_PHOTOBOOK_CACHE="create table photocache(id integer primary key autoincrement,workid integer,photolist varchar(5000))";
    //主题ID
    public static final String CREAT_THEMEID="create table themeid(id integer primary key autoincrement,theme varchar(5000))";

    //把 shopping_cart 表重命名为临时表
    public static final String TEMP_SQL_CREATE_TABLE_CREAT_SHOPPING_CART="alter table shopping_cart rename to temp_shopping_cart_A";
    //把 cardstate 表重命名为临时表
    public static final String TEMP_SQL_CREATE_TABLE_SUBSCRIBE="alter table cardstate rename to temp_cardstate_A";

    //删除  temp_cardstate  表
    public static final String DROP_TEMP_SUBSCRIBE="drop table if exists temp_cardstate";

    //删除temp_cardstate里的内容
    public static final  String DELETE_TEMP_SUBSCRIBE="delete from temp_cardstate ";


    private String TABLE_IMAGE = "image_data";
    public String T_ID = "_id";
    public String T_BLOB = "T_BLOB";

    /**
     * Built during field initialization in declaration order, so it must stay below TABLE_IMAGE,
     * T_ID and T_BLOB or it would read null for each of them. Reassigning the public T_ID or
     * T_BLOB later does not change this string.
     */
    private String TABLE_IMAGE_CREATE = "Create table " + TABLE_IMAGE
            + "("
            + T_ID
            + " INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT ,psid "
            + "integer," + T_BLOB + " BLOB "
            + ");";

    private String[] col = new String[] { T_ID, T_BLOB};

    /**
     * The name, factory and version go straight to SQLiteOpenHelper. When a database is first
     * requested, the version stored in the file is compared with this one to choose between
     * onCreate and onUpgrade.
     */
    public SQLDataBaseHelper(Context context,
                             String name,
                             SQLiteDatabase.CursorFactory factory,
                             int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only for a database with no schema yet and builds every table in its current shape.
        // Existing installs never reach this method, so a new table must also be added in
        // onUpgrade before those installs have it.
        db.execSQL(CREAT_CARD);
        db.execSQL(CREAT_HANDLERBOOK);
        db.execSQL(CREAT_CRADSTATE);
        db.execSQL(CREAT_SHOPPING_CART);
        db.execSQL(CREAT_BOOKFORAT);
        db.execSQL(CREAT_PENDANTSHADING);
        db.execSQL(TABLE_IMAGE_CREATE);

        db.execSQL(CREAT_PHOTO_PREVIEW);
        db.execSQL(CREAT_PRINT_PHOTO);
        db.execSQL(CREAT_BOOKPRICE);
        db.execSQL(CREAT_PRINT_TEMPLATELIST);
        db.execSQL(CREAT_PHOTOBOOK_CACHE);
        db.execSQL(CREAT_THEMEID);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Called on every open, after any create or upgrade; it adds nothing to the superclass
        // behaviour.
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,
                          int oldVersion,
                          int newVersion) {
        // Each branch matches one old version and a range of new versions. The themeid step runs
        // after them for any upgrade from 3 or lower to 4 or higher.
        try {
            // From version 2, shopping_cart is renamed to temp_shopping_cart_A and recreated. No
            // rows are copied back, so earlier cart rows stay only in the temp table. cardstate
            // and the other tables are left unchanged.
            if(oldVersion==2&&newVersion>=3){
                db.execSQL(TEMP_SQL_CREATE_TABLE_CREAT_SHOPPING_CART);
                db.execSQL(CREAT_SHOPPING_CART);
            }else if (oldVersion==1&&newVersion==2) {
                //先加入一个已有的数据保存
                db.beginTransaction();
                // This transaction nests inside the one SQLiteOpenHelper opens for onUpgrade. If
                // any statement throws, setTransactionSuccessful is skipped and endTransaction
                // rolls back the whole upgrade.
                try {
                // Renaming first frees the names cardstate and shopping_cart for the new
                // definitions below. If temp_cardstate_A already exists, the rename fails and the
                // outer catch rethrows the error.
                db.execSQL(TEMP_SQL_CREATE_TABLE_SUBSCRIBE);
                db.execSQL(TEMP_SQL_CREATE_TABLE_CREAT_SHOPPING_CART);
                //新建空表
                db.execSQL("create table cardstate(_id integer primary key autoincrement,_statuslist varchar(1000),"
                        + "_numlist varchar(50),"
                        + "_cardname varchar(50),_type integer,_binding integer,_cover integer,_cropimg blop,_papertype integer,_updatetime varchar(100),_workid integer)");
                // shopping_cart is recreated, but nothing is copied from temp_shopping_cart_A, so
                // it starts empty.
                db.execSQL("create table shopping_cart(_id integer primary key autoincrement,xml_text varchar(1000),photo_list varchar(1000),type integer,"
                        + "name varchar(50),page integer,binding integer,papertype integer,cover integer,thumbnail blop,allphoto_list varchar(1000),_workid integer,_printworkid integer,print_photo_count varchar(1000))");

                db.execSQL("create table pendantshading(id integer primary key autoincrement,pendantshading varchar(500000))");
                db.execSQL("create table print_photo(_id integer primary key autoincrement,name varchar(50),photo_count varchar(1000),photo_list varchar(1000)," +
                        "templatewidth integer,pepertype varchar(50),paper varchar(1000),templateheight integer,papersize varchar(50),workid integer,printworkid integer,xml_text varchar(1000)," +
                        "photo_list_md5 varchar(1000),templatename varchar(1000))");
                db.execSQL("create table printpaper(id integer primary key autoincrement,product_id integer,paper_id integer,paper varchar(5000))");
                db.execSQL("create table bookprice(id integer primary key autoincrement,product_id integer,price varchar(5000))");
                db.execSQL("create table photoprinttemplatelist(id integer primary key autoincrement,product_id integer,templatelist varchar(5000))");
                db.execSQL("create table photocache(id integer primary key autoincrement,workid integer,photolist varchar(5000))");
                // c is written twice in a row for each of the last two selected values, which puts
                // a literal in place of _updatetime and _workid. The nine named columns fill the
                // first nine of cardstate's eleven positions. For example, a temp row with _id 7
                // becomes a new row with _id 7, the same nine values and those two literals.
                char c = 34;
                //把所有的数据复制到新表
                db.execSQL("INSERT INTO cardstate SELECT "
                        +"_id,"+"_statuslist, "+"_numlist,"+"_cardname,"+"_type,"+
                        "_binding,"+"_cover,"+"_cropimg,"+"_papertype,"+""+c+c+","+c+c+ "FROM temp_cardstate_A");
                // This is reached only when every statement above succeeded; without it,
                // endTransaction would also undo the renames and the new tables.
                db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }


            }else if(oldVersion==1&&newVersion>=3){
                //先加入一个已有的数据保存
                db.beginTransaction();
                // Runs the same steps as the version-1-to-2 branch, and only the range of target
                // versions differs. For a target of 4 or more, the themeid step below also runs.
                try {
                db.execSQL(TEMP_SQL_CREATE_TABLE_SUBSCRIBE);
                db.execSQL(TEMP_SQL_CREATE_TABLE_CREAT_SHOPPING_CART);
                //新建空表
                db.execSQL("create table cardstate(_id integer primary key autoincrement,_statuslist varchar(1000),"
                        + "_numlist varchar(50),"
                        + "_cardname varchar(50),_type integer,_binding integer,_cover integer,_cropimg blop,_papertype integer,_updatetime varchar(100),_workid integer)");
                db.execSQL("create table shopping_cart(_id integer primary key autoincrement,xml_text varchar(1000),photo_list varchar(1000),type integer,"
                        + "name varchar(50),page integer,binding integer,papertype integer,cover integer,thumbnail blop,allphoto_list varchar(1000),_workid integer,_printworkid integer,print_photo_count varchar(1000))");

                db.execSQL("create table pendantshading(id integer primary key autoincrement,pendantshading varchar(500000))");
                db.execSQL("create table print_photo(_id integer primary key autoincrement,name varchar(50),photo_count varchar(1000),photo_list varchar(1000)," +
                        "templatewidth integer,pepertype varchar(50),paper varchar(1000),templateheight integer,papersize varchar(50),workid integer,printworkid integer,xml_text varchar(1000)," +
                        "photo_list_md5 varchar(1000),templatename varchar(1000))");
                db.execSQL("create table printpaper(id integer primary key autoincrement,product_id integer,paper_id integer,paper varchar(5000))");
                db.execSQL("create table bookprice(id integer primary key autoincrement,product_id integer,price varchar(5000))");
                db.execSQL("create table photoprinttemplatelist(id integer primary key autoincrement,product_id integer,templatelist varchar(5000))");
                db.execSQL("create table photocache(id integer primary key autoincrement,workid integer,photolist varchar(5000))");
                char c = 34;
                //把所有的数据复制到新表
                db.execSQL("INSERT INTO cardstate SELECT "
                        +"_id,"+"_statuslist, "+"_numlist,"+"_cardname,"+"_type,"+
                        "_binding,"+"_cover,"+"_cropimg,"+"_papertype,"+""+c+c+","+c+c+ "FROM temp_cardstate_A");
                db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            // This is a separate if, not an else-if, so it runs after whichever branch above
            // matched. For example, 1 to 4 rebuilds the tables and then creates themeid, 2 to 4
            // recreates shopping_cart and then creates themeid, and 3 to 4 creates only themeid.
            if(oldVersion<=3&&newVersion>=4){
                db.execSQL(CREAT_THEMEID);
            }
        } catch (Exception e) {
            // Errors are printed and rethrown. SQLiteOpenHelper then rolls back and does not
            // record the new version, so this migration is offered again.
            e.printStackTrace();
            throw new RuntimeException(e);
        }

    }

}
