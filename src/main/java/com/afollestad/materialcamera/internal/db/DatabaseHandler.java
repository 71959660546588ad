/*
 * Stores captured media records in one encrypted SQLCipher table and maps them to and from
 * MediaModel objects with their nested LocationModel and SensorDataModel. The constructor derives
 * the key into the static PASS and loads the native libraries, and each data method then opens a
 * database with PASS, runs one insert, update, delete or query, and closes it before returning.
 * Writes flatten the model into ContentValues column by column, and reads rebuild a fresh model
 * from each cursor row. clear empties the table by dropping and recreating it through onUpgrade,
 * and getCaptures pages through rows, newest capture time first.
 */
package com.afollestad.materialcamera.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.afollestad.materialcamera.R;
import com.afollestad.materialcamera.internal.media.LocationModel;
import com.afollestad.materialcamera.internal.media.MediaModel;
import com.afollestad.materialcamera.internal.media.SensorDataModel;
import com.afollestad.materialcamera.util.SecureUtil;
import com.afollestad.materialcamera.util.StringUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Each data method opens its own handle and closes it on its normal path, so no connection stays
 * open between calls; only clear keeps its handle in mDb.
 */
public class DatabaseHandler extends SQLiteOpenHelper {


    /**
     * Static, so every instance shares it: each constructor call with a non-null context
     * overwrites it, and a hashing failure leaves whatever it held before, which is null on first
     * use.
     */
    private static String PASS;
    private final String DB_PASS = "DB_PASSWORD_PLACEHOLDER";
    // Database Version
    private static final int DATABASE_VERSION = 1;


    // Database Name
    private static final String DATABASE_NAME = ".reporterDB";

    // Table Names
    private static final String TABLE_CAPTURE = "captures";

    // Column names

    private static final String KEY_ID = "id";
    /**
     * These names are written into the schema of each database file when it is created, and the
     * readers look columns up by the same names, so renaming a constant only reaches new files
     * unless DATABASE_VERSION also changes.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_TYPE = "type";
    private static final String KEY_ORIENTATION_TYPE = "orientation_type";
    private static final String KEY_PRICE = "price";
    private static final String KEY_CURRENCY = "currency";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_VIDEO_FILE = "video_file";
    private static final String KEY_VIDEO_THUMB = "video_thumb";
    private static final String KEY_IMAGE_FILE = "image_file";
    private static final String KEY_HASH = "file_hash";
    private static final String KEY_TAG_NAMES = "tag_names";
    private static final String KEY_CAPTURE_TIME = "capture_time";
    private static final String KEY_IS_BACKED_UP = "is_backed_up";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_ALITUDE = "altitude";
    private static final String KEY_LOCATION_NAME = "location_name";
    private static final String KEY_HORIZONTAL_ACC = "horizontal_acc";
    private static final String KEY_VERTICAL_ACC = "vertical_acc";
    private static final String KEY_CAPTURE_ID = "capture_id";
    private static final String KEY_ACC_X = "acc_x";
    private static final String KEY_ACC_Y = "acc_y";
    private static final String KEY_ACC_Z = "acc_z";
    private static final String KEY_YAW = "yaw";
    private static final String KEY_PITCH = "pitch";
    private static final String KEY_ROLL = "roll";
    private static final String KEY_MAG_X = "magnetic_x";
    private static final String KEY_MAG_Y = "magnetic_y";
    private static final String KEY_MAG_Z = "megnetic_z";
    private static final String KEY_ROT_X = "rotation_x";
    private static final String KEY_ROT_Y = "rotation_y";
    private static final String KEY_ROT_Z = "rotation_z";
    private static final String KEY_BRIGHT = "brightness";
    private static final String KEY_HEADING = "heading";


    /**
     * Only orientation_type and is_backed_up are INTEGER; every other data column, including the
     * numeric location and sensor values, has TEXT affinity, so SQLite keeps those numbers as text
     * and the readers parse them back. id is INTEGER PRIMARY KEY, so SQLite assigns it on each
     * insert here, since none of them supplies an id.
     */
    private static final String CREATE_TABLE_CAPTURE = "CREATE TABLE "
            + TABLE_CAPTURE + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_TITLE
            + " TEXT," + KEY_TYPE + " TEXT," + KEY_ORIENTATION_TYPE + " INTEGER," + KEY_PRICE
            + " TEXT," + KEY_CURRENCY + " TEXT," + KEY_WIDTH + " TEXT," + KEY_HEIGHT
            + " TEXT," + KEY_DURATION + " TEXT," + KEY_VIDEO_FILE + " TEXT," +
            KEY_VIDEO_THUMB + " TEXT," + KEY_IMAGE_FILE + " TEXT,"
            + KEY_HASH + " TEXT," + KEY_TAG_NAMES + " TEXT,"
            + KEY_CAPTURE_TIME + " TEXT," + KEY_IS_BACKED_UP + " INTEGER,"
            + KEY_LATITUDE + " TEXT," + KEY_LONGITUDE + " TEXT,"
            + KEY_ALITUDE + " TEXT," + KEY_LOCATION_NAME + " TEXT,"
            + KEY_HORIZONTAL_ACC + " TEXT," + KEY_VERTICAL_ACC + " TEXT,"
            + KEY_ACC_X + " TEXT," + KEY_ACC_Y + " TEXT"
            + "," + KEY_ACC_Z + " TEXT," + KEY_YAW + " TEXT"
            + "," + KEY_PITCH + " TEXT," + KEY_ROLL + " TEXT"
            + "," + KEY_MAG_X + " TEXT," + KEY_MAG_Y + " TEXT"
            + "," + KEY_MAG_Z + " TEXT," + KEY_ROT_X + " TEXT"
            + "," + KEY_ROT_Y + " TEXT," + KEY_ROT_Z + " TEXT"
            + "," + KEY_BRIGHT + " TEXT," + KEY_HEADING + " TEXT" + ")";

