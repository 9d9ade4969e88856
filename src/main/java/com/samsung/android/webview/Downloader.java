/*
 * Builds a request for the system DownloadManager that saves a URL into the public Downloads
 * directory, then queues it. startDownload asks getDownloadFileName for the target name. That name
 * comes from the Content-Disposition header through getFileNameFromContentDisposition and
 * parseContentDisposition, or from the URL and MIME type when the header gives none, and is
 * decoded by checkIsInEncodedWordFormat. A numeric suffix is added when a file of that name
 * already exists. The constructor sets the fields and no method changes them; if the request
 * cannot be built, the error is logged and the download is dropped, and a refused enqueue is shown
 * to the user as a toast.
 */
package com.samsung.android.webview;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class Downloader {

    private static final String TAG = "Downloader";

    /**
     * Group 1 is the filename value after "attachment;", with optional double quotes around it;
     * for example attachment; filename="a b.pdf" gives a b.pdf. Matching ignores case.
     */
    private static final Pattern CONTENT_DISPOSITION_PATTERN_ATTACHMENT =
                            Pattern.compile(
                                            "attachment;\\s*filename\\s*=\\s*\"?([^\"]*)\"?",
                                            Pattern.CASE_INSENSITIVE);
    /**
     * Same capture for an inline disposition; parseContentDisposition tries it only when the
     * attachment pattern finds nothing.
     */
    private static final Pattern CONTENT_DISPOSITION_PATTERN_INLINE =
                            Pattern.compile(
                                            "inline;\\s*filename\\s*=\\s*\"?([^\"]*)\"?",
                                            Pattern.CASE_INSENSITIVE);

    /**
     * Matches an encoded word of the form =?charset?encoding?text?=; groups 1 to 3 are the
     * charset, the encoding and the encoded text, and none of them may contain '?'.
     */
    private static final Pattern CONTENT_DISPOSITION_ENCODED_WORD_PATTERN =
                            Pattern.compile(
                                    "=\\?([^\\?]*)\\?([^\\?]*)\\?([^\\?]*)\\?=");

    private Context mContext;
    private String mUrl, mUserAgent, mContentDisposition, mMimetype;

    public Downloader(Context context, String url, String userAgent, String contentDisposition, String mimetype) {
        super();
        mContext = context;
        mUrl = url;
        mUserAgent = userAgent;
        mContentDisposition = contentDisposition;
        mMimetype = mimetype;
    }

    /**
     * The name is chosen while the request is built, so the existence check in getDownloadFileName
     * reflects the directory at the moment this method is called.
     */
    public void startDownload() {
        Uri uri = Uri.parse(mUrl);
        DownloadManager.Request request;
        try {
            // DownloadManager.Request throws IllegalArgumentException for URIs it cannot download,
            // such as a scheme other than http or https.
            request = new DownloadManager.Request(uri);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception trying to create DownloadManager request :", e);
            return;
        }

        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        try {
            // IllegalStateException here means the external Downloads directory could not be used
            // or created, so nothing is queued.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                    getDownloadFileName());
        } catch (IllegalStateException ex) {
            Log.e(TAG, "Exception trying to create Download dir :", ex);
            return;
        }

        request.setMimeType(mMimetype);
        request.setDescription(uri.getHost());

        // Sends the WebView's cookies for this URL, so the download runs in the same session as
        // the page.
        String cookies = CookieManager.getInstance().getCookie(mUrl);
        request.addRequestHeader("cookie", cookies);
        request.addRequestHeader("User-Agent", mUserAgent);

        DownloadManager dm = (DownloadManager) mContext.getSystemService(
                Context.DOWNLOAD_SERVICE);
        try {
            dm.enqueue(request);
            Toast.makeText(mContext, R.string.webviewlibrary_starting_download, Toast.LENGTH_SHORT)
                .show();
        }
        catch (IllegalArgumentException e)
        {
            Toast.makeText(mContext, R.string.webviewlibrary_download_manager_disabled, Toast.LENGTH_SHORT)
                .show();
        }
    }

    /**
     * Example trace: header attachment; filename="report.pdf" gives report.pdf, which passes
     * unchanged through decoding and guessFileName; if Downloads already holds report.pdf and
     * report-1.pdf, the result is report-2.pdf.
     */
    public String getDownloadFileName() {
        String filename;
        String fullFilename;

        String filenameFromUrl = null;
        fullFilename = getFileNameFromContentDisposition(mContentDisposition);

        if (fullFilename != null) {
            filenameFromUrl = checkIsInEncodedWordFormat(fullFilename);
            // The leading "/" makes guessFileName take the decoded name as the last path segment;
            // guessFileName may also add an extension based on mMimetype.
            filenameFromUrl = URLUtil.guessFileName("/" + filenameFromUrl, null, mMimetype);
        } else {
            filenameFromUrl = URLUtil.guessFileName(mUrl, mContentDisposition, mMimetype);
        }

        // decode the filename if it is in encoded-word format
        if( mContentDisposition != null ){
            // Decoding again covers the branch where the name came from guessFileName and not from
            // the header.
            filenameFromUrl = checkIsInEncodedWordFormat(filenameFromUrl);
            // lastIndexOf gives -1 when there is no slash, so the sum is 0 and the name is kept;
            // "a/b.txt" gives 2 and becomes "b.txt".
            int slashIndex = filenameFromUrl.lastIndexOf('/') + 1;
            if (slashIndex > 0) {
                filenameFromUrl = filenameFromUrl.substring(slashIndex);
            }
            // "." and ".." would name the directory itself or its parent, so the name falls back
            // to one guessed from the URL alone.
            if (filenameFromUrl.equals(".") || filenameFromUrl.equals("..")) {
                filenameFromUrl = URLUtil.guessFileName(mUrl, null, mMimetype);
            }
        }

        // If the filename already exists in the download directory, append a numeric suffix
        File download_dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        File exists = new File(download_dir, filenameFromUrl);
        if(exists.exists()){

            int pos = filenameFromUrl.lastIndexOf('.');
            String file_name;
            String extension;
            // pos below 1 covers names with no dot (-1) and names with only a leading dot (0);
            // ".profile" is then kept whole as the base, giving ".profile-1".
            if (pos < 1)
            {
                file_name = filenameFromUrl;
                extension = "";
            }
            else
            {
                file_name = filenameFromUrl.substring(0, pos);
                extension = filenameFromUrl.substring(pos);
            }

            // Counts up from 1 and stops at the first name not found on disk.
            int i=1;
            do
            {
                filename = file_name + "-" + i + extension;
                File sourceFile = new File(download_dir, filename);
                if (sourceFile.exists()) {
                    i++;
                    continue;
                } else {
                    break;
                }
            }while(true);

            return filename;

        }else{
            return filenameFromUrl;
        }
    }

    /**
     * Extracts the file name from the Content-Disposition header field
     * @param contentDisposition header value, may be null
     * @return the file name, or null if none was found
     */
    public static String getFileNameFromContentDisposition(String contentDisposition) {
        String fileName = null;
        if( contentDisposition != null )
        {
            fileName = parseContentDisposition(contentDisposition);
            if (fileName != null) {
                // Keeps only the last path segment, so filename="dir/x.txt" gives "x.txt".
                int slashIndex = fileName.lastIndexOf('/') + 1;
                if (slashIndex > 0) {
                    fileName = fileName.substring(slashIndex);
                }
            }
        }
        return fileName;
    }

    public static String checkIsInEncodedWordFormat(String filename)
    {
        /*Returns decoded string if filename is in encoded type else
         *  Returns the same non decoded string as original one
         */

        String decodedFilename = filename;
        String fileNamefromUrl = filename;
        Matcher m;

        try{
            m = CONTENT_DISPOSITION_ENCODED_WORD_PATTERN.matcher(fileNamefromUrl);

            // Only the first encoded word is looked at, and on decoding the whole name is replaced
            // by the decoded text, so any text around the encoded word is dropped.
            if(m.find()) {
                String format =  m.group(1);
                String encoding_type = m.group(2);

                // only UTF-8 charset with Base64 ("B") encoding is decoded, case-insensitively
                if (format.equalsIgnoreCase("UTF-8") && encoding_type.equalsIgnoreCase("B")) {

                    String encoded_string = m.group(3);

                    decodedFilename = new String(Base64.decode(encoded_string.getBytes(), Base64.DEFAULT));
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            // Base64.decode throws IllegalArgumentException on malformed input; the original name
            // is then returned.
            e.printStackTrace();
        }

        return decodedFilename ;

    }

    private static String parseContentDisposition(String contentDisposition) {
        try {
            Matcher m1 = CONTENT_DISPOSITION_PATTERN_ATTACHMENT.matcher(contentDisposition);
            Matcher m2 = CONTENT_DISPOSITION_PATTERN_INLINE.matcher(contentDisposition);
            String result = null;
            // When both patterns could match, the attachment value wins; find looks anywhere in
            // the header, not only at its start.
            if (m1.find()) {
                result = m1.group(1);
            } else if(m2.find()) {
                result = m2.group(1);
            }

            if (result != null) {
                String[] splitFilename = result.split(";");
                //If the filename in the header contains multiple data(eg. filename=Text;size=3),
                //only the part before the first ';' is used
                if(splitFilename.length > 0){
                    result = splitFilename[0];
                }
                return result;
            }
        } catch (IllegalStateException e) {
            // This function is defined as returning null when it can't parse the header
        }
        // Reached when neither pattern matches.
        return null;
    }
}
