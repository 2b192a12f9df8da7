/*
 * Builds the settings screen and keeps each control in step with values held by SettingsUtils. In
 * onCreateView every spinner and switch is first set from its stored value and then given a
 * listener that writes each user change straight back, so the fragment keeps no settings state of
 * its own beyond the views. Two controls gate others: the dual switch enables the SIM spinner, and
 * the SOU switch enables the MU switch. Buttons open the spam, payment, start and info screens,
 * and MyCustomAdapter draws the style spinner rows with a colour swatch.
 */
package net.nordevo.android.ui.fragment.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.nordevo.android.R;
import net.nordevo.android.ui.activity.PaymentActivity;
import net.nordevo.android.ui.activity.SpamActivity;
import net.nordevo.android.ui.activity.StartActivity;
import net.nordevo.android.util.PreferenceUtils;
import net.nordevo.android.util.SettingsUtils;

public class SettingFragment extends Fragment {
	
	/**
	 * Set once in onCreateView and then used by every listener below as the Context for
	 * SettingsUtils calls and Intents.
	 */
	private Activity mActivity;
	private View mRootView;
	/**
	 * Filled from string resources in onCreateView; styles must be set before the style adapter is
	 * built from it.
	 */
	private String[] styles = null;
	private String[] sizes = null;
	/**
	 * Matched by index to the style names in styles, so entry i colours style i. Both arrays must
	 * keep the same length (5 now), or getCustomView goes out of bounds.
	 */
	final String[] color = new String[]{"#56789c", "#38454d", "#5ee161", "#eedc16", "#f60ed2"};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with a null parent, so layout parameters declared on the root of
		// fragment_setting are not applied.
		mRootView = inflater.inflate(R.layout.fragment_setting, null);
		mActivity = this.getActivity();