    /**
     * Used only in the constructor, to read the colour resource and to load the SQLCipher
     * libraries.
     */
    private Context mContext;
    private String mDeviceId;
    /**
     * Set only by clear, which closes it again before returning.
     */
    private SQLiteDatabase mDb;


    /**
     * Nothing is opened here; the helper opens the file, and runs onCreate or onUpgrade if needed,
     * only when a method below first asks for a database.
     */
    public DatabaseHandler(Context context) {
        // The database name is built from the external storage directory plus
        // .reporter/data/.reporterDB.
        super(context, Environment.getExternalStorageDirectory() + File.separator + ".reporter"
                + File.separator + "data" + File.separator + DATABASE_NAME, null, DATABASE_VERSION);

        this.mContext = context;

        // With a null context neither the key nor the native libraries are set up, so later calls
        // use whatever PASS already holds.
        if (this.mContext != null) {

            // the database key is derived from a colour resource
            String cStr = String.valueOf(ContextCompat.getColor(this.mContext, R.color.bg_color));


            try {

                // The colour int, in its decimal string form, is hashed by SecureUtil.SHA1; the
                // same resource value yields the same key on every run, which is what lets an
                // existing file be reopened, and changing R.color.bg_color changes the key.
                PASS = SecureUtil.SHA1(cStr);


            } catch (NoSuchAlgorithmException e) {
                // Both hashing failures are only logged; PASS keeps its previous value and the
                // constructor still completes.
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // SQLCipher needs its native libraries loaded before any keyed database is opened, so
            // this must run before any method below is called.
            SQLiteDatabase.loadLibs(mContext);


        }
    }


    /**
     * The helper calls this only when the file has no schema yet, so later edits to
     * CREATE_TABLE_CAPTURE do not reach an existing file by themselves.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating required tables
        db.execSQL(CREATE_TABLE_CAPTURE);
    }

    /**
     * Drops the whole table and rebuilds it empty, so raising DATABASE_VERSION discards every
     * stored capture; clear also reuses it as a reset.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CAPTURE);
        // create new tables
        onCreate(db);

    }

    /**
     * After this the table exists but holds no rows, and since the table is new the next inserted
     * id starts again at 1.
     */
    public void clear() {

        mDb = this.getWritableDatabase(PASS);
        // onUpgrade ignores both version arguments and always drops and recreates the table.
        onUpgrade(mDb, 1, 1);
        mDb.close();

    }

    /**
     * Inserts each model as its own row and returns the new row ids in input order. A null list
     * returns null without opening the database; an empty list opens and closes it and returns an
     * empty list. Unlike addCapture, items with no type or hash are not filtered out.
     */
    public List<Long> createCaptures(ArrayList<MediaModel> mediaArray) {

        if (mediaArray == null) {

            return null;

        }

        List<Long> recordArray = new ArrayList<Long>();

        // One handle serves the whole loop; no transaction wraps it, so each insert commits on its
        // own and earlier rows stay stored if a later one does not.
        SQLiteDatabase db = this.getWritableDatabase(PASS);

        for (MediaModel media : mediaArray) {//loop through array


            // Each item gets its own ContentValues; a null field in the model is stored as NULL.
            ContentValues values = new ContentValues();
            values.put(KEY_TITLE, media.getTitle());
            values.put(KEY_TYPE, media.getType());
            values.put(KEY_ORIENTATION_TYPE, media.getOrientationType());
            values.put(KEY_PRICE, media.getPrice());
            values.put(KEY_CURRENCY, media.getCurrency());
            values.put(KEY_WIDTH, media.getWidth());
            values.put(KEY_HEIGHT, media.getHeight());
            values.put(KEY_DURATION, media.getDuration());
            values.put(KEY_VIDEO_FILE, media.getVideoFile());
            values.put(KEY_VIDEO_THUMB, media.getVideoThumb());
            values.put(KEY_IMAGE_FILE, media.getImageFile());
            values.put(KEY_HASH, media.getMd5Hash());
            // The tag list is flattened into one string by StringUtil.convertArrayToString, and
            // the readers reverse it with convertStringToArray, so both must keep the same format.
            values.put(KEY_TAG_NAMES, StringUtil.convertArrayToString(media.getTagNames()));
            // Capture time is stored as its string form, so 1500000000000 becomes "1500000000000",
            // and getCaptures parses it back with Long.valueOf.
            values.put(KEY_CAPTURE_TIME, String.valueOf(media.getCaptureTime()));

            // Rows created through this batch path are marked backed up, whereas addCapture writes
            // 0; the readers treat any non-zero value as true.
            values.put(KEY_IS_BACKED_UP, true);

            // Without a location model these six columns are left out of the insert and stay NULL;
            // the readers then attach a LocationModel whose fields are all null.
            if (media.getLocationModel() != null) {

                values.put(KEY_LATITUDE, media.getLocationModel().getLatitude());
                values.put(KEY_LONGITUDE, media.getLocationModel().getLongitude());
                values.put(KEY_ALITUDE, media.getLocationModel().getAltitude());
                values.put(KEY_LOCATION_NAME, media.getLocationModel().getLocationName());
                values.put(KEY_HORIZONTAL_ACC, media.getLocationModel().getHorizontalAccuracy());
                values.put(KEY_VERTICAL_ACC, media.getLocationModel().getVerticalAccuracy());

            }


            // Without sensor data these columns stay NULL, and the readers turn each NULL into
            // 0.0, so a capture saved without sensors reads back with a sensor model of zeros.
            if (media.getSensorDataModel() != null) {

                values.put(KEY_ACC_X, media.getSensorDataModel().getAccelerationX());
                values.put(KEY_ACC_Y, media.getSensorDataModel().getAccelerationY());
                values.put(KEY_ACC_Z, media.getSensorDataModel().getAccelerationZ());
                values.put(KEY_YAW, media.getSensorDataModel().getYaw());
                values.put(KEY_PITCH, media.getSensorDataModel().getPitch());
                values.put(KEY_ROLL, media.getSensorDataModel().getRoll());
                values.put(KEY_MAG_X, media.getSensorDataModel().getMagneticFieldX());
                values.put(KEY_MAG_Y, media.getSensorDataModel().getMagneticFieldY());
                values.put(KEY_MAG_Z, media.getSensorDataModel().getMagneticFieldZ());
                values.put(KEY_ROT_X, media.getSensorDataModel().getRotationRateX());
                values.put(KEY_ROT_Y, media.getSensorDataModel().getRotationRateY());
                values.put(KEY_ROT_Z, media.getSensorDataModel().getRotationRateZ());
                values.put(KEY_BRIGHT, media.getSensorDataModel().getScreenBrightness());
                values.put(KEY_HEADING, media.getSensorDataModel().getHeading());

            }

            // insert row
            long media_id = db.insert(TABLE_CAPTURE, null, values);

            // insert returns the new row id, or -1 when the row was not written, so callers should
            // check entries for -1.
            recordArray.add(media_id);


        }


        db.close();

        return recordArray;
    }

    /**
     * Adds one capture, marked not backed up, and returns its row id. A model with no type or no
     * hash returns -1 before any database is opened, the same value insert gives when it fails.
     */
    public Long addCapture(MediaModel media) {

        if (media.getType() == null || media.getMd5Hash() == null) {

            return (long) -1;
        }

        SQLiteDatabase db = this.getWritableDatabase(PASS);

        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, media.getTitle());
        values.put(KEY_TYPE, media.getType());
        values.put(KEY_ORIENTATION_TYPE, media.getOrientationType());
        values.put(KEY_PRICE, media.getPrice());
        values.put(KEY_CURRENCY, media.getCurrency());
        values.put(KEY_WIDTH, media.getWidth());
        values.put(KEY_HEIGHT, media.getHeight());
        values.put(KEY_DURATION, media.getDuration());
        values.put(KEY_VIDEO_FILE, media.getVideoFile());
        values.put(KEY_VIDEO_THUMB, media.getVideoThumb());
        values.put(KEY_IMAGE_FILE, media.getImageFile());
        values.put(KEY_HASH, media.getMd5Hash());
        values.put(KEY_TAG_NAMES, StringUtil.convertArrayToString(media.getTagNames()));
        values.put(KEY_CAPTURE_TIME, String.valueOf(media.getCaptureTime()));

        // Single captures start as not backed up (0), which getCaptures and getCapture read back
        // as false.
        values.put(KEY_IS_BACKED_UP, 0);

        // A missing location or sensor model leaves its columns NULL, with the same read-back
        // results as in createCaptures.
        if (media.getLocationModel() != null) {

            values.put(KEY_LATITUDE, media.getLocationModel().getLatitude());
            values.put(KEY_LONGITUDE, media.getLocationModel().getLongitude());
            values.put(KEY_ALITUDE, media.getLocationModel().getAltitude());
            values.put(KEY_LOCATION_NAME, media.getLocationModel().getLocationName());
            values.put(KEY_HORIZONTAL_ACC, media.getLocationModel().getHorizontalAccuracy());
            values.put(KEY_VERTICAL_ACC, media.getLocationModel().getVerticalAccuracy());

        }


        if (media.getSensorDataModel() != null) {

            values.put(KEY_ACC_X, media.getSensorDataModel().getAccelerationX());
            values.put(KEY_ACC_Y, media.getSensorDataModel().getAccelerationY());
            values.put(KEY_ACC_Z, media.getSensorDataModel().getAccelerationZ());
            values.put(KEY_YAW, media.getSensorDataModel().getYaw());
            values.put(KEY_PITCH, media.getSensorDataModel().getPitch());
            values.put(KEY_ROLL, media.getSensorDataModel().getRoll());
            values.put(KEY_MAG_X, media.getSensorDataModel().getMagneticFieldX());
            values.put(KEY_MAG_Y, media.getSensorDataModel().getMagneticFieldY());
            values.put(KEY_MAG_Z, media.getSensorDataModel().getMagneticFieldZ());
            values.put(KEY_ROT_X, media.getSensorDataModel().getRotationRateX());
            values.put(KEY_ROT_Y, media.getSensorDataModel().getRotationRateY());
            values.put(KEY_ROT_Z, media.getSensorDataModel().getRotationRateZ());
            values.put(KEY_BRIGHT, media.getSensorDataModel().getScreenBrightness());
            values.put(KEY_HEADING, media.getSensorDataModel().getHeading());

        }

        // insert row
        long media_id = db.insert(TABLE_CAPTURE, null, values);

        db.close();

        // Boxed into a Long; -1 means the insert did not happen.
        return media_id;

    }


