/*
 * Shows one contact, passed in the launching intent as the serializable "contact" extra, by
 * filling the text views that findViews looks up and turning the phone and SMS rows into tap
 * targets. The onCreate body uses those views, so findViews must have assigned them before it
 * runs. Each row's tag carries the raw mobile number, which the listeners set in initListener read
 * back to build a call or SMS intent.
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
import com.pelronor.android.db.Contact;
import com.pelronor.android.ui.kmoa.R;

public class ContactInfoAcitivity extends BaseActivity {

	private LinearLayout ll_phone = null;
	private LinearLayout ll_sms = null;
	
	//联系人信息
	private TextView phone=null;
	private TextView sms=null;
	private TextView userName=null;
	private TextView birthday=null;
	private TextView officeNum=null;
	private TextView email=null;
	private TextView fax=null;
	
	//所属部门
	private TextView department=null;
	
	//单位
	private TextView unitName=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the extra is missing, contactInfo is null and the getter calls below throw.
		Contact contactInfo = (Contact) getIntent().getSerializableExtra("contact");
		// This compares against the literal text "null", not a Java null, and shows "无" instead.
		// The SMS row below shows the same.
		phone.setText(contactInfo.getMobile().equals("null")?"无":contactInfo.getMobile());
		// Copies the phone view's final text, so the SMS row shows "无" in that case too.
		sms.setText(phone.getText());
		userName.setText(contactInfo.getName());
		// Keeps only the text before the first space, so a date followed by a space and a time
		// shows just the date; a value with no space is shown whole.
		birthday.setText(contactInfo.getBirthday().split(" ")[0]);
		officeNum.setText(contactInfo.getTel());
		email.setText(contactInfo.getEmail());
		fax.setText(contactInfo.getFax());
		department.setVisibility(View.GONE);
		unitName.setText("");
		
		// The tags hold the raw mobile value, not the shown text, so a "null" number stays "null"
		// here and reaches the intents unchanged.
		ll_phone.setTag(contactInfo.getMobile());
		ll_sms.setTag(contactInfo.getMobile());
		
		title.setText(contactInfo.getName());
	}
	@Override
	protected Activity initialize() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.contactinfo);
		setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "",
				0, "");
		return this;
	}

	@Override
	protected void findViews() {
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		ll_sms = (LinearLayout) findViewById(R.id.ll_sms);
		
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
				// ACTION_CALL places the call directly instead of only opening the dialer with the
				// number filled in.
				Uri uri = Uri.parse("tel:" + phoneNum);  
                Intent it = new Intent(Intent.ACTION_CALL, uri);  
                startActivity(it);  
			}
		});
		ll_sms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phoneNum = v.getTag().toString();  
		        // The number is passed twice, once in the smsto: URI and once as the "address"
		        // extra.
		        Intent sendIntent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:" + phoneNum));  
		        sendIntent.putExtra("address", phoneNum);  
		        startActivity(sendIntent); 
			}
		});
	}
}
