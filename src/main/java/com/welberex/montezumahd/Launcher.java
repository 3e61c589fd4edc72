/*
 * Splash activity that prepares game data on external storage and then opens DemoActivity with the
 * data folder path. A background thread checks for a marker file. If the marker is present it
 * waits five seconds and launches; if not, it copies every .zip asset to the folder, unpacks each
 * one there, writes the marker and then launches. Any IOException during preparation deletes the
 * whole folder, shows an error dialog and finishes. The static runner field stops a second thread
 * from starting while one is working, for example when onCreate runs again.
 */
package com.welberex.montezumahd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.welberex.montezumahd.dialogbox.NativeDialogAdapter;
import com.welberex.montezumapartner.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Launcher extends Activity
{
	public static Launcher instance = null;

	protected String filePath = Environment.getExternalStorageDirectory().getPath()+"/Android/data/com.welberex.montezumahd/";
	protected String fileName = "data.arc";
	/**
	 * Set when a preparation thread starts and cleared when it ends; onCreate starts a new thread
	 * only while this is null.
	 */
	private static Thread runner = null;

	@Override
	public void onCreate(Bundle icicle)
	{
		Log.i(getClass().getSimpleName(), "onCreate loader");
		super.onCreate(icicle);
		setContentView(R.layout.splash);

		instance = this;
		if (runner == null)
		{
			// Without mounted storage the data can be neither written nor read, so dismissing the
			// dialog finishes the activity.
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.no_media_header);
				builder.setMessage(R.string.no_media_message);
				builder.setPositiveButton(R.string.no_media_ok, null);
				AlertDialog alert = builder.create();
				alert.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					public void onDismiss(DialogInterface arg0)
					{
						finish();
					}
				});
				alert.show();
			}
			else
			{
				instance.runActivityThread();
			}
		}
	}

	public void runActivityThread()
	{
		runner = new Thread()
		{
			public void run()
			{
				// The marker is written only after every zip has been copied and unpacked, so its
				// presence means an earlier unpack finished.
				File fileCompl = new File(filePath + "copy_completed_2.txt");
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && fileCompl.exists())
				{
					try
					{
						// Exceptions from the sleep or from startActivity are ignored, and the
						// launcher finishes either way.
						Thread.sleep( 5000 );
						instance.startActivity(new Intent(instance, DemoActivity.class).putExtra( DemoActivity.FILE_NAME_KEY, filePath) );
					}
					catch( Throwable t )
					{
					}
					runner = null;
					instance.finish();
				}
				else
				{
					try
					{
						new File(filePath).mkdirs();
						String[] list = getAssets().list("");
						Log.d(getClass().getSimpleName(), "" + list);
						// Only names ending in .zip are copied, and each is unpacked into the same
						// folder with its paths kept.
						for (String s : list)
						{
							Log.d(getClass().getSimpleName(), s);
							if (s.endsWith(".zip"))
								copyFileToSDCard(getAssets(), s, filePath + s);
						}
						new File( filePath + "copy_completed_2.txt" ).createNewFile();
					}
					catch (IOException e)
					{
						Log.e(getClass().getSimpleName(), "error", e);
						// Removes partial output so that the next launch finds no marker and
						// copies again.
						Launcher.delete(filePath);
						NativeDialogAdapter.showDialog( instance, R.string.unpackErrorHeader, R.string.unpackErrorContent );
						instance.finish();
						runner = null;
						return;
					}
					try
					{
						instance.startActivity(new Intent(instance, DemoActivity.class).putExtra( DemoActivity.FILE_NAME_KEY, filePath) );
					}
					catch( Throwable t )
					{
					}
					instance.finish();
					runner = null;
				}
			}
		};
		runner.start();
	}

	protected void onDestroy()
	{
		super.onDestroy();
		Log.i(getClass().getSimpleName(), "onDestroy loader");
	}

	/**
	 * path must end in '/', since entry names are appended to it directly. Entries with an empty
	 * name or size 0, which covers folder entries and empty files, are skipped. Returns false when
	 * a folder or file cannot be created or an old file cannot be deleted; the zip is closed on
	 * every exit.
	 */
	private static boolean unpackFiles(String path, String fileName) throws IOException
	{
		Log.d(Launcher.class.getSimpleName(), "unpack file " + path + " " + fileName);
		ZipFile zipFile = null;

		try
		{
			zipFile = new ZipFile(path + fileName);
			Enumeration<? extends ZipEntry> zipIterator = zipFile.entries();
			while (zipIterator.hasMoreElements())
			{
				ZipEntry entry = zipIterator.nextElement();
				if ("".equals(entry.getName()))
				{
					continue;
				}
				if (entry.getSize() == 0)
				{
					continue;
				}
				Log.d(Launcher.class.getSimpleName(), "entity name is " + entry.getName());
				File file = new File(path + entry.getName());
				file = file.getParentFile();
				// mkdirs also returns false when the folder already exists, so only a folder that
				// is still missing counts as a failure.
				if (!file.mkdirs())
				{
					if (!file.exists())
					{
						return false;
					}
				}
				if( entry.getSize() != 0 )
				{
					InputStream is = zipFile.getInputStream(entry);
					final int BUFFER_SIZE = 4096;
	
					byte[] buff = new byte[BUFFER_SIZE];
					file = new File(path + entry.getName());
					if (file.exists())
					{
						if (!file.delete())
						{
							return false;
						}
					}
					if (!file.createNewFile())
					{
						return false;
					}
					int count = 0;
	
					FileOutputStream fos = new FileOutputStream(file);
	
					try
					{
						// read returns -1 at the end of the entry, which ends the loop.
						while ((count = is.read(buff)) >= 0)
						{
							fos.write(buff, 0, count);
						}
					}
					finally
					{
						fos.close();
					}
					is.close();
				}
			}
		}
		finally
		{
			if (zipFile != null)
			{
				zipFile.close();
				zipFile = null;
			}
		}
		return true;
	}

	/**
	 * Copies the asset to to and unpacks it into the same folder. The zip copy stays on disk. A
	 * failed unpack throws IOException.
	 */
	protected static void copyFileToSDCard(AssetManager manager, String file, String to) throws IOException
	{
		Log.d(Launcher.class.getSimpleName(), "copy file " + file + " " + to);
		InputStream is = null;
		OutputStream os = null;

		try
		{
			is = manager.open(file);
			final int BUFFER_SIZE = 8192;
			byte[] buffer = new byte[BUFFER_SIZE];
			int readedBytes = 0;

			File f = new File(to);
			if (f.exists())
				if (!f.delete())
					throw new IOException();
			if (!f.createNewFile())
				throw new IOException();
			os = new FileOutputStream(f);
			while ((readedBytes = is.read( buffer )) >= 0)
			{
				os.write(buffer, 0, readedBytes);
			}
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{}
				is = null;
			}
			if (os != null)
			{
				try
				{
					os.close();
				}
				catch (IOException e)
				{}
				os = null;
			}
		}
		// Splits at the last '/', e.g. ".../montezumahd/data.zip" gives path ".../montezumahd/"
		// with the slash kept and name "data.zip".
		String path = to.substring(0, to.lastIndexOf("/") + 1);
		String fileName = to.substring(to.lastIndexOf("/") + 1, to.length());
		if (!unpackFiles(path, fileName))
			throw new IOException();
	}

	/**
	 * Deletes a file or folder tree depth-first. A missing path counts as success. The first child
	 * that fails stops the walk and returns false, leaving the rest in place.
	 */
	protected static boolean delete(String filePath)
	{
		boolean isSuccess = false;
		File file = new File(filePath);

		if (!file.exists())
		{
			isSuccess = true;
			return isSuccess;
		}

		if (file.isDirectory())
		{
			// The separator is added so child names join as "folder/name".
			if (!filePath.endsWith(File.separator))
			{
				filePath += File.separator;
			}
			String[] files = file.list();

			for (String subFileName : files)
			{
				boolean succeed = false;
				String fullFileName = filePath + subFileName;

				succeed = delete(fullFileName);

				if (!succeed)
				{
					return isSuccess;
				}
			}
			isSuccess = file.delete();
		}
		else
		{
			isSuccess = file.delete();
		}
		return isSuccess;
	}
}