    /**
     * Overwrites the row whose id equals media.getId() and returns the number of rows changed: 1
     * when that row exists, 0 when it does not.
     */
    public int updateCapture(MediaModel media) {
        SQLiteDatabase db = this.getWritableDatabase(PASS);

        // Only the keys put below are written; file_hash and is_backed_up are never put, so they
        // keep their stored values.
        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, media.getTitle());
        values.put(KEY_TYPE, media.getType());
        values.put(KEY_ORIENTATION_TYPE, media.getOrientationType());
        values.put(KEY_PRICE, media.getPrice());
        values.put(KEY_CURRENCY, media.getCurrency());
        values.put(KEY_WIDTH, media.getWidth());
        values.put(KEY_HEIGHT, media.getHeight());
        values.put(KEY_DURATION, media.getDuration());
        values.put(KEY_VIDEO_FILE, media.getVideoFile());
        values.put(KEY_VIDEO_THUMB, media.getVideoThumb());
        values.put(KEY_IMAGE_FILE, media.getImageFile());

        values.put(KEY_TAG_NAMES, StringUtil.convertArrayToString(media.getTagNames()));
        values.put(KEY_CAPTURE_TIME, String.valueOf(media.getCaptureTime()));
        // When the location or sensor model is null its columns are left out of the update rather
        // than cleared, so values stored earlier survive.
        if (media.getLocationModel() != null) {

            values.put(KEY_LATITUDE, media.getLocationModel().getLatitude());
            values.put(KEY_LONGITUDE, media.getLocationModel().getLongitude());
            values.put(KEY_ALITUDE, media.getLocationModel().getAltitude());
            values.put(KEY_LOCATION_NAME, media.getLocationModel().getLocationName());
            values.put(KEY_HORIZONTAL_ACC, media.getLocationModel().getHorizontalAccuracy());
            values.put(KEY_VERTICAL_ACC, media.getLocationModel().getVerticalAccuracy());

        }


