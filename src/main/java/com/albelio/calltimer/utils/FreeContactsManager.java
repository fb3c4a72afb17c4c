/*
 * Adds a phone number from the contacts provider to the CutRecall repository, or removes one.
 * selectNumber reads the phone rows matching a Phone._ID, takes the contact name and the first
 * number, and passes them to configure. configure normalizes the number and either warns that it
 * is already stored or inserts a record with default settings. exist and delete also go through
 * CutRecallRepository, each building a new repository from the stored context.
 */
package com.albelio.calltimer.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.albelio.calltimer.R;
import com.albelio.calltimer.database.greendao.CutRecall;
import com.albelio.calltimer.database.respository.CutRecallRepository;

@SuppressLint("NewApi")
public class FreeContactsManager {

	private Context context;

	public FreeContactsManager(Context context) {
		this.context = context;
	}

	/**
	 * id is matched against the Phone table's row _ID, so the cursor normally holds at most one
	 * row; numbers is sized to the row count anyway.
	 */
	public void selectNumber(final String id) {

		Cursor c = null;

		try {

			c = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone._ID + "=?",
					new String[] { id }, null);

			if (c != null && c.getCount() > 0) {

				final int phoneIdx = c
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				int phoneType = c
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
				final CharSequence[] numbers = new CharSequence[c.getCount()];
				int i = 0;
				if (c.moveToFirst()) {
					int idx = c
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
					final String name = c.getString(idx);

					// Each entry becomes "label: number"; getTypeLabel is given an empty custom
					// label, so a custom-type row yields an empty label before the colon.
					while (!c.isAfterLast()) {
						String type = (String) ContactsContract.CommonDataKinds.Phone
								.getTypeLabel(context.getResources(),
										c.getInt(phoneType), "");
						String number = type + ": "
								+ c.getString(phoneIdx);
						numbers[i++] = number;
						c.moveToNext();
					}

					// Strip the "type: " prefix from the first number
					String str = (String) numbers[0];
					// Cuts the label back off by skipping the first colon and the space after it:
					// "Mobile: 555 123" gives index 6 and substring(8) = "555 123".
					int colonIndex = str.indexOf(":");
					str = str.substring(colonIndex + 2);
					configure(id, name, str);

				}

			}

		} catch (Exception e) {
			// Any failure while reading ends the method without configuring anything; the finally
			// block still closes the cursor.
			return;
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}

	}

	@SuppressLint("NewApi")
	public void configure(final String id, String name, String number) {

		CutRecallRepository repository = new CutRecallRepository(context);

		String processedNumber = normalizeNumber(number);

		// A duplicate number only raises an informational dialog; nothing is inserted or changed.
		if (exist(processedNumber)) {
			new AlertDialog.Builder(context)
					.setTitle(context.getResources().getString(R.string.warning))
					.setMessage(
							context.getResources().getString(
									R.string.free_number_exist_body))
					.setPositiveButton(
							context.getResources().getString(R.string.dialog_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();

		} else {

			long alert = -1, duration = -1;
			// Insert default settings
			CutRecall cutrecall = new CutRecall();
			cutrecall.setCallBack(false);
			cutrecall.setFreeSms(false);
			cutrecall.setFreeCall(false);
			cutrecall.setAlarmTime(alert);
			cutrecall.setDuration(duration);
			cutrecall.setName(name);
			// The id comes from the repository's lookup for the normalized number rather than
			// being left to the insert.
			cutrecall.setId(repository.getIdCutRecall(processedNumber));
			cutrecall.setNumber(processedNumber);

			repository.insert(cutrecall);
		}

	}

	private boolean exist(String normalizeNumber) {
		CutRecallRepository repository = new CutRecallRepository(context);
		return repository.getNumberCutRecall(normalizeNumber) != null;
	}

	private int insertTypeCut(boolean callTimer, boolean smsTimer) {
		return 0;
	}

	private void insertPreferedNumber(String name, String number, int idCut) {

	}

	public void delete(String number) {

		CutRecallRepository repository = new CutRecallRepository(context);

		repository.removeCutRecall(number);

	}

	/**
	 * Removes only parentheses, spaces and hyphens: "(555) 123-4567" becomes "5551234567", while
	 * other characters such as a leading + are kept.
	 */
	private String normalizeNumber(String str_number) {

		return str_number.replaceAll("[\\(\\) -]*", "");
	}
}
