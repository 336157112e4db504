/*
 * Runs a two-step picker. onClick launches the camera or the gallery for a result.
 * onActivityResult turns what comes back into a private cache copy through copyToTemp, and
 * finishWith reports that copy's path or a cancel. The camera route also owns a temporary media
 * store entry in photoUri. That entry is created before launch and deleted once the result
 * arrives, whether or not the copy worked.
 */
package com.jw.acts;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;

import com.jw.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user take a photo or pick one from the gallery. The picture is copied to a new temporary
 * JPEG file whose absolute path is returned in the "photo_path" extra with RESULT_OK; callers
 * overwrite and delete that file. Cancel, or any failure, finishes with no data.
 */
public class SelectPicActivity extends ActBase implements View.OnClickListener {
	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;
	/** Where the camera app writes the photo; removed again after the copy. */
	private Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_pic_layout);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			// The camera app gets a media store entry to write into (a file:// uri is refused
			// from Android 7 on); the picture is copied out of it afterwards.
			photoUri = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
			Intent take = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			take.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(take, TAKE_PHOTO);
			break;
		case R.id.btn_pick_photo:
			Intent pick = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// setType clears any data URI set earlier on the intent, so the pick intent ends up
			// matching by MIME type only.
			pick.setType("image/*");
			startActivityForResult(pick, PICK_PHOTO);
			break;
		case R.id.btn_cancel:
			finishWith(null);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Stays null unless a copy succeeds, so every other path, including an unknown request
		// code, ends as a cancel.
		String path = null;
		if (requestCode == TAKE_PHOTO) {
			if (resultCode == RESULT_OK && photoUri != null) {
				path = copyToTemp(photoUri);
			}
			// The delete runs even when the camera was cancelled, because the entry was inserted
			// before the camera was launched.
			if (photoUri != null) {
				getContentResolver().delete(photoUri, null, null);
			}
		} else if (requestCode == PICK_PHOTO) {
			// The gallery returns the chosen picture as the result intent's data uri; without it
			// there is nothing to copy.
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				path = copyToTemp(data.getData());
			}
		}
		finishWith(path);
	}

	/** Copies the picture behind uri to a new temp .jpg file; returns its path, or null. */
	private String copyToTemp(Uri uri) {
		InputStream in = null;
		OutputStream out = null;
		File file = null;
		try {
			// The file is created first, so a failure while reading can delete the partial copy.
			// It lives in the app's own cache directory.
			file = File.createTempFile("photo_", ".jpg", getCacheDir());
			in = getContentResolver().openInputStream(uri);
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// The finally block still closes both streams before this path reaches the caller.
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			if (file != null) {
				file.delete();
			}
			return null;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
	}

	private void finishWith(String path) {
		if (path != null) {
			Intent result = new Intent();
			result.putExtra("photo_path", path);
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
