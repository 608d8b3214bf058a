/*
 * Handles a tap on a message or push notification: closes itself at once, re-broadcasts the
 * message's path under the action com.telnorix.risk.message when one is given, and asks the server
 * to delete the message by its id in a background task. Nothing is shown to the user, and the
 * server's reply is not read.
 */
package com.telnorix.risk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.telnorix.risk.R;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 处理消息和推送中传递的
 *
 */
public class NotifiMessageActivity extends Activity {
	private DeleteMessageTask deleteMessageTask;
	private String messageid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// finish only marks the activity to close once onCreate returns, so the code below still
		// runs.
		this.finish();

		Intent intent =this.getIntent();
		 messageid = intent.getStringExtra("id");
		final String androidUrl=intent.getStringExtra("path");
		
		//通知广播
		if (androidUrl!=null&&!("".equals(androidUrl))) {
			Intent broadcast = new Intent("com.telnorix.risk.message");
			broadcast.putExtra("path", androidUrl);
			this.sendBroadcast(broadcast);
		}
		
		deleteMessageTask = new DeleteMessageTask();
		deleteMessageTask.execute();

	}
	/**
	 * 删除消息
	 */
	public String deleteMessage(String messageId){
		// Sends GET deleteMessage.action?id=<messageId>, with the id appended as given, and
		// returns the response body read as UTF-8, or null if the request throws a protocol or I/O
		// error.
		HttpClient httpclient;
		HttpGet request;
		HttpResponse response;
		String result =null;
		String processURL= "http://msg.riskportal.example/phone/deleteMessage.action?";
		try {
			httpclient = new DefaultHttpClient();
			processURL +="id="+messageId;
			request = new HttpGet(processURL);
			request.addHeader("Accept", "text/json");
			response = httpclient.execute(request);
			result = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Runs deleteMessage off the UI thread, where the blocking HTTP call is allowed; its result is
	 * dropped.
	 */
	class DeleteMessageTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			deleteMessage(messageid);
			return null;
		}
		
	}

}
