/*
 * Static helpers for an Android app: normalising strings and numbers with defaults, building image
 * paths, compressing and copying images into an Images folder on external storage, Base64
 * encoding, dialogs and intents, and reading values out of XML server responses. Several helpers
 * chain: nonEmptyOrDefault backs sanitizeString and toStringOrEmpty, parseIntOrDefault wraps
 * parseInt and backs toIntOrDefault, and createTimestampedName, getFileExtension and copyFile
 * drive copyImageFromUri. The single-value XML readers scan pull-parser events for one tag, while
 * parseTransactions builds a DOM through XmlHelper. The variant lookups at the end map the names
 * excel and plus to fixed values.
 */
package com.melnovex.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import id.zelory.compressor.Compressor;
import com.squareup.picasso.Picasso;
import com.melnovex.FragmentHost;
import com.melnovex.model.BalanceInfo;
import com.melnovex.model.TransactionRecord;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds no state: every member is static, and each timestamped name comes from a fresh clock read.
 */
public class CommonUtils {

	/**
	 * Builds length characters, each drawn independently and uniformly from the 62 digits and
	 * ASCII letters; a length of 0 or less skips the loop and returns an empty string.
	 */
	public static String generateRandomString(int length) {
		String alphabetString = "";
		String finalString = "";
		String allCharacters = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		Random rand = new Random();

		for (int loop = 0; loop <length; loop++) {
			int index = rand.nextInt(allCharacters.length());
			alphabetString = allCharacters.substring(index, index + 1);
			finalString += alphabetString;
		}

		return finalString;
	}

	/**
	 * Returns the input unchanged unless it is null, blank or the word null in any letter case,
	 * which all become an empty string.
	 */
	public static String sanitizeString(String inString)
	{
		String sanitized = "";
		sanitized = nonEmptyOrDefault(inString, "");
		return sanitized;
	}

	/**
	 * Throws NumberFormatException for null, empty or non-numeric text; parseIntOrDefault catches
	 * it for callers that want a fallback.
	 */
	public static int parseInt(String val){
		int outVal = 0;
		outVal = Integer.parseInt(val);
		return outVal;
	}

	/**
	 * Divides the byte count by 1048576 (1024 squared), so a 3145728-byte file gives 3.0; a
	 * missing file reports 0 bytes and so 0.0.
	 */
	public static double getFileSizeMb(File file)
	{
		return file.length() / 1048576.0;
	}

	/**
	 * Used on byte counts: 512000 bytes gives 500.0, the limit compressImage tests against.
	 */
	public static double toKilobytes(double value){
		return value / 1024;
	}

	/**
	 * Null, and any value whose string form is blank or spells null, comes back as an empty
	 * string.
	 */
	public static String toStringOrEmpty(Object value){
		if (value == null){
			return "";
		}
		else {
			return nonEmptyOrDefault(value.toString(), "");
		}
	}

	/**
	 * Checks in order for null, for trimmed text equal to null ignoring case, and for blank text;
	 * each yields the default. Otherwise the original string is returned untrimmed, so "  7 "
	 * stays "  7 ".
	 */
	public static String nonEmptyOrDefault(String inString, String defaultIfEmpty) {
		String nonEmpty = "";
		if (inString == null) {
			nonEmpty = defaultIfEmpty;
		} else if (inString.trim().toLowerCase().equals("null")) {
			nonEmpty = defaultIfEmpty;
		} else if (inString.trim().length() == 0) {
			nonEmpty = defaultIfEmpty;
		} else {
			nonEmpty = inString;
		}
		return nonEmpty;
	}

	/**
	 * Unboxes the value and substitutes the default only for null; NaN passes through as NaN.
	 */
	public static double valueOrDefault(Double doubleValue, double defaultNumber)
	{
		double nonEmpty=0;
		if(doubleValue == null)
		{
			nonEmpty = defaultNumber;
		}
		else
		{
			nonEmpty = doubleValue;
		}
		return nonEmpty;
	}

