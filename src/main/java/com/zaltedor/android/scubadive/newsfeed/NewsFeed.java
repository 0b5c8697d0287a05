/*
 * Loads the articles for one date, taken from the "currDate" extra that DateList_Activity sets,
 * and lists them through NewsFeedAdapter. sendRequestGetNewsFeed starts an HttpRequest thread with
 * the user id, session id and date. onResponse turns each result object into a string map, appends
 * it to newsFeedArticle and attaches the adapter on the UI thread via the handler. A status other
 * than 1 goes to setUserActivity. Tapping a row opens WebLInkActivity with that article's newsUrl.
 */
package com.zaltedor.android.scubadive.newsfeed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.zaltedor.android.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeed extends BaseActivity {

	private View view;
	private LayoutInflater inflater;
	private HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * The same list is handed to the adapter and read by the click listener. Each response appends
	 * to it, and this class never clears it.
	 */
	private ArrayList<HashMap<String, String>> newsFeedArticle = new ArrayList<HashMap<String, String>>();
	private String currDate;
	private NewsFeedAdapter newsFeedAdapter;
	private ListView newsFeedlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);
		inflater = LayoutInflater.from(this);
		mContext = this;
		view = inflater.inflate(R.layout.layout_news_feed, getMiddleContent());
		setAdd();
		init();
		visibilityANDsetText();
		if (NetworkUtil.isOnline(this))
			sendRequestGetNewsFeed();
		else {
			showToast(getString(R.string.internet_not_available));
		}

	}

	private void init() {
		newsFeedlist = (ListView) findViewById(R.id.listview);
		newsFeedlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> viewAdapter, View view,
						int postion, long id) {
				// The position indexes newsFeedArticle directly, which works because the adapter
				// wraps that same list.
				Intent intent = new Intent(NewsFeed.this, WebLInkActivity.class);
				intent.putExtra("bloglink",
						newsFeedArticle.get(postion).get("newsUrl"));
				// WebLInkActivity uses this extra as its action bar name.
				intent.putExtra("module_title", "Dive Newa Daily");
				startActivity(intent);

			}
		});
	}

	private void sendRequestGetNewsFeed() {
		// Checks connectivity again here, so the method holds up when it is called on its own.
		if (NetworkUtil.isOnline(this))
		{
			showProgress(R.string.loading);
			// The date is read from the intent at request time. Without the extra it is null, and
			// null is sent as the "date" parameter.
			currDate = getIntent().getStringExtra("currDate");
			params.clear();
			params.put("userId", SharedPreferenceUtil.getString("id", ""));
			params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
			params.put("date", currDate);
			HttpRequest httpRequest = new HttpRequest(
					getString(R.string.newsfeedData), params,
					1, this);
			(new Thread(httpRequest)).start();
		} else {
			showToast(getString(R.string.internet_not_available));
		}
	}


	@Override
	protected void setPendingButton() {

	}

	@Override
	protected void setSearchButton() {

	}

	@Override
	public void onResponse(final String response, int postCode) {
		if (response != null)
			switch (postCode) {
				case 1:
					try {
						JSONObject resp = new JSONObject(response);
						// getInt throws if status is missing or not numeric, and the catch stops
						// the progress.
						if (resp.getInt("status") == 1) {
							JSONArray jsonArrayArticle = resp.getJSONArray("result");
							for (int i = 0; i < jsonArrayArticle.length(); i++)
								{
								JSONObject jObjectArticle = jsonArrayArticle.getJSONObject(i);
								HashMap<String, String> dataArticle = new HashMap<String, String>();
								// Every key from here to tweetText is required. A missing one
								// throws JSONException, which ends the loop with earlier articles
								// already appended but no adapter set.
								dataArticle.put("newsId", jObjectArticle.getString("newsId"));
								dataArticle.put("articleId", jObjectArticle.getString("articleId"));
								dataArticle.put("newsUrl", jObjectArticle.getString("newsUrl"));
								dataArticle.put("newsTitle",jObjectArticle.getString("newsTitle"));
								dataArticle.put("newsText",jObjectArticle.getString("newsText"));
								dataArticle.put("newsImage",jObjectArticle.getString("newsImage"));
								dataArticle.put("newsImageHeight",jObjectArticle.getString("newsImageHeight"));
								dataArticle.put("newsImageWidth",	jObjectArticle.getString("newsImageWidth"));
								dataArticle.put("pubDate",jObjectArticle.getString("pubDate"));
								dataArticle.put("articleNum",jObjectArticle.getString("articleNum"));
								dataArticle.put("tweetImage",jObjectArticle.getString("tweetImage"));
								dataArticle.put("screenName",jObjectArticle.getString("screenName"));
								dataArticle.put("createdAt",jObjectArticle.getString("createdAt"));
								dataArticle.put("status",jObjectArticle.getString("status"));
								dataArticle.put("tweetName",jObjectArticle.getString("tweetName"));
								dataArticle.put("tweetText",jObjectArticle.getString("tweetText"));
								// Only this key is optional. Its presence is what NewsFeedAdapter
								// checks before showing an article image.
								if (jObjectArticle.has("newsImageUrl"))
									dataArticle.put("newsImageUrl", jObjectArticle.getString("newsImageUrl"));
								newsFeedArticle.add(dataArticle);
							}
							// The adapter is built off the UI thread. Only setAdapter and
							// stopProgress run in the posted runnable.
							newsFeedAdapter = new NewsFeedAdapter(NewsFeed.this,
									newsFeedArticle);
							handler.post(new Runnable() {

								@Override
								public void run() {
									stopProgress();
									newsFeedlist.setAdapter(newsFeedAdapter);
								}
							});

						} else {
							setUserActivity();
						}
					} catch (JSONException e) {
						stopProgress();
						e.printStackTrace();
					}
					break;
			}
	}

	private void visibilityANDsetText() {
		setTopModuleName("Dive News Daily");
		setUserTitleBarVisibility(false);
		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);
		setLocationButtonVisibility(false);

	}
}
