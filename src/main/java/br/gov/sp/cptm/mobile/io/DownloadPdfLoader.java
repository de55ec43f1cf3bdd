/*
 * Downloads a PDF with HTTP GET on a background thread into the app cache directory, naming the
 * file after the title with .pdf appended. Callers build the argument bundle with args and pass it
 * to the constructor, and the download begins whenever the loader starts. The result is the saved
 * File on success or the Throwable that stopped it, so callers must check its type.
 */
package br.gov.sp.cptm.mobile.io;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadPdfLoader extends AsyncTaskLoader<Object> {
	
	private Bundle args;
	
	private static final String PDF_URL_ARG = "pdf_url_arg";
	private static final String PDF_TITLE_ARG = "pdf_title_arg";
	
	/**
	 * Packs url and title under the keys that loadInBackground reads back.
	 */
	public static Bundle args(String url, String title) {
		Bundle args = new Bundle();
		args.putString(PDF_URL_ARG, url);
		args.putString(PDF_TITLE_ARG, title);
		
		return args;
	}

	public DownloadPdfLoader(Context context, Bundle args) {
		super(context);
		this.args = args;
	}
	
	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// Nothing is kept between loads, so every start downloads the file again.
		forceLoad();
	}

	// Returns the downloaded File, or the Throwable on failure
	@Override
	public Object loadInBackground() {
		HttpURLConnection connection = null;
		InputStream input = null;
		OutputStream output = null;
		File cacheFile = null;
		try {
			URL url = new URL(args.getString(PDF_URL_ARG));
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			// The 20000 ms limit covers connecting only. No read timeout is set here.
			connection.setConnectTimeout(20000);
			connection.connect();
			
			input = connection.getInputStream();
			if (input == null) {
				throw new IOException();
			}
			
			// An existing file with this name is overwritten: createNewFile then returns false and
			// the stream truncates the file.
			cacheFile = new File(getContext().getCacheDir(), 
					args.getString(PDF_TITLE_ARG)+".pdf");
			cacheFile.createNewFile();
			
			byte[] buffer = new byte[1024];
			int count = 0;
			output = new BufferedOutputStream(
					new FileOutputStream(cacheFile));
			
			while((count = input.read(buffer)) > 0) {
				output.write(buffer, 0, count);
			}
			
			output.flush();
			output.close();
			input.close();
			connection.disconnect();
			
			return cacheFile;
		} catch (Throwable ex) {
			// A failed download releases what it opened and leaves no partial file behind.
			try {
				if (output != null) output.close();
				if (input != null) input.close();
			} catch (IOException e) {
				// The download has failed already; ex is the error to report.
			}
			if (connection != null) connection.disconnect();
			if (cacheFile != null) cacheFile.delete();
			return ex;
		}
	}

}
