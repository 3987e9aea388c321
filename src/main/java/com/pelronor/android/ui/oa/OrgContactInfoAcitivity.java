/*
 * Shows the details of a single contact passed in as the "orgContact" extra. Call and SMS actions
 * are wired to two rows, which carry the mobile number as their tag.
 */
package com.pelronor.android.ui.oa;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.db.OrgContact;
import com.pelronor.android.ui.kmoa.R;

public class OrgContactInfoAcitivity extends BaseActivity {
	private LinearLayout ll_phone = null;
	private LinearLayout ll_sms = null;
	private TextView phone = null;
	private TextView sms = null;
	private TextView userName = null;
	private TextView birthday = null;
	private TextView officeNum = null;
	private TextView email = null;
	private TextView fax = null;
	private TextView department = null;
	private TextView unitName = null;

	/**
	 * The view fields must already be bound by findViews before the lines after super.onCreate
	 * run; otherwise they are still null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OrgContact contact = (OrgContact) this.getIntent().getSerializableExtra("orgContact");
		// Fields stored as the literal text "null" are replaced: the phone and SMS rows show a
		// fixed placeholder, and the other fields stay blank.
		phone.setText(contact.getMobile().equals("null") ? "无" : contact.getMobile());
		sms.setText(contact.getMobile().equals("null") ? "无" : contact.getMobile());
		userName.setText(contact.getUserName().equals("null") ? "" : contact.getUserName());
		// Keeps only the part before the first space, so a value such as "A B" displays "A".
		birthday.setText(contact.getBirthday().split(" ")[0].equals("null") ? "" : contact.getBirthday().split(" ")[0]);
		officeNum.setText(contact.getTel().equals("null") ? "" : contact.getTel());
		email.setText(contact.getEmail().equals("null") ? "" : contact.getEmail());
		fax.setText(contact.getFax().equals("null") ? "" : contact.getFax());
		department.setVisibility(View.GONE);
		unitName.setText("");
		// The tags are read back in initListener's click handlers, so the number dialled or texted
		// is the one captured here.
		ll_phone.setTag(contact.getMobile());
		ll_sms.setTag(contact.getMobile());
		// Replaces the placeholder title that initialize set before the contact was known.
		title.setText(contact.getUserName());
	}

	@Override
	protected Activity initialize() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.contactinfo);
		setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "匿名", 0, "");
		return this;
	}

	@Override
	protected void findViews() {
		ll_phone = (LinearLayout) this.findViewById(R.id.ll_phone);
		ll_sms = (LinearLayout) this.findViewById(R.id.ll_sms);

		phone = (TextView) findViewById(R.id.phoneNum);
		sms = (TextView) findViewById(R.id.sms);
		userName = (TextView) findViewById(R.id.userName);
		birthday = (TextView) findViewById(R.id.birthday);
		officeNum = (TextView) findViewById(R.id.officeNum);
		email = (TextView) findViewById(R.id.email);
		fax = (TextView) findViewById(R.id.fax);
		department = (TextView) findViewById(R.id.department);
		unitName = (TextView) findViewById(R.id.unitName);

	}

	@Override
	protected void initListener() {
		ll_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phoneNum = v.getTag().toString();
				Uri uri = Uri.parse("tel:" + phoneNum);
				Intent it = new Intent(Intent.ACTION_CALL, uri);
				startActivity(it);
			}
		});
		ll_sms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phoneNum = v.getTag().toString();
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNum));
				sendIntent.putExtra("address", phoneNum);
				startActivity(sendIntent);
			}
		});
	}

}
