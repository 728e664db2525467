/*
 * Finds the Minecraft world whose level.dat was modified most recently, keeps the path of its db
 * directory, and reads the player's position and rotation from it through EditPlayer. If the live
 * database can't be read, the reads retry on a partial TempDb copy and then a full one. Those
 * readings feed a two-corner selection state (none, started, ended) held in int fields, with Y
 * clamped and, on one path, corners sorted. The world path and coordinates are then handed to
 * EditMapAsync to copy, paste or undo. The constructor runs the world scan, which sets
 * errorInFindingWorld, and the selection and paste calls rescan before reading the player; results
 * come back as STATUS_ codes, with toasts for the user.
 */
package com.cydazo.leveldblib;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

// Utility functions for working with the database of the most recently played Minecraft world
public class DbInterface {
    /**
     * Used to build toasts and resolve string resources, and handed to every EditMapAsync task.
     */
    private Context context;
    /**
     * Passed unchanged to each EditMapAsync task; this class never calls it itself.
     */
    private AsyncTaskListener callback;
    /**
     * Only the copy task receives this builder and notificationId; paste and undo use
     * progressDialog instead.
     */
    private NotificationCompat.Builder notificationBuilder = null;
    private int notificationId = -1;
    private ProgressDialog progressDialog = null;

    /**
     * Worlds are looked for only directly under this folder on external storage.
     */
    private File minecraftWorldsDir = new File(Environment.getExternalStorageDirectory() + "/games/com.mojang/minecraftWorlds");
    /**
     * Holds the db directory path of the newest world, or "" when none was usable; it is also the
     * base of the paste undo path.
     */
    private String latestWorldDb;
    /**
     * Set by updateLatestWorld, and true exactly when latestWorldDb ended up empty or the worlds
     * folder couldn't be listed.
     */
    private boolean errorInFindingWorld = false;
    /**
     * Set by getPos and getXZRotation on every call, so they describe only the latest read.
     */
    private boolean getPosError = false;
    private boolean getRotError = false;

    /**
     * One of the STATUS_SELECTION_ values; the six corner fields below mean something only once
     * the matching point is chosen.
     */
    private int selectionStatus = 0;
    private int startX = 0;
    private int startY = 0;
    private int startZ = 0;
    private int endX = 0;
    private int endY = 0;
    private int endZ = 0;

    //region Selection and copyToFile functions

    public static final int STATUS_SELECTION_NONE = 0;      // This only means there is no 1st point chosen
    public static final int STATUS_SELECTION_STARTED = 1;   // This means there is a 1st point chosen and 2nd point needs to be chosen
    public static final int STATUS_SELECTION_ENDED = 2;     // This means both points are chosen

    public static final int STATUS_FIND_WORLD_SUCCESS = 0;
    public static final int STATUS_FIND_WORLD_FAIL = 1;
    public static final int STATUS_FIND_WORLD_OLD_VERSION = 2;

    public static final int STATUS_SELECT_SUCCESS = 0;
    public static final int STATUS_SELECT_FAIL = 1;
    public static final int STATUS_SELECT_ALREADY_SELECTED = 2;
    public static final int STATUS_SELECT_NOT_STARTED = 3;
    public static final int STATUS_SELECT_NO_WORLD = 4;
    public static final int STATUS_SELECT_ERROR_FINDING_POSITION = 5;


