/*
 * Runs one world edit on a LevelDB world directory on a background thread. Progress goes either to
 * a caller-supplied ProgressDialog or to a status-bar notification, and the end result becomes a
 * toast and a call to an optional listener. Each public action method stores its arguments in
 * fields and then calls execute(0). doInBackground works on a second directory from TempDb, then
 * swaps directories so the edited copy takes the live path and the old world becomes a backup.
 * Undo swaps a kept backup back in. The inner Progress class is what EditMap receives so it can
 * push progress into this task.
 */
package com.cydazo.leveldblib;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class EditMapAsync extends AsyncTask<Integer,Integer,Integer>{
	
	/**
	 * Action codes stored in action by the public methods and dispatched in doInBackground.
	 */
	public static final int ACTION_COPY = 0;
	public static final int ACTION_PASTE = 1;
	public static final int ACTION_DELETE = 2;
	public static final int ACTION_REPLACE = 3;
	public static final int ACTION_REPLACE_ALL = 4;
	public static final int ACTION_FILL = 5;
	public static final int ACTION_ROTATE = 6;
	public static final int ACTION_REPLICATE_UP = 7;
	public static final int ACTION_COPY_TO_FILE = 8;
	public static final int ACTION_PASTE_FROM_FILE = 9;
	public static final int ACTION_UNDO = 10;
	
	/**
	 * Success codes have the same values as the matching action codes. doInBackground returns them
	 * and onPostExecute maps them to toast text.
	 */
	public static final int SUCCESS_COPY = 0;
	public static final int SUCCESS_PASTE = 1;
	public static final int SUCCESS_DELETE = 2;
	public static final int SUCCESS_REPLACE = 3;
	public static final int SUCCESS_REPLACE_ALL = 4;
	public static final int SUCCESS_FILL = 5;
	public static final int SUCCESS_ROTATE = 6;
	public static final int SUCCESS_REPLICATE_UP = 7;
	public static final int SUCCESS_COPY_TO_FILE = 8;
	public static final int SUCCESS_PASTE_FROM_FILE = 9;
	public static final int SUCCESS_UNDO = 10;
	
	/**
	 * Error codes are negative, so they can never collide with the success codes 0 to 10 in
	 * onPostExecute or in the listener.
	 */
	public static final int ERROR_GENERAL = -1;
	public static final int ERROR_IN_WORLD = -2;
	public static final int ERROR_GENERAL_1 = -3;
	public static final int ERROR_GENERAL_2 = -4;
	
	private int action = -1;
	private String dbDir = "";
	private String dbDir2 = "";
	/**
	 * An empty undoDir makes the pre-edit world a throwaway backup at the working path plus "_",
	 * deleted after success. A non-empty undoDir keeps the pre-edit world there so undoPaste can
	 * restore it.
	 */
	private String undoDir = "";
	
	/**
	 * Corners of the selection box, passed unchanged to the EditMap operations. pasteFromFile uses
	 * only x0, y0 and z0 as the paste origin.
	 */
	private int x0 = 0;
	private int y0 = 0;
	private int z0 = 0;
	private int x1 = 0;
	private int y1 = 0;
	private int z1 = 0;
	private int dx0 = 0;
	private int dy0 = 0;
	private int dz0 = 0;
	private int dx1 = 0;
	private int dy1 = 0;
	private int dz1 = 0;
	private int blockAId = -1;
	private int blockADamage = -1;
	private int blockBId = -1;
	private int blockBDamage = -1;
	private int angle = 0;
	private int rot = 0;
	private int dirFacing = 0;
	private boolean error = false;
	
	/**
	 * Block data for paste. Only ACTION_PASTE reads it.
	 */
	private byte[][][][] clipboard;
	private File file;
	
	private int icon = R.drawable.mcpe_edit_icon;
	private Context context;
	private NotificationManager mNotifyManager;
	/**
	 * Stays 1 unless the builder-supplying constructor replaces it together with the builder.
	 */
	private int notificationId = 1;
	private NotificationCompat.Builder mBuilder;
	private ProgressDialog progressDialog;
	ProgressDialog dialog;
	private AsyncTaskListener callback;
	private Progress progress;
	/**
	 * notificationSupplied stops the action methods and onPostExecute from overwriting the
	 * caller's text. progressDialogSupplied routes progress to the dialog, skips the notification
	 * entirely and suppresses the toast.
	 */
	private boolean notificationSupplied = false;
	private boolean progressDialogSupplied = false;
	
	/**
	 * No content intent is set on the notification in this form, and callback stays null, so
	 * onPostExecute only shows the toast.
	 */
	public EditMapAsync(Context c){
		context = c;
		mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle("World Edit for MCPE");
		mBuilder.setSmallIcon(icon);
		progress = new Progress(this);
	}
	
	public EditMapAsync(Context c, AsyncTaskListener cb){
		context = c;
		callback = cb;
		mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle("World Edit for MCPE");
		mBuilder.setSmallIcon(icon);
		// An empty Intent is wrapped so the notification has a content intent. Tapping it targets
		// no specific screen.
		mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 0));
		progress = new Progress(this);
	}
	
	/**
	 * When pd is non-null, mNotifyManager and mBuilder stay null. That is safe only because every
	 * notification use below is behind a progressDialogSupplied check.
	 */
	public EditMapAsync(Context c, AsyncTaskListener cb, ProgressDialog pd){
		context = c;
		callback = cb;
		if(pd!=null){
			this.progressDialog = pd;
			progressDialogSupplied = true;
		}else{
			mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mBuilder = new NotificationCompat.Builder(context);
			mBuilder.setContentTitle("World Edit for MCPE");
			mBuilder.setSmallIcon(icon);
			mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 0));
		}
		progress = new Progress(this);
	}
	
	/**
	 * A non-null builder is used as given with the caller's id, and its text is never changed
	 * here. A null builder falls back to the default builder and id 1.
	 */
	public EditMapAsync(Context c, AsyncTaskListener cb, NotificationCompat.Builder nb, int nid){
		context = c;
		callback = cb;
		mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(nb == null){
			mBuilder = new NotificationCompat.Builder(context);
			mBuilder.setContentTitle("World Edit for MCPE");
			mBuilder.setSmallIcon(icon);
			mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 0));
		}else{
			this.mBuilder = nb;
			notificationId = nid;
			this.notificationSupplied = true;
		}
		progress = new Progress(this);
	}
	
	/**
	 * Writes the selection to file. It runs on the working copy and returns before the directory
	 * swap, so the live world is never replaced. Like every action method it calls execute, so one
	 * instance can run only one action.
	 */
	public void copyToFile(String dbDir, int x0, int y0, int z0, int x1, int y1, int z1, File file){
		this.action = ACTION_COPY_TO_FILE;
		this.dbDir = dbDir;
		this.file = file;
		this.x0 = x0;
		this.y0 = y0;
		this.z0 = z0;
		this.x1 = x1;
		this.y1 = y1;
		this.z1 = z1;
		if(!notificationSupplied && !progressDialogSupplied){
			mBuilder.setContentText("Copying selection");
		}
		this.execute(0);
	}
	
	/**
	 * rot and dir are handed to EditMap.pasteFromFile. undoDir receives the pre-paste world so
	 * undoPaste can restore it later.
	 */
	public void pasteFromFile(String dbDir, int x0, int y0, int z0, int rot, int dir, File file, String undoDir){
		this.action = ACTION_PASTE_FROM_FILE;
		this.dbDir = dbDir;
		this.file = file;
		this.x0 = x0;
		this.y0 = y0;
		this.z0 = z0;
		this.dirFacing =dir;
		this.rot = rot;
		this.undoDir = undoDir;
		if(!notificationSupplied && !progressDialogSupplied){
			mBuilder.setContentText("Pasting Creation");
		}
		this.execute(0);
	}
	
	/**
	 * Needs the same dbDir and undoDir that were given to pasteFromFile. After the swap, the world
	 * that was live ends up at the temporary path.
	 */
	public void undoPaste(String dbDir, String undoDir){
		this.action = ACTION_UNDO;
		this.dbDir = dbDir;
		this.undoDir = undoDir;
		if(!notificationSupplied && !progressDialogSupplied){
			mBuilder.setContentText("Undoing Paste");
		}
		this.execute(0);
	}
	
	public void replicateUp(String dbDir, int x0, int y0, int z0, int x1, int y1, int z1){
		this.action = ACTION_REPLICATE_UP;
		this.dbDir = dbDir;
		this.x0 = x0;
		this.y0 = y0;
		this.z0 = z0;
		this.x1 = x1;
		this.y1 = y1;
		this.z1 = z1;
		if(!notificationSupplied && !progressDialogSupplied){
			mBuilder.setContentText("Replicating selection");
		}
		this.execute(0);
	}
	
	public void rotate(String dbDir, int x0, int y0, int z0, int x1, int y1, int z1, int angle){
		this.action = ACTION_ROTATE;
		this.dbDir = dbDir;
		this.x0 = x0;
		this.y0 = y0;
		this.z0 = z0;
		this.x1 = x1;
		this.y1 = y1;
		this.z1 = z1;
		this.angle = angle;
		if(!notificationSupplied && !progressDialogSupplied){
			mBuilder.setContentText("Rotating selection");
		}
		this.execute(0);
	}
	
	public void fill(String dbDir, int x0, int y0, int z0, int x1, int y1, int z1, int blockA, int dmgA){
		this.action = ACTION_FILL;
		this.dbDir = dbDir;
		this.x0 = x0;
		this.y0 = y0;
		this.z0 = z0;
		this.x1 = x1;
		this.y1 = y1;
		this.z1 = z1;
		this.blockAId = blockA;
		this.blockADamage = dmgA;
		if(!notificationSupplied && !progressDialogSupplied){
			mBuilder.setContentText("Filling selection");
		}
		this.execute(0);
	}
	
	public void replaceAll(String dbDir, int x0, int y0, int z0, int x1, int y1, int z1, int blockA, int dmgA){
		this.action = ACTION_REPLACE_ALL;
		this.dbDir = dbDir;
		this.x0 = x0;
		this.y0 = y0;
		this.z0 = z0;
		this.x1 = x1;
		this.y1 = y1;
		this.z1 = z1;
		this.blockAId = blockA;
		this.blockADamage = dmgA;
		if(!notificationSupplied && !progressDialogSupplied){
			mBuilder.setContentText("Replacing in selection");
		}
		this.execute(0);
	}
	
	public void replace(String dbDir, int x0, int y0, int z0, int x1, int y1, int z1, int blockA, int dmgA, int blockB, int dmgB){
		this.action = ACTION_REPLACE;
		this.dbDir = dbDir;
		this.x0 = x0;
		this.y0 = y0;
		this.z0 = z0;
		this.x1 = x1;
		this.y1 = y1;
		this.z1 = z1;
		this.blockAId = blockA;
		this.blockADamage = dmgA;
		this.blockBId = blockB;
		this.blockBDamage = dmgB;
		if(!notificationSupplied && !progressDialogSupplied){
			mBuilder.setContentText("Replacing in selection");
		}
		this.execute(0);
	}
	
	public void delete(String dbDir, int x0, int y0, int z0, int x1, int y1, int z1){
		this.action = ACTION_DELETE;
		this.dbDir = dbDir;
		this.x0 = x0;
		this.y0 = y0;
		this.z0 = z0;
		this.x1 = x1;
		this.y1 = y1;
		this.z1 = z1;
		if(!notificationSupplied && !progressDialogSupplied){
			mBuilder.setContentText("Deleting selection");
		}
		this.execute(0);
	}
	
	public void paste(String dbDir, int x0, int y0, int z0, int x1, int y1, int z1, byte[][][][] clipboard){
		this.action = ACTION_PASTE;
		this.dbDir = dbDir;
		this.x0 = x0;
		this.y0 = y0;
		this.z0 = z0;
		this.x1 = x1;
		this.y1 = y1;
		this.z1 = z1;
		this.clipboard = clipboard;
		if(!notificationSupplied && !progressDialogSupplied){
			mBuilder.setContentText("Pasting selection");
		}
		this.execute(0);
	}

	/**
	 * The dialog gets max 1000 to match the scale that onProgressUpdate writes. An indeterminate
	 * dialog keeps its own settings. The notification starts at 0 of 100, and later updates switch
	 * it to a 1000 scale, which makes no difference at zero.
	 */
	@Override
	protected void onPreExecute() {
		if(progressDialogSupplied){
			if(!progressDialog.isIndeterminate()){
				progressDialog.setMax(1000);
				progressDialog.setProgress(0);
			}
			progressDialog.show();
		}else{
			mBuilder.setProgress(100, 0, false);
			mNotifyManager.notify(notificationId, mBuilder.build());
		}
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Integer... arg0) {
		// The undo branch swaps directories instead of editing. The live world is opened first
		// only to test getStatus, then closed before any rename.
		if(action == ACTION_UNDO){
			EditMap map1 = new EditMap(dbDir, progress);
			if(!map1.getStatus()){
				return ERROR_IN_WORLD;
			}else{
				map1.close();
				File dbDirF = new File(dbDir);
				File undoDirF = new File(undoDir);
				if(!undoDirF.exists()){
					return ERROR_GENERAL;
				}else{
					// Example: dbDir "/w/db" gives "/w/db_temp". If undoDir is exactly that path,
					// "_" is appended, so the delete below cannot remove the backup being
					// restored.
					String dbDir2 = dbDir+"_temp";
					if(dbDir2.equals(undoDir)){
						dbDir2 = dbDir2+"_";
					}
					File dbDir2F = new File(dbDir2);
					if(dbDir2F.exists()){
						try {
							FileManager.delete(dbDir2F);
						} catch (IOException e) {
							return ERROR_GENERAL_2;
						}
					}
					// The live world is moved aside first so the undo directory can take its name.
					// If the world is missing, the rename step is skipped.
					if(dbDirF.exists()){
						if(!dbDirF.renameTo(dbDir2F)){
							return ERROR_GENERAL_2;
						}
					}
					if(!undoDirF.renameTo(dbDirF)){
						return ERROR_GENERAL_2;
					}else{
						undoDirF.delete();
						return SUCCESS_UNDO;
					}
				}
			}
		}else{
			// The edit branch opens the live world first. A false getStatus becomes
			// ERROR_IN_WORLD, whose toast tells the user to be outside the world.
			EditMap map1 = new EditMap(dbDir, progress);
			if(!map1.getStatus()){
				map1.close();
				return ERROR_IN_WORLD;
			}else{
				map1.close();
				// dbDir2 from TempDb is the working directory that all edits are applied to. Each
				// failure before the swap closes the map and calls destroy, leaving the live dbDir
				// as it was.
				TempDb tempDb = new TempDb(dbDir);
				String dbDir2 = tempDb.getNewDir();
				map1 = new EditMap(dbDir2, progress);
				if(!map1.getStatus()){
					map1.close();
					tempDb.destroy();
					return ERROR_IN_WORLD;
				}else{
					int success_code = -1;
					switch(action){
						case ACTION_PASTE:
							if(!map1.paste(x0, y0, z0, x1, y1, z1, clipboard)){
								map1.close();
								tempDb.destroy();
								return ERROR_GENERAL;
							}else{
								success_code = SUCCESS_PASTE; 
							}
							break;
						case ACTION_DELETE:
							if(!map1.delete(x0, y0, z0, x1, y1, z1)){
								map1.close();
								tempDb.destroy();
								return ERROR_GENERAL;
							}else{
								success_code = SUCCESS_DELETE;
							}
							break;
						case ACTION_REPLACE:
							if(!map1.replace(x0, y0, z0, x1, y1, z1, blockAId, blockADamage, blockBId, blockBDamage)){
								map1.close();
								tempDb.destroy();
								return ERROR_GENERAL;
							}else{
								success_code = SUCCESS_REPLACE;
							}
							break;
						case ACTION_REPLACE_ALL:
							if(!map1.replaceAll(x0, y0, z0, x1, y1, z1, blockAId, blockADamage)){
								map1.close();
								tempDb.destroy();
								return ERROR_GENERAL;
							}else{
								success_code = SUCCESS_REPLACE_ALL;
							}
							break;
						case ACTION_FILL:
							if(!map1.fillSelection(x0, y0, z0, x1, y1, z1, blockAId, blockADamage)){
								map1.close();
								tempDb.destroy();
								return ERROR_GENERAL;
							}else{
								success_code = SUCCESS_FILL;
							}	
							break;
						case ACTION_ROTATE:
							if(!map1.rotateSelection(x0, y0, z0, x1, y1, z1, angle)){
								map1.close();
								tempDb.destroy();
								return ERROR_GENERAL;
							}else{
								success_code = SUCCESS_ROTATE;
							}
							break;
						case ACTION_REPLICATE_UP:
							if(!map1.replicateUp(x0, y0, z0, x1, y1, z1)){
								map1.close();
								tempDb.destroy();
								return ERROR_GENERAL;
							}else{
								success_code = SUCCESS_REPLICATE_UP;
							}
							break;
						// Both outcomes return, so no break is needed. On success, the working
						// directory is deleted directly with no swap.
						case ACTION_COPY_TO_FILE:
							Log.d("LEVELDBLIB", "doInBackground 5");
							if(!map1.copyToFile(x0, y0, z0, x1, y1, z1, file)){
								map1.close();
								tempDb.destroy();
								return ERROR_GENERAL;
							}else{
								success_code = SUCCESS_COPY_TO_FILE;
								//remove temporary world files, once the db is closed and writes nothing more
								map1.close();
								File dir = new File(dbDir2);
								try {
									FileManager.delete(dir);
								} catch (IOException e) {
									e.printStackTrace();
									return ERROR_GENERAL_2;
								}
								return success_code;
							}
						case ACTION_PASTE_FROM_FILE:
							if(!map1.pasteFromFile(x0, y0, z0, rot, dirFacing, file)){
								map1.close();
								tempDb.destroy();
								return ERROR_GENERAL;
							}else{
								success_code = SUCCESS_PASTE_FROM_FILE;
							}
							break;
						default:
							break;
					}
					// The edited copy is closed before the live world is reopened, so getStatus is
					// checked again right before the swap. If the check fails, the working
					// directory is discarded.
					map1.close();
					map1 = new EditMap(dbDir, progress);
					if(!map1.getStatus()){
						tempDb.destroy();
						return ERROR_IN_WORLD;
					}else{
						map1.close();
						File dbDirF = new File(dbDir);
						File dbDir2F;
						// Example: working dir "/x/tmp1" with no undoDir puts the backup at
						// "/x/tmp1_". Otherwise the backup goes to undoDir, replacing any earlier
						// backup there.
						if(undoDir.equals("")){
							dbDir2F = new File(dbDir2+"_");
						}else{
							dbDir2F = new File(undoDir);
						}
						if(dbDir2F.exists()){
							try {
								FileManager.delete(dbDir2F);
							} catch (IOException e) {
								return ERROR_GENERAL_2;
							}
						}
						// If the live world cannot be moved to the backup path, nothing has been
						// renamed yet, and ERROR_GENERAL_2 is returned.
						if(!dbDirF.renameTo(dbDir2F)){
							return ERROR_GENERAL_2;
						}else{
							File dbDir2D = new File(dbDir2);
							// If the edited copy cannot take the live name, the backup is moved
							// back to the live path. Both outcomes return ERROR_GENERAL_1.
							if(!dbDir2D.renameTo(dbDirF)){
								if(!dbDir2F.renameTo(dbDirF)){
									return ERROR_GENERAL_1;
								}
								return ERROR_GENERAL_1;
							}else{
								// Only the throwaway backup is deleted. A backup in undoDir is
								// kept for undoPaste.
								if(undoDir.equals("")){
									File dbDir2F2 = new File(dbDir2+"_");
									if(dbDir2F2.exists()){
										try {
											FileManager.delete(dbDir2F2);
										} catch (IOException e) {
											return ERROR_GENERAL_2;
										}
									}
								}
								return success_code;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * values[0] is on the 0 to 1000 scale, matching the dialog max set in onPreExecute and the
	 * notification max used here. An indeterminate dialog ignores the values.
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		if(progressDialogSupplied){
			if(!progressDialog.isIndeterminate()){
				progressDialog.setProgress(values[0]);	
			}
		}else{
			mBuilder.setProgress(1000, values[0], false);
			mNotifyManager.notify(notificationId, mBuilder.build());
		}
	}

	/**
	 * The notification progress bar is cleared by setProgress(0, 0, false). The toast is skipped
	 * when a dialog was supplied or when the code has no message. The listener always gets the raw
	 * result code, including errors.
	 */
	@Override
	protected void onPostExecute(Integer result) {
		if(!notificationSupplied && !progressDialogSupplied)
			mBuilder.setContentText("Edit world complete");
		if(progressDialogSupplied){
			progressDialog.dismiss();
		}else{
			mBuilder.setProgress(0, 0, false);
			mNotifyManager.notify(notificationId, mBuilder.build());
		}
		String message = "";
		// Codes with no case leave message empty, so no toast appears for them.
		switch(result){
		case ERROR_IN_WORLD:
			message = "You must be outside of the world in order to edit!";
			break;
		case ERROR_GENERAL:
			message = "An error occured while editing! [Error Code 100]";
			break;
		case ERROR_GENERAL_1:
			message = "An error occured while editing! [Error Code 101]";
			break;
		case ERROR_GENERAL_2:
			message = "An error occured while editing! [Error Code 102]";
			break;
		case SUCCESS_COPY:
			message = "---   Finished Copying   ---";
			break;
		case SUCCESS_PASTE:
			message = "---   Finished Pasting   ---";
			break;
		case SUCCESS_DELETE:
			message = "---   Finished Deleting Selection   ---";
			break;
		case SUCCESS_REPLACE:
			message = "---   Finished Replacement   ---";
			break;
		case SUCCESS_REPLACE_ALL:
			message = "---   Finished Replacement   ---";
			break;
		case SUCCESS_FILL:
			message = "---   Finished Filling Selection   ---";
			break;
		case SUCCESS_ROTATE:
			message = "---   Finished Rotating Selection   ---";
			break;
		case SUCCESS_REPLICATE_UP:
			message="---   Finished Replicating   ---";
			break;
		case SUCCESS_COPY_TO_FILE:
			message="---   Finished Selecting Your Creation   ---";
			break;
		case SUCCESS_PASTE_FROM_FILE:
			message="---   Finished Pasting   ---";
			break;
		case SUCCESS_UNDO:
			message="---   Finished Undoing   ---";
			break;
		}
		if(!message.equals("") && !progressDialogSupplied)
			createToast(message);
		if(callback != null)
			callback.onTaskComplete(result);
		super.onPostExecute(result);
	}

	/**
	 * Toast.makeText needs a thread that can show UI. Here it is called from onPostExecute, which
	 * runs on the main thread.
	 */
	public void createToast(String message){
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	 * Recursive, depth-first delete. It stops at the first child that fails and returns false,
	 * leaving the remaining entries and the parent in place. A plain file is deleted directly.
	 */
	public static boolean deleteDir(File dir) {
	    if (dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i=0; i<children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }
	    // The directory is now empty so delete it
	    return dir.delete();
	}
	
	/**
	 * publishProgress is protected in AsyncTask, so this inner class exposes it to EditMap, which
	 * receives a Progress in every constructor call above.
	 */
	public class Progress{
		
		private EditMapAsync async;
		
		public Progress(EditMapAsync at){
			async=at;
		}
		
		/**
		 * Each value is delivered to onProgressUpdate on the main thread. Callers should report on
		 * the 0 to 1000 scale that both progress displays use.
		 */
		public void publish(int progress){
			async.publishProgress(progress);
		}
		
	}
	
}
