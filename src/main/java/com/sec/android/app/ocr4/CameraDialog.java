/*
 * Builds and runs the alerts of the camera screen from one DialogFragment chosen by an integer id.
 * Callers create it through newInstance, which stores the id and an optional title, message,
 * permission list and request type in the fragment arguments. onCreateDialog reads these back,
 * switches on the id and builds an AlertDialog whose buttons and key listeners act on the host
 * activity, mostly by casting it to OCR. onCreateView then changes cancel behaviour for some ids,
 * and onDismiss finishes the activity or resets state for others, so closing a dialog can do more
 * than its button handler does. showCameraDialog replaces any fragment that has the same id tag
 * with a new one.
 */
package com.sec.android.app.ocr4;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.app.ocr4.history.HistoryActivity;
import com.sec.android.app.ocr4.util.LinkAction;
import com.sec.android.app.ocr4.util.PermissionListAdapter;
import com.sec.android.app.ocr4.util.PermissionUtils;
import com.sec.android.app.ocr4.util.StorageUtils;
import com.sec.dictionary.DictionaryManager;

import java.util.ArrayList;

/**
 * All of the configuration lives in the arguments Bundle and the class has no instance fields, so
 * the framework can rebuild the same dialog after recreation from the arguments alone.
 */
public class CameraDialog extends DialogFragment {
    private static final String TAG = "CameraDialog";
    /**
     * Dialog ids. Each one selects a branch in onCreateDialog, onCreateView and onDismiss, and its
     * decimal string is the fragment tag used by showCameraDialog. A duplicate value would clash
     * in the switch cases and in the tags.
     */
    public static final int FINISH_ON_ERROR_DLG = 400;
    public static final int STORAGE_STATUS_DLG = 401;
    public static final int LINE_IS_BUSY_DLG = 402;
    public static final int CHANGE_STORAGE_SETTING_DLG = 403;
    public static final int INVALID_FIRMWARE_VERSION_DLG = 409;
    public static final int FACE_ZOOM_GUIDE_DLG = 464;
    public static final int ACCESSIBILITY_GUIDE_DLG = 466;
    public static final int CHANGE_DEFAULT_STORAGE_DLG = 470;
    public static final int DISCARD_DOCUMENTS = 471;
    public static final int TEXT_DISCLAIMER_DLG = 472;
    public static final int COLORPATTERN_DISCLAIMER_DLG = 473;
    public static final int REQUEST_RUNTIME_PERMISSIONS_DLG = 474;
    public static final int WIFI_CONNECTION_DLG = 475;
    public static final int DIC_NO_DICTIONARY_DLG = 476;
    public static final int LOW_BATTERY_DLG = 420;
    public static final int PLUGGED_LOW_BATRERY_DLG = 421;
    public static final int OVERHEAT_DLG = 422;
    public static final int DEFAULT_DLG = 100;

    /**
     * Bundle getters return null for a missing string and 0 for a missing int. A dialog made with
     * the one-argument newInstance therefore sees a null title and message, and type 0.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "msg";
    private static final String KEY_FORMAT_MESSAGE = "formatmsg";
    private static final String KEY_TYPE = "type";
    private static final String KEY_PERMISSION_LIST = "list";

    /**
     * Suits branches that take all their text from resources, such as STORAGE_STATUS_DLG or
     * OVERHEAT_DLG. Branches that read the title or message get null from this form.
     */
    public static CameraDialog newInstance(int id) {
        CameraDialog dialog = new CameraDialog();

        Bundle args = new Bundle();
        args.putInt(KEY_ID, id);

        dialog.setArguments(args);

        return dialog;
    }