        if (media.getSensorDataModel() != null) {

            values.put(KEY_ACC_X, media.getSensorDataModel().getAccelerationX());
            values.put(KEY_ACC_Y, media.getSensorDataModel().getAccelerationY());
            values.put(KEY_ACC_Z, media.getSensorDataModel().getAccelerationZ());
            values.put(KEY_YAW, media.getSensorDataModel().getYaw());
            values.put(KEY_PITCH, media.getSensorDataModel().getPitch());
            values.put(KEY_ROLL, media.getSensorDataModel().getRoll());
            values.put(KEY_MAG_X, media.getSensorDataModel().getMagneticFieldX());
            values.put(KEY_MAG_Y, media.getSensorDataModel().getMagneticFieldY());
            values.put(KEY_MAG_Z, media.getSensorDataModel().getMagneticFieldZ());
            values.put(KEY_ROT_X, media.getSensorDataModel().getRotationRateX());
            values.put(KEY_ROT_Y, media.getSensorDataModel().getRotationRateY());
            values.put(KEY_ROT_Z, media.getSensorDataModel().getRotationRateZ());
            values.put(KEY_BRIGHT, media.getSensorDataModel().getScreenBrightness());
            values.put(KEY_HEADING, media.getSensorDataModel().getHeading());

        }


