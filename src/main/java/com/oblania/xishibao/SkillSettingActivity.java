/*
 * Shows the merchant's skills fetched from the server as a list, each row with a checkbox state
 * and a grid of tags, and lets the user edit a skill's specifications in a right-side drawer.
 * Tapping a row other than the car row stores that skill's foreignType and selected state, then
 * opens the drawer and loads one SkillMarkView per specification into it. The top bar's right
 * button saves the drawer's marks and, on success, closes the drawer, which reloads the skill
 * list. The three NetworkTask fields act as in-flight guards, and all three requests share one
 * progress dialog. foreignType and curSetSkillState carry the tapped row's data into the later
 * specification and save requests.
 */
package com.oblania.xishibao;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.UIUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.SkillProfileBean;
import com.oblania.bean.SpecificationsBean;
import com.oblania.bean.SpecificationsTypeBean;
import com.oblania.constant.Constant;
import com.oblania.parser.SingleDataResponse;
import com.oblania.parser.SpecialListDataResponse;
import com.oblania.switchbutton.SwitchButton;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.ExpandGridView;
import com.oblania.widget.SkillMarkView;

import java.util.ArrayList;
import java.util.List;

public class SkillSettingActivity extends BaseActivity {

	private LayoutInflater inflater;
	private ListView listView;
	private DrawerLayout mDrawerLayout;
	private ScrollView mDrawerView;
	private LinearLayout mDrawerViewContent;
	private DadaAdapter adapter;
	private SwitchButton skillSwitchButton;
	private TopBar topBar;
	private SkillMarkView markView;
	private LinearLayout.LayoutParams params;
	private View skillSWitchButtonLayout;

	/**
	 * Each task field is non-null only while its request is running; the matching method skips
	 * starting a new request while it is set, and onTaskDone sets it back to null.
	 */
	private NetworkTask networkTask;
	private NetworkTask specificationsTask;
	private NetworkTask postTask;
	private CustomProgressDialog progressDialog = null;
	private boolean firstLoad = true;
	/**
	 * Stays -1 until a skill row is tapped; it is then sent as foreign_type by both the
	 * specification request and the save request.
	 */
	private int foreignType=-1;
	private boolean firstLoadTwo = true;
	/**
	 * Copied from the tapped skill's isSelected so that initMarksView can set the switch after the
	 * asynchronous specification load finishes.
	 */
	private boolean curSetSkillState;
	@Override
	protected int initLayout() {
		return R.layout.activity_skill_setting;
	}

	@Override
	protected void initViews() {
		inflater = LayoutInflater.from(ctx);
		// One dialog is created per activity and reused by all three requests, so any request's
		// onTaskDone can dismiss it.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Locking the drawer closed blocks swipe gestures, so it only moves through openDrawer and
		// closeDrawer in code.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// 设置topBar右边按钮的文字为"保存"
				topBar.getRightBtn().setText("保存");
			}

