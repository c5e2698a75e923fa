package com.fleettech.neurotecfleet;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.util.Log;

import com.selvelin.dbcontoller.FmdFrmDb;
import com.digitalpersona.uareu.Fmd;
import com.digitalpersona.uareu.UareUException;
import com.digitalpersona.uareu.UareUGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Image, file and finger template helpers.
 */
public class NueroFleetUtil {

	static final String TAG = NueroFleetUtil.class.getSimpleName();

	/**
	 * Returns a grayscale copy of bmp and fills buffer with one luminance byte per pixel, row by
	 * row.
	 */
	public static Bitmap toGrayscale(Bitmap bmp, ByteBuffer buffer) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] pixels = new int[width * height];
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
		buffer.rewind();
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int gray = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
			buffer.put((byte) gray);
			pixels[i] = Color.rgb(gray, gray, gray);
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * One entry per stored left or right template, imported as ANSI 378. Blobs that are missing
	 * or no template are left out.
	 */
	public static List<CandidateFingerScore> getFingerTemplates(List<FmdFrmDb> fmds) {
		List<CandidateFingerScore> list = new ArrayList<CandidateFingerScore>();
		for (FmdFrmDb fmd : fmds) {
			addTemplate(list, fmd.getId() + "", fmd.getLeftFmd());
			addTemplate(list, fmd.getId() + "", fmd.getRightFmd());
		}
		return list;
	}

	/**
	 * Reads the templates in folder, one file per template named by the candidate id (an
	 * extension is ignored).
	 */
	public static List<CandidateFingerScore> getFingerTemplates(File folder) {
		List<CandidateFingerScore> list = new ArrayList<CandidateFingerScore>();
		File[] files = folder.listFiles();
		if (files == null) {
			return list;
		}
		for (File file : files) {
			String name = file.getName();
			int dot = name.lastIndexOf('.');
			addTemplate(list, dot < 0 ? name : name.substring(0, dot), fileToByteArray(file.getAbsolutePath()));
		}
		return list;
	}

	private static void addTemplate(List<CandidateFingerScore> list, String id, byte[] template) {
		if (template == null) {
			return;
		}
		try {
			list.add(new CandidateFingerScore(id, UareUGlobal.GetImporter().ImportFmd(template,
					Fmd.Format.ANSI_378_2004, Fmd.Format.ANSI_378_2004)));
		} catch (UareUException e) {
			Log.e(TAG, "Template of candidate " + id + " not imported: " + e.getMessage());
		}
	}

	/**
	 * The templates of the list, index for index.
	 */
	public static Fmd[] candidateTemplate(List<CandidateFingerScore> fingerScores) {
		Fmd[] fmds = new Fmd[fingerScores.size()];
		for (int i = 0; i < fmds.length; i++) {
			fmds[i] = fingerScores.get(i).getFmd();
		}
		return fmds;
	}

	/**
	 * Writes bmp as JPEG to folder + name + ".jpg", making the folder if it is missing.
	 */
	public static void bitmapToFile(String name, String folder, Bitmap bmp) {
		new File(folder).mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(folder + name + ".jpg");
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * The file's bytes, or null when it is missing or cannot be read.
	 */
	public static byte[] fileToByteArray(String path) {
		try {
			return Files.readAllBytes(new File(path).toPath());
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The image file's bytes in Base64, or null when it is missing.
	 */
	public static String fileToBitmapBase64String(String path) {
		byte[] bytes = fileToByteArray(path);
		return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
