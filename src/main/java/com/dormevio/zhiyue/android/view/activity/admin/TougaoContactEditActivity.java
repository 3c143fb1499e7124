/*
 * Lets the user view and edit a contact's name, address and phone, and hands the result back to
 * the calling activity through setResult. On create it loads the saved contact asynchronously with
 * ContactTask and fills the three fields. The header right button validates the input, then either
 * uploads changed values or returns the loaded ones unchanged. Callers launch it with a request
 * code and read the reply with the static ForResult helpers, which fall back to false or an empty
 * string when a key is absent.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.ContactTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

public class TougaoContactEditActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {

    static final String CONTACT_NAME = "contactName";
    static final String CONTACT_ADDRESS = "needContactAddress";
    static final String CONTACT_TEL = "needContactTel";
    static final String NEED_CONTACT = "needContact";

    public static void start(Activity context, int requestCode) {
        Intent intent = new Intent(context, TougaoContactEditActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    public static void start(Activity context, boolean needContact, int requestCode) {
        Intent intent = new Intent(context, TougaoContactEditActivity.class);
        intent.putExtra(NEED_CONTACT, needContact);
        context.startActivityForResult(intent, requestCode);
    }

    public static boolean getNeedContactForResult(Intent data) {
        return data.hasExtra(NEED_CONTACT)? data.getBooleanExtra(NEED_CONTACT, false) : false;
    }

    public static String getContactNameForResult(Intent data) {
        return data.hasExtra(CONTACT_NAME)? data.getStringExtra(CONTACT_NAME) : "";
    }

    public static String getContactAddressForResult(Intent data) {
        return data.hasExtra(CONTACT_ADDRESS)? data.getStringExtra(CONTACT_ADDRESS) : "";
    }

    public static String getContactTelForResult(Intent data) {
        return data.hasExtra(CONTACT_TEL)? data.getStringExtra(CONTACT_TEL) : "";
    }

    /**
     * Packs the result under the same keys the ForResult readers look up. The delete path passes
     * false with three empty strings, and both save paths pass true with the contact fields.
     */
    private Intent buildIntentForResult(Boolean needContact, String contactName, String contactAddress, String contactTel) {
        Intent data = new Intent();
        data.putExtra(NEED_CONTACT, needContact);
        data.putExtra(CONTACT_NAME, contactName);
        data.putExtra(CONTACT_ADDRESS, contactAddress);
        data.putExtra(CONTACT_TEL, contactTel);
        return data;
    }

    AutoHideSoftInputEditView textName;
    AutoHideSoftInputEditView textAddress;
    AutoHideSoftInputEditView textTel;
    ZhiyueApplication zhiyueApplication;
    ZhiyueModel zhiyueModel;
    /**
     * Taken from the starting intent and false when the one-argument start was used. It controls
     * whether the delete row is shown and whether a missing contact on load is reported.
     */
    Boolean needContact;
    /**
     * Stays null until the load returns a contact, and checkContactInfoChanged treats null as
     * changed, which sends the save through the upload path.
     */
    Contact origContact = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_contact_edit);
        initSlidingMenu();
        menu.setTouchModeAbove(0);

        zhiyueApplication = (ZhiyueApplication) getApplication();
        zhiyueModel = zhiyueApplication.getZhiyueModel();

        textName = (AutoHideSoftInputEditView) findViewById(R.id.text_name);
        textAddress = (AutoHideSoftInputEditView) findViewById(R.id.text_address);
        textTel = (AutoHideSoftInputEditView) findViewById(R.id.text_tel);

        needContact = getIntent().getBooleanExtra(NEED_CONTACT, false);
        if (needContact) {
            findViewById(R.id.lay_delete).setVisibility(View.VISIBLE);
            findViewById(R.id.lay_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog shows the current name text, and the result is set and the
                    // activity finished only inside the confirm callback.
                    CuttDialog.createDeleteDialog(getActivity(), getLayoutInflater(), getString(R.string.ask_contact_delete), textName.getText().toString(), new CuttDialog.ConfirmCallback() {
                        @Override
                        public void onClick(View view) {
                            setResult(RESULT_OK, buildIntentForResult(false, "", "", ""));
                            finish();
                        }
                    });
                }
            });
        } else {
            findViewById(R.id.lay_delete).setVisibility(View.GONE);
        }

        loadContactInfo();

        // Touching the form body hides the soft keyboard on ACTION_DOWN. Returning false leaves
        // the touch event unconsumed.
        findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ViewUtils.hideSoftInputMode(v, getApplicationContext(), true);
                }

                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs once from onCreate and shows the header progress indicator from onBegin until handle is
     * called.
     */
    private void loadContactInfo() {
        ContactTask contactTask = new ContactTask(zhiyueModel);
        contactTask.getContact(new ContactTask.ContactCallback() {
            @Override
            public void onBegin() {
                findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
            }

            @Override
            public void handle(Exception ex, Contact contact) {
                findViewById(R.id.header_progress).setVisibility(View.GONE);
                if (ex != null) {
                    Notice.noticeException(getActivity(), ex);
                } else {
                    // A null contact is reported only when needContact is true, so without that
                    // flag the fields are simply left empty and origContact stays null.
                    if (contact == null && needContact) {
                        notice(getString(R.string.load_contact_failed));
                    } else if (contact != null) {
                        origContact = contact;
                        textName.setText(contact.getName());
                        textAddress.setText(contact.getAddress());
                        textTel.setText(contact.getPhone());
                    }
                }
            }
        });
    }

    @Override
    public void btnActionHeaderRight0(View v) {
        if (checkContactInfoValid()) {
            // Unchanged input skips the network update and returns the loaded contact directly.
            if (checkContactInfoChanged()) {
                ContactTask contactTask = new ContactTask(zhiyueModel);
                contactTask.updateContact(textName.getText().toString(), textAddress.getText().toString(), textTel.getText().toString(), new ContactTask.ContactCallback() {
                    @Override
                    public void onBegin() {
                        findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void handle(Exception ex, Contact contact) {
                        findViewById(R.id.header_progress).setVisibility(View.GONE);
                        if (ex != null) {
                            Notice.noticeException(getActivity(), ex);
                        } else {
                            if (contact == null) {
                                notice(getString(R.string.save_contact_failed));
                            } else {
                                // Returns the values carried by the contact passed to handle
                                // rather than the raw text of the fields.
                                setResult(RESULT_OK, buildIntentForResult(true, contact.getName(), contact.getAddress(), contact.getPhone()));
                                finish();
                            }
                        }
                    }
                });
            } else {
                // Reached only when checkContactInfoChanged returned false, which requires
                // origContact to be non-null, so dereferencing it here cannot hit null.
                setResult(RESULT_OK, buildIntentForResult(true, origContact.getName(), origContact.getAddress(), origContact.getPhone()));
                finish();
            }
        }
    }

    /**
     * Returns true when no contact was loaded or when any of the three fields differs from the
     * loaded value. For example, with origContact null it is true whatever the fields hold.
     */
    private boolean checkContactInfoChanged() {
        String name = textName.getText().toString();
        String address = textAddress.getText().toString();
        String tel = textTel.getText().toString();
        if (origContact == null
                || !StringUtils.equals(origContact.getName(), name)
                || !StringUtils.equals(origContact.getAddress(), address)
                || !StringUtils.equals(origContact.getPhone(), tel)) {
            return true;
        }

        return false;
    }

    /**
     * Checks run in a fixed order and only the first failure is shown: blank name, name over 15
     * characters, address over 40, blank phone, then phone format. The address may be empty, since
     * only its length is capped. A 41-character address fails while a 40-character one passes. A
     * 16-character name reports the name length error and stops, even if the phone is also blank.
     */
    private boolean checkContactInfoValid() {
        String name = textName.getText().toString();
        String address = textAddress.getText().toString();
        String tel = textTel.getText().toString();
        if (StringUtils.isBlank(name)) {
            notice(R.string.contact_name_empty);
        } else if (name.length() > 15) {
            notice(R.string.contact_name_length_invalid);
        } else if (address.length() > 40) {
            notice(R.string.contact_address_length_invalid);
        } else if (StringUtils.isBlank(tel)) {
            notice(R.string.contact_tel_empty);
        } else if (!StringUtils.isPhoneNumber(tel)) {
            notice(R.string.shop_phone_invalid_fail);
        } else {
            return true;
        }
        return false;
    }

}
