/*
 * Title screen that waits for a tap, or for a start URI handed over in the intent extras, and then
 * routes to the main, registration or consent flow. onCreate sets up the views and an environment
 * spinner that writes the domain index into the shared appConfig, then derives entryType from the
 * URI. A tap, or a URI that matches, calls the inherited checkForUpdate. onUpdateCheckPassed then
 * reads entryType, pendingUri and the current domain index to pick the next activity, showing the
 * GDPR dialog first when setup is done but consent is not yet recorded.
 */
package com.velvitro.prod.apollo.scenes.start;

import com.velvitro.prod.apollo.core.annotation.UpdateCheck;

import app.util.CertStore;
import app.util.CookieStore;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.base.ui.BaseActivity;
import app.config.PreferenceKey;
import app.dialog.NoticeDialogFragment;
import app.dialog.PolicyCallback;
import app.dialog.PolicyDialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.velvitro.prod.apollo.R;
import com.velvitro.prod.apollo.scenes.main.MainActivity;
import com.velvitro.prod.apollo.scenes.register.RegistStartActivity;

/**
 * タイトル画面
 */
@UpdateCheck(showLoading = true, showOptionalUpdate = true)
public class StartActivity extends BaseActivity {

	@BindView(R.id.spinner_environment)
    Spinner spinnerEnvironment;

