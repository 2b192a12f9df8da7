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

/**
 * Settings screen. Each control is set from the value stored in SettingsUtils when the view is
 * built, and writes the new value back as soon as the user changes it.
 */
public class SettingFragment extends Fragment {
	
	private Activity mActivity;
	private View mFragment;
	private String[] data = null;
	private String[] dat = null;
	/**
	 * Matched by index to the style names in data, so entry i colours style i. Both arrays must
	 * keep the same length (5 now), or getCustomView goes out of bounds.
	 */
	final String[] color = new String[]{"#56789c", "#38454d", "#5ee161", "#eedc16", "#f60ed2"};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mFragment = inflater.inflate(R.layout.fragment_setting, null);
		mActivity = this.getActivity();

	    mFragment.findViewById(R.id.btnSpam)
	        .setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(final View v) {
	                startActivity(new Intent(mActivity, SpamActivity.class));
	            }});

	    data = new String[]{getResources().getString(R.string.style1), getResources().getString(R.string.style2),
	    		getResources().getString(R.string.style3), getResources().getString(R.string.style4), getResources().getString(R.string.style5)};
	    dat = new String[]{getResources().getString(R.string.size1), getResources().getString(R.string.size2),
	    		getResources().getString(R.string.size3)};
	    
	    mFragment.findViewById(R.id.btnPayment)
	        .setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(final View v) {
	                startActivity(new Intent(mActivity, PaymentActivity.class));
	            }});

	    Button btnLogaut = mFragment.findViewById(R.id.btnLogaut);
	    btnLogaut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored preferences are cleared before StartActivity opens, so it sees the
				// signed-out state along with the "singout" extra.
				PreferenceUtils.goOut(mActivity);
				Intent ps = new Intent(mActivity, StartActivity.class);
				ps.putExtra("singout", true);
				startActivity(ps);
				
			}
		});
	    
	    MyCustomAdapter dataAdapter = new MyCustomAdapter(mActivity,
				R.layout.spinner_color, data, color);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner spinner1 = mFragment.findViewById(R.id.spinner1);
		spinner1.setAdapter(dataAdapter);
		spinner1.setSelection(SettingsUtils.onCalleridDesing(mActivity));
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				SettingsUtils.onCalleridDesing(mActivity, arg2);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		final ArrayAdapter<String> feedSpinnerAdapter = new ArrayAdapter<String>(
				mActivity, android.R.layout.simple_spinner_item, dat);
		feedSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	    final Spinner spinner2 = mFragment.findViewById(R.id.spinner2);
	    spinner2.setAdapter(feedSpinnerAdapter);
	    spinner2.setPrompt(getResources().getString(R.string.string80));
	    // The stored value is used directly as a spinner position, so it must be 0 to 2 for the
	    // three sizes in dat.
	    spinner2.setSelection(SettingsUtils.onCalleridFontsize(mActivity));
	    spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Only the list position is saved. Reordering the entries in dat changes what
				// existing saved values mean.
				SettingsUtils.onCalleridFontsize(mActivity, arg2);
				Log.e("Logs885", " | "+arg2);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
	    	
	    });
	    
	    final Spinner listNews = mFragment.findViewById(R.id.spinner3);
	    // Positions 0 to 3 are saved as the default SIM. The order of these four entries must stay
	    // fixed, or saved values map to a different choice.
	    final String[] listNew = new String[]{getResources().getString(R.string.string81),
	    		getResources().getString(R.string.string82), "SIM 1", "SIM 2"};
	    
	    final ArrayAdapter<String> listNewAdapter = new ArrayAdapter<String>(
				mActivity, android.R.layout.simple_spinner_item, listNew);
	    listNewAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    listNews.setAdapter(listNewAdapter);
	    listNews.setPrompt(getResources().getString(R.string.string83));
	    listNews.setSelection(SettingsUtils.getDefsim(mActivity));
	    listNews.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				SettingsUtils.setDefsim(mActivity, arg2);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
	    	
	    });
	    // The default SIM can only be chosen in dual mode. The dual switch listener below toggles
	    // this again.
	    if (SettingsUtils.isDual(mActivity)) {
	    	listNews.setEnabled(true);
	    }
	    else listNews.setEnabled(false);

	    Switch sw = mFragment.findViewById(R.id.switch1);
	    
	    sw.setChecked(SettingsUtils.isFullSearch());
	    sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					SettingsUtils.isFullSearch(mActivity, true);
				}
				else SettingsUtils.isFullSearch(mActivity, false);
			}});
	    
	    Switch sou = mFragment.findViewById(R.id.switch2);
	    final Switch mu = mFragment.findViewById(R.id.switch3);
	    // The switch3 setting only applies while switch2 is on, so it is greyed out but keeps its
	    // checked state.
	    if (!SettingsUtils.getSOU(mActivity)) {
	    	mu.setEnabled(false);
	    }
	    sou.setChecked(SettingsUtils.getSOU(mActivity));
	    mu.setChecked(SettingsUtils.getMU(mActivity));
	    sou.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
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
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					SettingsUtils.setMU(mActivity, true);
				}
				else SettingsUtils.setMU(mActivity, false);
			}});
	    
	    Switch dual = mFragment.findViewById(R.id.switch4);
	    dual.setChecked(SettingsUtils.isDual(mActivity));
	    dual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					SettingsUtils.isDual(mActivity, true);
				}
				else SettingsUtils.isDual(mActivity, false);
				// The enabled state is read back from storage instead of from arg1, so the SIM
				// spinner follows whatever was actually saved.
				if (SettingsUtils.isDual(mActivity)) {
					listNews.setEnabled(true);
				}
			    else listNews.setEnabled(false);
			}
	    	
	    });
	    
	    Button inf = mFragment.findViewById(R.id.btn_info);
	    inf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
						
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/permission.php")));
				
			}
		});
		return mFragment;
	}
	
	/**
	 * Spinner adapter that shows each label next to a swatch of the colour at the same index.
	 */
	public class MyCustomAdapter extends ArrayAdapter<String>
	{
		private String[] objects;
		private String[] color;

	        public MyCustomAdapter(Context context, int layoutto, String[] objects, String[] color)
	        {
	                super(context, layoutto, objects);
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

	        public View getCustomView(int pos, View convertView, ViewGroup parent) {

	                LayoutInflater inflater = getLayoutInflater();
	                // A new row is inflated on every call and convertView is not reused. Passing
	                // parent with attach false applies its layout params without adding the row.
	                View v = inflater.inflate(R.layout.spinner_color, parent, false);

	                TextView padname = v.findViewById(R.id.colorName);
	                padname.setText(objects[pos]);
	                FrameLayout color_rect = v.findViewById(R.id.colorView);
	                // Entries must be "#RRGGBB" strings, because Color.parseColor throws
	                // IllegalArgumentException on anything it cannot parse.
	                color_rect.setBackgroundColor(Color.parseColor(color[pos]));
	                return v;
	        }
	}
	



}