	/**
	 * Opens the store listing for this package through the market scheme; when no activity handles
	 * that scheme, the ActivityNotFoundException sends it to the web listing instead. A failure of
	 * the fallback is not caught here.
	 */
	public static void openPlayStore(Context context) {
		final String appId = context.getPackageName();
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
		} catch (android.content.ActivityNotFoundException anfe) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
		}
	}

	/**
	 * Reads the font file from assets on each call, with nothing cached between calls.
	 */
	public static void applyTahomaFont(Context context, TextView textView) {
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Tahoma.ttf");
		textView.setTypeface(typeface);
	}

	/**
	 * Returns an empty string when the source file does not exist. Otherwise it writes a PNG copy
	 * scaled to fit within 640 by 480 into the public Pictures folder, and if that copy is over
	 * 500 KB it compresses the copy again to fit within 480 by 320. Example: a first pass of
	 * 614400 bytes is 600 KB, so the second pass runs. IOException from the compressor reaches the
	 * caller.
	 */
	public static String compressImage(Context context, String pathString) throws IOException
	{
		String compressBitmapImagePath = "";
		File inputPath = new File(pathString);

		if(inputPath.exists()) {

			File compressedFile =  new Compressor(context).setMaxWidth(640).setMaxHeight(480)
					.setQuality(65).setCompressFormat(Bitmap.CompressFormat.PNG).setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()).compressToFile(inputPath);

			double fileSize = CommonUtils.toKilobytes(compressedFile.length());
			if(fileSize > 500)
			{
				compressedFile = new Compressor(context).setMaxWidth(480).setMaxHeight(320).setQuality(65).setCompressFormat(Bitmap.CompressFormat.PNG).setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()).compressToFile(compressedFile);
			}
			compressBitmapImagePath = compressedFile.getAbsolutePath();
		}
		return compressBitmapImagePath;
	}

	// Copies the image behind a content URI into the app's image folder and returns the new path
	public static String copyImageFromUri(Context context, Uri uri, String prefix) {
		// Asks the content resolver for the _data column, which holds a file-system path where the
		// provider exposes one; a null cursor, an empty result or a null path all give an empty
		// string.
		String[] projection = {"_data"};
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return "";
		}
		String filePath = null;
		try {
			if (cursor.moveToFirst()) {
				filePath = cursor.getString(cursor.getColumnIndex(projection[0]));
			}
		} finally {
			// Closed in finally so the cursor is released even when reading the column throws.
			cursor.close();
		}
		if (filePath == null) {
			return "";
		}

		// Splits the path at its last separator into folder and file name and rebuilds the File
		// from them; the path must contain a separator for the folder substring to succeed.
		String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
		String directory = filePath.substring(0, filePath.lastIndexOf(File.separator));
		File sourceFile = new File(directory, fileName);

		File sdCard = Environment.getExternalStorageDirectory();
		// Copies only when external storage is writable; otherwise the result is empty. The
		// destination name is the prefix, a hyphen and a yyyyMMddHHmmss stamp plus the source
		// extension, so prefix ic with a jpg source gives ic-yyyyMMddHHmmss.jpg.
		if (sdCard.canWrite()) {
			File imageDir = new File(sdCard.getAbsolutePath() + "/BRIGHTWAVE/Images");
			if (!imageDir.exists()) {
				imageDir.mkdirs();
			}
			String name = createTimestampedName(prefix);
			String extension = getFileExtension(sourceFile);
			File destinationFile = new File(imageDir, name + "." + extension);
			String destinationPath = destinationFile.getAbsolutePath();
			try {
				// copyFile returns false when the destination already exists, as with two copies
				// under the same prefix in one second, and that also yields an empty string.
				if (!copyFile(sourceFile, destinationFile)) {
					return "";
				}
			} catch (IOException e) {
				e.printStackTrace();
				return "";
			}
			return destinationPath;
		}
		return "";
	}

	/**
	 * Takes the text after the last dot; with no dot lastIndexOf gives -1 and the whole name comes
	 * back, so photo yields photo, while a trailing dot yields an empty string.
	 */
	public static String getFileExtension(File file){
		String fileExtension = "";
		String fileName = file.getName();
		try {
			fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1);
		}
		catch (Exception e){

		}

		return  fileExtension;
	}

	/**
	 * Copies only when the destination does not exist yet: it creates the file and moves the whole
	 * source across through file channels. An existing destination is left untouched and false is
	 * returned. Both channels are closed in finally; failures to open or transfer reach the caller
	 * as IOException.
	 */
	public static boolean copyFile(File sourceFile, File destinationPathString) throws IOException {
		boolean isCopied = false;
		java.nio.channels.FileChannel src = null;
		java.nio.channels.FileChannel dst = null;

		if (!destinationPathString.exists()) {
			destinationPathString.createNewFile();
			try {
				src = new FileInputStream(sourceFile).getChannel();
				dst = new FileOutputStream(destinationPathString).getChannel();
				dst.transferFrom(src, 0, src.size());
				isCopied = true;
			} finally {
				if (src != null) {
					src.close();
				}
				if (dst != null) {
					dst.close();
				}
			}
		}

		return isCopied;
	}

	/**
	 * Reads the file into one buffer sized from its length and encodes it as Base64 without line
	 * wraps. A missing file reports length 0, but opening it throws, so it returns an empty string
	 * like any other read failure.
	 */
	public static String encodeFileBase64(String path)
	{
		byte [] array = new byte[0];
		File imageFile = new File(path);

		try {
			array = new byte[(int)imageFile.length()];
			InputStream inputStream = new FileInputStream(imageFile);
			inputStream.read(array);
			inputStream.close();
		} catch (Exception e) {
			return  "";
		}

		String base64_encoded = Base64.encodeToString(array, Base64.NO_WRAP);
		String finalString=base64_encoded.replaceAll("(?:\\r\\n|\\n\\r|\\n|\\r)", "");
		return finalString;
	}

	/**
	 * Loads the file through Picasso, scaled to fill the view and cropped around the centre; a
	 * missing path shows a short toast and leaves the view as it was.
	 */
	public static void loadImageInto(Context context, String path, ImageView imageView){
		File imageFile = new File(path);
		if (imageFile.exists()) {
			Picasso.with(context).load(imageFile).fit().centerCrop().into(imageView);
		}
		else {
			Toast.makeText(context, "No File exists", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Empty text gives empty output; otherwise the text is parsed as a double and printed with at
	 * most two fraction digits and no forced leading zero, so 0.5 gives .5 and 3.14159 gives 3.14.
	 * Non-numeric text throws NumberFormatException.
	 */
	public static String formatDecimal(String value){
		String decimal = "";
		if (value.length() != 0){
			double val = Double.parseDouble(value);
			DecimalFormat decimalFormat = new DecimalFormat(".##");
			decimal = decimalFormat.format(val);
		}

		return decimal;
	}

	/**
	 * Shows a dialog titled Alert whose OK button calls goBack on the given host; closing it
	 * another way, such as with the back key, does not call goBack.
	 */
	public static void showAlertWithCallback(Context context, String message, final FragmentHost fragmentHost) {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
		builder1.setTitle("Alert");
		builder1.setMessage(message);
		builder1.setPositiveButton(
				"OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						fragmentHost.goBack();
					}
				});

		AlertDialog alert11 = builder1.create();
		alert11.show();
	}

	/**
	 * The title is optional; OK sits in the negative slot with no listener, so pressing it only
	 * closes the dialog.
	 */
	public static void showAlert(Context context, String title, String message) {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
		if (title != null)
			builder1.setTitle(title);
		builder1.setMessage(message);
		builder1.setNegativeButton("OK", null);
		AlertDialog alert11 = builder1.create();
		alert11.show();
	}

	/**
	 * Maps the four full names to three-letter codes ignoring case; null, empty and unknown names
	 * are returned as given. toFullLanguageName reverses each mapped value, normalising case on
	 * the way, e.g. chinese to CHI to Chinese.
	 */
	public static String toShortLanguageCode(String langFullCode)
	{
		String shortLanguageCode = "";
		String language = langFullCode;

		if (language == null || language.length() == 0){
			shortLanguageCode = language;
		}
		else if (language.equalsIgnoreCase("Malay")){
			shortLanguageCode = "MAL";
		}
		else if (language.equalsIgnoreCase("Chinese")){
			shortLanguageCode = "CHI";
		}
		else if (language.equalsIgnoreCase("Indian")){
			shortLanguageCode = "IND";
		}
		else if (language.equalsIgnoreCase("Others")){
			shortLanguageCode = "OTH";
		}
		else {
			shortLanguageCode = language;
		}

		return shortLanguageCode;
	}

	/**
	 * Maps the codes back ignoring case; any other value, including null and empty, passes through
	 * unchanged.
	 */
	public static String toFullLanguageName(String shortCode){
		String fullLanguageName = "";

		String language = shortCode;

		if (language == null || language.length() == 0){
			fullLanguageName = language;
		}
		else if (language.equalsIgnoreCase("MAL")){
			fullLanguageName = "Malay";
		}
		else if (language.equalsIgnoreCase("CHI")){
			fullLanguageName = "Chinese";
		}
		else if (language.equalsIgnoreCase("IND")){
			fullLanguageName = "Indian";
		}
		else if (language.equalsIgnoreCase("OTH")){
			fullLanguageName = "Others";
		}
		else {
			fullLanguageName = language;
		}

		return fullLanguageName;
	}

	/**
	 * Formats one Date twice so that date and time come from the same instant: local time with
	 * milliseconds and no zone, shaped like yyyy-MM-ddTHH:mm:ss.SSS.
	 */
	public static String getCurrentTimestamp() {
		Date now = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String date = df.format(now);
		SimpleDateFormat tf = new SimpleDateFormat("HH:mm:ss.SSS");
		String time = tf.format(now);
		String timeStamp =  date + "T" + time;
		return timeStamp;
	}

	/**
	 * Makes sure the Images folder under external storage exists, then creates an empty jpg named
	 * by getFullTimestamp. Creation errors are ignored, so the returned File may not exist on
	 * disk, and two calls within one second share one path.
	 */
	public static File createImageFile() {
		String path = Environment.getExternalStorageDirectory()+"/Brightwave/Images/";

		File mediaStorageDir = new File(path);

		if (!mediaStorageDir.exists()){
			mediaStorageDir.mkdirs();
		}

		path+= getFullTimestamp()+".jpg";
		File imageFile = new File(path);

		try {
			imageFile.createNewFile();
		} catch (java.io.IOException e) {
		}

		return imageFile;
	}

	/**
	 * The prefix must not be null since its length is read; an empty prefix gives just the
	 * yyyyMMddHHmmss stamp, otherwise prefix, hyphen and stamp.
	 */
	public static String createTimestampedName(String prefix)
	{
		String name = "";
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

		if(prefix.length()!=0)
		{
			name = prefix+"-"+sdf.format(date);
		}
		else
		{
			name = sdf.format(date);
		}

		return name;
	}

	/**
	 * Works like createImageFile, but the file name carries the prefix through
	 * createTimestampedName.
	 */
	public static File createNamedImageFile(String prefix) {
		String path = Environment.getExternalStorageDirectory()+"/Brightwave/Images/";

		File mediaStorageDir = new File(path);

		if (!mediaStorageDir.exists()){
			mediaStorageDir.mkdirs();
		}

		String fileName = createTimestampedName(prefix)+".jpg";
		path+= fileName;
		File imageFile = new File(path);

		try {
			imageFile.createNewFile();
		} catch (java.io.IOException e) {
		}

		return imageFile;
	}

	/**
	 * Fourteen digits of local time at second resolution, year first.
	 */
	public static String getFullTimestamp() {
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateTime = dateFormat.format(date);
		return dateTime;
	}

	/**
	 * Twelve digits, day first with a two-digit year.
	 */
	public static String getShortTimestamp() {
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyHHmmss");
		String dateTime = dateFormat.format(date);
		return dateTime;
	}

	/**
	 * Zero, negative and NaN amounts all print as 0.00; positive amounts get exactly two decimals,
	 * e.g. 5 gives 5.00 and 1234.567 gives 1234.57.
	 */
	public static String formatAmount(double amount) {
		String amountFormatted = "0.00";

		if (amount > 0) {
			DecimalFormat decimalFormat = new DecimalFormat("0.00");

			amountFormatted = decimalFormat.format(amount);
		}
		return amountFormatted;
	}

	/**
	 * Rewrites the file in place as JPEG at quality 75 after downscaling, and calls itself again
	 * while the result is still 2 MB or more. The first decode reads only the bounds. The scale
	 * then doubles while both halved dimensions stay at least 65 pixels, so 4000 by 3000 ends at
	 * scale 32 and decodes to about 125 by 94. Any exception returns the path as it stands.
	 */
	public static String compressBitmapFile(File file) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inSampleSize = 9;
			FileInputStream fis = new FileInputStream(file);
			BitmapFactory.decodeStream(fis, null, options);
			fis.close();

			int scale = 1;
			while ((options.outWidth / scale / 2 >= 65) && (options.outHeight / scale / 2 >= 65)) {
				scale *= 2;
			}

			BitmapFactory.Options options2 = new BitmapFactory.Options();
			options2.inSampleSize = scale;
			fis = new FileInputStream(file);
			Bitmap b = BitmapFactory.decodeStream(fis, null, options2);
			fis.close();

			file.createNewFile();
			FileOutputStream fOut = new FileOutputStream(file);

			b.compress(Bitmap.CompressFormat.JPEG, 75, fOut);
			fOut.close();

			double fileSize = CommonUtils.getFileSizeMb(file);


			if (fileSize >=2.0) {
				compressBitmapFile(file);
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			return file.getAbsolutePath();
		}
	}

	/**
	 * Returns the manifest versionName, or an empty string when the package lookup throws.
	 */
	public static String getAppVersionName(Context context) {
		PackageManager manager = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return "";
		} catch (Exception e) {
			return "";
		}

		String version = info.versionName;
		return version;
	}

	/**
	 * Returns versionCode, or 0 when the package lookup throws.
	 */
	public static int getAppVersionCode(Context context) {
		PackageManager manager = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return 0;
		}

		int versionCode = info.versionCode;
		return versionCode;
	}

	/**
	 * Converts through toString, so the Integer 7 and the text 7 both give 7, while a Double 7.0
	 * becomes the text 7.0 and falls back to the default.
	 */
	public static int toIntOrDefault(Object value, int defaultValue)
	{
		int res = defaultValue;
		if (value != null){
			res = parseIntOrDefault(value.toString(),defaultValue);
		}
		return  res;
	}

	/**
	 * Null, empty and unparseable text all yield the default; surrounding spaces count as
	 * unparseable, so " 7" gives the default.
	 */
	public static int parseIntOrDefault(String value, int defaultValue)
	{
		int number=defaultValue;
		if(value != null)
		{
			if(value.equals(""))
			{
				number = defaultValue;
			}
			else{
				try {
					number = parseInt(value);
				} catch (NumberFormatException e) {
					number = defaultValue;
				}
			}
		}
		else
		{
			number = defaultValue;
		}

		return number;
	}

	/**
	 * True only when the whole string is 10 or 11 digits: find locates the first digit run, and
	 * comparing that match with the input rejects anything extra, so 0123456789 passes and
	 * +60123456789 fails. A null input throws.
	 */
	public static boolean isPhoneNumber(String phoneNumber) {
		String val = "\\d{10,11}";
		Pattern pattern = Pattern.compile(val);
		Matcher matcher = pattern.matcher(phoneNumber);

		return matcher.find() && matcher.group().equals(phoneNumber);
	}

	/**
	 * Starts a view intent in a new task so that a context that is not an activity can launch it;
	 * any failure, including having no handler for the URL, is ignored.
	 */
	public static void openUrl(Context context, String url) {
		try {
			Intent openBrowser = new Intent(Intent.ACTION_VIEW);
			openBrowser.setData(Uri.parse(url));
			openBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(openBrowser);
		} catch (Exception exc) {
		}
	}

	/**
	 * Returns the first position whose item text matches ignoring case, or 0 when the value is
	 * null, empty or not found, so a miss selects the first entry.
	 */
	public static int getSpinnerIndex(Spinner spinnerStates, String value) {
		int index = 0;

		if(value!=null && value.length()!=0) {
			for (int i = 0; i < spinnerStates.getCount(); i++) {
				if (spinnerStates.getItemAtPosition(i).toString().equalsIgnoreCase(value)) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Walks pull-parser events until the first resultDescription start tag, takes its text and
	 * stops; no match or any parse error gives an empty string. nextText needs the element to hold
	 * only text and throws otherwise, which also ends in an empty result.
	 */
	public static String parseResultDescription(String xml) {
		// init XmlPullParserFactory
		String result = "";
		try {
			XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory
					.newInstance();
			XmlPullParser myparser = xmlFactoryObject.newPullParser();

			InputStream stream = new ByteArrayInputStream(xml.getBytes());
			myparser.setInput(stream, null);

			int event = myparser.getEventType();
			boolean isDone = false;
			while (event != XmlPullParser.END_DOCUMENT && !isDone) {
				// getName is null for text and document events, so it is read only in the
				// START_TAG branch.
				String name = myparser.getName();
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					if (name.equals("resultDescription")) {
						result = myparser.nextText().toString();
						isDone = true;
					}

					break;

				case XmlPullParser.END_TAG:
					break;

				}

				event = myparser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Builds the DOM through XmlHelper and turns each element child of the first transactions
	 * element into one record. The XML must parse and contain a transactions element, otherwise
	 * doc or rootNode is null at this point. A sub-element that is missing gives empty text for
	 * that field.
	 */
	public static ArrayList<TransactionRecord> parseTransactions(String xml) {

		ArrayList<TransactionRecord> records = new ArrayList<TransactionRecord>();
		XmlHelper xmlHelper = new XmlHelper();
		Document doc = xmlHelper.parseXml(xml);

		Element element = null;

		NodeList transactionList = doc.getElementsByTagName("transactions");
		Node rootNode = transactionList.item(0);
		NodeList nodeList = rootNode.getChildNodes();

		for (int i = 0; i < nodeList.getLength(); i++) {
			// only the <transaction> elements: whitespace between them is text
			if (nodeList.item(i).getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}

			element = (Element) nodeList.item(i);

			TransactionRecord record = new TransactionRecord();

			// getChildText searches all descendants, so a tag nested deeper inside the transaction
			// also matches, and the first occurrence wins.
			record.setReference(xmlHelper.getChildText(element, "reference"));
			record.setMsisdn(xmlHelper.getChildText(element, "msisdn"));
			record.setResultDescription(xmlHelper.getChildText(element, "inResultDescription"));
			record.setTransTypeCode(xmlHelper.getChildText(element, "transTypeCode"));
			record.setProductDescription(xmlHelper.getChildText(element, "productDescription"));
			record.setSystemTimestamp(xmlHelper.getChildText(element, "systemTimestamp"));
			record.setValue(xmlHelper.getChildText(element, "value"));
			record.setRefundStatus(xmlHelper.getChildText(element, "isRefunded"));

			records.add(record);
		}

		return records;

	}

	/**
	 * Collects id, type, balance, typeId and currencyCode from start tags, and at the first
	 * closing wallet tag builds one BalanceInfo and stops, so only the first wallet is returned. A
	 * closing wallets tag before any wallet closes, no wallet at all, or a parse error gives null.
	 * A field the wallet lacks stays an empty string.
	 */
	public static BalanceInfo parseWallet(String xml) {
		ArrayList<BalanceInfo> walletList = new ArrayList<BalanceInfo>();
		// init XmlPullParserFactory
		String id = "", type = "", balance = "", typeId="", currencyCode="";
		BalanceInfo balanceInfo = null;
		XmlPullParserFactory xmlFactoryObject;
		try {
			xmlFactoryObject = XmlPullParserFactory.newInstance();
			XmlPullParser myparser = xmlFactoryObject.newPullParser();

			InputStream stream = new ByteArrayInputStream(xml.getBytes());
			myparser.setInput(stream, null);

			int event = myparser.getEventType();
			boolean isDone = false;
			while (event != XmlPullParser.END_DOCUMENT && !isDone) {
				String name = myparser.getName();
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					if (name.equals("wallet")) {
					}
					if (name.equals("id")) {
						id = myparser.nextText().toString();
					}
					if (name.equals("type")) {
						type = myparser.nextText().toString();
					}
					if (name.equals("balance")) {
						balance = myparser.nextText().toString();
					}
					if (name.equals("typeId")) {
						typeId = myparser.nextText().toString();
					}
					if (name.equals("currencyCode")) {
						currencyCode = myparser.nextText().toString();
					}

					break;

				case XmlPullParser.END_TAG:
					if (name.equals("wallets")) {
						isDone = true;
					}
					else if(name.equals("wallet")) {
						// The constructor takes typeId before balance, an order that differs from
						// the order of the fields collected above.
						balanceInfo = new BalanceInfo(id, type, typeId, balance, currencyCode);
						isDone = true;
					}

					break;

				}

				event = myparser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return balanceInfo;
	}

	/**
	 * Does not stop at the first match: it scans the whole document, so the last sessionToken
	 * element wins.
	 */
	public static String parseSessionToken(String xml) {
		// init XmlPullParserFactory
		String result = "";
		try {
			XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory
					.newInstance();
			XmlPullParser myparser = xmlFactoryObject.newPullParser();

			InputStream stream = new ByteArrayInputStream(xml.getBytes());
			myparser.setInput(stream, null);

			int event = myparser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = myparser.getName();
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					if (name.equals("sessionToken")) {
						result = myparser.nextText().toString();
					}

					break;

				case XmlPullParser.END_TAG:
					break;

				}

				event = myparser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

    /**
     * Returns the text of the first transactionId element, or an empty string when there is none
     * or parsing fails.
     */
    public static String parseTransactionId(String xml) {
        // init XmlPullParserFactory
        String result = "";
        try {
            XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory
                    .newInstance();
            XmlPullParser myparser = xmlFactoryObject.newPullParser();

            InputStream stream = new ByteArrayInputStream(xml.getBytes());
            myparser.setInput(stream, null);

            int event = myparser.getEventType();
            boolean isDone = false;
            while (event != XmlPullParser.END_DOCUMENT && !isDone) {
                String name = myparser.getName();
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        if (name.equals("transactionId")) {
                            result = myparser.nextText().toString();
                            isDone = true;
                        }

                        break;

                    case XmlPullParser.END_TAG:
                        break;

                }

                event = myparser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same scan as parseTransactionId, for the first closingWalletBalance element.
     */
    public static String parseClosingBalance(String xml) {
        // init XmlPullParserFactory
        String result = "";
        try {
            XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory
                    .newInstance();
            XmlPullParser myparser = xmlFactoryObject.newPullParser();

            InputStream stream = new ByteArrayInputStream(xml.getBytes());
            myparser.setInput(stream, null);

            int event = myparser.getEventType();
            boolean isDone = false;
            while (event != XmlPullParser.END_DOCUMENT && !isDone) {
                String name = myparser.getName();
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        if (name.equals("closingWalletBalance")) {
                            result = myparser.nextText().toString();
                            isDone = true;
                        }

                        break;

                    case XmlPullParser.END_TAG:
                        break;

                }

                event = myparser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

	/**
	 * Picks the base URL by variant name ignoring case and passes it through ServerUrl.of; any
	 * other name passes an empty string. A null name throws.
	 */
	public static String getApiBaseUrl(String appName){
		String apiBaseUrl = "";
		if (appName.equalsIgnoreCase("excel"))
		{
			apiBaseUrl = "https://203.0.113.10/TEDMS/api/";
		}
		else if (appName.equalsIgnoreCase("plus"))
		{
			apiBaseUrl = "https://203.0.113.10/TEDMS/toneplus/";
		}

		return ServerUrl.of(apiBaseUrl);
	}

	/**
	 * This and the lookups below share one shape: excel and plus, ignoring case, pick fixed
	 * values, any other name returns an empty string, and null throws.
	 */
	public static String getPrefixCode(String appName){
		String prefixCode = "";
		if (appName.equalsIgnoreCase("excel"))
		{
			prefixCode = "TTE";
		}
		else if (appName.equalsIgnoreCase("plus"))
		{
			prefixCode = "TTP";
		}
		return prefixCode;
	}

	public static String getShortCode(String appName){
		String shortCode = "";
		if (appName.equalsIgnoreCase("excel"))
		{
			shortCode = "TE";
		}
		else if (appName.equalsIgnoreCase("plus"))
		{
			shortCode = "TP";
		}
		return shortCode;
	}

	public static String getMemberIdPrefix(String appName){
		String memberIdPrefix = "";
		if (appName.equalsIgnoreCase("excel"))
		{
			memberIdPrefix = "M91-M-";
		}
		else if (appName.equalsIgnoreCase("plus"))
		{
			memberIdPrefix = "TPA-";
		}
		return memberIdPrefix;
	}

	public static String getTypeFlag(String appName){
		String typeFlag = "";
		if (appName.equalsIgnoreCase("excel"))
		{
			typeFlag = "0";
		}
		else if (appName.equalsIgnoreCase("plus"))
		{
			typeFlag = "1";
		}
		return typeFlag;
	}

	public static String getSupportNumber(String appName){
		String supportNumber = "";
		if (appName.equalsIgnoreCase("excel"))
		{
			supportNumber = "60100000001";
		}
		else if (appName.equalsIgnoreCase("plus"))
		{
			supportNumber = "60100000002";
		}
		return supportNumber;
	}

}