	// TAPが押された際の動作
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			checkForUpdate();
	    }
	};
	
	protected ImageButton startButton;
	protected Button skipButton;
	protected TextView versionText;
	protected AlphaAnimation blinkAnimation;
	
	/**
	 * 0 is a plain launch, 1 a mypage host, 2 a refer_type containing 1, and 3 a refer_type
	 * containing 2; set only in onCreate and read in onUpdateCheckPassed.
	 */
	protected int entryType;
	/**
	 * Raw URI string from the extras, forwarded as the intentUri extra for entry types 1, 2 and 3;
	 * null when none was passed.
	 */
	protected String pendingUri;
	
	/**
	 * GDPRダイアログを表示する
	 */
	private void showGdprDialog() {
		PolicyDialogFragment dialog = PolicyDialogFragment.newInstance();
		// Agreeing records consent and re-enters onUpdateCheckPassed, which now finds the flag set
		// and starts the activity; cancelling only shows a further notice, so the screen stays.
		dialog.setPolicyListener(new PolicyCallback() {
			@Override
			public void onAgree() {
				// GDPR同意状況を記録してアクティビティを起動する
				CookieStore.setBooleanPref(PreferenceKey.GDPR_TERM_VIEW, true);
				// Analyticsの同意状況組み込み
				FirebaseAnalytics.getInstance(StartActivity.this.getApplicationContext())
		    		.setAnalyticsCollectionEnabled(true);
				// ここからはアクティビティ起動だけ
				onUpdateCheckPassed();
			}
			@Override
			public void cancel() {
				// さらに確認する
				NoticeDialogFragment dialog = NoticeDialogFragment.newInstance();
				dialog.show(StartActivity.this.getSupportFragmentManager(), "gdpr_confirm");
			}
		});
		dialog.show(getSupportFragmentManager(), "gdpr");
	}
	
	/**
	 * チェックを通過してアプリを起動する
	 */
	@Override
	protected void onUpdateCheckPassed() {

		Intent intent = null;

		// Cases 1, 3 and 0 share one path and differ only in whether pendingUri is attached to the
		// main activity intent.
		switch (entryType) {
		case 1:		// マイページ
		case 3:		// refer_type=2
		case 0:		// 通常起動
			
			navigating = true;
			// セットアップされているかどうか判断
			intent = new Intent(this, MainActivity.class);
			int domainIndex = BaseActivity.appConfig.getDomainIndex();
			// Setup is judged per environment: index 0 checks the plain stored UUID and any other
			// index a suffixed key, e.g. index 2 checks "_2".
			boolean isSetup = (domainIndex == 0)
					? CertStore.hasUuid()
					: CertStore.hasUuidForKey(String.format("_%d", domainIndex));
			
			if (isSetup) {
				// GDPR同意ダイアログを表示する
				boolean viewTerm = CookieStore.getBooleanPref(PreferenceKey.GDPR_TERM_VIEW, false);
				if (viewTerm == false) {
					// 同意済みフラグが有効でなければ同意ダイアログを表示
					showGdprDialog();
				} else {
					// ここからはアクティビティ起動だけ
					if ((entryType == 1) || (entryType == 3)) {
						Bundle bundle = new Bundle();
						bundle.putString("intentUri", pendingUri);
						intent.putExtras(bundle);
					}
					// Analyticsの同意状況組み込み
					FirebaseAnalytics.getInstance(StartActivity.this.getApplicationContext())
			    		.setAnalyticsCollectionEnabled(true);
					startActivity(intent);
					finish();
				}
			}
			else {
				// セットアップへ
				startActivity(new Intent(this, RegistStartActivity.class));
		    	finish();
			}

			break;
			
		// Registration links go straight to registration with the URI, with no setup or consent
		// check.
		case 2:		// refer_type=1
			
			navigating = true;
			intent = new Intent(this, RegistStartActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("intentUri",pendingUri);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_start);
		ButterKnife.bind(this);

		// Notification posting is a runtime permission from API 33 on; the request uses request
		// code 1.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
			}
		}

		String[] labels = BaseActivity.appConfig.getArrayProperty("domain");
		// The environment picker appears only when at least two domains are configured; picking
		// one writes the index straight into the shared appConfig, which onUpdateCheckPassed reads
		// when it checks setup.
		if (labels.length >= 2) {
			spinnerEnvironment.setVisibility(View.VISIBLE);
			ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerEnvironment.setAdapter(adapter);
			spinnerEnvironment.setSelection(BaseActivity.appConfig.getDomainIndex());
			spinnerEnvironment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					BaseActivity.appConfig.setDomainIndex(position);
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}

		// タップ待ち表示
		startButton = findViewById(R.id.button_tap);
		startButton.setOnClickListener(buttonClickListener);
		startButton.setVisibility(View.VISIBLE);
		// Fades from transparent to opaque over 1000 ms and back, repeating without end, so one
		// full blink takes 2000 ms.
		blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
		blinkAnimation.setDuration(1000);
		blinkAnimation.setRepeatCount(Animation.INFINITE);
		blinkAnimation.setRepeatMode(Animation.REVERSE);
		
		// サウンド
		BaseActivity.currentSoundId = 0;
		BaseActivity.loopFlag = true;
		
		// バージョン表記を生成
		versionText = findViewById(R.id.text_version);
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			String version = String.format(getResources().getString(R.string.label_version), pi.versionName);
			versionText.setText(version);
		} catch (PackageManager.NameNotFoundException e) {
			// Without package info the version label is hidden rather than shown unformatted.
			versionText.setVisibility(View.GONE);
		}
		
		// 遷移ボタン
		skipButton = findViewById(R.id.button_skip);
		skipButton.setVisibility(View.GONE);
		
		// クッキーをクリア
		CookieManager.getInstance().removeAllCookie();
		
		// スプラッシュから渡されたURIを取得
		Bundle bundle = getIntent().getExtras();
		String strUri = (bundle == null) ? null : getIntent().getExtras().getString("intentUri");
		pendingUri = strUri;
		Uri uri = (strUri == null) ? null : Uri.parse(strUri);
		
		// Stays 0 unless the URI matches below; in that case nothing navigates until the start
		// button is tapped.
		entryType = 0;
		
		// スプラッシュからURIが渡された場合
		if (uri != null) {
			// mypageのURLかどうかを判断する
			if (uri.getHost().indexOf("mypage") != -1) {
				entryType = 1;
				checkForUpdate();
			} else {
				// refer_typeに応じて起動先を決める
				String referType = uri.getQueryParameter("refer_type");
				if (referType != null) {
					// Matching is by substring and 1 is tested before 2, so e.g. refer_type=12
					// gives entry type 2; a value containing neither leaves type 0 and waits for a
					// tap.
					if (referType.indexOf("1") != -1) {
						entryType = 2;
						checkForUpdate();
					} else if (referType.indexOf("2") != -1) {
						entryType = 3;
						checkForUpdate();
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