	    mRootView.findViewById(R.id.btnSpam)
	        .setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(final View v) {
	                startActivity(new Intent(mActivity, SpamActivity.class));
	            }});

	    styles = new String[]{getResources().getString(R.string.style1), getResources().getString(R.string.style2),
	    		getResources().getString(R.string.style3), getResources().getString(R.string.style4), getResources().getString(R.string.style5)};
	    sizes = new String[]{getResources().getString(R.string.size1), getResources().getString(R.string.size2),
	    		getResources().getString(R.string.size3)};
	    
	    mRootView.findViewById(R.id.btnPayment)
	        .setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(final View v) {
	                startActivity(new Intent(mActivity, PaymentActivity.class));
	            }});

	    Button btnLogaut = mRootView.findViewById(R.id.btnLogaut);
	    btnLogaut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// goOut is called first, then StartActivity is started with the boolean extra
				// singout set to true; the current activity is not finished here.
				PreferenceUtils.goOut(mActivity);
				Intent intent = new Intent(mActivity, StartActivity.class);
				intent.putExtra("singout", true);
				startActivity(intent);
				
			}
		});
	    
	    // The custom adapter gets styles and color together and reads both at the same position,
	    // so each row shows a style name beside its colour.
	    MyCustomAdapter dataAdapter = new MyCustomAdapter(mActivity,
				R.layout.spinner_color, styles, color);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner spinner1 = mRootView.findViewById(R.id.spinner1);
		spinner1.setAdapter(dataAdapter);
		// The stored design value is used as a position, so it must lie in 0 to 4 for the five
		// styles; choosing the third style saves 2.
		spinner1.setSelection(SettingsUtils.onCalleridDesign(mActivity));
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				SettingsUtils.onCalleridDesign(mActivity, position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		final ArrayAdapter<String> sizeAdapter = new ArrayAdapter<String>(
				mActivity, android.R.layout.simple_spinner_item, sizes);
		sizeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	    final Spinner spinner2 = mRootView.findViewById(R.id.spinner2);
	    spinner2.setAdapter(sizeAdapter);
	    spinner2.setPrompt(getResources().getString(R.string.string80));
	    // The stored value is used directly as a spinner position, so it must be 0 to 2 for the
	    // three entries of sizes.
	    spinner2.setSelection(SettingsUtils.onCalleridFontsize(mActivity));
	    spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the list position is saved. Reordering the entries in sizes changes what
				// existing saved values mean.
				SettingsUtils.onCalleridFontsize(mActivity, position);
				Log.e("Logs885", " | "+position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
	    	
	    });
	    
	    final Spinner simSpinner = mRootView.findViewById(R.id.spinner3);
	    // Four entries, so setDefsim stores 0 to 3: positions 0 and 1 are the two resource
	    // strings, 2 is SIM 1 and 3 is SIM 2. getDefsim must return a value in that range for
	    // setSelection.
	    final String[] sims = new String[]{getResources().getString(R.string.string81),
	    		getResources().getString(R.string.string82), "SIM 1", "SIM 2"};
	    
	    final ArrayAdapter<String> simAdapter = new ArrayAdapter<String>(
				mActivity, android.R.layout.simple_spinner_item, sims);
	    simAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    simSpinner.setAdapter(simAdapter);
	    simSpinner.setPrompt(getResources().getString(R.string.string83));
	    simSpinner.setSelection(SettingsUtils.getDefsim(mActivity));
	    simSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				SettingsUtils.setDefsim(mActivity, position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
	    	
	    });
	    // The SIM spinner is usable only while dual mode is stored as on; the dual switch listener
	    // repeats this check after every change.
	    if (SettingsUtils.isDual(mActivity)) {
	    	simSpinner.setEnabled(true);
	    }
	    else simSpinner.setEnabled(false);

	    Switch sw = mRootView.findViewById(R.id.switch1);
	    
	    // The getter takes no Context while the setter does; the listener saves true or false
	    // exactly as isChecked says.
	    sw.setChecked(SettingsUtils.isFullSearch());
	    sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					SettingsUtils.isFullSearch(mActivity, true);
				}
				else SettingsUtils.isFullSearch(mActivity, false);
			}});
	    
	    Switch sou = mRootView.findViewById(R.id.switch2);
	    final Switch mu = mRootView.findViewById(R.id.switch3);
	    // MU is disabled, not cleared, while SOU is off, so its stored value and checked state
	    // survive and come back when SOU is switched on again.
	    if (!SettingsUtils.getSOU(mActivity)) {
	    	mu.setEnabled(false);
	    }
	    sou.setChecked(SettingsUtils.getSOU(mActivity));
	    mu.setChecked(SettingsUtils.getMU(mActivity));
	    // Each SOU change is saved and changes only the enabled state of MU; MU keeps its checked
	    // state, so its own listener does not run.
	    sou.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					SettingsUtils.setSOU(mActivity, true);
					mu.setEnabled(true);
				}
				else {
					SettingsUtils.setSOU(mActivity, false);
					mu.setEnabled(false); 
				}
			}});
	    
	    mu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					SettingsUtils.setMU(mActivity, true);
				}
				else SettingsUtils.setMU(mActivity, false);
			}});
	    
	    Switch dual = mRootView.findViewById(R.id.switch4);
	    dual.setChecked(SettingsUtils.isDual(mActivity));
	    dual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					SettingsUtils.isDual(mActivity, true);
				}
				else SettingsUtils.isDual(mActivity, false);
				// The enabled state is read back from storage instead of from isChecked, so the SIM
				// spinner follows whatever was actually saved.
				if (SettingsUtils.isDual(mActivity)) {
					simSpinner.setEnabled(true);
				}
			    else simSpinner.setEnabled(false);
			}
	    	
	    });
	    
	    Button btnInfo = mRootView.findViewById(R.id.btn_info);
	    btnInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
						
						// Opens the page in whatever app handles ACTION_VIEW for this URI;
						// startActivity throws ActivityNotFoundException if no app does.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/permission.php")));
				
			}
		});
		return mRootView;
	}
	
	/**
	 * Non-static inner class that uses the fragment's getLayoutInflater, so rows can only be built
	 * while the fragment is attached. Closed and dropdown rows are drawn alike through
	 * getCustomView.
	 */
	public class MyCustomAdapter extends ArrayAdapter<String>
	{
		private String[] objects;
		private String[] color;

	        public MyCustomAdapter(Context context, int resource, String[] objects, String[] color)
	        {
	                super(context, resource, objects);
	                this.objects = objects;
	                this.color = color;
	        }

	        @Override
	        public View getDropDownView(int pos, View convertView, ViewGroup parent) {
	                return getCustomView(pos, convertView, parent);
	        }

	        @Override
	        public View getView(int pos, View convertView, ViewGroup parent) {
	                return getCustomView(pos, convertView, parent);
	        }

	        /**
	         * Inflates a fresh spinner_color row on every call and fills it by position:
	         * objects[pos] as the label and color[pos] as the swatch, so pos 1 gives the second
	         * style name on #38454d.
	         */
	        public View getCustomView(int pos, View convertView, ViewGroup parent) {

	                LayoutInflater inflater = getLayoutInflater();
	                View v = inflater.inflate(R.layout.spinner_color, parent, false);

	                TextView colorName = v.findViewById(R.id.colorName);
	                colorName.setText(objects[pos]);
	                FrameLayout color_rect = v.findViewById(R.id.colorView);
	                // Color.parseColor throws IllegalArgumentException for a string it cannot
	                // read, so each entry in color must be a valid colour string such as #RRGGBB.
	                color_rect.setBackgroundColor(Color.parseColor(color[pos]));
	                return v;
	        }
	}
	



}
