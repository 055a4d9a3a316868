package com.advertising.column;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblania.bean.PictureBean;
import com.oblania.utils.ImageLoderUtil;
import com.oblania.xishibao.PictureDetailActivity;
import com.oblania.xishibao.RecordVideoPlaybackActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a ViewFlow banner: each picture shown from its cut_url. A tap opens the picture viewer
 * at that picture. With a video (its stored file's key), the first picture is the video's cover and a
 * tap on it plays the video.
 */
public class ImageAdapter extends BaseAdapter {

	/** The label of the page made last, e.g. "2/5": read when the ViewFlow switches to it. */
	public static String pageitem;

	private final Context context;
	private final List<PictureBean> pictures;
	private final String video;

	public ImageAdapter(Context context, List<PictureBean> pictures, String video) {
		this.context = context;
		this.pictures = pictures;
		this.video = video;
	}

	@Override
	public int getCount() {
		return pictures.size();
	}

	@Override
	public Object getItem(int position) {
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		pageitem = (position + 1) + "/" + pictures.size();
		ImageLoader.getInstance().displayImage(pictures.get(position).getCut_url(), imageView,
				ImageLoderUtil.getInstance().getoptions());
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(position);
			}
		});
		return imageView;
	}

	private void open(int position) {
		int first = TextUtils.isEmpty(video) ? 0 : 1;
		Intent intent;
		if (position < first) {
			intent = new Intent(context, RecordVideoPlaybackActivity.class);
			intent.putExtra("preview", true);
			intent.putExtra("auto", true);
			intent.putExtra("video", "http://media-cdn.example/" + video);
		} else {
			ArrayList<String> urls = new ArrayList<String>();
			for (int i = first; i < pictures.size(); i++) {
				urls.add(pictures.get(i).getCut_url());
			}
			intent = new Intent(context, PictureDetailActivity.class);
			intent.putStringArrayListExtra("pictures", urls);
			intent.putExtra("index", position - first);
		}
		context.startActivity(intent);
	}
}
