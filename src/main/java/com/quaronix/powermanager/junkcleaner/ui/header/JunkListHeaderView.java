/*
 * Builds the header of a junk list. It inflates a header layout into this RelativeLayout and
 * exposes the size text, progress message and progress bar as public fields for callers to update.
 */
package com.quaronix.powermanager.junkcleaner.ui.header;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.battery_saver.fast_charging.battery_doctor.R;

public class JunkListHeaderView extends RelativeLayout {

	private Context context;
	public TextView totalSizeView;
	public TextView progressMessageView;
	public ProgressBar progressBar;
	
	public JunkListHeaderView(Context context, ViewGroup viewGroup) {
		super(context);
		this.context = context;
		
		// Passing viewGroup with attachToRoot false gives the inflated view that parent's layout
		// params, while the view is added only to this header.
		addView(LayoutInflater.from(this.context)
				.inflate(R.layout.junk_list_header_view,
						viewGroup, false));

		totalSizeView = (TextView)findViewById(R.id.total_size);
		progressMessageView = (TextView)findViewById(R.id.progress_msg);
		progressBar = (ProgressBar)findViewById(R.id.progress_bar);
		// Stretches the bar eightfold vertically.
		progressBar.setScaleY(8);
	}

	
}
