/*
 * Hosts the app's five bottom tabs, each backed by a shared fragment instance, and picks the
 * starting tab from the isLogin intent extra. setDataUI runs from process and again from
 * onNewIntent: with 0 it shows the requirement tab, and with 1 it restores the stored user,
 * connects RongIM, sets the JPush alias and shows the mine tab. A non-empty message extra then
 * moves to the message tab. Tab clicks and setDataUI both go through switchContent, which hides
 * the current fragment and adds or shows the next, and switchTab, which highlights the matching
 * button. onDestroy unregisters the fragments' receivers and releases the fragment instances.
 */
package com.oblania.xishibao;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bryant.app.BaseActivity;
import com.bryant.utils.SerializeUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.User;
import com.oblania.xishibao.fragment.ForumFragment;
import com.oblania.xishibao.fragment.MessageFragment;
import com.oblania.xishibao.fragment.MineFragment;
import com.oblania.xishibao.fragment.RequireMentFragment;
import com.oblania.xishibao.fragment.SetUpFragment;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.io.IOException;
import java.util.Set;

public class MainActivity extends BaseActivity {


    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Tab positions passed to switchTab. POS_ME is 0, and the other four, declared further down,
     * run from 1 to 4.
     */
    private static final int POS_ME = 0;

    private FragmentManager manager;
    /**
     * The five tab buttons. switchTab resets every one of them on each call.
     */
    private ToggleButton tab_mine, tab_forum, tab_requirement, tab_message, tab_step;
    /**
     * The fragment now visible in main_container. switchContent compares against it, so a repeated
     * click on the same tab starts no transaction.
     */
    private Fragment currentFragment;
    /**
     * Broadcast action the receiver built in setEvent listens for; any broadcast with it finishes
     * this activity.
     */
    public static final String ACTION_FINISH = "finish_mainactivity";
    public BroadcastReceiver receiver;
    /**
     * Static copy of the last isLogin extra: 0 is logged out, 1 is logged in, and -1 means the
     * extra was absent. clickTab reads it to decide which tabs may open.
     */
    public static int isLogin = -1;

    public BroadcastReceiver getReceiver() {
        return receiver;
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        manager = getSupportFragmentManager();
        tab_mine = (ToggleButton) findViewById(R.id.tab_mine);
        tab_forum = (ToggleButton) findViewById(R.id.tab_forum);
        tab_requirement = (ToggleButton) findViewById(R.id.tab_requirement);
        tab_message = (ToggleButton) findViewById(R.id.tab_message);
        tab_step = (ToggleButton) findViewById(R.id.tab_step);
    }
    private String message;

