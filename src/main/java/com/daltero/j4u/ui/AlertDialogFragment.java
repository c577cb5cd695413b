/*
 * Confirmation dialog whose message and positive action depend on an id. EXIT_ID asks to exit and
 * finishes the host activity; LOGOUT_ID asks to log out and hands the confirmation to a
 * ProfileActivity host. The label and id travel in the fragment arguments, and onCreateDialog
 * reads them back, so a dialog rebuilt by the fragment manager keeps them.
 */
package com.daltero.j4u.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.daltero.j4u.ProfileActivity;
import com.daltero.j4u.R;

@SuppressLint("ValidFragment") public class AlertDialogFragment extends DialogFragment{	
	
	public static final int EXIT_ID = 1000;
	public static final int LOGOUT_ID = 2000;
	
	/**
	 * The fragment manager rebuilds the dialog with this constructor, for example after a
	 * rotation; onCreateDialog then takes the fields from the arguments.
	 */
	public AlertDialogFragment(){
	}

	/**
	 * positiveText becomes the positive button label. It and alertTypeId are kept in the
	 * arguments too, so a rebuilt fragment has them.
	 */
	@SuppressLint("ValidFragment")
	public AlertDialogFragment(String positiveText,Context context,int alertTypeId){
		this.alertType = positiveText;
		Log.i("alertType","---"+alertType);
		this.context=context;
		this.alertTypeId=alertTypeId;
		Bundle arguments = new Bundle();
		arguments.putString("alertType", positiveText);
		arguments.putInt("alertTypeId", alertTypeId);
		setArguments(arguments);
	}
	
	String alertType;
	Context context;
	int alertTypeId;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {;
		// The fields are refilled from the arguments and the current activity, since after a
		// rebuild only the empty constructor has run.
		alertType = getArguments().getString("alertType");
		alertTypeId = getArguments().getInt("alertTypeId");
		context = getActivity();
		AlertDialog.Builder buildr = new AlertDialog.Builder(getActivity());		
		buildr.setTitle(context.getString(R.string.just4fun));
		String message=null;
		// Any id other than the two constants leaves the message null, so no message text is set.
		switch (alertTypeId) {
		case EXIT_ID:
			message=context.getString(R.string.do_you_want_to_exit);
			break;
		case LOGOUT_ID:
			message=context.getString(R.string.do_you_want_to_logout);
		default:
			break;
		}
		buildr.setMessage(message).setPositiveButton(alertType, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInter, int id) {
				switch (alertTypeId) {
				case AlertDialogFragment.EXIT_ID:
					dialogInter.dismiss();
					getActivity().finish();
					break;
				// The host must be a ProfileActivity; its onActivityResult is called directly with
				// request code 201 and RESULT_OK to report the confirmed logout.
				case AlertDialogFragment.LOGOUT_ID:
					((ProfileActivity)context).onActivityResult(201, Activity.RESULT_OK, null);
					dialogInter.dismiss();
					break;
				default:
					break;
				}
			}
		}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			// No action is needed here, because AlertDialog closes itself after a button click.
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		return buildr.create();
	}

}
