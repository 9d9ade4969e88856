/*
 * Turns a piece of recognized text into a system action: dialing, messaging, email, opening a
 * browser, copying, sharing or opening a contact screen. goDirectLinkForMainFunc maps a link type
 * (number, email or URL) to one action code and passes it to doLinkAction. The switch in
 * doLinkAction builds the matching intent and starts it from the given context. For most actions,
 * a missing target activity is caught and logged rather than thrown, and the class keeps no
 * mutable state.
 */
package com.sec.android.app.ocr4.widget;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import com.sec.android.app.ocr4.Feature;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.util.OCRUtils;
import com.sec.android.app.ocr4.util.ShareUtils;

public class DirectLinkPopUp {
    static private final String TAG = "DirectLinkPopUp";

    // Link action type
    static public final int LINK_ACTION_TYPE_SEND_MSG             = 1;
    /**
     * Action codes switched on in doLinkAction. Code 7 does nothing, and 99 or any unlisted value
     * only logs an error.
     */
    static public final int LINK_ACTION_TYPE_CALL                 = 0;
    static public final int LINK_ACTION_TYPE_ADD_TO_CONTACT_NUMBER= 2;
    static public final int LINK_ACTION_TYPE_COPY_TEXT            = 3;
    static public final int LINK_ACTION_TYPE_SEND_EMAIL           = 4;
    static public final int LINK_ACTION_TYPE_ADD_TO_CONTACT_EMAIL = 5;
    static public final int LINK_ACTION_TYPE_OPEN_URL             = 6;
    static public final int LINK_ACTION_TYPE_ADD_TO_BOOKMARKS     = 7;
    static public final int LINK_ACTION_TYPE_SHARE_TEXT           = 8;
    static public final int LINK_ACTION_TYPE_UNKNOWN              = 99;

    // Word Type
    public final int WORD_TYPE_NAME        = 0;
    /**
     * These are instance constants, unlike the static action and link codes, so reading them needs
     * a DirectLinkPopUp object.
     */
    public final int WORD_TYPE_FIRSTNAME   = 1;
    public final int WORD_TYPE_LASTNAME    = 2;
    public final int WORD_TYPE_TITLE       = 3;
    public final int WORD_TYPE_DEPARTMENT  = 4;
    public final int WORD_TYPE_COMPANY     = 5;
    public final int WORD_TYPE_ADDRESS     = 6;
    public final int WORD_TYPE_POSTCODE    = 7;
    public final int WORD_TYPE_COUNTRY     = 8;
    public final int WORD_TYPE_CITY        = 9;
    public final int WORD_TYPE_STREET      = 10;
    public final int WORD_TYPE_NUMBER      = 11;
    public final int WORD_TYPE_FAX         = 12;
    public final int WORD_TYPE_MOBILE      = 13;
    public final int WORD_TYPE_URL         = 14;
    public final int WORD_TYPE_EMAIL       = 15;
    public final int WORD_TYPE_NORMAL      = 16;

    // Link Type
    public static final int LINK_TYPE_NUMBER = 0;
    public static final int LINK_TYPE_EMAIL  = 1;
    public static final int LINK_TYPE_URL    = 2;
    /**
     * 99 falls to the default branch of goDirectLinkForMainFunc and only logs.
     */
    public static final int LINK_TYPE_UNKNOWN=99;

