/*
 * Edits a shop's free-shipping setting: a ShopsBean read from the "shopsBean" intent extra fills
 * in the no/yes radio choice and the threshold text. Choosing yes shows the threshold input and
 * choosing no hides it. onclick checks the choice and posts type 114 with the shop id, postage and
 * isPostage, using networkTask to block a second request while one runs. On success it broadcasts
 * "update_store" and closes.
 */
package com.oblania.xishibao;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.oblania.parser.Response;
import com.oblania.bean.ShopsBean;
import com.oblania.constant.Constant;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

public class FullPacketMailActivity extends BaseActivity  {
    private TopBar topBar;
    private RadioGroup full_packet_mail_group;
    private RadioButton no_text,yes_text;
    private CustomProgressDialog progressDialog = null;
    private EditText et_detailedDescription;
    private RelativeLayout et_detailedDescription_layout;
    private NetworkTask networkTask;
    private ShopsBean shopsBean;

    @Override
    protected int initLayout() {
        return R.layout.full_packet_mail;
    }

    @Override
    protected void initViews() {
        topBar = (TopBar) findViewById(R.id.full_packet_mail_tbr);
        full_packet_mail_group = (RadioGroup) findViewById(R.id.full_packet_mail_group);
        no_text = (RadioButton) findViewById(R.id.no_text);
        yes_text = (RadioButton) findViewById(R.id.yes_text);
        et_detailedDescription= (EditText) findViewById(R.id.et_detailedDescription);
        et_detailedDescription_layout= (RelativeLayout) findViewById(R.id.et_detailedDescription_layout);
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(ctx);
        }
        // If the extra is missing, shopsBean stays null and onclick returns early, so nothing can
        // be submitted.
        shopsBean= (ShopsBean) getIntent().getSerializableExtra("shopsBean");
        if(shopsBean!=null){
            initData();
        }

    }

    private void initData() {
        // Yes is preselected only when postage is non-empty and isPostage is true, and no only
        // when both are unset; any other mix leaves both unchecked.
        if (!TextUtils.isEmpty(shopsBean.getPostage())&&shopsBean.isPostage){
            yes_text.setChecked(true);
            et_detailedDescription_layout.setVisibility(View.VISIBLE);
            et_detailedDescription.setText(shopsBean.getPostage());
            // Moves the cursor to the end of the prefilled threshold.
            et_detailedDescription.setSelection(et_detailedDescription.getText().length());
        }else if (TextUtils.isEmpty(shopsBean.getPostage())&&!shopsBean.isPostage){
            no_text.setChecked(true);
        }

    }

    @Override
    protected void setEvent() {
        // The listener only shows or hides the threshold input; nothing is sent until onclick.
        full_packet_mail_group.setOnCheckedChangeListener(new OnCheckedChangeListenerImp());
        topBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void rightBtnClick() {


            }

            @Override
            public void leftBtnClick() {
            finish();
            }
        });
    }


    @Override
    protected void process() {

    }

    /**
     * Public entry for submitting; it does nothing until a ShopsBean has been loaded.
     */
    public void onclick(View v){
        if (shopsBean == null) return;
        checkData();
    }
    private void checkData() {
        // RadioGroup keeps at most one button checked, so at most one request starts; with neither
        // checked, nothing is sent.
        if (no_text.isChecked()){
            // No sends postage "0" and isPostage "false", both as strings.
            setFreeShipping("0","false");
        }
        if (yes_text.isChecked()){
            // The threshold is sent as typed after trimming, with no numeric check.
            String price=et_detailedDescription.getText().toString().trim();
            if (TextUtils.isEmpty(price)){
                Toast.makeText(ctx, "请填满多少包邮！", Toast.LENGTH_SHORT).show();
            }else {
                setFreeShipping(price,"true");
            }

        }
    }
    /**
     * 设置包邮
     * */
    private void setFreeShipping(String price,String isPostage){
        // Skips while a request is running; onTaskDone clears the field again.
        if (networkTask == null) {
            networkTask=NetworkTask.create(Constant.Url.BASE_URL).appendBody("type","114").appendBody("shop_id",shopsBean.getShop_id()).appendBody("postage",price).appendBody("isPostage",isPostage);
            networkTask.doPost2(new NetworkTaskListener() {
                @Override
                public void onTaskReady(NetworkTask task) {
                    // The isShowing checks keep the dialog from being shown twice or dismissed
                    // while hidden.
                    if(!progressDialog.isShowing()){
                        progressDialog.show();
                    }

                }

                @Override
                public void onTaskDone(NetworkTask task) {
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }

                    networkTask = null;
                }

                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    Response rs = Response.parse(result);
                    System.out.println("测试提交满包邮=="+result);
                    if (rs.code == 100) {
                        Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
                        // Notifies receivers registered for the "update_store" action before this
                        // screen finishes.
                        Intent intent = new Intent("update_store");
                        ctx.sendBroadcast(intent);
                        finish();
                    } else {
                        Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
                    }


                }

                @Override
                public void onTaskError(NetworkTask task, String error) {
                    // Errors only go to standard output, and the user sees no toast.
                    System.out.println("error================="+error);

                }

                @Override
                public void onTaskCanceled(NetworkTask task) {

                }
            });
        }
    }
    class OnCheckedChangeListenerImp implements RadioGroup.OnCheckedChangeListener{

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.no_text:
                    et_detailedDescription_layout.setVisibility(View.GONE);
                    break;
                case R.id.yes_text:
                    et_detailedDescription_layout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
