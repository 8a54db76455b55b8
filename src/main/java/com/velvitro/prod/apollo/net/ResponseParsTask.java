/*
 * Background task typed to produce a ResponseBase from no input; its doInBackground returns null.
 */
package com.velvitro.prod.apollo.net;

import android.os.AsyncTask;

import com.velvitro.prod.apollo.net.data.ResponseBase;

public class ResponseParsTask extends AsyncTask<Void, Void, ResponseBase> {

	@Override
	protected ResponseBase doInBackground(Void... params) {


		return null;
	}
}