			@Override
			public void onDrawerClosed(View drawerView) {}
		});
		mDrawerView = (ScrollView) findViewById(R.id.right_drawer);
		mDrawerViewContent = (LinearLayout) findViewById(R.id.right_drawer_content);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.END);
		skillSWitchButtonLayout = findViewById(R.id.skill_switchButton_layout);
		skillSwitchButton = (SwitchButton) findViewById(R.id.skill_switchButton);
		
		topBar = (TopBar) findViewById(R.id.skill_set_topBar);
		listView = (ListView) findViewById(R.id.skill_list);
		System.out.println("打印user认证是企业还是个人="+JobnewApplication.user.getStatus());
	}

	@Override
	protected void setEvent() {

		topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {
				// Compares the current button text instead of checking the drawer state, so the
				// label decides whether save() runs.
				if (topBar.getRightBtn().getText().toString()
						.equals("保存")) {
					save();
				}else{
					Toast.makeText(ctx, "确定", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void leftBtnClick() {
				finish();
			}
		});
	}

	/**
	 * Posts request type 44 with the shop and user ids; on code 100 it converts the bean with
	 * setData and replaces the adapter's rows; other codes show the server message.
	 */
	private void doGetSkill() {
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			if (networkTask == null) {
				networkTask = NetworkTask
						.create(Constant.Url.BASE_URL)
						.appendBody("shop_id", JobnewApplication.user.getShop_id())
						.appendBody("type", "44")
						.appendBody("user_id",JobnewApplication.user.getUser_id());
				networkTask.doPost2(new NetworkTaskListener() {
					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						progressDialog.dismiss();
						SingleDataResponse<SkillProfileBean> rs = SingleDataResponse.parse(result, SkillProfileBean.class);
						if (rs.code == 100) {
							System.out.println("skill===="+rs.data);
							// Assigning a new list replaces every row; notifyDataSetChanged then
							// rebinds the ListView.
							adapter.data = setData(rs.data);
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onTaskReady(NetworkTask task) {
						progressDialog.show();
					}

					@Override
					public void onTaskError(NetworkTask task, String error) {
						progressDialog.dismiss();
						Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onTaskDone(NetworkTask task) {
						progressDialog.dismiss();
						networkTask = null;
					}

					@Override
					public void onTaskCanceled(NetworkTask task) {
					}
				});
			}
		}
	}

	@Override
	protected void process() {
		// The adapter must exist before doGetSkill runs, because the success callback writes to
		// adapter.data.
		adapter = new DadaAdapter();
		listView.setAdapter(adapter);
		doGetSkill();
	}

	/**
	 * Clears the drawer before checking the network, so without a connection the drawer opens
	 * empty and save() reports that no specification data was loaded.
	 */
	private void doGetSpecifications() {
		mDrawerViewContent.removeAllViews();
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			if (specificationsTask == null) {
				specificationsTask = NetworkTask
						.create(Constant.Url.BASE_URL)
						.appendBody("type", "43")
						.appendBody("user_id",JobnewApplication.user.getUser_id())
						.appendBody("shop_id", JobnewApplication.user.getShop_id())
						.appendBody("foreign_type", foreignType+"");
				System.out.println("canshu"+foreignType);
				specificationsTask.doPost2(new NetworkTaskListener() {
					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						System.out.println("result=============="+result);
						progressDialog.dismiss();
						SpecialListDataResponse<SpecificationsBean> rs = SpecialListDataResponse.parse(result, SpecificationsBean.class);
						if (rs.code == 100) {
							System.out.println("\t根据服务类型查看规格信息与该技能是否选中"+rs.data);
							initMarksView(rs.data);
						} else {
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onTaskReady(NetworkTask task) {
						progressDialog.show();
					}

					@Override
					public void onTaskError(NetworkTask task, String error) {
						progressDialog.dismiss();
						Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onTaskDone(NetworkTask task) {
						progressDialog.dismiss();
						specificationsTask = null;
					}

					@Override
					public void onTaskCanceled(NetworkTask task) {
					}
				});
			}
		}
	}

	private void clickSkillItem() {
		
	}
	/**
	 * The fetch is asynchronous, so the drawer opens with its cleared content first and is filled
	 * later when initMarksView runs.
	 */
	private void openDrawer(){
		if (! mDrawerLayout.isDrawerOpen(mDrawerView)) {
			doGetSpecifications();
			mDrawerLayout.openDrawer(mDrawerView);
		} 
	}
	/**
	 * Reloads the skill list even when the drawer was already closed, so the rows reflect what the
	 * save request stored.
	 */
	private void closeDrawer(){
		if (mDrawerLayout.isDrawerOpen(mDrawerView)) {
			mDrawerLayout.closeDrawer(mDrawerView);
		}
		doGetSkill();
	}
	/**
	 * 调用服务器接口填充数据用的方法
	 */
	private List<Skill> setData(SkillProfileBean bean) {
		List<Skill> data = new ArrayList<Skill>();
		if (bean.getCar()!= null) {
			Skill carSkill = new Skill();
			carSkill.name = "婚车";
			carSkill.isSelected = bean.getCar().isCar_result();
			List<String> carTags = new ArrayList<String>();
			for (int i = 0; i < bean.getCar().getCar_list().size(); i++) {
				carTags.add(bean.getCar().getCar_list().get(i).getContent());
			}
			carSkill.tags = carTags;
			data.add(carSkill);
		}
		if (bean.getMakeup()!= null) {
			Skill makeupSkill = new Skill();
			makeupSkill.name = "化妆";
			makeupSkill.isSelected = bean.getMakeup().isMakeup_result();
			List<String> makeupTags = new ArrayList<String>();
			for (int i = 0; i < bean.getMakeup().getMakeup_list().size(); i++) {
				makeupTags.add(bean.getMakeup().getMakeup_list().get(i).getContent());
			}
			makeupSkill.tags = makeupTags;
			data.add(makeupSkill);
		}
		if (bean.getPlan_whole()!= null) {
			Skill planWholeSkill = new Skill();
			planWholeSkill.name = "统筹";
			planWholeSkill.isSelected = bean.getPlan_whole().isPlan_whole_result();
			List<String> planWholeTags = new ArrayList<String>();
			for (int i = 0; i < bean.getPlan_whole().getPlan_whole_list().size(); i++) {
				planWholeTags.add(bean.getPlan_whole().getPlan_whole_list().get(i).getContent());
			}
			planWholeSkill.tags = planWholeTags;
			data.add(planWholeSkill);
		}
		if (bean.getCompere()!= null) {
			Skill compereSkill = new Skill();
			compereSkill.name = "司仪";
			compereSkill.isSelected = bean.getCompere().isCompere_result();
			List<String> compereTags = new ArrayList<String>();
			for (int i = 0; i < bean.getCompere().getCompere_list().size(); i++) {
				compereTags.add(bean.getCompere().getCompere_list().get(i).getContent());
			}
			compereSkill.tags = compereTags;
			data.add(compereSkill);
		}
		if (bean.getPhoto()!= null) {
			Skill photoSkill = new Skill();
			photoSkill.name = "摄影";
			photoSkill.isSelected = bean.getPhoto().isPhoto_result();
			List<String> photoTags = new ArrayList<String>();
			for (int i = 0; i < bean.getPhoto().getPhoto_list().size(); i++) {
				photoTags.add(bean.getPhoto().getPhoto_list().get(i).getContent());
			}
			photoSkill.tags = photoTags;
			data.add(photoSkill);
		}
		if (bean.getCamera()!= null) {
			Skill cameraSkill = new Skill();
			cameraSkill.name = "摄像";
			cameraSkill.isSelected = bean.getCamera().isCamera_result();
			List<String> cameraTags = new ArrayList<String>();
			for (int i = 0; i < bean.getCamera().getCamera_list().size(); i++) {
				cameraTags.add(bean.getCamera().getCamera_list().get(i).getContent());
			}
			cameraSkill.tags = cameraTags;
			data.add(cameraSkill);
		}
		if (bean.getPlan()!= null) {
			Skill planSkill = new Skill();
			planSkill.name = "婚礼策划";
			planSkill.isSelected = bean.getPlan().isPlan_result();
			List<String> planTags = new ArrayList<String>();
			for (int i = 0; i < bean.getPlan().getPlan_list().size(); i++) {
				planTags.add(bean.getPlan().getPlan_list().get(i).getContent());
			}
			planSkill.tags = planTags;
			data.add(planSkill);
		}
		if (bean.getScenes()!= null) {
			Skill scenesSkill = new Skill();
			scenesSkill.name = "场景";
			scenesSkill.isSelected = bean.getScenes().isScenes_result();
			List<String> scenesTags = new ArrayList<String>();
			for (int i = 0; i < bean.getScenes().getScenes_list().size(); i++) {
				scenesTags.add(bean.getScenes().getScenes_list().get(i).getContent());
			}
			scenesSkill.tags = scenesTags;
			data.add(scenesSkill);
		}
		return data;
	}
	/**
	 * Adds one full-width SkillMarkView per specification, in list order. The switch row is shown
	 * only when at least one view was added and the user status is 4; in that case the switch is
	 * set to the tapped skill's stored state.
	 */
	private void initMarksView(List<SpecificationsBean> specifications){
		mDrawerViewContent.removeAllViews();
        params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        for(SpecificationsBean sb:specifications){
        	SkillMarkView markView = new SkillMarkView(act, sb);
            mDrawerViewContent.addView(markView,params);
        }
        if(mDrawerViewContent.getChildCount()==0||JobnewApplication.user.status!=4){
        	skillSWitchButtonLayout.setVisibility(View.GONE);
        }else{
        	skillSWitchButtonLayout.setVisibility(View.VISIBLE);
        	skillSwitchButton.setChecked(curSetSkillState);
        }
	}
	
	/**
	 * Behaviour depends on the user status. With status 2 it joins the selected mark id of each
	 * view that has a selection and posts the result, even when the drawer is empty. With status 4
	 * and at least one view, it posts every mark id of every view if the switch is on, or an empty
	 * string if it is off. Other statuses post nothing.
	 */
	private void save(){
		
		if(JobnewApplication.user.status==2){

        	String ids = "";
			if(mDrawerViewContent.getChildCount()==0){
				UIUtils.toast(act, "未获取到规格数据", Toast.LENGTH_SHORT);
			}else{
				for (int i=0;i<mDrawerViewContent.getChildCount();i++) {
					SkillMarkView markView = (SkillMarkView) mDrawerViewContent.getChildAt(i);
					if (markView.getSelectedMark()!=null) {
						// The first id goes in without a separator. For example, views with
						// selected ids 3 and 7 plus one view with no selection give "3,7".
						if (TextUtils.isEmpty(ids)) {
							ids = ids+markView.getSelectedMark().getProduce_type_children_id();
						}else{
							ids = ids +","+markView.getSelectedMark().getProduce_type_children_id();
						}
					}
				}
			}
			
			// An empty drawer still reaches this call with ids equal to "", after the toast has
			// been shown.
			doPostMarkData(ids);
		}else if(JobnewApplication.user.status==4){
			String ids ="";
			if (mDrawerViewContent.getChildCount()==0) {
				UIUtils.toast(act, "未获取到规格数据", Toast.LENGTH_SHORT);
			}else{
				// The switch works as all-or-nothing here: on means every mark in every view, off
				// leaves ids empty.
				boolean isChecked = skillSwitchButton.isChecked();
				if (isChecked) {
					for (int i=0;i<mDrawerViewContent.getChildCount();i++) {
						SkillMarkView markView = (SkillMarkView) mDrawerViewContent.getChildAt(i);
						if (markView.getAllMark()!=null) {
							for (SpecificationsTypeBean stb : markView.getAllMark()) {
								if (TextUtils.isEmpty(ids)) {
									ids= ids+stb.getProduce_type_children_id();
								}else{
									ids= ids+","+stb.getProduce_type_children_id();
								}
							}
						}
					}
				}
				
				doPostMarkData(ids);
			}
			
			
		}
		
	};
	/**
	 * Posts request type 46 with the current foreignType and the comma-joined mark ids. The
	 * postTask guard drops a save tapped while another save is still running. An error only shows
	 * a toast, so the drawer stays open.
	 */
	private void doPostMarkData(String ids){
		System.out.println("保存参数============"+ids);
		if (postTask == null) {
			postTask = NetworkTask
					.create(Constant.Url.BASE_URL)
					.appendBody("type", "46")
					.appendBody("user_id",JobnewApplication.user.getUser_id())
					.appendBody("shop_id", JobnewApplication.user.getShop_id())
					.appendBody("foreign_type", foreignType+"")
					.appendBody("mark", ids);
			System.out.println("保存的参数"+ids);
			postTask.doPost2(new NetworkTaskListener() {
				
				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("tt============"+result);
					// The result is not parsed, so any response that reaches onTaskSuccess closes
					// the drawer and reloads the skills.
					closeDrawer();
				}
				
				@Override
				public void onTaskReady(NetworkTask task) {
					progressDialog.show();
				}
				
				@Override
				public void onTaskError(NetworkTask task, String error) {
					UIUtils.toast(act, error, Toast.LENGTH_SHORT);
				}
				
				@Override
				public void onTaskDone(NetworkTask task) {
					progressDialog.dismiss();
					postTask = null;
					
				}
				
				@Override
				public void onTaskCanceled(NetworkTask task) {
					
				}	
			});
		}
		
	}
	/**
	 * 
	 * @ClassName:Skill
	 * @Description:表明商家的每个技能的信息
	 */
	class Skill {
		

		/**
		 * Used both as the row label and as the key that the click handler uses to route the row
		 * and choose foreignType.
		 */
		public String name;
		public List<String> tags = new ArrayList<String>();
		/**
		 * checkBox的状态
		 */
		public boolean isSelected;
	}

	/**
	 * The rows come entirely from data, which doGetSkill replaces with a new list after each
	 * successful load.
	 */
	class DadaAdapter extends BaseAdapter {
		
		public List<Skill> data = new ArrayList<Skill>();

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Skill skill = data.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.skill_list_item,parent, false);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.state = (CheckBox) convertView.findViewById(R.id.skill_checkbox);
				holder.tagsGrid = (ExpandGridView) convertView.findViewById(R.id.tags_grid);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(skill.name);
			// A new TagAdapter is made on every bind because recycled row views may have shown a
			// different skill's tags.
			holder.tagsGrid.setAdapter(new TagAdapter(skill.tags));
			// The checkbox only shows the server's state; nothing here reads changes the user
			// makes to it back into Skill.
			holder.state.setChecked(skill.isSelected);
			// The car row always opens SkillSetCarActivity. Any other row opens the drawer when it
			// is closed and closes it when it is open.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//婚车item
					if (skill.name.equals("婚车")) {
						Intent intent = new Intent(act,SkillSetCarActivity.class);
						startActivity(intent);
					}else if(!mDrawerLayout.isDrawerOpen(mDrawerView)){
						// Set before openDrawer because initMarksView reads it only after the
						// asynchronous fetch completes.
						curSetSkillState = skill.isSelected;
						//技能规格item
						if (skill.name.equals("婚礼策划")) {
							foreignType = 1;
						}
						if (skill.name.equals("统筹")) {
							foreignType = 3;
						}
						if (skill.name.equals("司仪")) {
							foreignType = 4;
						}
						if (skill.name.equals("化妆")) {
							foreignType = 5;
						}
						if (skill.name.equals("摄影")) {
							foreignType = 6;
						}
						if (skill.name.equals("场景")) {
							foreignType = 7;
						}
						if (skill.name.equals("摄像")) {
							foreignType = 8;
						}
						openDrawer();
					}else{
						closeDrawer();
					}
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView name;
			ExpandGridView tagsGrid;
			CheckBox state;
		}
	}

	/**
	 * 
	 * @ClassName:TagAdapter
	 * @Description:技能标签的适配器
	 */
	class TagAdapter extends BaseAdapter {

		/**
		 * Keeps the caller's list as is; its size and order decide the cells shown.
		 */
		private List<String> data;

		public TagAdapter(List<String> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.skill_taggrid_item,parent, false);
				holder = new ViewHolder();
				holder.tag = (TextView) convertView.findViewById(R.id.tag_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Cycles the alignment by position, so positions 0, 1, 2, 3 become left, center,
			// right, left.
			if (position%3 == 0) {
				holder.tag.setGravity(Gravity.LEFT);
			}else if(position%3 == 1){
				holder.tag.setGravity(Gravity.CENTER);
			}else if(position%3 == 2){
				holder.tag.setGravity(Gravity.RIGHT);
			}

			holder.tag.setText(data.get(position));

			return convertView;
		}

		class ViewHolder {
			TextView tag;
		}
	}
}
