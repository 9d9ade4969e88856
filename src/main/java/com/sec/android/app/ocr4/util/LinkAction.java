/*
 * Picks one Intent for a decoded QR result by switching on its type, with helper builders for SMS,
 * e-mail, calendar, contact and Wi-Fi results, then starts it from doLinkAction. The builders only
 * read the result and return a new Intent; the only shared state is the constant PHONE_KEYS and
 * EMAIL_KEYS arrays, so the static methods can be called in any order and from any thread.
 */
package com.sec.android.app.ocr4.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.TextParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.WifiParsedResult;

import java.util.ArrayList;

/**
 * Acts on a decoded QR code: opens the URL, dials the number, writes the SMS or e-mail, shows the
 * place, adds the event or contact, joins the Wi-Fi network, or shares plain text. The context may
 * be an application context, so every intent starts a new task.
 */
public class LinkAction {
    private static final String TAG = "LinkAction";

    /**
     * True when an activity was started for the result; false for a null result, a type with no
     * action (ISBN, product, VIN) or when no app handles the intent.
     */
    public static boolean doLinkAction(Context context, ParsedResult result) {
        // Returning here before the switch keeps getType() and the casts below from running on a
        // null result.
        if (context == null || result == null) {
            Log.e(TAG, "doLinkAction : context or result is null");
            return false;
        }

        Intent intent = null;
        // Each case casts to the result class that zxing pairs with that type; the default branch
        // returns, so intent is non-null after the switch.
        switch (result.getType()) {
            case URI:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(((URIParsedResult) result).getURI()));
                break;
            case TEL:
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse(((TelParsedResult) result).getTelURI()));
                break;
            case SMS:
                intent = getSmsIntent((SMSParsedResult) result);
                break;
            case EMAIL_ADDRESS:
                intent = getEmailIntent((EmailAddressParsedResult) result);
                break;
            case GEO:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(((GeoParsedResult) result).getGeoURI()));
                break;
            case CALENDAR:
                intent = getCalendarIntent((CalendarParsedResult) result);
                break;
            case ADDRESSBOOK:
                intent = getContactIntent((AddressBookParsedResult) result);
                break;
            case WIFI:
                intent = getWifiIntent((WifiParsedResult) result);
                break;
            case TEXT:
                // Plain text has no target app, so it is wrapped in a chooser with no title and
                // the user picks where to share it.
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, ((TextParsedResult) result).getText());
                intent = Intent.createChooser(send, null);
                break;
            default:
                Log.e(TAG, "doLinkAction : no action for " + result.getType());
                return false;
        }

        // For TEXT this flag goes on the chooser intent, not on the inner send intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Only ActivityNotFoundException is turned into false; any other exception from
            // startActivity reaches the caller.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "doLinkAction : activity not found for " + result.getType());
            return false;
        }
        return true;
    }

    private static Intent getSmsIntent(SMSParsedResult result) {
        String[] numbers = result.getNumbers();
        // Several numbers become one recipient string joined by semicolons, e.g. {"123","456"}
        // gives 123;456, and no numbers gives an empty recipient.
        String to = numbers == null ? "" : TextUtils.join(";", numbers);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", to, null));
        // Body and subject travel as extras and are added only when the code holds them.
        if (result.getBody() != null) {
            intent.putExtra("sms_body", result.getBody());
        }
        if (result.getSubject() != null) {
            intent.putExtra("subject", result.getSubject());
        }
        return intent;
    }

    private static Intent getEmailIntent(EmailAddressParsedResult result) {
        String[] tos = result.getTos();
        // Recipients go both into the mailto URI, joined by commas, and into EXTRA_EMAIL as an
        // array.
        String to = tos == null ? "" : TextUtils.join(",", tos);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
        if (tos != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, tos);
        }
        if (result.getCCs() != null) {
            intent.putExtra(Intent.EXTRA_CC, result.getCCs());
        }
        if (result.getBCCs() != null) {
            intent.putExtra(Intent.EXTRA_BCC, result.getBCCs());
        }
        if (result.getSubject() != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, result.getSubject());
        }
        if (result.getBody() != null) {
            intent.putExtra(Intent.EXTRA_TEXT, result.getBody());
        }
        return intent;
    }

    private static Intent getCalendarIntent(CalendarParsedResult result) {
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        // Example: an all-day event starting at time T with no end gets T plus 86,400,000 ms as
        // its end time.
        long start = result.getStartTimestamp();
        // An event without an end lasts one day when all-day, otherwise it ends as it starts.
        long end = result.getEnd() != null ? result.getEndTimestamp()
                : (result.isStartAllDay() ? start + 24L * 60 * 60 * 1000 : start);
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
        // The all-day flag is taken from the start only, even when an end is present.
        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, result.isStartAllDay());
        intent.putExtra(CalendarContract.Events.TITLE, result.getSummary());
        if (result.getLocation() != null) {
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, result.getLocation());
        }
        if (result.getDescription() != null) {
            intent.putExtra(CalendarContract.Events.DESCRIPTION, result.getDescription());
        }
        if (result.getAttendees() != null) {
            // Attendees are passed as one comma-joined string under EXTRA_EMAIL.
            intent.putExtra(Intent.EXTRA_EMAIL, TextUtils.join(",", result.getAttendees()));
        }
        return intent;
    }

    /**
     * Only three phone slots exist, so putEach drops any fourth or later number; the same holds
     * for EMAIL_KEYS.
     */
    private static final String[] PHONE_KEYS = {
            ContactsContract.Intents.Insert.PHONE,
            ContactsContract.Intents.Insert.SECONDARY_PHONE,
            ContactsContract.Intents.Insert.TERTIARY_PHONE,
    };

    private static final String[] EMAIL_KEYS = {
            ContactsContract.Intents.Insert.EMAIL,
            ContactsContract.Intents.Insert.SECONDARY_EMAIL,
            ContactsContract.Intents.Insert.TERTIARY_EMAIL,
    };

    private static Intent getContactIntent(AddressBookParsedResult result) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        // Only the first name and the first address are used; further ones are ignored.
        putFirst(intent, ContactsContract.Intents.Insert.NAME, result.getNames());
        putEach(intent, PHONE_KEYS, result.getPhoneNumbers());
        putEach(intent, EMAIL_KEYS, result.getEmails());
        putFirst(intent, ContactsContract.Intents.Insert.POSTAL, result.getAddresses());
        if (result.getOrg() != null) {
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, result.getOrg());
        }
        if (result.getTitle() != null) {
            intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, result.getTitle());
        }
        if (result.getNote() != null) {
            intent.putExtra(ContactsContract.Intents.Insert.NOTES, result.getNote());
        }
        return intent;
    }

    /**
     * Nothing is added when the array is null, empty or starts with a null.
     */
    private static void putFirst(Intent intent, String key, String[] values) {
        if (values != null && values.length > 0 && values[0] != null) {
            intent.putExtra(key, values[0]);
        }
    }

    /**
     * Key i is paired with value i and the loop stops at the shorter array, e.g. four numbers fill
     * PHONE, SECONDARY_PHONE and TERTIARY_PHONE and the fourth is lost.
     */
    private static void putEach(Intent intent, String[] keys, String[] values) {
        if (values == null) {
            return;
        }
        for (int i = 0; i < keys.length && i < values.length; i++) {
            intent.putExtra(keys[i], values[i]);
        }
    }

    /**
     * WPA and open networks are offered to the system's add-network screen (Android 11 and
     * later); anything else opens the Wi-Fi settings for the user to join by hand.
     */
    private static Intent getWifiIntent(WifiParsedResult result) {
        String encryption = result.getNetworkEncryption();
        // The null test comes before isEmpty() so a missing encryption is treated as open without
        // a NullPointerException; "WEP" or any other value is neither open nor WPA.
        boolean isOpen = encryption == null || "nopass".equalsIgnoreCase(encryption) || encryption.isEmpty();
        boolean isWpa = "WPA".equalsIgnoreCase(encryption) || "WPA2".equalsIgnoreCase(encryption);

        // Below Android 11, or for a network that is neither open nor WPA, this block is skipped
        // and the settings screen is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && (isOpen || isWpa)) {
            WifiNetworkSuggestion.Builder builder = new WifiNetworkSuggestion.Builder()
                    .setSsid(result.getSsid())
                    .setIsHiddenSsid(result.isHidden());
            ArrayList<WifiNetworkSuggestion> suggestions = new ArrayList<WifiNetworkSuggestion>();
            try {
                // An open network gets no passphrase, and a WPA network whose code has no password
                // is built without one as well.
                if (isWpa && result.getPassword() != null) {
                    builder.setWpa2Passphrase(result.getPassword());
                }
                // build() can throw, which is why the suggestion is built inside the try rather
                // than where the builder is created.
                suggestions.add(builder.build());
                Intent intent = new Intent(Settings.ACTION_WIFI_ADD_NETWORKS);
                // The list holds exactly one suggestion, the network from this code.
                intent.putParcelableArrayListExtra(Settings.EXTRA_WIFI_NETWORK_LIST, suggestions);
                return intent;
            } catch (IllegalArgumentException | IllegalStateException e) {
                // A passphrase the system refuses (e.g. too short) leaves joining to the user.
                Log.e(TAG, "getWifiIntent : " + e);
            }
        }
        // Reached on older systems, for other encryption types, and when building the suggestion
        // threw.
        return new Intent(Settings.ACTION_WIFI_SETTINGS);
    }
}