    /**
     * Picks the subdirectory whose level.dat has the strictly newest lastModified, so on a tie the
     * first one in listFiles order wins. The db path is taken from that newest world only: if it
     * lacks a db folder, the result is OLD_VERSION even when an older world has one.
     */
    public int updateLatestWorld() {
        // Get latest world
        File latestWorldFile = new File("");
        // Starting at 0 lets any level.dat with a positive timestamp win the first comparison.
        long latestWorldDate = 0;
        String foundDbPath = "";
        File[] worldDirs = minecraftWorldsDir.listFiles();
        // listFiles returns null when the folder is missing or can't be listed, which is reported
        // as FAIL rather than OLD_VERSION.
        if (worldDirs == null) {
            errorInFindingWorld = true;
            latestWorldDb = "";
            createToast(R.string.could_not_locate_world_files);
            return STATUS_FIND_WORLD_FAIL;
        }
        for ( File worldDir : worldDirs ) {
            if (worldDir.isDirectory() && (new File(worldDir.getPath() + "/level.dat").exists()) && (new File(worldDir.getPath() + "/level.dat").lastModified() > latestWorldDate)) {
                latestWorldFile = worldDir;

                latestWorldDate = new File(latestWorldFile.getPath() + "/level.dat").lastModified();

                // Get db file path
                File db = new File(worldDir.getPath() + "/db");
                if (db.isDirectory()) {
                    foundDbPath = worldDir.getPath() + "/db";
                } else {
                    foundDbPath = "";
                }
            }


        }
        // An empty path here means either no directory had a level.dat or the newest one had no db
        // folder.
        latestWorldDb = foundDbPath;
        if (latestWorldDb.equals("")) {
            errorInFindingWorld = true;
            createToast(R.string.error_old_version);
            return STATUS_FIND_WORLD_OLD_VERSION;
        }
        else {
            errorInFindingWorld = false;
            return STATUS_FIND_WORLD_SUCCESS;
        }

    }

    public String getLatestWorld() {
        return latestWorldDb;
    }

