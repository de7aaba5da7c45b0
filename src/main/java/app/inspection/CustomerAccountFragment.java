/*
 * Collects a customer account name and a domain choice, and hands the trimmed name to the host
 * activity through CustomerNameListener, which onAttach takes from that activity. onCreateView
 * wires up the submit button, the domain label, the two info panels and the contact link. A single
 * onClick dispatches by view id: it either submits, shows a validation dialog, opens the domain
 * popup or shows an explanatory dialog. The domain popup writes the chosen domain into the label
 * and into the shared preferences. The submit button requires both the name and that label to be
 * non-empty.
 */
package app.inspection;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.utilities.common.Application;
import com.dravotro.inspectionmanager.utilities.common.MIMUtilities;

import java.lang.reflect.Field;

/***
 * @Description This class provides interface for user to enter the customer
 *              account name.
 * 
 */
public final class CustomerAccountFragment extends Fragment implements
		View.OnClickListener {

	private Button submitButton;
	private EditText customerNameInput;
	
	/**
	 * Holds the chosen domain as text; onClick checks its length before submitting, and both popup
	 * choices overwrite it.
	 */
	TextView domainView;
	/**
	 * Interface callback for submitting the customer name.
	 * 
	 * 
	 */
	private CustomerNameListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.customer_account_config_fragment,
				container, false);

		submitButton = (Button) view
				.findViewById(R.id.customer_input_submit_button);
		submitButton.setOnClickListener(this);
		customerNameInput = (EditText) view
				.findViewById(R.id.customer_name_input);
		TextView contactView = (TextView) view
				.findViewById(R.id.contact_us_email);
		
		domainView = (TextView) view
				.findViewById(R.id.select_domain);
		
		domainView.setOnClickListener(this);
		contactView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {

				// The message/rfc822 type limits the chooser to apps that handle email messages,
				// and the extras prefill the recipient, subject and body.
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_EMAIL,
						new String[] { "support@vendor.example" });
				intent.putExtra(Intent.EXTRA_SUBJECT,
						"Customer Account Name support request");
				intent.putExtra(Intent.EXTRA_TEXT,
						"Can you please help me to get customer account name");
				try {
					startActivity(Intent
							.createChooser(intent, "Send mail..."));
				} catch (ActivityNotFoundException ex) {
					// When no installed app can take the intent, a short toast is shown instead of
					// letting the ActivityNotFoundException propagate.
					Toast.makeText(getActivity(),
							"There are no email clients installed.",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		RelativeLayout howToGetCustomerName = (RelativeLayout) view
				.findViewById(R.id.info_layout);
		
		RelativeLayout howToGetDomainName = (RelativeLayout) view
				.findViewById(R.id.info_layout_domain);

		// The GO-key handler and the two info-panel listeners are installed only when both panels
		// exist in the inflated layout; otherwise this fragment gives the keyboard action no
		// handling.
		if(	howToGetCustomerName!=null && howToGetDomainName!=null ){
			
			howToGetCustomerName.setOnClickListener(this);
			howToGetDomainName.setOnClickListener(this);

			customerNameInput
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							if (actionId == EditorInfo.IME_ACTION_GO) {

								// GO checks only the name, not the domain label, before
								// submitting; an empty name shows the same empty-fields dialog as
								// the submit button.
								if(customerNameInput.getText().length()>0){
									submitCustomerName();
								}else{
									Activity activity = getActivity();
									MIMUtilities.showPlainDialog(activity.getString(R.string.notification_label), 
											activity.getString(R.string.EMPTY_FIELDS),
											getActivity());
								}
							}
							// The keyboard is hidden after every editor action, GO or not, and
							// returning false leaves the event unconsumed so the default handling
							// still runs.
							InputMethodManager imm = (InputMethodManager) getActivity()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getActivity()
									.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							return false;
						};
					});
		}

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// A host activity that does not implement CustomerNameListener fails here at attach
			// time with a ClassCastException naming the activity.
			listener = (CustomerNameListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnGetFromUserClickListener");
		}
	}

	public interface CustomerNameListener {
		void getCustomerName(String customerName);
	}

	public void submitCustomerName() {
		if (listener != null) {
			listener.getCustomerName(customerNameInput.getText().toString()
					.trim());
		}
	}

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.customer_input_submit_button) {

			// Both the name and the domain label must hold at least one character; otherwise the
			// empty-fields dialog is shown and nothing is submitted.
			if(customerNameInput.getText().length()>0 && domainView.getText().length()>0){

				submitCustomerName();

			}else{

				Activity activity = getActivity();
				MIMUtilities.showPlainDialog(activity.getString(R.string.notification_label), 
						activity.getString(R.string.EMPTY_FIELDS),
						getActivity());
			}
		}else if (view.getId() == R.id.select_domain) {
			showPopup();
		}else if (view.getId() == R.id.info_layout) {

			MIMUtilities.showPlainDialog(getResources().getString(
					R.string.about_customer_name_title), getResources().getString(
							R.string.about_customer_name_desc),
					getActivity());

		} else if (view.getId() == R.id.info_layout_domain) {

			MIMUtilities.showPlainDialog(getResources().getString(
					R.string.about_domain_name_title), getResources().getString(
							R.string.about_domain_name_desc),
					getActivity());
		}
	}

	public void showPopup(){

		LayoutInflater layoutInflater 
		= (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);	    	 
		View popupView = layoutInflater.inflate(R.layout.domain_popup, null);	  
		final PopupWindow popupWindow = new PopupWindow(
				popupView, 
				ViewGroup.LayoutParams.WRAP_CONTENT,  
				ViewGroup.LayoutParams.WRAP_CONTENT);

		TextView primaryDomainText = (TextView)popupView.findViewById(R.id.id_honeywell_domain_login);  
		
		TextView emeaDomainText = (TextView)popupView.findViewById(R.id.id_emea_domain);

		primaryDomainText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				// The first choice greys the label and stores AppConstants.selectedPage under
				// prefSelectedDomain; the second uses black text and stores
				// AppConstants.selectedTab, so the stored int is what records the domain outside
				// this screen.
				domainView.setText(getText(R.string.honeywell_domain));
				domainView.setTextColor(getResources()
						.getColor(
								R.color.light_grey));
				Application.getPreferences().setIntPref(
						R.string.prefSelectedDomain,
						AppConstants.selectedPage);

				popupWindow.dismiss();
			}});

		emeaDomainText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				domainView.setText(getText(R.string.emea_domain));
				domainView.setTextColor(Color.BLACK);
				Application.getPreferences().setIntPref(
						R.string.prefSelectedDomain,
						AppConstants.selectedTab);
				popupWindow.dismiss();
			}});

		// Outside touches are delivered to the popup, which is anchored below the domain label
		// with a 20-pixel vertical offset.
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(domainView, 0, 20);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Clears the framework Fragment's private mChildFragmentManager field through
			// reflection after detach; if the field is absent or access is refused, the checked
			// exception is rethrown as RuntimeException, so detach fails instead of silently
			// skipping this step.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

}