        // updating row
        int update_id = db.update(TABLE_CAPTURE, values, KEY_ID + " = ? ",
                new String[]{String.valueOf(media.getId())});


        db.close();

        return update_id;
    }


    /**
     * Removes the row with this id and returns the count removed, 1 if it existed and 0 otherwise,
     * since id is the primary key.
     */
    public int deleteCapture(int id) {
        SQLiteDatabase db = this.getWritableDatabase(PASS);

        int delete = db.delete(TABLE_CAPTURE, KEY_ID + " = ? ",
                new String[]{String.valueOf(id)});

        db.close();

        return delete;
    }

    /**
     * Returns one page of captures, newest capture time first; offset is a page index, not a row
     * count. An empty page yields an empty list, while any RuntimeException from opening, querying
     * or parsing, such as a NumberFormatException from a stored value, makes the method return
     * null.
     */
    public ArrayList<MediaModel> getCaptures(int limit, int offset) {


        ArrayList<MediaModel> mediasArray;

        try {
            SQLiteDatabase db = this.getReadableDatabase(PASS);
            // Rows skipped = offset times limit: limit 20 and offset 2 give OFFSET 40, so rows 41
            // to 60 of the sorted table come back. capture_time has TEXT affinity, so rows sort as
            // text; times with the same number of digits sort in numeric order.
            String selectQuery = "SELECT * FROM " + TABLE_CAPTURE + " ORDER BY "
                    + KEY_CAPTURE_TIME + " DESC " + " LIMIT " + limit + " OFFSET " +
                    (offset * limit);
            mediasArray = new ArrayList<MediaModel>();


            Cursor c = db.rawQuery(selectQuery, null);


            // The cursor and database are closed in finally, so they are released even when
            // parsing a row throws and the outer catch turns the result into null.
            try {


                // looping through all rows and adding to list
                if (c.moveToFirst()) {
                    do {
                        // A new model per row, so list entries never share state.
                        MediaModel media = new MediaModel();
                        media.setId((c.getInt((c.getColumnIndex(KEY_ID)))));
                        media.setTitle(c.getString(c.getColumnIndex(KEY_TITLE)));
                        media.setType(c.getString(c.getColumnIndex(KEY_TYPE)));
                        media.setOrientationType(c.getInt(c.getColumnIndex(KEY_ORIENTATION_TYPE)));
                        media.setPrice(c.getString(c.getColumnIndex(KEY_PRICE)));
                        media.setCurrency(c.getString(c.getColumnIndex(KEY_CURRENCY)));
                        media.setWidth(c.getString(c.getColumnIndex(KEY_WIDTH)));
                        media.setHeight(c.getString(c.getColumnIndex(KEY_HEIGHT)));
                        media.setDuration(c.getString(c.getColumnIndex(KEY_DURATION)));
                        media.setVideoFile(c.getString(c.getColumnIndex(KEY_VIDEO_FILE)));
                        media.setVideoThumb(c.getString(c.getColumnIndex(KEY_VIDEO_THUMB)));
                        media.setImageFile(c.getString(c.getColumnIndex(KEY_IMAGE_FILE)));
                        media.setMd5Hash(c.getString(c.getColumnIndex(KEY_HASH)));
                        String tagNames = c.getString(c.getColumnIndex(KEY_TAG_NAMES));
                        ArrayList<String> tagNamesArray = StringUtil.convertStringToArray(tagNames);
                        media.setTagNames(tagNamesArray);

                        // A NULL capture_time makes Long.valueOf throw, which ends the whole call
                        // with null.
                        media.setCaptureTime(Long.valueOf(c.getString(c.getColumnIndex(KEY_CAPTURE_TIME))));
                        // Any non-zero stored value, including what createCaptures writes for
                        // true, reads back as backed up.
                        int isBacked = c.getInt(c.getColumnIndex(KEY_IS_BACKED_UP));
                        boolean isBackedBoolean;
                        if (isBacked == 0) {

                            isBackedBoolean = false;

                        } else {

                            isBackedBoolean = true;
                        }

                        media.setBackedUp(isBackedBoolean);


                        // A location model is attached even when the row has no location, in which
                        // case all its fields are null.
                        LocationModel location = new LocationModel();


                        location.setLatitude(c.getString(c.getColumnIndex(KEY_LATITUDE)));
                        location.setLongitude(c.getString(c.getColumnIndex(KEY_LONGITUDE)));

                        location.setAltitude(c.getString(c.getColumnIndex(KEY_ALITUDE)));
                        location.setLocationName(c.getString(c.getColumnIndex(KEY_LOCATION_NAME)));
                        location.setHorizontalAccuracy(c.getString(c.getColumnIndex(KEY_HORIZONTAL_ACC)));
                        location.setVerticalAccuracy(c.getString(c.getColumnIndex(KEY_VERTICAL_ACC)));

                        media.setLocationModel(location);


                        // Each sensor column is read as text and parsed as a double; NULL is
                        // swapped for "0.0" first, so missing sensor data yields zeros, while text
                        // that is not a number throws and makes the method return null.
                        SensorDataModel sensor = new SensorDataModel();


                        sensor.setAccelerationX(Double.valueOf(c.getString(c.getColumnIndex(KEY_ACC_X)) != null ? c.getString(c.getColumnIndex(KEY_ACC_X)) : "0.0"));
                        sensor.setAccelerationY(Double.valueOf(c.getString(c.getColumnIndex(KEY_ACC_Y)) != null ? c.getString(c.getColumnIndex(KEY_ACC_Y)) : "0.0"));
                        sensor.setAccelerationZ(Double.valueOf(c.getString(c.getColumnIndex(KEY_ACC_Z)) != null ? c.getString(c.getColumnIndex(KEY_ACC_Z)) : "0.0"));
                        sensor.setYaw(Double.valueOf(c.getString(c.getColumnIndex(KEY_YAW)) != null ? c.getString(c.getColumnIndex(KEY_YAW)) : "0.0"));
                        sensor.setPitch(Double.valueOf(c.getString(c.getColumnIndex(KEY_PITCH)) != null ? c.getString(c.getColumnIndex(KEY_PITCH)) : "0.0"));
                        sensor.setRoll(Double.valueOf(c.getString(c.getColumnIndex(KEY_ROLL)) != null ? c.getString(c.getColumnIndex(KEY_ROLL)) : "0.0"));
                        sensor.setMagneticFieldX(Double.valueOf(c.getString(c.getColumnIndex(KEY_MAG_X)) != null ? c.getString(c.getColumnIndex(KEY_MAG_X)) : "0.0"));
                        sensor.setMagneticFieldY(Double.valueOf(c.getString(c.getColumnIndex(KEY_MAG_Y)) != null ? c.getString(c.getColumnIndex(KEY_MAG_Y)) : "0.0"));
                        sensor.setMagneticFieldZ(Double.valueOf(c.getString(c.getColumnIndex(KEY_MAG_Z)) != null ? c.getString(c.getColumnIndex(KEY_MAG_Z)) : "0.0"));
                        sensor.setRotationRateX(Double.valueOf(c.getString(c.getColumnIndex(KEY_ROT_X)) != null ? c.getString(c.getColumnIndex(KEY_ROT_X)) : "0.0"));
                        sensor.setRotationRateY(Double.valueOf(c.getString(c.getColumnIndex(KEY_ROT_Y)) != null ? c.getString(c.getColumnIndex(KEY_ROT_Y)) : "0.0"));
                        sensor.setRotationRateZ(Double.valueOf(c.getString(c.getColumnIndex(KEY_ROT_Z)) != null ? c.getString(c.getColumnIndex(KEY_ROT_Z)) : "0.0"));
                        sensor.setScreenBrightness(Double.valueOf(c.getString(c.getColumnIndex(KEY_BRIGHT)) != null ? c.getString(c.getColumnIndex(KEY_BRIGHT)) : "0.0"));
                        sensor.setHeading(Double.valueOf(c.getString(c.getColumnIndex(KEY_HEADING)) != null ? c.getString(c.getColumnIndex(KEY_HEADING)) : "0.0"));

                        media.setSensorDataModel(sensor);

                        mediasArray.add(media);
                    } while (c.moveToNext());
                }

            } finally {

                c.close();

                db.close();

            }


        } catch (RuntimeException e) {
            // Any rows already built are dropped, so callers get null for every failure, which
            // they can tell apart from an empty page.
            mediasArray = null;
        }


        return mediasArray;
    }

    /**
     * Loads the row with this id. When none matches, a new MediaModel with unset fields is
     * returned rather than null. Unlike getCaptures, nothing is caught: an exception while reading
     * a row reaches the caller after the finally block has closed the cursor and database.
     */
    public MediaModel getCapture(int id) {

        SQLiteDatabase db = this.getReadableDatabase(PASS);

        String selectQuery = "SELECT * FROM " + TABLE_CAPTURE + " WHERE "
                + KEY_ID + " = ?";

        // The id is passed as a bound argument rather than written into the SQL text.
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        // Created before the loop and filled in place, so the same object is returned whether zero
        // rows or one row matched.
        MediaModel media = new MediaModel();
        try {


            if (c.moveToFirst()) {
                // id is the primary key, so this loop runs at most once.
                do {

                    media.setId((c.getInt((c.getColumnIndex(KEY_ID)))));
                    media.setTitle(c.getString(c.getColumnIndex(KEY_TITLE)));
                    media.setType(c.getString(c.getColumnIndex(KEY_TYPE)));
                    media.setOrientationType(c.getInt(c.getColumnIndex(KEY_ORIENTATION_TYPE)));
                    media.setPrice(c.getString(c.getColumnIndex(KEY_PRICE)));
                    media.setCurrency(c.getString(c.getColumnIndex(KEY_CURRENCY)));
                    media.setWidth(c.getString(c.getColumnIndex(KEY_WIDTH)));
                    media.setHeight(c.getString(c.getColumnIndex(KEY_HEIGHT)));
                    media.setDuration(c.getString(c.getColumnIndex(KEY_DURATION)));
                    media.setVideoFile(c.getString(c.getColumnIndex(KEY_VIDEO_FILE)));
                    media.setVideoThumb(c.getString(c.getColumnIndex(KEY_VIDEO_THUMB)));
                    media.setImageFile(c.getString(c.getColumnIndex(KEY_IMAGE_FILE)));
                    media.setMd5Hash(c.getString(c.getColumnIndex(KEY_HASH)));
                    String tagNames = c.getString(c.getColumnIndex(KEY_TAG_NAMES));
                    ArrayList<String> tagNamesArray = StringUtil.convertStringToArray(tagNames);
                    media.setTagNames(tagNamesArray);

                    // Reads capture time with getLong, letting the cursor convert the stored text
                    // to a number, whereas getCaptures parses the string itself.
                    media.setCaptureTime(Long.valueOf(c.getLong(c.getColumnIndex(KEY_CAPTURE_TIME))));
                    int isBacked = c.getInt(c.getColumnIndex(KEY_IS_BACKED_UP));
                    boolean isBackedBoolean;
                    if (isBacked == 0) {

                        isBackedBoolean = false;

                    } else {

                        isBackedBoolean = true;
                    }
                    media.setBackedUp(isBackedBoolean);


                    LocationModel location = new LocationModel();

                    location.setLatitude(c.getString(c.getColumnIndex(KEY_LATITUDE)));
                    location.setLongitude(c.getString(c.getColumnIndex(KEY_LONGITUDE)));
                    location.setAltitude(c.getString(c.getColumnIndex(KEY_ALITUDE)));
                    location.setLocationName(c.getString(c.getColumnIndex(KEY_LOCATION_NAME)));
                    location.setHorizontalAccuracy(c.getString(c.getColumnIndex(KEY_HORIZONTAL_ACC)));
                    location.setVerticalAccuracy(c.getString(c.getColumnIndex(KEY_VERTICAL_ACC)));

                    media.setLocationModel(location);


                    // Same NULL-to-"0.0" rule as getCaptures, but a non-numeric value here throws
                    // to the caller instead of producing null.
                    SensorDataModel sensor = new SensorDataModel();


                    sensor.setAccelerationX(Double.valueOf(c.getString(c.getColumnIndex(KEY_ACC_X)) != null ? c.getString(c.getColumnIndex(KEY_ACC_X)) : "0.0"));
                    sensor.setAccelerationY(Double.valueOf(c.getString(c.getColumnIndex(KEY_ACC_Y)) != null ? c.getString(c.getColumnIndex(KEY_ACC_Y)) : "0.0"));
                    sensor.setAccelerationZ(Double.valueOf(c.getString(c.getColumnIndex(KEY_ACC_Z)) != null ? c.getString(c.getColumnIndex(KEY_ACC_Z)) : "0.0"));
                    sensor.setYaw(Double.valueOf(c.getString(c.getColumnIndex(KEY_YAW)) != null ? c.getString(c.getColumnIndex(KEY_YAW)) : "0.0"));
                    sensor.setPitch(Double.valueOf(c.getString(c.getColumnIndex(KEY_PITCH)) != null ? c.getString(c.getColumnIndex(KEY_PITCH)) : "0.0"));
                    sensor.setRoll(Double.valueOf(c.getString(c.getColumnIndex(KEY_ROLL)) != null ? c.getString(c.getColumnIndex(KEY_ROLL)) : "0.0"));
                    sensor.setMagneticFieldX(Double.valueOf(c.getString(c.getColumnIndex(KEY_MAG_X)) != null ? c.getString(c.getColumnIndex(KEY_MAG_X)) : "0.0"));
                    sensor.setMagneticFieldY(Double.valueOf(c.getString(c.getColumnIndex(KEY_MAG_Y)) != null ? c.getString(c.getColumnIndex(KEY_MAG_Y)) : "0.0"));
                    sensor.setMagneticFieldZ(Double.valueOf(c.getString(c.getColumnIndex(KEY_MAG_Z)) != null ? c.getString(c.getColumnIndex(KEY_MAG_Z)) : "0.0"));
                    sensor.setRotationRateX(Double.valueOf(c.getString(c.getColumnIndex(KEY_ROT_X)) != null ? c.getString(c.getColumnIndex(KEY_ROT_X)) : "0.0"));
                    sensor.setRotationRateY(Double.valueOf(c.getString(c.getColumnIndex(KEY_ROT_Y)) != null ? c.getString(c.getColumnIndex(KEY_ROT_Y)) : "0.0"));
                    sensor.setRotationRateZ(Double.valueOf(c.getString(c.getColumnIndex(KEY_ROT_Z)) != null ? c.getString(c.getColumnIndex(KEY_ROT_Z)) : "0.0"));
                    sensor.setScreenBrightness(Double.valueOf(c.getString(c.getColumnIndex(KEY_BRIGHT)) != null ? c.getString(c.getColumnIndex(KEY_BRIGHT)) : "0.0"));
                    sensor.setHeading(Double.valueOf(c.getString(c.getColumnIndex(KEY_HEADING)) != null ? c.getString(c.getColumnIndex(KEY_HEADING)) : "0.0"));


                    media.setSensorDataModel(sensor);

                } while (c.moveToNext());
            }
        } finally {

            // The cursor is closed before returning, so the returned model holds plain values
            // copied out of it.
            c.close();
            db.close();

        }

        return media;
    }


}
