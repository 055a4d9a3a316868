/*
 * Offers two entries, enterprise and personal certification, each opening AuthenticationActivity
 * with "tag" 2 or 1. The rejection text "explain" and the "tagNum" from the launching intent
 * decide which entry gets that text. Only the entry whose tag matches tagNum receives it, and the
 * other receives an empty string. A receiver registered in setEvent finishes this screen when
 * ACTION_FINISH is broadcast, and onDestroy unregisters it.
 */
package com.oblania.xishibao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.RelativeLayout;

import com.bryant.app.BaseActivity;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

public class CertificationActivity extends BaseActivity{

	/**
	 * Broadcasting an intent with this action closes this screen through the receiver registered
	 * in setEvent.
	 */
	public static final String ACTION_FINISH = "action_finish";
	
	public BroadcastReceiver receiver;
	
	private TopBar topBar;
	private RelativeLayout enterprise_certification_layout //企业认证布局
	                              ,personally_identifying_layout;//个人认证布局
	private String explain ="";//用来传值给文本显示驳回原因

	/**
	 * Tag of the certification type the rejection text belongs to, compared with "1" and "2"
	 * below.
	 */
	private String tagNum;
	
	
	@Override
	protected int initLayout() {
		return R.layout.certification;
	}

	@Override
	protected void initViews() {
		topBar = (TopBar) findViewById(R.id.certification_tbr);
		enterprise_certification_layout=(RelativeLayout) findViewById(R.id.enterprise_certification_layout);
		personally_identifying_layout=(RelativeLayout) findViewById(R.id.personally_identifying_layout);
		
		explain=getIntent().getStringExtra("explain");
		tagNum=getIntent().getStringExtra("tagNum");
		
		System.out.println("打印驳回时的内容==="+explain);
	}

	@Override
	protected void setEvent() {
		
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		registerReceiver(receiver, new IntentFilter(ACTION_FINISH));
		
		topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {
			}
			
			@Override
			public void leftBtnClick() {
				finish();
			}
		});
		
		enterprise_certification_layout.setOnClickListener(clickListener);
		personally_identifying_layout.setOnClickListener(clickListener);

	}

	@Override
	protected void process() {

	}

	
	/**
	 * 布局的监听事件
	 * 
	 * */
	private View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent=null;
			switch (v.getId()) {
			case R.id.enterprise_certification_layout://企业认证

				intent=new Intent(ctx, AuthenticationActivity.class);
				intent.putExtra("tag", 2);//1为个人,2为企业
				// tagNum must be set by the launching intent, since equals is called on it.
				// Example: tagNum "2" sends the rejection text here, and the personal entry gets
				// "".
				if(tagNum.equals("2")){
					intent.putExtra("explain", explain);
				}else{
					intent.putExtra("explain", "");
				}
				
				break;
			case R.id.personally_identifying_layout://个人认证
				intent=new Intent(ctx, AuthenticationActivity.class);
				if(tagNum.equals("1")){
					intent.putExtra("explain", explain);
				                 }else{
				        intent.putExtra("explain", "");
									}
				intent.putExtra("tag", 1);
				
				break;
			default:
				break;
			}
			if (intent !=null) {
				startActivity(intent);
			}
		}
	};
	
 
	public BroadcastReceiver getReceiver() {
		return receiver;
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is non-null only once setEvent has run and registered it.
		if (getReceiver() != null) {
			unregisterReceiver(receiver);
		}
	}

}
