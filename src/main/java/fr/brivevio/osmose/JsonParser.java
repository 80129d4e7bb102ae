package fr.brivevio.osmose;

import android.content.Context;

import fr.brivevio.osmose.network.Stream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	/**
	 * Parse une chaine contenant du JSON.
	 *
	 * @param jsonString La chaine JSON
	 *
	 * @return L'objet JSON
	 */
	public static JSONObject parse(String jsonString) {
		JSONObject json;
		// A null string throws NullPointerException, which is not caught here.
		try {
			// Trimming first lets whitespace-only input and a padded "[]" fall into the empty case
			// below.
			jsonString = jsonString.trim();
			// Empty text and an empty array become an empty object. Any other array is malformed
			// for JSONObject and also ends as an empty object.
			if (jsonString.isEmpty() || jsonString.equals("[]")) {
				jsonString = "{}";
			}
			json = new JSONObject(jsonString);
		} catch (JSONException exc) {
			Log.msg("JsonParser - ", "La chaine JSON est mal formée:", jsonString);
			exc.printStackTrace();
			json = new JSONObject();
		}

		return json;
	}

	/**
	 * Lit un fichier contenant du JSON.
	 * Si le fichier n'a pas pu être ouvert, un objet JSON vide est renvoyé.
	 *
	 * @param context Le contexte applicatif
	 * @param path Le chemin du fichier JSON
	 *
	 * @return L'objet JSON
	 */
	public static JSONObject parse(Context context, String path) {
		File handle = Utils.getFileHandle(context, path);
		JSONObject json;
		// FileNotFoundException is an IOException, so a missing file gives an empty object.
		try {
			// Lire le fichier.
			InputStream in = new FileInputStream(handle);
			json = parse(in);
		} catch (IOException exc) {
			Log.msg("JsonParser", "Le fichier JSON '" + path + "' n'existe pas");
			exc.printStackTrace();
			json = new JSONObject();
		}

		return json;
	}

	/**
	 * Extrait la chaine JSON d'un flux JSON brut.
	 *
	 * @param in Le flux
	 *
	 * @return L'objet JSON
	 */
	public static JSONObject parse(InputStream in) {
		String str = Stream.read(in);
		return parse(str);
	}
}