    @Override
    protected void setEvent() {
        // Kept in a field so onDestroy can unregister this same object through getReceiver.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                MainActivity.this.finish();
            }
        };
        // Registered here and unregistered in onDestroy, so it listens for as long as this
        // activity exists.
        ctx.registerReceiver(receiver, new IntentFilter(ACTION_FINISH));

    }

    @SuppressLint("NewApi")
    @Override
    protected void process() {
        System.out.println("process===setDataUI");
        // The launching intent decides the first tab shown.
        setDataUI(getIntent());
    }

    @SuppressLint("NewApi")
    @Override
    protected void onNewIntent(Intent intent) {
        // Re-runs tab selection for an intent delivered to the existing instance, such as one
        // carrying a message extra.
        super.onNewIntent(intent);
        System.out.println("onNewIntent================setDataUI");
        setDataUI(intent);
    }

    /**
     *   根据登录状态显示对应页面
     */
    private static final int POS_REQUIREMENT = 1;
    private static final int POS_MESSAGE = 2;
    private static final int POS_FORUM = 3;
    private static final int POS_SET = 4;

    private void setDataUI(Intent intent) {
        // An absent extra gives -1, which matches neither branch below, so only the message check
        // at the end can show a fragment.
        isLogin = intent.getIntExtra("isLogin", -1);
        System.out.println("isLogin的值====" + isLogin);
        //        未登录：显示需求页面
        if (isLogin == 0) {
            // As for a login below: a fragment already shown is hidden by switchContent.
            if (currentFragment == null) {
                // First display: the fragment is added directly, since there is nothing to hide
                // yet.
                FragmentTransaction fragmentTransaction = manager.beginTransaction();
                currentFragment = RequireMentFragment.getInstance();
                fragmentTransaction.add(R.id.main_container, currentFragment);
                fragmentTransaction.commit();
            } else {
                switchContent(currentFragment, RequireMentFragment.getInstance());
            }
            switchTab(POS_REQUIREMENT);
        }
        //          已登录：显示个人页面
        else if (isLogin == 1) {
            System.out.println("直接登陆" + isLogin);

            // When the stored string is not empty, it is deserialized into a User. Failures are
            // caught below and only printed, which leaves JobnewApplication.user as it was.
            String preference_user = preferenceUitl.getString("user");
            if (!"".equals(preference_user)) {
                User user;
                try {
                    user = (User) SerializeUtils.deSerialization(preference_user);
                    //                    融云
                    if(!TextUtils.isEmpty(user.getToken())){
                        // Connects to RongIM only when a token is stored; the success callback
                        // reads JobnewApplication.user.
                        connectCallback(user.getToken());
                    }
                    // Published globally, so other screens and connectCallback's success callback
                    // see the restored user.
                    JobnewApplication.user = user;
                    if (!TextUtils.isEmpty(user.getUser_id())) {
                        // The analytics provider is chosen by which third-party id is present. A
                        // QQ id wins, then the weixin id; failing both, the plain user id is used
                        // with the default provider.
                        if (!TextUtils.isEmpty(user.getUser_id_qq())) {
                            //                      统计签入帐号【请在登入成功之后】
                            MobclickAgent.onProfileSignIn("QQ", user.getUser_id_qq());
                        } else if (!TextUtils.isEmpty(user.getUser_id_weixin())) {
                            MobclickAgent.onProfileSignIn("WB", user.getUser_id_weixin());
                        } else {
                            MobclickAgent.onProfileSignIn(user.getUser_id());
                        }
                        MobclickAgent.onProfileSignOff();
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            //               极光推送   设置别名
            JPushInterface.setAlias(ctx, JobnewApplication.user.getUser_id(), new TagAliasCallback() {
                @Override
                public void gotResult(int responseCode, String alias, Set<String> tags) {
                }
            });

            // Same add-or-switch pattern as the logged-out branch, here with the mine fragment and
            // POS_ME.
            if (currentFragment == null) {
                FragmentTransaction fragmentTransaction = manager.beginTransaction();
                currentFragment = MineFragment.getInstance();
                fragmentTransaction.add(R.id.main_container, currentFragment);
                fragmentTransaction.commit();
            } else {
                switchContent(currentFragment, MineFragment.getInstance());
            }
            switchTab(POS_ME);
        }
        //		带 message 时切换到消息页
        if (!TextUtils.isEmpty(intent.getStringExtra("message"))) {
            switchContent(currentFragment, MessageFragment.getInstance());
            switchTab(POS_MESSAGE);
            MessageFragment.getInstance().setIndex(1);
        }
    }

    /**
     * 使用融云token连接融云服务器
     *
     * @param token
     */
    private void connectCallback(String token) {

        System.out.println("进入 连接融云服务器token-----------"+token);
        // On success, the user's id, name and header image URL go into RongIM's user cache and are
        // set as the current user, and messages are set to carry that user info. Errors and a
        // rejected token are ignored.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String s) {
                // The avatar URL is a fixed host prefix followed by the user's header_url. The
                // same UserInfo is built twice: once for the cache and once for the current user.
                RongIM.getInstance().refreshUserInfoCache(new UserInfo(JobnewApplication.user.getUser_id(), JobnewApplication.user.getUser_name(), Uri.parse("http://images.example/" + JobnewApplication.user.getHeader_url())));
                RongIM.getInstance().setCurrentUserInfo(new UserInfo(JobnewApplication.user.getUser_id(), JobnewApplication.user.getUser_name(), Uri.parse("http://images.example/" + JobnewApplication.user.getHeader_url())));
                RongIM.getInstance().setMessageAttachedUserInfo(true);

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }

            @Override
            public void onTokenIncorrect() {

            }
        });
    }

    /**
     * Handles a click on any of the five tab buttons. While logged out (isLogin 0), any tab except
     * requirement opens the login/register screen and unchecks the clicked button, because a
     * ToggleButton flips its own state on click. With isLogin 1 or -1, every tab switches
     * normally.
     */
    public void clickTab(View v) {
        int id = v.getId();
        // 未登录时只能查看需求页面
        if (id != R.id.tab_requirement && isLogin == 0) {
            startActivity(new Intent(ctx, SelectLoginRegisterActivity.class));
            ((ToggleButton) v).setChecked(false);
        } else {
            switch (id) {
                case R.id.tab_mine:
                    switchContent(currentFragment, MineFragment.getInstance());
                    switchTab(POS_ME);
                    // The mine fragment also reloads its data each time its tab is clicked, even
                    // when it is already shown.
                    MineFragment.getInstance().RefreshData();
                    break;
                case R.id.tab_requirement:
                    switchContent(currentFragment, RequireMentFragment.getInstance());
                    switchTab(POS_REQUIREMENT);
                    break;
                case R.id.tab_message:
                    switchContent(currentFragment, MessageFragment.getInstance());
                    switchTab(POS_MESSAGE);
                    break;
                case R.id.tab_forum:
                    switchContent(currentFragment, ForumFragment.getInstance());
                    switchTab(POS_FORUM);
                    break;
                case R.id.tab_step:
                    switchContent(currentFragment, SetUpFragment.getInstance());
                    switchTab(POS_SET);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 切换底部标签的选中状态和文字颜色
     *
     * @param position
     */
    public void switchTab(int position) {

        // All five buttons are first reset to unchecked and gray, then the one for position is
        // checked and colored red. A position outside 0 to 4 leaves every tab cleared.
        int colorNormal = getResources().getColor(R.color.text_gray);
        int colorLight = getResources().getColor(R.color.red_text);

        tab_mine.setChecked(false);
        tab_requirement.setChecked(false);
        tab_message.setChecked(false);
        tab_forum.setChecked(false);
        tab_step.setChecked(false);

        tab_mine.setTextColor(colorNormal);
        tab_requirement.setTextColor(colorNormal);
        tab_message.setTextColor(colorNormal);
        tab_forum.setTextColor(colorNormal);
        tab_step.setTextColor(colorNormal);

        if (position == POS_ME) {
            tab_mine.setChecked(true);
            tab_mine.setTextColor(colorLight);
        } else if (position == POS_REQUIREMENT) {
            tab_requirement.setChecked(true);
            tab_requirement.setTextColor(colorLight);
        } else if (position == POS_MESSAGE) {
            tab_message.setChecked(true);
            tab_message.setTextColor(colorLight);
        } else if (position == POS_FORUM) {
            tab_forum.setChecked(true);
            tab_forum.setTextColor(colorLight);
        } else if (position == POS_SET) {
            tab_step.setChecked(true);
            tab_step.setTextColor(colorLight);
        }
    }

    /**
     * Does nothing when to is already current. Otherwise it records to as current before
     * committing, hides from, and then either adds to on first use or shows it again later.
     * commitAllowingStateLoss lets the switch run even after the activity's state has been saved.
     */
    public void switchContent(Fragment from, Fragment to) {
        if (currentFragment != to) {
            currentFragment = to;
            FragmentTransaction transaction = manager.beginTransaction();
            // from is null when nothing is shown yet (a launch without the isLogin extra).
            if (from != null) {
                transaction.hide(from);
            }
            if (!to.isAdded()) { //先判断是否被add过
                transaction.add(R.id.main_container, to).commitAllowingStateLoss(); //隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.show(to).commitAllowingStateLoss(); //隐藏当前的fragment，显示下一个
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each fragment's receivers are unregistered through this activity, with each lookup
        // guarded by null checks on the instance and its receiver.
        if (RequireMentFragment.getInstance() != null&&RequireMentFragment.getInstance().getRequireMentListFragment()!=null&&
                RequireMentFragment.getInstance().getRequireMentListFragment().getReceiver()!=null){
            unregisterReceiver(RequireMentFragment.getInstance().getRequireMentListFragment().getReceiver());
        }
        if (SetUpFragment.getInstance()!=null&&SetUpFragment.getInstance().getReceiver()!=null){
            unregisterReceiver(SetUpFragment.getInstance().getReceiver());
        }
        if (MineFragment.getInstance()!=null&&MineFragment.getInstance().getReceiver()!=null){
            unregisterReceiver(MineFragment.getInstance().getReceiver());
        }
        if (MineFragment.getInstance()!=null&&MineFragment.getInstance().getReceiverShop()!=null){
            unregisterReceiver(MineFragment.getInstance().getReceiverShop());
        }

        if (MineFragment.getInstance()!=null&&MineFragment.getInstance().getReceiverLoginShop()!=null){
            unregisterReceiver(MineFragment.getInstance().getReceiverLoginShop());
        }

        if (MessageFragment.getInstance()!=null&&MessageFragment.getInstance().getSystemMessageFragment()!=null&&
                MessageFragment.getInstance().getSystemMessageFragment().getReceiver()!=null){
            unregisterReceiver(MessageFragment.getInstance().getSystemMessageFragment().getReceiver());
        }
        // The activity's own finish receiver registered in setEvent.
        if (this!=null&& getReceiver()!=null){
            unregisterReceiver(getReceiver());
        }
        // Releases the shared fragment instances and clears currentFragment, so this activity
        // holds no reference to them after destruction.
        MineFragment.release();
        RequireMentFragment.release();
        MessageFragment.release();
        ForumFragment.release();
        SetUpFragment.release();
        currentFragment = null;
    }
}
