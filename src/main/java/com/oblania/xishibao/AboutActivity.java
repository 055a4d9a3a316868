/*
 * Shows the about screen, where the top bar's left button closes it and tapping the phone text
 * places a call to the number that text shows.
 */
package com.oblania.xishibao;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.bryant.app.BaseActivity;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

public class AboutActivity extends BaseActivity {

	private TopBar topBar;
	private TextView phone;

	@Override
	protected void process() {

	}

	@Override
	protected int initLayout() {
		return R.layout.about;
	}

	@Override
	protected void initViews() {

		topBar = (TopBar) this.findViewById(R.id.about_tbr);
		phone = (TextView) this.findViewById(R.id.phone);
	}

	@Override
	protected void setEvent() {

		topBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {

			}

			@Override
			public void leftBtnClick() {
				finish();
			}
		});

		phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The text is trimmed and prefixed with "tel:" to form the call URI, so the number
				// comes only from whatever the layout puts in that view.
				String phonetext = phone.getText().toString().trim();
				String uriStr = "tel:" + phonetext;

				System.out.println("Uri.parse(uriStr)======="+uriStr);
				
				// ACTION_CALL dials at once rather than opening the dialer, and Android grants it
				// only to apps holding the CALL_PHONE permission.
				Intent in = new Intent(Intent.ACTION_CALL, Uri.parse(uriStr));

				startActivity(in);

			}
		});
	}

}
