package com.oblania.xishibao.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bryant.app.BaseFragment;
import com.oblania.xishibao.R;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

/**
 * 我的消息: the private chats kept by the IM, latest first; a tap opens the chat again.
 */
public class MyMessageFragment extends BaseFragment {

	private ListView listView;
	private ArrayAdapter<String> adapter;
	private final List<UserInfo> chats = new ArrayList<UserInfo>();

	@Override
	protected int initLayout() {
		return R.layout.my_message_fragment;
	}

	@Override
	protected void initViews(View view) {
		listView = (ListView) view.findViewById(R.id.my_message_list);
		listView.setEmptyView(view.findViewById(R.id.my_message_empty));
	}

	@Override
	protected void setEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserInfo chat = chats.get(position);
				RongIM.getInstance().startPrivateChat(ctx, chat.getUserId(), chat.getName());
			}
		});
	}

	@Override
	protected void process() {
		adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
	}

	/** Chats are started on other screens, so the list is read again each time the page shows. */
	@Override
	public void onResume() {
		super.onResume();
		chats.clear();
		chats.addAll(RongIM.getInstance().getPrivateChats());
		adapter.clear();
		for (UserInfo chat : chats) {
			adapter.add(chat.getName());
		}
	}
}