    /**
     * FINISH_ON_ERROR_DLG, INVALID_FIRMWARE_VERSION_DLG, DEFAULT_DLG and the battery dialogs show
     * the title and message unchanged. WIFI_CONNECTION_DLG and DIC_NO_DICTIONARY_DLG instead put
     * the title into a formatted message.
     */
    public static CameraDialog newInstance(int id, String title, String msg) {
        CameraDialog dialog = new CameraDialog();

        Bundle args = new Bundle();
        args.putInt(KEY_ID, id);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MESSAGE, msg);

        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Only REQUEST_RUNTIME_PERMISSIONS_DLG reads the list and the type. The list fills the
     * permission ListView, and the type decides whether Cancel or Back sends a result broadcast.
     */
    public static CameraDialog newInstance(int id, String title, String msg, ArrayList<String> list, int type) {
        CameraDialog dialog = new CameraDialog();

        Bundle args = new Bundle();
        args.putInt(KEY_ID, id);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MESSAGE, msg);
        args.putStringArrayList(KEY_PERMISSION_LIST, list);
        args.putInt(KEY_TYPE, type);

        dialog.setArguments(args);

        return dialog;
    }

    /**
     * The framework calls this each time the dialog is created, including after recreation. Every
     * choice is recomputed from the arguments and the activity's current state, and nothing is
     * kept between calls.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int id = getArguments().getInt(KEY_ID);
        String title, message;
        // All branches share one builder, and the dialog is built once at the end. An id with no
        // matching case reaches default and produces an AlertDialog with no title, message or
        // buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        title = getArguments().getString(KEY_TITLE);
        message = getArguments().getString(KEY_MESSAGE);

        Log.v(TAG, "onCreateDialog id = " + id + " msg = " + message);

        switch (id) {
            case FINISH_ON_ERROR_DLG:
                builder.setTitle(title);
                builder.setMessage(message);
                // An AlertDialog closes itself after any button listener runs, so this handler
                // only has to end the activity.
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((OCR) getActivity()).finish();
                    }
                });
                // Returning false lets the dialog still do its normal Back handling after the
                // finish request. Back is matched without checking the key action.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            ((OCR) getActivity()).finish();
                        }
                        return false;
                    }
                });
                break;
            case STORAGE_STATUS_DLG:
                builder.setTitle(R.string.warning_msg);
                // This starting text is replaced only when getMemoryStatus() returns 1. Storage 0
                // with a mounted card and checkStorageLow(1) == 0 picks change_to_card_memory.
                // Storage 1 with checkStorageLow(0) == 0 picks change_to_device_memory. Anything
                // else picks not_enough_space.
                message = getString(R.string.insert_mmc_msg);
                if (((OCR) getActivity()).getMemoryStatus() == 1) {
                    if (((OCR) getActivity()).getCameraSettings().getStorage() == 0
                            && StorageUtils.isStorageMounted()
                            && ((OCR) getActivity()).checkStorageLow(1) == 0) {
                        Log.v(TAG, "change_to_card_memory");
                        message = getString(R.string.change_to_card_memory);
                    } else if (((OCR) getActivity()).getCameraSettings().getStorage() == 1
                            && ((OCR) getActivity()).checkStorageLow(0) == 0) {
                        Log.v(TAG, "change_to_phone_memory");
                        message = getString(R.string.change_to_device_memory);
                    } else {
                        Log.w(TAG, "not enough space");
                        message = getString(R.string.not_enough_space);
                    }
                }
                builder.setMessage(message);
                // The same three-way test runs again at click time, because storage state may have
                // changed since the message was built. Storage 0 with a mounted card and room on 1
                // switches to 1; storage 1 with room on 0 switches to 0; otherwise the activity
                // finishes. onDismiss also finishes the activity for this id.
                builder.setPositiveButton(R.string.close, new OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if (((OCR) getActivity()).getCameraSettings().getStorage() == 0
                                && StorageUtils.isStorageMounted()
                                && ((OCR) getActivity()).checkStorageLow(1) == 0) {
                            ((OCR) getActivity()).getCameraSettings().setStorage(1);
                        } else if (((OCR) getActivity()).getCameraSettings().getStorage() == 1
                                && ((OCR) getActivity()).checkStorageLow(0) == 0) {
                            ((OCR) getActivity()).getCameraSettings().setStorage(0);
                        } else {
                            ((OCR) getActivity()).finish();
                        }
                        dismissAllowingStateLoss();
                    }
                });
                // Consumes the press of Menu, Back or Search and finishes the activity. Returning
                // true keeps the dialog from handling those presses itself.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_MENU
                                || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH)) {
                            ((OCR) getActivity()).finish();
                            return true;
                        }

                        return false;
                    }
                });
                break;
            case LINE_IS_BUSY_DLG:
                builder.setMessage(R.string.cannot_start_camera_msg);

                // Close, and a press of Menu, Back or Search, each finish the activity. onDismiss
                // also finishes it for this id.
                builder.setTitle(R.string.cannot_start_camera_title).setPositiveButton(R.string.close,
                        new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.e(TAG, "CHECK_CALL_DLG onClick");
                                ((OCR) getActivity()).finish();
                            }
                        });
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_MENU
                                || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH)) {
                            ((OCR) getActivity()).finish();
                            return true;
                        }

                        return false;
                    }
                });
                break;

            case CHANGE_STORAGE_SETTING_DLG:
                message = getResources().getString(R.string.storage_setting_dialog_message);
                // OK dismisses the activity's STORAGE_STATUS_DLG, sets storage to 1 and calls
                // setChangeStorageSettingDialogEnabled(false). Cancel only makes that same call,
                // so either answer clears the setting.
                builder.setTitle(R.string.storage_setting_dialog_title).setMessage(message).setCancelable(true)
                        .setPositiveButton(android.R.string.ok, new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((OCR) getActivity()).dismissCameraDialog(STORAGE_STATUS_DLG);
                                ((OCR) getActivity()).getCameraSettings().setStorage(1);
                                ((OCR) getActivity()).getCameraSettings().setChangeStorageSettingDialogEnabled(false);
                                dismissAllowingStateLoss();
                            }
                        }).setNegativeButton(android.R.string.cancel, new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((OCR) getActivity()).getCameraSettings().setChangeStorageSettingDialogEnabled(false);
                                dismissAllowingStateLoss();
                            }
                        });
                break;

            case INVALID_FIRMWARE_VERSION_DLG:
                builder.setTitle(title);
                builder.setMessage(message);
                // A null listener means OK only closes the dialog and the activity keeps running.
                // Only Cancel finishes the activity.
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((OCR) getActivity()).finish();
                    }
                });
                break;

            case ACCESSIBILITY_GUIDE_DLG:
                builder.setTitle(R.string.Title_Voice_guide);
                builder.setMessage(R.string.talkback_setting_msg);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the system accessibility settings screen. If no activity
                                // handles that action, the exception is only printed, so the
                                // dialog still closes without a crash.
                                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                // Cancel does nothing beyond the automatic close.
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() { // "Cancel"
                    // button
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
				break;
			case REQUEST_RUNTIME_PERMISSIONS_DLG:
				// The type and permission list come from the five-argument newInstance. Any other
				// overload leaves the type at 0 and the list null.
				final int type = getArguments().getInt(KEY_TYPE);
				final ArrayList<String> needToShowList = getArguments().getStringArrayList(KEY_PERMISSION_LIST);

				final PermissionListAdapter adapter = new PermissionListAdapter(getActivity(),
						R.layout.permission_list_item, needToShowList);

				LinearLayout permissionView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
						R.layout.permission_dialog, null);
				TextView permissionBody = (TextView) permissionView.findViewById(R.id.permission_body);
				ListView permissionList = (ListView) permissionView.findViewById(R.id.permission_list);

				// The app name is wrapped in <B> tags before it is formatted into the sentence,
				// and the whole string is parsed by Html.fromHtml, so the name shows in bold.
				permissionBody.setText(Html.fromHtml(getString(R.string.request_runtime_permission_message, "<B>"
						+ getString(R.string.app_name) + "</B>")));

				permissionList.setAdapter(adapter);
				builder.setView(permissionView);
				builder.setPositiveButton(R.string.ocr_request_settings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the app information screen through PermissionUtils, then closes
						// the dialog. The activity keeps running.
						PermissionUtils.startAppInfo(getActivity(), 1);
						dismissAllowingStateLoss();
					}
				});
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sends a denial broadcast, which happens only when type is 1, then closes
						// the dialog and ends the activity.
						sendBroadcastPermissionsResultForService(type, false);
						dismissAllowingStateLoss();
						getActivity().finish();
					}
				});

				// Returns true for every key, so no key reaches the dialog's own handling. Back,
				// matched on any action, reports a denial, finishes the activity and dismisses the
				// dialog.
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							sendBroadcastPermissionsResultForService(type, false);
							getActivity().finish();
							dialog.dismiss();
						}
						return true;
					}
				});
				// Makes the fragment itself non-cancelable, so the dialog's default Back path
				// cannot close it. The key listener above is the only way Back closes it.
				setCancelable(false);
				break;
			case WIFI_CONNECTION_DLG:
				// The title argument is not used as a title here; it fills the
				// wifi_connection_message format string.
				String wifiMessage = String.format(getString(R.string.wifi_connection_message), title);
				builder.setTitle(R.string.wifi_connection_title);
				builder.setMessage(wifiMessage);
				// The link action runs on the temporary parsed result held by the host. OCR and
				// HistoryActivity both supply one; any other host gets no action, but the dialog
				// still closes.
				builder.setPositiveButton(R.string.wifi_connect_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Context context = getActivity();
						if (context instanceof OCR) {
							LinkAction.doLinkAction(getActivity().getApplicationContext(), ((OCR) getActivity())
									.getTemporaryParsedResult());
						} else if (context instanceof HistoryActivity) {
							LinkAction.doLinkAction(getActivity().getApplicationContext(), ((HistoryActivity) getActivity())
									.getTemporaryParsedResult());
						}
						dismissAllowingStateLoss();
					}
				});
				// Calls setQRRecogManageState(1) on an OCR host. onDismiss makes the same call for
				// this id, so it happens after either button.
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (getActivity() instanceof OCR) {
							((OCR) getActivity()).setQRRecogManageState(1);
						}
						dismissAllowingStateLoss();
					}
				});
				break;
			case DIC_NO_DICTIONARY_DLG:
				// As in the Wi-Fi dialog, the title argument fills the message format, and this
				// dialog sets no title of its own.
				String dicMessage = String.format(getString(R.string.dic_no_dictionary_message), title);
				builder.setMessage(dicMessage);
				builder.setPositiveButton(R.string.dic_download, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the dictionary manager screen through DictionaryManager and leaves
						// the shooting mode unchanged.
						DictionaryManager.startActivityForShowDictionaryManager(getActivity());
						dismissAllowingStateLoss();
					}
				});
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Resets the shooting mode to 0 when settings exist. A
						// NullPointerException while reaching the settings is swallowed, so the
						// dialog is still dismissed.
						try {
							CameraSettings settings = ((OCR) getActivity()).getCameraSettings();
							if (settings != null) {
								settings.setShootingMode(0);
							}
						} catch (NullPointerException e) {
						}
						dismissAllowingStateLoss();
					}
				});

				// Returns true for every key, so the dialog's own key handling never runs. Back,
				// on any action, applies the same reset as Cancel and dismisses the dialog.
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							try {
								CameraSettings settings = ((OCR) getActivity()).getCameraSettings();
								if (settings != null) {
									settings.setShootingMode(0);
								}
							} catch (NullPointerException e) {
							}
							dismissAllowingStateLoss();
						}
						return true;
					}
				});
				break;
            // General message dialog with the caller's title and message and an OK button that
            // only closes it.
            case DEFAULT_DLG:
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismissAllowingStateLoss();
                    }
                });
                break;
            case FACE_ZOOM_GUIDE_DLG:
                View view;
                TextView textView;
                CheckBox checkBox;

                // When the guide has been switched off, the fragment dismisses itself and no
                // dialog is built, so it no longer shows as a dialog.
                if (!((OCR) getActivity()).getCameraSettings().isFaceZoomGuideDialogEnabled()) {
                    setShowsDialog(false);
                    dismissAllowingStateLoss();
                    return null;
                }
                // Builds the guide from the guide_dialog layout: a message text and a checkbox
                // that starts unchecked each time the dialog is created.
                view = inflater.inflate(R.layout.guide_dialog, null);
                textView = (TextView) view.findViewById(R.id.message);
                checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                textView.setText(R.string.face_zoom_helptext);
                builder.setView(view);
                builder.setTitle(R.string.F_FACE);
                builder.setCancelable(true);
                checkBox.setChecked(false);

                // Plays the standard click sound on each toggle. The checkbox state is read only
                // when OK is pressed.
                checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                        audioManager.playSoundEffect(SoundEffectConstants.CLICK);
                    }

                });

                // Only OK with the box ticked turns the face zoom guide off. Cancel, Back, or OK
                // without the tick leave it on, so the check above lets the next creation show the
                // guide again.
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (checkBox.isChecked()) {
                            ((OCR) getActivity()).getCameraSettings().setFaceZoomGuideDialogEnabled(false);
                        }
                    }
                });

                break;
            case CHANGE_DEFAULT_STORAGE_DLG:
                // Uses the same guide_dialog layout as the face zoom guide, with storage text and
                // a checkbox that starts unchecked.
                View storageView = inflater.inflate(R.layout.guide_dialog, null);
                TextView storageTextView = (TextView) storageView.findViewById(R.id.message);
                final CheckBox storageCheckBox = (CheckBox) storageView.findViewById(R.id.checkbox);
                builder.setView(storageView);
                builder.setTitle(R.string.Title_Storage);
                builder.setCancelable(true);
                storageTextView.setText(R.string.change_default_storage_guidetext);
                storageCheckBox.setChecked(false);

                storageCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                        audioManager.playSoundEffect(SoundEffectConstants.CLICK);
                    }

                });

                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (storageCheckBox.isChecked()) {

                        }
                    }
                });
                // Cancel sets storage to 0; OK leaves storage as it is.
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() { // "Cancel"
                    // button
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((OCR) getActivity()).getCameraSettings().setStorage(0);
                    }
                });
                break;

            case DISCARD_DOCUMENTS:
                // Chooses the message by count. With 1 captured path it uses the singular string;
                // with 3 it uses the plural string with 3 as its format argument. An empty list
                // gives the plural string with 0.
                int capturelistsize = ((OCR) getActivity()).getCaptureFilePathList().size();
                message = getString(capturelistsize == 1 ? R.string.delete_1_item_popup_msg
                        : R.string.delete_items_popup_msg, capturelistsize);

                builder.setMessage(message);

                // OK empties the activity's captured path list before closing. Cancel only closes.
                builder.setPositiveButton(android.R.string.ok, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((OCR) getActivity()).clearCaptureFilePathList();
                        dismissAllowingStateLoss();
                    }
                });

                builder.setNegativeButton(android.R.string.cancel, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissAllowingStateLoss();
                    }
                });

                // Acts on the release of Back, not the press, and consumes it. The dialog then
                // closes through dismissAllowingStateLoss instead of its own cancel handling.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        boolean handled = false;
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            dismissAllowingStateLoss();
                            handled = true;
                        }

                        return handled;
                    }
                });
                break;

            case TEXT_DISCLAIMER_DLG:
                builder.setTitle(R.string.ocr_disclaimer);
                builder.setMessage(R.string.ocr_text_disclaimer_msg);
                builder.setPositiveButton(R.string.ocr_confirm, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Save to Preference the OCR disclaimer is checked
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor prefEditor = sp.edit();
                        prefEditor.putBoolean("pref_ocr_text_discclaimer_check", true);
                        // commit blocks until the flag is written. Only after that is the activity
                        // told which disclaimer was confirmed, by passing this dialog's id.
                        prefEditor.commit();
                        ((OCR) getActivity()).ConfirmModeChangeDisclaimer(TEXT_DISCLAIMER_DLG);
                    }
                });
                // Cancel leaves the flag unset and only closes.
                builder.setNegativeButton(android.R.string.cancel, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissAllowingStateLoss();
                    }
                });
                break;
            case COLORPATTERN_DISCLAIMER_DLG:
                builder.setTitle(R.string.ocr_disclaimer);
                builder.setMessage(R.string.ocr_color_disclaimer_msg);
                builder.setPositiveButton(R.string.ocr_confirm, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Save to Preference the OCR disclaimer is checked
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor prefEditor = sp.edit();
                        // Uses a different key from the text disclaimer, so each disclaimer is
                        // recorded separately.
                        prefEditor.putBoolean("pref_ocr_colorpattern_discclaimer_check", true);
                        prefEditor.commit();
                        ((OCR) getActivity()).ConfirmModeChangeDisclaimer(COLORPATTERN_DISCLAIMER_DLG);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissAllowingStateLoss();
                    }
                });
                break;
            case LOW_BATTERY_DLG:
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.close, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The null check covers a click that arrives after the fragment has
                        // detached. onDismiss also finishes the activity for this id.
                        OCR activity = (OCR) getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                });
                // A press of Back or D-pad center finishes the activity, and Search is swallowed
                // on any action. Every other event, including the release of Back, goes to the
                // activity window's superDispatchKeyEvent, so it reaches the activity's views
                // while the dialog is up.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        boolean handled = false;
                        if (event.getAction() == KeyEvent.ACTION_DOWN
                                && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                            handled = true;
                            ((OCR) getActivity()).finish();
                        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                            handled = true;
                        } else {
                            handled = ((OCR) getActivity()).getWindow().superDispatchKeyEvent(event);
                        }
                        return handled;
                    }
                });
                break;
            case PLUGGED_LOW_BATRERY_DLG:
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.close, new OnClickListener() {
                    // Close only sets a flag on the activity. Unlike LOW_BATTERY_DLG, the activity
                    // keeps running, and onDismiss does nothing for this id.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((OCR) getActivity()).mLowBatteryDisableFlashPopupDisplayed = true;
                    }
                });
                // A press of Back, Menu or D-pad center sets the same flag and is consumed. All
                // other events go to the activity window, as in the low battery dialog.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        boolean handled = false;
                        if (event.getAction() == KeyEvent.ACTION_DOWN
                                && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                            ((OCR) getActivity()).mLowBatteryDisableFlashPopupDisplayed = true;
                            handled = true;
                        } else {
                            handled = ((OCR) getActivity()).getWindow().superDispatchKeyEvent(event);
                        }
                        return handled;
                    }
                });
                break;

            case OVERHEAT_DLG:
                // Close, a Back press and onDismiss each finish the activity.
                builder.setTitle(R.string.warning_msg);
                builder.setMessage(R.string.battery_overheat);
                builder.setPositiveButton(R.string.close, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((OCR) getActivity()).finish();
                    }
                });
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        boolean handled = false;
                        // Only the Back press is handled here. Other keys return false and keep
                        // the dialog's default handling.
                        if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_BACK)) {
                            handled = true;
                            ((OCR) getActivity()).finish();
                        }

                        return handled;
                    }
                });
                break;
            default:
                break;
        }
        return builder.create();
    }

    /**
     * The dialog is created before this runs, so getDialog() holds the dialog built in
     * onCreateDialog. It is null when onCreateDialog returned null, as for the switched-off face
     * zoom guide, hence the null checks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        int id = getArguments().getInt(KEY_ID);
        switch (id) {
            case FINISH_ON_ERROR_DLG:
            case TEXT_DISCLAIMER_DLG:
            case COLORPATTERN_DISCLAIMER_DLG:
            case LOW_BATTERY_DLG:
            case OVERHEAT_DLG:
            case WIFI_CONNECTION_DLG:
            case DIC_NO_DICTIONARY_DLG:
                if (getDialog() != null) {
                    // The three ids whose close paths finish the activity are also set
                    // non-cancelable. Every id in this group ignores touches outside the dialog.
                    if (id == FINISH_ON_ERROR_DLG || id == LOW_BATTERY_DLG || id == OVERHEAT_DLG) {
                        getDialog().setCancelable(false);
                    }
                    getDialog().setCanceledOnTouchOutside(false);
                }
                break;
            // Back can still cancel the discard prompt, but touches outside it no longer close it.
            case DISCARD_DOCUMENTS:
                if (getDialog() != null) {
                    getDialog().setCanceledOnTouchOutside(false);
                }
                break;
			default:
				break;
        }
        // The base Fragment returns no view, so the dialog's content comes only from
        // onCreateDialog.
        return super.onCreateView(inflater, parent, savedInstanceState);
    }

    /**
     * Runs however the dialog closes, whether by button, key or dismiss call, so the effects here
     * apply whatever path was taken.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        int id = getArguments().getInt(KEY_ID);
        Activity activity = getActivity();
        switch (id) {
            // For the storage dialog, every close finishes the activity, including after the Close
            // button has switched the storage setting.
            case STORAGE_STATUS_DLG:
                if (activity != null) {
                    activity.finish();
                }
                break;
            case LINE_IS_BUSY_DLG:
            case LOW_BATTERY_DLG:
            case OVERHEAT_DLG:
                if (activity != null) {
                    activity.finish();
                }
                break;
            // Makes the same setQRRecogManageState(1) call as the Cancel button, whichever way the
            // dialog closed.
            case WIFI_CONNECTION_DLG:
                if (getActivity() instanceof OCR) {
                    ((OCR) getActivity()).setQRRecogManageState(1);
                }
                break;
			default:
				break;
        }
        // The platform removes the fragment here, so a dialog closed by a button or Back doesn't
        // come back when the activity starts again or is recreated.
        super.onDismiss(dialog);
    }

	/**
	 * Sends the permission result broadcast only for request type 1 and returns whether it was
	 * sent. setPackage limits delivery to receivers in this app's package. Both callers pass false
	 * and ignore the result.
	 */
	private boolean sendBroadcastPermissionsResultForService(int requesttype, boolean bAllow) {
		boolean isSendBR = false;

		if (requesttype == 1) {
			Intent broadcastIntent = new Intent("com.sec.ocr.service.action.PERMISSION_RESULT");
			broadcastIntent.setPackage("com.sec.android.app.ocr4");
			broadcastIntent.putExtra("permission_allow", bAllow);
			getActivity().sendBroadcast(broadcastIntent);

			isSendBR = true;
		}
		return isSendBR;
	}

    /**
     * Shows a new dialog for the given id through this fragment's FragmentManager, tagged with the
     * id as a string; for example, 401 becomes the tag "401".
     */
    public void showCameraDialog(int id) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // An earlier fragment with the same tag is dismissed first. Its onDismiss effects still
        // run, such as finishing the activity for STORAGE_STATUS_DLG.
        DialogFragment prev = (DialogFragment) getFragmentManager().findFragmentByTag(Integer.toString(id));
        if (prev != null) {
            prev.dismiss();
        }

        // The new instance carries only the id, so branches that read the title or message get
        // null.
        DialogFragment dfm = CameraDialog.newInstance(id);
        ft.add(dfm, Integer.toString(id));
        // commitAllowingStateLoss lets this run after the activity has saved its state. The cost
        // is that the add can be lost if the activity is then recreated.
        ft.commitAllowingStateLoss();
    }
}