    /**
     * Builds and starts the intent for one action code. actionText becomes, depending on the code,
     * the scheme-specific part of a smsto, tel, sip or mailto URI, the URL to open, the clipboard
     * text or the shared text. A null context logs and returns before any intent is built.
     */
    public static void doLinkAction(Context context, int link_action_type, String actionText)
    {
        if(context == null) {
            Log.e(TAG,"doLinkAction : context is null");
            return;
        }
        switch(link_action_type){
        case LINK_ACTION_TYPE_SEND_MSG:
            {
                // Uri.fromParts encodes actionText as the scheme-specific part, so spaces or
                // symbols in recognized text do not break the URI. ACTION_SENDTO opens a compose
                // screen for that recipient.
                Uri smsUri_sms = Uri.fromParts("smsto", actionText, null);
                Intent intent_sms = new Intent(Intent.ACTION_SENDTO, smsUri_sms);
                try
                {
                    context.startActivity(intent_sms);
                }
                catch(ActivityNotFoundException e)
                {
                    Log.e(TAG,"SMS Activity not found");
                }
            }
            break;
        case LINK_ACTION_TYPE_CALL:
            {
                Uri phoneUri;
                if(OCRUtils.isUriNumber(actionText)) // sip:
                    phoneUri = Uri.fromParts("sip", actionText, null);
                else
                    phoneUri = Uri.fromParts("tel", actionText, null);
                // ACTION_DIAL only fills in the dialer; nothing is called until the user confirms.
                Intent  intent_call = new Intent(Intent.ACTION_DIAL, phoneUri);
                try
                {
                    context.startActivity(intent_call);
                }
                catch(ActivityNotFoundException e)
                {
                    Log.e(TAG,"Call Activity not found");
                }
            }
            break;
        case LINK_ACTION_TYPE_SEND_EMAIL:
            {
                Uri emailUri_email = Uri.fromParts("mailto", actionText, null);
                Intent intent_email = new Intent(Intent.ACTION_SENDTO, emailUri_email);
                try
                {
                    context.startActivity(intent_email);
                }
                catch(ActivityNotFoundException e)
                {
                    Log.e(TAG,"Email Activity not found");
                }
            }
            break;
        case LINK_ACTION_TYPE_OPEN_URL:
            Uri uri_url;
            // When the feature flag is on, a case-insensitive match on the keyword literal opens a
            // fixed site instead of treating the word as a host.
            if(Feature.USE_CHECK_SAMSUNG_TEXT && "SAMSUNG".equalsIgnoreCase(actionText))
            {
                uri_url = Uri.parse("http://www.samsung.com");
            }
            else
            {
                if(actionText.contains("http://") || actionText.contains("https://"))
                {
                    uri_url = Uri.parse(actionText);
                }
                else
                {
                    uri_url = Uri.parse("http://" + actionText);
                }
            }
            Intent intent_browser = new Intent(Intent.ACTION_VIEW, uri_url);
            // NEW_TASK lets startActivity succeed when the context is not an activity.
            intent_browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if(context != null)
            {
                try
                {
                    context.startActivity(intent_browser);
                }
                catch(ActivityNotFoundException e)
                {
                   Log.e(TAG,"[OCR] Browser Activity not found1");
                   // The fallback retries the same URI with the browser activity named explicitly.
                   // If that is also missing, the error is logged and nothing opens.
                   intent_browser = new Intent(Intent.ACTION_VIEW, uri_url);
                   intent_browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                   intent_browser.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                   if(context != null)
                   {
                       try
                       {
                           context.startActivity(intent_browser);
                       }
                       catch(ActivityNotFoundException ex)
                       {
                          Log.e(TAG,"[OCR] Browser Activity not found2");
                       }
                   }
                }
            }
            break;
        case LINK_ACTION_TYPE_COPY_TEXT:
            // Copies the text as plain clip data and confirms with a short toast.
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText( "label", actionText);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, R.string.ocr_copied_to_clipboard, Toast.LENGTH_SHORT).show();
            break;
        case LINK_ACTION_TYPE_SHARE_TEXT:
            ShareUtils.showSharePopup(context, actionText, null);
            break;
        case LINK_ACTION_TYPE_ADD_TO_CONTACT_NUMBER:
            {
                Uri phoneUri_phone = Uri.fromParts("tel", actionText, null);
                // The lookup always yields null, so this case always takes the
                // SHOW_OR_CREATE_CONTACT path with the tel URI. That lets the contacts app show a
                // matching contact or offer to create one.
                Uri phoneUri_search = getExistContactUriFromTheTextForStatic(context, actionText, ContactsContract.PhoneLookup.CONTENT_FILTER_URI);

                if(phoneUri_search != null)
                {
                    Intent intent_editContactInOtherApp = new Intent(Intent.ACTION_VIEW);
                    intent_editContactInOtherApp.setData(phoneUri_search);
                    context.startActivity(intent_editContactInOtherApp);
                }
                else
                {
                    Intent createContactIntent_1 = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, phoneUri_phone);
                    try
                    {
                        context.startActivity(createContactIntent_1);
                    }
                    catch(ActivityNotFoundException e)
                    {
                        Log.e(TAG,"Contact Activity not found");
                    }
                }
            }
            break;
        case LINK_ACTION_TYPE_ADD_TO_CONTACT_EMAIL:
            {
                Uri emailUri_email = Uri.fromParts("mailto", actionText, null);
                // Same flow as the number case, using the mailto URI and the email filter URI.
                Uri emailUri_search = getExistContactUriFromTheTextForStatic(context, actionText, ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI);

                if(emailUri_search != null)
                {
                    Intent intent_editContactInOtherApp = new Intent(Intent.ACTION_VIEW);
                    intent_editContactInOtherApp.setData(emailUri_search);
                    context.startActivity(intent_editContactInOtherApp);
                }
                else
                {
                    Intent createContactIntent_1 = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, emailUri_email);
                    try
                    {
                        context.startActivity(createContactIntent_1);
                    }
                    catch(ActivityNotFoundException e)
                    {
                        Log.e(TAG,"Contact Activity not found");
                    }
                }
            }
            break;
        // The bookmark code is accepted but does nothing, not even logging.
        case LINK_ACTION_TYPE_ADD_TO_BOOKMARKS:
            // No action
            break;
        case LINK_ACTION_TYPE_UNKNOWN:
            Log.e(TAG,"doLinkAction : Unknown action type");
            break;
        default:
            Log.e(TAG,"doLinkAction : Unknown action type");
            break;
        }
    }

    /**
     * Shortcut for the three link codes, each passed to doLinkAction with the same text: a number
     * opens the dialer, an email opens a compose screen and a URL opens the browser. Other codes,
     * including LINK_TYPE_UNKNOWN, only log.
     */
    public static void goDirectLinkForMainFunc(Context context, int type, String linkText) {
        if (context == null) {
            Log.e(TAG, "goDirectLinkForMainFunc : Context is null");
            return;
        }

        switch (type) {
        case LINK_TYPE_NUMBER:
            doLinkAction(context, LINK_ACTION_TYPE_CALL, linkText);
            break;
        case LINK_TYPE_EMAIL:
            doLinkAction(context, LINK_ACTION_TYPE_SEND_EMAIL, linkText);
            break;
        case LINK_TYPE_URL:
            doLinkAction(context, LINK_ACTION_TYPE_OPEN_URL, linkText);
            break;
        default:
            Log.e(TAG, "goDirectLinkForMainFunc : invalid type:" + type);
            break;
        }
    }

    // Existing contact lookup is not performed; always reports no match
    private static Uri getExistContactUriFromTheTextForStatic(Context context, String linkText, Uri baseUri) {
        return null;
    }
}