    public int getSelectionStatus() {
        return selectionStatus;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    public int getStartZ() {
        return startZ;
    }

    public int getEndX() {
        return endX;
    }

    public int getEndY() {
        return endY;
    }

    public int getEndZ() {
        return endZ;
    }

    /**
     * Gives the inclusive block count along the axis, whichever corner is larger; for example,
     * start 3 and end 7 give 5.
     */
    public int getDimX() {
        return Math.abs( getEndX() - getStartX() ) + 1;
    }

    public int getDimY() {
        return Math.abs( getEndY() - getStartY() ) + 1;
    }

    public int getDimZ() {
        return Math.abs( getEndZ() - getStartZ() ) + 1;
    }

    public String getStartPosString() {
        return "(" + getStartX() + ", " + getStartY() + ", " + getStartZ() + ")";
    }

    public String getEndPosString() {
        return "(" + getEndX() + ", " + getEndY() + ", " + getEndZ() + ")";
    }

    public void clearNotificationBuilder() {
        setNotificationBuilder(null);
    }

    public void setNotificationBuilder( NotificationCompat.Builder notificationBuilder) {
        this.notificationBuilder = notificationBuilder;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public NotificationCompat.Builder getNotificationBuilder() {
        return notificationBuilder;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public void setProgressDialog( ProgressDialog progressDialog ) {
        this.progressDialog = progressDialog;
    }

    //endregion

    //region Constructors and interface methods
    public DbInterface(Context context, AsyncTaskListener callback) {
        this.context = context;
        this.callback = callback;
        updateLatestWorld();
    }

    /**
     * Tries up to three readers in turn: the live database, then a partial TempDb copy, then a
     * full copy. It returns {0, 1, 0} with getPosError set if all fail or no world is known, and
     * shows a toast only when all three readers failed.
     */
    public int[] getPos() {
        int[] pos;
        if (errorInFindingWorld) {
            getPosError = true;
            pos = new int[] { 0, 1, 0 };
        }
        else {
            getPosError = false;
            pos = new int[] { 0, 1, 0 };
            EditPlayer editPlayer = new EditPlayer(latestWorldDb);
            Log.d("WORLD EDIT", "Trying to read the database the normal way.");
            if (editPlayer.getStatus()) {
                pos = editPlayer.getPos();
                editPlayer.close();
            }
            else {
                editPlayer.close();
                Log.d("WORLD EDIT", "Empty = " + editPlayer.isEmpty());

                // Try getting position from a partial temporary copy of the database
                TempDb tempDb = new TempDb(latestWorldDb, false);
                // The reader opens the copy's directory from getNewDir, not the world path.
                editPlayer = new EditPlayer(tempDb.getNewDir());
                if (editPlayer.getStatus()) {
                    pos = editPlayer.getPos();
                    editPlayer.close();
                    // The reader is closed before the copy is destroyed, so its files are released
                    // before they are deleted.
                    tempDb.destroy();
                }
                else {
                    Log.d("WORLD EDIT", "Empty = " + editPlayer.isEmpty());
                    editPlayer.close();
                    tempDb.destroy();
                    // Last resort: read from a full copy of the database
                    tempDb = new TempDb(latestWorldDb);
                    editPlayer = new EditPlayer(tempDb.getNewDir());
                    Log.d("WORLD EDIT", "Trying to read a full copy of the database.");
                    if (editPlayer.getStatus()) {
                        pos = editPlayer.getPos();
                        editPlayer.close();
                        tempDb.destroy();
                    }
                    else {
                        Log.d("WORLD EDIT", "Empty = " + editPlayer.isEmpty());
                        editPlayer.close();
                        tempDb.destroy();
                        pos = new int[] { 0, 1, 0 };
                        getPosError = true;
                        createToast(R.string.error_getting_position);
                    }
                }
            }

        }

        return pos;
    }

    /**
     * Checks latestWorldDb rather than errorInFindingWorld and follows the same three-step
     * fallback as getPos. Rounding value - 0.5f amounts to a floor, so 90.7 gives 90 and -45.3
     * gives -46.
     */
    public int getXZRotation() {
        int xzRot;
        getRotError = false;
        if (!latestWorldDb.equals("")) {
            EditPlayer editPlayer = new EditPlayer(latestWorldDb);
            if (editPlayer.getStatus()) {
                xzRot = Math.round(editPlayer.getXZRotation() - 0.5f);
                editPlayer.close();
            }
            else {
                editPlayer.close();
                // Try getting rotation from a partial temporary copy of the database
                TempDb tempDb = new TempDb(latestWorldDb, false);
                editPlayer = new EditPlayer(tempDb.getNewDir());
                if (editPlayer.getStatus()) {
                    xzRot = Math.round(editPlayer.getXZRotation() - 0.5f);
                    editPlayer.close();
                    tempDb.destroy();
                }
                else {
                    editPlayer.close();
                    tempDb.destroy();
                    tempDb = new TempDb(latestWorldDb);
                    editPlayer = new EditPlayer(tempDb.getNewDir());
                    if (editPlayer.getStatus()) {
                        xzRot = Math.round(editPlayer.getXZRotation() - 0.5f);
                        editPlayer.close();
                        tempDb.destroy();
                    }
                    else {
                        editPlayer.close();
                        tempDb.destroy();
                        xzRot = 0;
                        getRotError = true;
                        createToast("An error occurred while trying to get your rotation!");
                    }
                }


            }
        }
        else {
            // With no world path nothing is opened and 0 is returned with the error flag set.
            xzRot = 0;
            getRotError = true;
            createToast("An error occurred while trying to get your rotation! 2");
        }
        return xzRot;
    }

    public boolean isGetPositionError() {
        return getPosError;
    }

    public boolean isGetRotationError() {
        return getRotError;
    }
    //endregion

    //region Miscellaneous functions
    public int startEndSelection() {
        // Each call moves the selection one step: the first call sets the start, the second sets
        // the end, and later calls return STATUS_SELECT_ALREADY_SELECTED until clearSelection or
        // clearEndSelection. With no point chosen yet, a world missing so far is looked for again
        // below.
        if (errorInFindingWorld && selectionStatus != STATUS_SELECTION_NONE) {
            // Once a point is chosen, a lost world blocks further steps; with no point chosen, the
            // code below rescans instead.
            return STATUS_SELECT_NO_WORLD;
        }
        if (selectionStatus != STATUS_SELECTION_ENDED) {
            if (selectionStatus == STATUS_SELECTION_NONE) {
                updateLatestWorld();
                if (!errorInFindingWorld) {
                    int[] pos = getPos();
                    if (getPosError) {
                        return STATUS_SELECT_ERROR_FINDING_POSITION;
                    }
                    // updateLatestWorld just cleared the error only with a non-empty path, so the
                    // decrement below always runs and startY is the player's Y minus 3; for
                    // example, Y 65 gives 62.
                    startX = pos[0];
                    startY = pos[1] - 2;
                    startZ = pos[2];
                    if (!latestWorldDb.equals("")){
                        startY--;
                    }

                    selectionStatus = STATUS_SELECTION_STARTED;
                    createToast( context.getString(R.string.selection_started_at) + " (" + startX + ", " + startY + ", " + startZ + ")" );
                }
                else {
                    return STATUS_SELECT_NO_WORLD;
                }
            }
            else if (selectionStatus == STATUS_SELECTION_STARTED) {
                int[] pos = getPos();
                if (getPosError) {
                    return STATUS_SELECT_ERROR_FINDING_POSITION;
                }
                // The guard at the top ensures a world path is known, so the decrement below runs
                // and endY is the player's Y minus 2; for example, Y 65 gives 63.
                endX = pos[0];
                endY = pos[1] - 1;
                endZ = pos[2];
                if (!latestWorldDb.equals("")){
                    endY--;
                }

                selectionStatus = STATUS_SELECTION_ENDED;
                // Make sure selection start point has smallest x, y and z and the end point has the largest of each
                fixSelection();
                createToast( context.getString(R.string.selection_ended_at) + " (" + endX + ", " + endY + ", " + endZ + ")" );
            }
            // Clamping runs after the corners are sorted, so both stored Y values end within
            // 0..127.
            fixSelectionBounds();
            return STATUS_SELECT_SUCCESS;
        }
        return STATUS_SELECT_ALREADY_SELECTED;
    }

    /**
     * Sets only the first corner, using Y minus 2 with no further decrement, and refuses when a
     * selection is started or ended.
     */
    public int startSelection() {
        if (errorInFindingWorld && selectionStatus != STATUS_SELECTION_NONE) {
            return STATUS_SELECT_NO_WORLD;
        }
        if (selectionStatus == STATUS_SELECTION_ENDED || selectionStatus == STATUS_SELECTION_STARTED) {
            return STATUS_SELECT_ALREADY_SELECTED;
        }
        if (selectionStatus == STATUS_SELECTION_NONE) {
            updateLatestWorld();
            if (!errorInFindingWorld) {
                int[] pos = getPos();
                if (getPosError) {
                    return STATUS_SELECT_ERROR_FINDING_POSITION;
                }
                startX = pos[0];
                startY = pos[1] - 2;
                startZ = pos[2];

                selectionStatus = STATUS_SELECTION_STARTED;
                createToast( context.getString(R.string.selection_started_at) + " (" + startX + ", " + startY + ", " + startZ + ")" );
            }
            else {
                return STATUS_SELECT_NO_WORLD;
            }
        }
        fixSelectionBounds();
        return STATUS_SELECT_SUCCESS;
    }

    /**
     * Unlike the start paths, a missing world blocks this call before any rescan. The corners it
     * leaves are not sorted, so startX may exceed endX afterwards.
     */
    public int endSelection() {
        if (errorInFindingWorld) {
            return STATUS_SELECT_NO_WORLD;
        }
        if (selectionStatus == STATUS_SELECTION_ENDED) {
            return STATUS_SELECT_ALREADY_SELECTED;
        }
        if (selectionStatus == STATUS_SELECTION_NONE) {
            return STATUS_SELECT_NOT_STARTED;
        }
        if (selectionStatus == STATUS_SELECTION_STARTED) {
            updateLatestWorld();
            if (!errorInFindingWorld) {
                int[] pos = getPos();
                if (getPosError) {
                    return STATUS_SELECT_ERROR_FINDING_POSITION;
                }
                endX = pos[0];
                endY = pos[1] - 2;
                endZ = pos[2];
                // The state changes only after a successful read, so a failed position read leaves
                // the selection started.
                selectionStatus = STATUS_SELECTION_ENDED;
                createToast(context.getString(R.string.selection_ended_at) + " (" + endX + ", " + endY + ", " + endZ + ")");
            }
            else {
                return STATUS_SELECT_NO_WORLD;
            }
        }

        fixSelectionBounds();
        return STATUS_SELECT_SUCCESS;
    }

    /**
     * Resets every corner and the state, so the next start call begins a new selection from
     * scratch.
     */
    public void clearSelection() {
        selectionStatus = STATUS_SELECTION_NONE;
        startX = 0;
        startY = 0;
        startZ = 0;
        endX = 0;
        endY = 0;
        endZ = 0;
    }

    public void clearEndSelection() {
        // This function undoes endSelection
        if (selectionStatus == STATUS_SELECTION_ENDED)
        {
            // Going back to started keeps the first corner, so the next end or start-end call
            // records a new second corner.
            selectionStatus = STATUS_SELECTION_STARTED;
            endX = 0;
            endY = 0;
            endZ = 0;
        }
    }

    /**
     * Needs a finished selection and a found world. True means only that the copy task was
     * launched, not that the copy succeeded.
     */
    public boolean copySelectionToFile(String fileName) {
        if (selectionStatus == STATUS_SELECTION_ENDED && !errorInFindingWorld) {
            new EditMapAsync(context, callback, getNotificationBuilder(), getNotificationId()).copyToFile(latestWorldDb, startX, startY, startZ, endX, endY, endZ, new File(fileName));
            return true; // Return true as long as async task didn't throw exception
        }
        return false;
    }

    public boolean pasteFromFile(String fileName, int rotDegrees) {
        updateLatestWorld();
        if (!errorInFindingWorld) {
            int[] pos = getPos();
            if (!isGetPositionError()) {
                int px = pos[0];
                // The paste origin uses the same Y minus 2 offset as startSelection.
                int py = pos[1] - 2;
                int pz = pos[2];

                int rot = getXZRotation();
                if (!isGetRotationError()) {

                    // This maps any angle into 1..360; for example, 0 becomes 360 and then snaps
                    // to 1, and -90 becomes 270 and then snaps to 0.
                    if (rot > 0) {
                        rot = rot % 360;            // Convert to an equivalent positive angle
                    } else {
                        rot = 360 - (rot * -1) % 360;
                    }
                    // Quarter turns map to 0..3 with an offset of one. For example, 45 gives 1, 90
                    // gives 2, 270 gives 0 and 360 gives 1. EditMapAsync receives both this value
                    // and rotDegrees, the latter as quarter turns.
                    rot = (rot / 90 + 1) % 4;       // Snap rotation to 0, 1, 2, 3 depending on angle

                    // The undo snapshot lives beside the db folder, such as ".../db_before_paste",
                    // and undoPaste rebuilds the same path to find it.
                    String undoFilePath = latestWorldDb + "_before_paste";
                    // Integer division turns rotDegrees into quarter turns, so 180 gives 2 and 100
                    // gives 1.
                    new EditMapAsync(context, callback, getProgressDialog()).pasteFromFile(latestWorldDb, px, py, pz, rotDegrees / 90, rot, new File(fileName), undoFilePath);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs without checking the world flag and targets whatever world the last scan found. It
     * returns true once the task is launched.
     */
    public boolean undoPaste() {
        String undoFilePath = latestWorldDb + "_before_paste";
        new EditMapAsync(context, callback, getProgressDialog()).undoPaste(latestWorldDb, undoFilePath);
        return true;
    }

    //endregion

    //region Private functions

    private void fixSelectionBounds() {
        if (startY < 0) startY = 0;
        if (startY > 127) startY = 127;
        if (endY < 0) endY = 0;
        if (endY > 127) endY = 127;
    }

    /**
     * Swaps each axis on its own, so the start corner holds the minimum and the end corner the
     * maximum per axis; it does nothing until both corners are set.
     */
    private void fixSelection() {
        if (selectionStatus == STATUS_SELECTION_ENDED) {
            if (startX > endX) {
                int temp = endX;
                endX = startX;
                startX = temp;
            }
            if (startY > endY) {
                int temp = endY;
                endY = startY;
                startY = temp;
            }
            if (startZ > endZ) {
                int temp = endZ;
                endZ = startZ;
                startZ = temp;
            }
        }
    }

    /**
     * Resolves the resource through context and shows it like any text toast.
     */
    public void createToast(int resId) {
        createToast(context.getString(resId));
    }

    public void createToast(String text) {
        // Each message is shown with LENGTH_LONG as soon as it is created.
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();
    }
    //endregion

}
